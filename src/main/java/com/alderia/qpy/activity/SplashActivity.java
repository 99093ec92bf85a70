/*
 * Runs the launch screen. On create it reads a channel value from the manifest meta-data and posts
 * to the version endpoint, keeping the first returned version record in versionModel and in the
 * ACache. If the server's version name differs from the installed one, a non-cancelable dialog
 * offers the update. Accepting starts DownloadAppThread, which streams the package to external
 * storage, keeps it only if its package name and signatures match this app, and reports back
 * through downloadHandler; that handler moves a notification progress bar and finally opens the
 * system installer. The usual outcomes of the version check end in init, which waits two seconds
 * and then routes to the guide on first launch or to goHome, which either checks a cached token
 * with the server or opens the login screen.
 */
package com.alderia.qpy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.AppManager;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.DownloadProgress;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.bean.VersionModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.HttpUrl;
import com.alderia.qpy.utils.L;
import com.alderia.qpy.utils.MyHttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SplashActivity extends Activity {
    ACache aCache;
    ACache aCacheCongfig;
    Intent mIntent;
    protected Context mContext;
    /**
     * Filled only from a version response that arrives while its version number is still null,
     * then read by checkVersion and the update dialog for the explanation text and the relative
     * download path.
     */
    VersionModel versionModel;
    /**
     * Set by the download thread to the target file under the qpy folder, then read by
     * downloadFinish on that same thread to build the install message.
     */
    private File downAPKFile;
    /**
     * Message codes that DownloadAppThread sends to downloadHandler; they share one handler, so
     * they must stay distinct.
     */
    public static final int DOWNLOAD_FAIL = 101;
    public static final int DOWNLOAD_FINISH = 102;
    public static final int DOWNLOADING = 103;
    UserModel userModel;

    /**
     * Loaded from the first_pref preferences in init; it defaults to true when the key was never
     * written, and true routes to the guide screen.
     */
    boolean isFirstIn = false;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * One id is reused for the progress notification, so each notify call replaces the previous
     * one and cancel removes it.
     */
    private static final int NOTIFY_ID = 12011;
    private static final int FORGET_PASSWORD = 10;
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    // 延迟2秒
    private static final long SPLASH_DELAY_MILLIS = 2000;
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    private final int DELYED = 2500;// 延迟2.5秒
    /**
     * Set when a download starts and cleared by downloadHandler on finish or failure; the dialog's
     * confirm button reads it so a second download is not started while one runs.
     */
    protected boolean isDownloading = false;

    /**
     * 为了存放显示(百分比),减少更新次数
     */
    private int lastPercent = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉顶部显示栏
        setContentView(R.layout.activity_splash);
        aCache = ACache.get(this);
        aCacheCongfig = ACache.get(this, "congfig");
        // Registers this screen with AppManager so it can be tracked; onDestroy removes the
        // registration again.
        AppManager.getInstance().addActivity(this);
        versionModel = new VersionModel();
        mIntent = new Intent();
        mContext = this;

        // Navigation waits for the version response, so the splash layout stays on screen until
        // the request finishes and init is reached.
        checkUpdate();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    /**
     * 得到当前版本名称
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 获取当前版本代号
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * 获取应用包信息
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    private void checkUpdate() {
        // 打开软件是检查更新
        String channel = null;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Reads the channel string from the application meta-data bundle before the version
            // request is sent.
            channel = appInfo.metaData.getString("UMENG_CHANNEL");

            getInfoFromServer(channel);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Accepts the archive only if the package manager can parse it, it declares the running app's
     * package name, and its signature array matches the installed app's; a parse failure, mismatch
     * or lookup error gives false.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] own = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            // Arrays.equals compares element by element in order, so a different signer count or
            // order fails, and an empty own array also fails.
            return own != null && own.length > 0 && archive.signatures != null
                    && Arrays.equals(own, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the file to the system installer through a VIEW intent with the package-archive MIME
     * type; NEW_TASK lets it open in its own task.
     */
    protected void installApk(String filename) {
        File file = new File(filename);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);
    }

    /**
     * Created on the main thread, so the delayed GO_HOME or GO_GUIDE message posted by init runs
     * its navigation on the UI thread after the splash delay.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    private void getInfoFromServer(String channel) {

        MyHttpUtils httpUtils = new MyHttpUtils(mContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "0");
        // Posts type=0 to the version endpoint; the result arrives in over, which picks the next
        // step.
        httpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/VersionAction/Version", map, new MyHttpUtils.HttpCallback() {

            @Override
            public void over(Object response, String code, int number) {
                // A null response or any code other than the success code skips the version check
                // and goes straight to init.
                if (response != null && Contants.HTTP_SUCCESS_CODE.equals(code)) {
                    // parseObject is the static JSON method inherited by JSONArray, so the body is
                    // parsed as one JSON object.
                    JSONObject strJson = JSONArray
                            .parseObject(response.toString());
                    if (strJson != null) {
                        int versionId = strJson.getIntValue("versionId");
                        String versionNumber = strJson
                                .getString("versionNumber");
                        String explan = strJson.getString("explan");
                        String apktype = strJson.getString("apktype");
                        String urladdress = strJson.getString("urladdress");
                        // Only the first response fills and caches the model; the null check keeps
                        // a later response from overwriting it.
                        if (versionModel.getVersionNumber() == null) {
                            versionModel.setVersionId(versionId);
                            versionModel.setVersionNumber(versionNumber);
                            versionModel.setExplan(explan);
                            versionModel.setApktype(apktype);
                            versionModel.setUrladdress(urladdress);
                            ACache.get(mContext).put(Contants.ACACHE_VERSION, versionModel);
                        }

                        // A plain string comparison with the installed versionName: any difference
                        // prompts, so a server 1.0.2 against installed 1.0.3 still counts as an
                        // update.
                        if (!versionNumber
                                .equals(getVersionName(mContext))) {
                            try {
                                // checkVersion compares again, using the number kept in
                                // versionModel rather than this response's value.
                                checkVersion();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            init();
                        }
                    }
                } else {
                    init();
                }
            }
        }, true, true);
    }

    /**
     * Equal versions go to init; otherwise the update prompt is shown with the server's
     * explanation text after the question.
     */
    protected void checkVersion() throws PackageManager.NameNotFoundException {

        String vCode = "";
        String serviceCode = "";
        try {
            vCode = getVersionName(mContext);
            Log.e("vCode", vCode + "");
            serviceCode = versionModel.getVersionNumber();
            Log.e("serviceCode", serviceCode + "");

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (vCode.equals(serviceCode)) {
            L.i("当前已是最新版本");
            init();
        } else {
            String content = versionModel.getExplan();
            noticeDownLoad("是否下载" + content);
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must pick a button; both
     * buttons end in init, so the splash moves on while any download keeps running on its thread.
     */
    private void noticeDownLoad(String content) {
        LayoutInflater inflater = LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(content);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!isDownloading) {
                    // The download URL is a fixed server prefix plus the relative urladdress from
                    // the version response; HttpUrl.real is applied to it inside the thread.
                    downloadApp("http://203.0.113.10:8080/eca_server" + versionModel.getUrladdress());
                    init();
                } else {
                    Toast.makeText(mContext, "正在更新中", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                init();

            }
        });
        builder.show();
    }

    /**
     * Marks the download as running before anything else, posts a notification with a custom
     * progress layout, then starts the worker thread.
     */
    protected void downloadApp(String url) {

        isDownloading = true;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();

        Intent intent = new Intent(this,
                StartActivity.class);
        // Tapping the notification opens StartActivity; the app_name resource id serves as the
        // request code, and FLAG_UPDATE_CURRENT replaces extras on a matching existing
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "开始更新";
        notification.contentView = new RemoteViews(getPackageName(), R.layout.notify_version_update);
        notification.contentView.setTextViewText(R.id.downTipTxt, getResources().getString(R.string.app_name));
        // The bar starts at 30 of 100 until the first progress message from the thread overwrites
        // it.
        notification.contentView.setProgressBar(R.id.downProgress, 100, 30, false);
        notification.contentIntent = contentIntent;
        notificationManager.notify(NOTIFY_ID, notification);
        // 开启一个新的子线程进行软件安装包的下载
        new DownloadAppThread(url).start();
    }

    /**
     * Navigation is delayed through mHandler by SPLASH_DELAY_MILLIS rather than done at once, so
     * the splash shows for at least that long after the version check.
     */
    private void init() {
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
                MODE_PRIVATE);
        isFirstIn = preferences.getBoolean("isFirstIn", true);

        if (!isFirstIn) {
            // 跳转到主页面
            L.i("见证");
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);

        } else {
            // 跳转到引导（展示功能界面）

            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }
    }

    /**
     * Without a cached user, or with a user whose token is null, opens the login screen and
     * finishes; with a token it defers the choice to signInUseToken.
     */
    private void goHome() {
        L.i("来了");

        UserModel model = (UserModel) ACache.get(this).getAsObject(Contants.ACACHE_USER);
        if (model != null) {
            if (model.getToken() != null) {
                signInUseToken(model);

            } else {

                Intent intent = new Intent(mContext, StartActivity.class);
                mContext.startActivity(intent);
                finish();
            }
        } else {

            Intent intent = new Intent(mContext, StartActivity.class);
            mContext.startActivity(intent);
            finish();
        }

    }

    private void goGuide() {
        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The raw response text decides: null, 100 or 400 lead to login (400 with a notice that the
     * account changed), and any other text counts as valid, loading the cached user into
     * Contants.user and opening the main screen.
     */
    private void signInUseToken(UserModel u) {
        MyHttpUtils httpUtils = new MyHttpUtils(SplashActivity.this);
        Map<String, String> map = new HashMap<String, String>();
        // Logs only whether a token is present, not its value.
        L.i("getToken=" + (u.getToken() != null));
        map.put("token", u.getToken());
        httpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/UserAction/VerificationToken", map,
                new MyHttpUtils.HttpCallback() {

                    @Override
                    public void over(Object response, String code, int number) {
                        if (response == null) {

                            Intent intent = new Intent(mContext, StartActivity.class);
                            mContext.startActivity(intent);
                            finish();
                        } else {
                            if (response.toString().equals("100")) {
                                Intent intent = new Intent(mContext, StartActivity.class);
                                mContext.startActivity(intent);
                                finish();
                            } else if (response.toString().equals("400")) {
                                Toast.makeText(SplashActivity.this, "您的用户信息已改变，请重新登录", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(mContext, StartActivity.class);
                                mContext.startActivity(intent);
                                finish();
                            } else {
                                Contants.user = (UserModel) ACache.get(SplashActivity.this)
                                        .getAsObject(Contants.ACACHE_USER);
                                Intent intent = new Intent();
                                intent.setClass(SplashActivity.this, MyMainActivity.class);
                                startActivity(intent);
                                finish();

                            }
                        }
                    }
                }, false, false);
    }

    /**
     * Runs off the main thread and talks to the UI only through downloadHandler messages.
     */
    class DownloadAppThread extends Thread {
        private String url;

        public DownloadAppThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            try {
                String sdcard = Environment.getExternalStorageState();
                if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
                    ;
                }

                String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();

                // Files go into a qpy folder at the root of external storage; mkdirs also creates
                // missing parents.
                File savePath = new File(path, "qpy");
                Log.e("a", savePath.getPath());
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }

                Log.i("appdebug", "version.getDownloadUrl()=" + url);
                URL downUrl = new URL(HttpUrl.real(url));
                // Takes the last path segment of the URL as the name, e.g. /files/app-2.apk gives
                // app-2.apk; when that name is empty, a random UUID plus .apk is used.
                String fileName = new File(downUrl.getFile()).getName();
                if (TextUtils.isEmpty(fileName)) {
                    fileName = UUID.randomUUID().toString() + ".apk";
                }

                downAPKFile = new File(savePath, fileName);

                Log.e("ddfile", downAPKFile.getAbsolutePath());
                // Removes an earlier file of the same name so the stream writes into a fresh file.
                if (downAPKFile.exists()) {
                    downAPKFile.delete();
                }
                downAPKFile = new File(savePath, fileName);
                conn = (HttpURLConnection) downUrl.openConnection();

                int count = 0;
                // getContentLength gives -1 when the server sends no length; zero or unknown
                // length is reported as a failure without writing anything.
                int fileSize = conn.getContentLength();
                if (fileSize > 0) {
                    fos = new FileOutputStream(downAPKFile);
                    bis = new BufferedInputStream(conn.getInputStream());
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    // Every chunk read posts a DOWNLOADING message with the total and the bytes so
                    // far; the handler thins these out to whole-percent steps.
                    while ((len = bis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                        count += len;
                        DownloadProgress progress = new DownloadProgress(fileSize, count);
                        downloading(progress);
                    }
                    fos.flush();
                    fos.close();
                    fos = null;
                    // The signature check runs after the stream is closed so the package manager
                    // reads the complete file; a mismatching file is deleted and reported as a
                    // failure.
                    if (isSignedAsThisApp(downAPKFile)) {
                        downloadFinish();
                    } else {
                        downAPKFile.delete();
                        downloadHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                    }
                } else {
                    downloadHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                downloadHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            } finally {
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                } catch (Exception e) {

                }
            }
        }

        public void downloadFinish() {
            Message msg = downloadHandler.obtainMessage();
            msg.what = DOWNLOAD_FINISH;
            // The absolute path travels as the message object and is passed to installApk by the
            // handler.
            msg.obj = downAPKFile.getAbsolutePath();
            Log.e("down file", downAPKFile.getAbsolutePath());
            downloadHandler.sendMessage(msg);
        }

        public void downloading(DownloadProgress downloadProgress) {
            Message msg = downloadHandler.obtainMessage();
            msg.what = DOWNLOADING;
            msg.obj = downloadProgress;
            downloadHandler.sendMessage(msg);
        }
    }


    /**
     * Created on the main thread, so the thread's messages run there and may update the
     * notification and show toasts. Failure and finish both clear isDownloading and cancel the
     * progress notification.
     */
    public Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_FAIL:
                    isDownloading = false;
                    if (notificationManager != null) {
                        notificationManager.cancel(NOTIFY_ID);
                    }
                    Toast.makeText(mContext, "更新失败", Toast.LENGTH_LONG).show();
                    break;
                case DOWNLOAD_FINISH:
                    isDownloading = false;
                    if (notificationManager != null) {
                        notificationManager.cancel(NOTIFY_ID);
                    }
                    installApk(msg.obj.toString());
                    break;
                case DOWNLOADING:
                    DownloadProgress downloadProgres = (DownloadProgress) msg.obj;
                    int curPercent = downloadProgres.getPercent();
                    // Zero progress is ignored, and an update is drawn only when the percent grew
                    // by at least one since the last drawn value or reached 100; e.g. with
                    // lastPercent at 41, a second 41 is dropped and 42 is drawn.
                    if (curPercent <= 0) return;
                    if (curPercent - lastPercent >= 1 || curPercent == 100) {
                        lastPercent = curPercent;
                    } else {
                        return;
                    }

                    if (notificationManager != null && notification != null) {
                        Log.i("appdebug", "curPercent=" + curPercent);
                        // The same Notification object and id are reused, so the existing progress
                        // bar is updated in place.
                        notification.contentView.setProgressBar(R.id.downProgress, 100, curPercent, false);
                        notificationManager.notify(NOTIFY_ID, notification);
                    }
                    break;
            }
        }
    };
}

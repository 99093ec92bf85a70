/*
 * Static helpers for an Android app: logging under one tag, toasts, null-safe emptiness checks,
 * network and foreground-process checks, soft keyboard toggling, MD5 hex digests, timestamp
 * formatting, and reading preferences through SharedUtil. Most methods are independent and keep no
 * state. The shared state is the "msg_last_time" preference, which saveLastTime writes and
 * getLastTime reads, plus the storage paths built once when the class loads. getText is the only
 * instance method and drains a stream into a string.
 */
package com.alderia.libs;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MethodUtil {

	/**
	 * Compile-time switch; when false, log() writes nothing.
	 */
	public final static boolean PRINTLOG = true;
	public final static boolean DEBUG = false;

	public final static String LOG_TAG = "u1kj";

	/**
	 * Both paths are built from the external storage root when the class initializes, so they
	 * reflect the storage location at that moment; getAppDir creates APPDIR on demand.
	 */
	private final static String APPDIR = Environment.getExternalStorageDirectory().getPath() + "/u1kj/u1app";
	public static String IMGDIR = Environment.getExternalStorageDirectory().getPath() + "/u1kj/food/img";

	/**
	 * Parses the SDK level from the string form of the build version.
	 */
	public static final int SYS_VERSION = Integer.parseInt(Build.VERSION.SDK);

	/**
	 * Scans every running process rather than stopping at the first match. The result is true if
	 * any process named exactly pkgName is foreground or visible, and false when the system
	 * returns no process list.
	 */
	public static boolean isApplicationShowing(String pkgName, Context mContext) {
		boolean result = false;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
				if (runningAppProcessInfo.processName.equals(pkgName)) {
					if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
						result = true;
					}
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Messages carry the simple class name as a suffix. When the class is null only the message is
	 * logged, and a null message is replaced by a fixed placeholder text.
	 */
	public static void log(String msg, Class<?> clz) {
		if (PRINTLOG) {
			if (clz == null || msg == null) {
				if (msg != null) {
					Log.i(LOG_TAG, msg);
				} else {
					Log.i(LOG_TAG, "msg为空");
				}
			} else {
				Log.i(LOG_TAG, msg + "-->from: " + clz.getSimpleName());
			}
		}
	}

	/**
	 * Messages longer than 20 characters get the long duration; null, empty and shorter messages
	 * get the short one. So a 21-character message shows long and a 20-character one shows short.
	 */
	public static void toast(Context context, String message) {
		if (isStringNotEmpty(message) && message.length() > 20) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isStringNotEmpty(String str) {
		if (str != null && str.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * isListNotEmpty and isListEmpty are exact opposites for every input, including null, which
	 * counts as empty.
	 */
	public static boolean isListNotEmpty(List list) {
		if (list != null && list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isListEmpty(List list) {
		if (list == null || list.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Both credential getters return an empty string, not null, when nothing is stored under the
	 * key.
	 */
	public static String getNumber(SharedUtil spUtil) {
		return spUtil.getString(Constant.NUMBER, "");
	}

	public static String getPwd(SharedUtil spUtil) {
		return spUtil.getString(Constant.PWD, "");
	}

	public static void setLastLoginTime() {

	}

	/**
	 * Returns false when either the connectivity service or the active network info is missing, so
	 * a device with no active network reports not connected.
	 */
	public static boolean hasConnectedNetwork(Context mContext) {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) return false;
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null) return false; // 当前无可用连接状态信息
		return info.isConnected();
	}

	/** 获取MD5加密 */
	public static String getMD5(String val) {
		// Converts the string with the platform default charset before hashing.
		return getMD5(val.getBytes());
	}

	/**
	 * Returns the 32-character lowercase hex form of the 16-byte digest, or null if the digest
	 * cannot be computed.
	 */
	public static String getMD5(byte[] source) {
		String s = null;
		char hexDigits[] = {
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
		};
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest();
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				// The byte is sign-extended to int before shifting, so the mask is needed. For
				// example, byte 0xA3 becomes 0xFFFFFFA3, shifts to 0x0FFFFFFA and masks to 0xA,
				// giving 'a' and then '3'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Elapsed whole minutes decide the label. Under 10 gives a fixed just-now label, 10 to 59
	 * gives the count with a minutes-ago suffix, 60 to 119 gives a fixed one-hour label, and
	 * anything older gives month, day and time.
	 */
	public static String getShowTime(long time) {
		long current = System.currentTimeMillis();
		long minute = 60 * 1000;
		// Integer division truncates, so 599,999 ms elapsed gives 9 and still counts as under 10
		// minutes; a time in the future gives a negative value and also lands in the first branch.
		int val = (int) ((current - time) / minute);
		String show = "-";
		if (val < 10) {
			show = "刚刚";
		} else if (val < 60) {
			show = val + "分钟前";
		} else if (val < 120) {
			show = "1小时前";
		} else {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
			try {
				show = simpleDateFormat.format(new Date(time));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return show;
	}

	/**
	 * getShowTime2 through getShowTime6 differ only in their pattern, and each returns null if
	 * formatting throws.
	 */
	public static String getShowTime2(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String show = null;
		try {
			show = simpleDateFormat.format(new Date(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show;
	}

	public static String getShowTime3(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		String show = null;
		try {
			show = simpleDateFormat.format(new Date(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show;
	}

	public static String getShowTime6(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String show = null;
		try {
			show = simpleDateFormat.format(new Date(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show;
	}

	public static String getShowTime4(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
		String show = null;
		try {
			show = simpleDateFormat.format(new Date(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show;
	}

	public static String getShowTime5(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String show = null;
		try {
			show = simpleDateFormat.format(new Date(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show;
	}

	/**
	 * Keeps only the date part of a "yyyy-MM-dd HH:mm" string. If parsing fails, the calendar
	 * keeps the current time, so today's date is returned instead.
	 */
	public static String getTimeNoHS(String str) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 小写的mm表示的是分钟
		try {
			c.setTime(sdf.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(c.getTime());
	}

	public static boolean getImmStatus(Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();

	}

	/**
	 * Toggles the keyboard only when the input method reports itself active; because the call
	 * toggles rather than hides, the outcome depends on the keyboard's current state.
	 */
	public static void closeBoard(Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The input manager is looked up from the EditText's context; like changeInput, this toggles
	 * the keyboard rather than forcing it open.
	 */
	public static void openBoard(Context mcontext, EditText et) {
		InputMethodManager inputManager = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void changeInput(Context mContext) {
		InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Appends a fixed image-processing query with width and height 100; a null URL comes back as
	 * null.
	 */
	public static String getDefaultThumb(String url) {
		if (url != null) {
			return url + "?imageView/1/w/100/h/100";
		}
		return url;
	}

	/**
	 * saveLastTime and getLastTime share the "msg_last_time" key; when nothing is saved,
	 * getLastTime returns the current time.
	 */
	public static void saveLastTime(Context mContext, long time) {
		SharedUtil spu = SharedUtil.getInstance(mContext);
		spu.saveLong("msg_last_time", time);
	}

	public static void saveLastTime(Context mContext) {
		SharedUtil spu = SharedUtil.getInstance(mContext);
		spu.saveLong("msg_last_time", System.currentTimeMillis());
	}

	public static long getLastTime(Context mContext) {
		SharedUtil spu = SharedUtil.getInstance(mContext);
		return spu.getLong("msg_last_time", System.currentTimeMillis());
	}

	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Creates the directory tree if it is missing and returns the path whether or not creation
	 * succeeded.
	 */
	public static String getAppDir() {
		if (!new File(APPDIR).exists()) {
			new File(APPDIR).mkdirs();
		}
		return APPDIR;
	}

	/**
	 * Reads the stream in 1024-byte chunks, closes both streams in finally and decodes with the
	 * platform default charset. Any read error returns null, while a null stream is logged and
	 * yields an empty string.
	 */
	public String getText(InputStream in) {
		String result = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			if (in != null) {
				byte[] b = new byte[1024];
				int len = 0;
				while ((len = in.read(b)) > 0) {
					out.write(b, 0, len);
				}
			} else {
				log("getinputstream为空", getClass());
			}

		} catch (IllegalStateException e) {
			log("网络异常1", getClass());
			return result;
		} catch (Exception e) {
			log("网络异常2", getClass());
			return result;
		} finally {
			try {
				out.close();
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
			}
		}

		if (out != null) {
			result = out.toString();
		}
		return result;
	}

}

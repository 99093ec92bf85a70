// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils, written from the app's calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MS = 15000;

    /**
     * Unlike xUtils 2, whose send returns an HttpHandler for the request and calls the callback's
     * onStart first, this stub returns nothing and calls only onSuccess or onFailure, each posted
     * to the main looper.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String charset = params == null ? "UTF-8" : params.getCharset();
                    String query = params == null ? "" : params.toQueryString();
                    boolean get = method == HttpRequest.HttpMethod.GET;
                    String target = get && !query.isEmpty() ? url + (url.indexOf('?') < 0 ? "?" : "&") + query : url;
                    conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod(method.name());
                    if (!get) {
                        byte[] body = query.getBytes(charset);
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        try { out.write(body); } finally { out.close(); }
                    }
                    int code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        String msg = code + " " + conn.getResponseMessage();
                        fail(main, callBack, new HttpException(msg), msg);
                        return;
                    }
                    final String text = read(conn.getInputStream(), charsetOf(conn.getContentType(), charset));
                    main.post(new Runnable() {
                        @Override
                        public void run() { if (callBack != null) callBack.onSuccess(new ResponseInfo<String>(text)); }
                    });
                } catch (Exception e) {
                    fail(main, callBack, new HttpException(String.valueOf(e.getMessage()), e), e.getMessage());
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    private static void fail(Handler main, final RequestCallBack<String> callBack, final HttpException e, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() { if (callBack != null) callBack.onFailure(e, msg); }
        });
    }

    private static String charsetOf(String contentType, String fallback) {
        int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        if (i < 0) return fallback;
        String cs = contentType.substring(i + 8).split(";")[0].trim().replace("\"", "");
        return cs.isEmpty() ? fallback : cs;
    }

    private static String read(InputStream in, String charset) throws java.io.IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
            return buf.toString(charset);
        } finally {
            in.close();
        }
    }
}

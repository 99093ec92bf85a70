/*
 * Runs one HTTP request on an AsyncTask background thread and hands the outcome to a callback on
 * the UI thread. The first execute argument picks the mode: 0 or no argument sends a GET with the
 * map as a query string, 1 a URL-encoded form POST, 2 a multipart upload that splits the map into
 * File parts and plain fields, and 3 a form POST whose response is decoded into a Bitmap. Modes 0
 * to 2 parse the response body as a JSONObject. When isTips is set, onPreExecute shows a progress
 * dialog; dismissing it before the request finishes cancels the task, and onPostExecute closes it
 * before calling back.
 */
package com.alderia.libs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil extends AsyncTask {
	/**
	 * Used only by the Apache client paths: TIMEOUT is the socket read timeout and
	 * TIMEOUT_CONECTION the connect timeout, both 30 seconds; the multipart path sets its own 2
	 * minute connect timeout.
	 */
	public static final int TIMEOUT = 30 * 1000; // 超时
	public static final int TIMEOUT_CONECTION = 30 * 1000; // 超时
	private Context context;
	private boolean isTips;
	private String url;
	/**
	 * Stored as Object; onPostExecute casts it to CallBack or BitmapCallBack according to
	 * requestType.
	 */
	private Object callback;
	/**
	 * Request parameters; values are sent through toString(), so a null value throws inside
	 * getJson, which catches it and returns null.
	 */
	private Map<String, Object> map;
	private ProgressDialog progressDlg;
	/**
	 * isRequestFinish lets the dismiss listener tell a user dismissal from the one onPostExecute
	 * makes; isBreak marks a user cancel.
	 */
	private boolean isRequestFinish, isBreak;
	/**
	 * Set once a response body has been read, which stops the retry loop in getJson.
	 */
	private boolean isok;
	private long delay = 0;
	private boolean isBreakAble = true;
	private String tipsMsg;
	/**
	 * Stays -1000 unless doInBackground finds no network, where it becomes -1 and onPostExecute
	 * may show a toast.
	 */
	private int retCode = -1000;
	/**
	 * Holds -1 until doInBackground copies the mode from the execute arguments.
	 */
	private int requestType = -1;
	/**
	 * With a value of 1, getJson makes a single attempt.
	 */
	private static int MAX_CONN_COUNT = 1;
	private String multipart_form_data = "multipart/form-data", twoHyphens = "--";
	/**
	 * Each multipart part starts with "--" + boundary + CRLF, and the body ends with "--" +
	 * boundary + "--" + CRLF.
	 */
	private String boundary = "****************", lineEnd = "\r\n";

	public interface BitmapCallBack {
		void returnObj(Bitmap obj);
	}

	public interface CallBack {
		void returnObj(JSONObject obj);
	}

	public HttpUtil(Context context, Map<String, Object> map, String url, boolean isTips, CallBack o) {
		this.context = context;
		this.map = map;
		this.url = url;
		this.isTips = isTips;
		this.callback = o;
	}

	/**
	 * No arguments give 0, a GET. A first argument that is not an Integer makes the cast throw
	 * ClassCastException.
	 */
	private static int getRequestType(Object... params) {
		return params == null || params.length == 0 ? 0
				: (Integer) params[0];
	}

	public HttpUtil(Context context, Map<String, Object> map, String url, boolean isTips, CallBack obj, String tipsMsg) {
		this(context, map, url, isTips, obj);
		this.tipsMsg = tipsMsg;
	}

	public HttpUtil(Context context, Map<String, Object> map, String url, boolean isTips, CallBack obj, long delay) {
		this(context, map, url, isTips, obj);
		this.delay = delay;
	}

	/**
	 * Builds a new client for each attempt, sends a GET or a POST according to requestType, reads
	 * the whole body as UTF-8 and parses it. Returns null on any exception, on an empty body or on
	 * text that is not JSON.
	 */
	public JSONObject getJson() {
		JSONObject json = null;
		StringBuffer sb = null;
		HttpResponse resp = null;
		HttpGet get = null;
		HttpPost post = null;
		BufferedReader br = null;
		for (int connCount = 0; !isok && (connCount < MAX_CONN_COUNT); connCount++) {
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						TIMEOUT_CONECTION);
				HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpParams params = client.getParams();
				// Setting DEFAULT_PROXY to the NO_HOST marker makes the client connect directly
				// rather than through a default proxy.
				if (params.getParameter(ConnRouteParams.DEFAULT_PROXY) != null) {
					params.removeParameter(ConnRouteParams.DEFAULT_PROXY);
				}
				params.setParameter(ConnRouteParams.DEFAULT_PROXY,
						ConnRouteParams.NO_HOST);
				StringBuilder urlParam = new StringBuilder(url);
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();
				// 生成带参数的url
				if (map != null && map.size() > 0) {
					urlParam.append("?");
					Set<Entry<String, Object>> set = map.entrySet();

					for (Entry<String, Object> entry : set) {
						String key = entry.getKey();
						String val = entry.getValue().toString();
						nvp.add(new BasicNameValuePair(key, val));
						urlParam.append(URLEncoder.encode(key, "utf-8")).append("=")
								.append(URLEncoder.encode(val, "utf-8")).append("&");
					}
					// Drops the trailing "&" left by the last pair.
					urlParam.deleteCharAt(urlParam.length() - 1);
				}
				String getUrl = urlParam.toString();
				Log.i("url", getUrl);
				// Only type 0 sends the query string. POST goes to the bare url with the same
				// pairs as a form body. Query keys and values are URL-encoded as UTF-8.
				if (requestType == 0) {
					MethodUtil.log("doGet:==> " + getUrl, null);
					get = new HttpGet(getUrl);
					resp = client.execute(get);
				} else {
					MethodUtil.log("doPost==>" + getUrl, null);
					post = new HttpPost(url);
					HttpEntity requestentity = new UrlEncodedFormEntity(nvp,
							"utf-8");
					post.setEntity(requestentity);
					resp = client.execute(post);
				}
				HttpEntity entity = resp.getEntity();
				br = new BufferedReader(new InputStreamReader(
						entity.getContent(), "UTF-8"));
				sb = new StringBuffer();
				// Lines are joined without their line breaks, which JSON parsing does not need.
				String s = br.readLine();
				while (s != null) {
					sb.append(s);
					s = br.readLine();
				}
				br.close();
				br = null;
				isok = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
						br = null;
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}
		// An empty body is treated like a failure and yields null rather than a parse error.
		if (isok && sb != null && !"".equals(sb.toString())) {
			String str = sb.toString();
			MethodUtil.log("result:" + str, getClass());
			try {
				json = new JSONObject(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * Always sends a form POST to the bare url, whatever requestType is. The caller owns the
	 * returned stream and must close it, as getBitmap does.
	 */
	public InputStream getInputStream() throws IllegalStateException,
			IOException {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(httpParameters, TIMEOUT_CONECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost post = new HttpPost(url);
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		if (map != null) {
			Set<Entry<String, Object>> set = map.entrySet();
			for (Entry<String, Object> entry : set) {
				nvp.add(new BasicNameValuePair(entry.getKey(),
						entry.getValue().toString()));
			}
		}
		HttpEntity requestentity = new UrlEncodedFormEntity(nvp, "utf-8");
		post.setEntity(requestentity);
		HttpResponse resp = client.execute(post);
		HttpEntity entity = resp.getEntity();
		return entity.getContent();
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		// Set first because getJson and onPostExecute both read the mode from this field.
		requestType = getRequestType(params);
		// Offline means no request at all: the result stays null and retCode -1 lets onPostExecute
		// show a toast.
		if (!MethodUtil.hasConnectedNetwork(context)) {
			retCode = -1;
		} else {
			// 延迟时间
			if (delay > 0) {
				try {
					// cancel(true) interrupts this sleep; the interruption is only logged and the
					// request still proceeds.
					Thread.sleep(delay);
					MethodUtil.log("休息" + delay, getClass());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Any value of 1 or below, including negative ones, goes to getJson.
			if (requestType <= 1) {
				result = getJson();
			} else if (requestType == 2) {
				result = uploadFiles();
			} else if (requestType == 3) {
				result = getBitmap();
			} else {
				MethodUtil.log("未知请求类型!", getClass());
			}
		}
		return result;
	}

	protected void onPostExecute(Object result) {
		// Must be set before dismissing the dialog, so that the dismiss listener does not treat
		// this dismissal as a user cancel.
		isRequestFinish = true;
		try {
			if (progressDlg != null && progressDlg.isShowing()) {
				progressDlg.dismiss();
				// The callback is skipped only when the dialog was still showing and the user had
				// broken off the request.
				if (isBreak) {
					MethodUtil.log("用户按了返回键,取消了线程.", getClass());
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The cast relies on callback matching the mode: BitmapCallBack for type 3, CallBack for
		// every other type.
		if (requestType != 3) {
			JSONObject jo = (JSONObject) result;
			if (callback != null) {
				((CallBack) callback).returnObj(jo);
			}
		} else {
			if (callback != null) {
				((BitmapCallBack) callback).returnObj((Bitmap) result);
			}
		}
		// A null result alone does not trigger the toast; it also needs the no-network code set in
		// doInBackground.
		if (result == null && retCode == -1 && isTips) {
			MethodUtil.toast(context, "没有可用网络!");
		}

	}

	protected void onPreExecute() {
		super.onPreExecute();
		// The null check keeps a second execute on the same object from opening another dialog.
		if (isTips && progressDlg == null) {
			progressDlg = new ProgressDialog(context);
			if (tipsMsg != null) {
				progressDlg.setMessage(tipsMsg);
			} else {
				progressDlg.setMessage("正在请求，请稍等...");
			}
			// isBreakAble takes effect only if setBreakAble is called before execute, since it is
			// read here.
			progressDlg.setCancelable(isBreakAble);
			progressDlg.setCanceledOnTouchOutside(false);
			if (isBreakAble) {
				progressDlg
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								// A dismissal before onPostExecute has run counts as a user cancel
								// and stops the task.
								if (!isRequestFinish) {
									isBreak = true;
									try {
										cancel(true);// 取消线程
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
			}
			progressDlg.show();
		}
	}

	public void setBreak(boolean isBreak) {
		this.isBreak = isBreak;
	}

	public void setBreakAble(boolean isBreakAble) {
		this.isBreakAble = isBreakAble;
	}

	/**
	 * Returns null when the request throws or when BitmapFactory cannot decode the bytes; the
	 * stream is closed in every case.
	 */
	public Bitmap getBitmap() {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = getInputStream();
			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is);
			} else {
				MethodUtil.log("网络异常,getInputStream为空", HttpUtil.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return bitmap;

	}

	/**
	 * Writes one part per entry with the map key as the field name and the file's own name as
	 * filename, then copies the file in 8 KB chunks. Every value must be a File, which getFileMaps
	 * ensures.
	 */
	private void addImageContent(Map<String, Object> files,
			DataOutputStream output) {
		if (files != null && files.size() > 0) {
			Set<Entry<String, Object>> entrySet = files.entrySet();
			for (Entry<String, Object> entry : entrySet) {
				String attachmentName = entry.getKey();
				File file = (File) entry.getValue();
				StringBuilder split = new StringBuilder();
				split.append(twoHyphens + boundary + lineEnd);
				split.append("Content-Disposition: form-data; name=\""
						+ attachmentName + "\"" + "; filename=\""
						+ file.getName() + "\"" + lineEnd);
				split.append("Content-Type: application/octet-stream" + lineEnd);
				split.append(lineEnd);
				FileInputStream fis = null;
				try {
					output.writeBytes(split.toString());
					fis = new FileInputStream(file);
					byte[] buffer = new byte[8 * 1024];
					int count = 0;
					while ((count = fis.read(buffer)) != -1) {
						output.write(buffer, 0, count);
						MethodUtil.log(buffer.toString(), getClass());
					}
					// The CRLF ends the file content before the next boundary line.
					output.writeBytes(lineEnd);
					MethodUtil.log(lineEnd, getClass());
				} catch (IOException e) {
					// uploadFiles catches this RuntimeException too and hands back null.
					throw new RuntimeException(e);
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Builds all text parts in one buffer and writes it once; values are joined by string
	 * concatenation, so a null value is sent as "null".
	 */
	private void addFormField(Set<Entry<String, Object>> params,
			DataOutputStream output) {
		StringBuilder temp = new StringBuilder();

		for (Entry<String, Object> param : params) {
			temp.append(twoHyphens + boundary + lineEnd);
			temp.append("Content-Disposition: form-data; name=\""
					+ param.getKey() + "\"" + lineEnd);
			temp.append(lineEnd);
			temp.append(param.getValue() + lineEnd);
		}
		try {
			output.write(temp.toString().getBytes());
			MethodUtil.log(temp.toString(), getClass());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// 获取所有的文件
	private Map<String, Object> getFileMaps() {
		// Keeps only File-valued entries; a null map gives an empty map, and addImageContent then
		// writes nothing.
		Map<String, Object> files = new HashMap<String, Object>();
		if (map != null) {
			Set<Entry<String, Object>> entrySet = map.entrySet();
			for (Entry<String, Object> entry : entrySet) {
				if (entry.getValue() instanceof File) {
					files.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return files;
	}

	// 获取所有的字段
	private Map<String, Object> getFieldMaps() {
		// The complement of getFileMaps: every entry whose value is not a File.
		Map<String, Object> files = new HashMap<String, Object>();
		if (map != null) {
			Set<Entry<String, Object>> entrySet = map.entrySet();
			for (Entry<String, Object> entry : entrySet) {
				if (!(entry.getValue() instanceof File)) {
					files.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return files;
	}

	/**
	 * Writes the file parts first, then the plain fields, then the closing boundary. It reads the
	 * reply only on HTTP 200 and parses it as JSON.
	 */
	private Object uploadFiles() {
		HttpURLConnection conn = null;
		DataOutputStream output = null;
		BufferedReader input = null;
		StringBuilder response = new StringBuilder();
		try {
			URL url = new URL(this.url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(2 * 60 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", multipart_form_data
					+ "; boundary=" + boundary);

			conn.connect();

			output = new DataOutputStream(conn.getOutputStream());
			addImageContent(getFileMaps(), output);
			// 写入参数
			Set<Entry<String, Object>> params = getFieldMaps().entrySet();
			addFormField(params, output);

			// The closing delimiter has "--" on both sides, which ends the multipart body.
			output.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			MethodUtil.log(twoHyphens + boundary + twoHyphens + lineEnd,
					getClass());

			output.flush();

			// Any status other than 200 returns null; the finally block still closes the streams
			// and disconnects.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				input = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				while (true) {
					String oneLine = input.readLine();
					if (oneLine == null)
						break;
					response.append(oneLine);
				}

			} else {
				return null;
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// After a failed write or read, response is empty, the parse fails, and null is returned.
		JSONObject json = null;
		try {
			// After a non-empty 200 reply, the joined lines are parsed here, and text that is not
			// JSON yields null.
			json = new JSONObject(response.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}

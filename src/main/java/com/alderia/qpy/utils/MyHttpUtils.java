/*
 * Wraps xUtils to load an image with a fallback picture and to send form POSTs whose reply or
 * failure is reported through HttpCallback.over. doPost optionally shows a progress dialog and
 * posts to the address rewritten by HttpUrl.real. It then parses the reply into a ResponseModel
 * and reports success, rejection or failure.
 */
package com.alderia.qpy.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.ResponseModel;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpUtils {

	private Context mContext;
	public MyHttpUtils(Context context) {
		this.mContext=context;
	}

	/**
	 * 加载网络图片
	 * */
	public void showImage(String realUrl,ImageView mImageView,Integer loadFailImg) {
		
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadFailedImage(loadFailImg==null?R.drawable.ic_error:loadFailImg);
		bitmapUtils.display(mImageView, HttpUrl.real(realUrl));
	}

	public void doPost(String urlPath, Map<String, String> params,final HttpCallback call,
			final boolean isShowDialog, final boolean isToast) {
		// The dialog is built even when isShowDialog is false; both callbacks dismiss it only if
		// it is showing, so an unshown dialog is harmless.
		final ProgressDialog pd = MyMethods.getPd(mContext, null, true);
		if (isShowDialog && pd != null) {
			// Any exception from show() is swallowed so the request still goes out.
			try {
				pd.show();
			} catch (Exception e) {
			}
		}
		// A null urlPath only shows a toast: no request is sent and the callback is never invoked.
		if (urlPath == null) {
			T.showShort(mContext,"路径错误");
		} else {
			final HttpUtils httpUtils = new HttpUtils();

			RequestParams p = new RequestParams("utf-8");
			// This string is only logged; the request itself sends the parameters as body fields
			// to urlPath, not as a query string.
			StringBuffer s = new StringBuffer(urlPath);
			if (params != null) {
				s.append('?');
				for (Map.Entry<String, String> e : params.entrySet()) {
					String key = e.getKey();
					String value = e.getValue();

					p.addBodyParameter(key, value);
					// The first pair follows '?' directly and later pairs get '&', so {a=1, b=2}
					// logs url?a=1&b=2 in map order. An empty map leaves a trailing '?'.
					if (s.charAt(s.length() - 1) != '?') {
						s.append('&');
					}
					s.append(key).append('=').append(value);
				}
			}
			
			L.i("Qyp http 完整请求路径", "qyp->" + s);
			
			// 开始发送post请求
			httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.real(urlPath), p,
					new RequestCallBack<String>() {
						ResponseModel rm = null;

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							L.i("Qyp http success", "qyp->"
									+ responseInfo.result);
							if (pd != null) {
								if (pd.isShowing()) {
									pd.dismiss();
								}
							}
							
							try {
								rm = new ResponseModel(
										new JSONObject(responseInfo.result));
								// isOk may show a toast depending on isToast; on rejection the
								// callback gets the code string as both result and code.
								if (rm.isOk(mContext,isToast)) {
									
									if (call != null) {
										
										call.over(rm.getResponse(),
												rm.getCode(), rm.getNumber());
									}
								} else {
									if (call != null) {
										call.over(rm.getCode(), rm.getCode(),
												rm.getNumber());
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (call != null) {
									// Unparsable JSON is reported the same way as a network
									// failure: a null result and code, with number 666.
									call.over(null, null, 666);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							
							error.printStackTrace();
							L.i("Qyp http fail", "qyp->" + msg);
							L.i("call="+call);
							if (pd != null) {
								if (pd.isShowing()) {
									pd.dismiss();
								}
							}
							if (isToast) {
								T.showShort( mContext,"网络异常");
							}
							if (call != null) {
								call.over(null, null, 666);
							}
						}
					});
		}
	}
	
		
	public interface HttpCallback {
		public void over(Object result, String code,int number);
	}
}

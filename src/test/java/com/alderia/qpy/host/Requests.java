package com.alderia.qpy.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Part of the Android host: counts the requests that the app has out, from the call until its
 * callback runs on the main looper, so that a test ends only once each has been answered there.
 */
@Implements(className = "com.lidroid.xutils.HttpUtils", isInAndroidSdk = false)
public class Requests {
	static int out;

	@RealObject
	private Object real;

	@Implementation
	protected void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
		out++;
		reflector(Send.class, real).send(method, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				out--;
				callBack.onSuccess(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				out--;
				callBack.onFailure(error, msg);
			}
		});
	}

	@ForType(className = "com.lidroid.xutils.HttpUtils")
	interface Send {
		@Direct
		void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack);
	}
}

package com.alderia.qpy.host;

import android.app.Application;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The application under the host: it points the app at the backend stand-in before anything runs,
 * and ends each test only once the requests that it left out have been answered on its main looper.
 */
public class HostApplication extends Application implements TestLifecycleApplication {
	static {
		Host.BACKEND.url();
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		Host.until(() -> Requests.out == 0);
	}
}

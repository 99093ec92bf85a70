package com.alderia.qpy.host;

import android.app.Application;

/** The application under the host: it points the app at the backend stand-in before anything runs. */
public class HostApplication extends Application {
	static {
		Host.BACKEND.url();
	}
}

/*
 * Writes info logs under the tag qpy only while DcgConfig.IS_DEBUG is true; a null message is
 * logged as the text null.
 */
package com.alderia.qpy.utils;

import android.util.Log;

import com.alderia.qpy.DcgConfig;

/**
 * 日志
 */
public class L {
	private static final String TAG = "qpy";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (DcgConfig.IS_DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}

/*
 * Shows a message as a short toast in the given context.
 */
package com.alderia.qpy.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class T {
	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Marks the first run as done in the first_pref file, plays IntroductActivity, and when that
 * returns, whatever its result, opens StartActivity and closes itself.
 */
package com.alderia.qpy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 引导：第一次打开时播放介绍页面，结束后进入登录页
 */
public class GuideActivity extends Activity {
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// Written before the intro starts, so leaving the intro early still counts the first run
		// as done.
		preferences.edit().putBoolean("isFirstIn", false).commit();
		startActivityForResult(new Intent(this, IntroductActivity.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		startActivity(new Intent(this, StartActivity.class));
		finish();
	}
}

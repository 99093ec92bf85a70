/*
 * Shows a full-screen portrait guide and steps its background through two more images on a timer
 * before closing itself, with no user input involved.
 */
package com.alderia.qpy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.RelativeLayout;

import com.alderia.qpy.R;

public class IntroductActivity extends Activity{
	RelativeLayout mRlGuide;
	Intent mIntent;
	/**
	 * Step interval in ms: the background changes at 2000 and 4000 ms, and the activity finishes
	 * at 6000 ms.
	 */
	private static final int TIME = 2000;
	private Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_introduct);
		
		mIntent=new Intent();
		initView();
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRlGuide.setBackgroundResource(R.drawable.bg_guide02);
			}
		}, TIME);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRlGuide.setBackgroundResource(R.drawable.bg_guide03);
			}
		}, TIME * 2);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, TIME * 3);
	}
	
	private void initView() {
		// Result code 0, the value of RESULT_CANCELED, is set before the timers run, so the caller
		// receives it when the page finishes.
		setResult(0, mIntent);
		mRlGuide = (RelativeLayout) findViewById(R.id.rl_guide);
	}

}

/*
 * Base screen for the app's activities. onCreate builds a portrait window with no system title and
 * loads the shared activity_base layout, which holds the title bars, the bottom navigation tail
 * and the loading and failure labels. It then inflates the subclass's own content layout into that
 * layout's content frame. Subclasses supply the title text, the content resource and initChild,
 * which runs last so every shared view is already bound. Each instance registers with AppManager
 * when created and unregisters in onDestroy. onLoading, onLoaded and onLoadFailed switch between
 * the loading label, the failure label and the content area.
 */
package com.alderia.qpy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderia.qpy.AppManager;
import com.alderia.qpy.R;

/**
 * Subclasses must implement the four abstract hooks and may override onBackButtonClicked; both
 * back icons call that method.
 */
public abstract class BaseActivity extends Activity {

	protected Context mContext;

	protected TextView topTitle;
	protected ImageView topLeftImageView;
	protected ImageView topRightView;
	// -----加载中的界面
	public TextView layout_loading;
	public TextView layout_loading_failed;
	protected TextView tv_positioning;
	protected TextView tv_base_right;
	EditText ed_base_blue_search;
	RelativeLayout rl_title_base_blue;
	RelativeLayout rl_title_base_index;
	RelativeLayout rl_title_base_break;
	LinearLayout ll_base_blue_positioning;
	// -----导航
	TextView img_bt_index;
	TextView img_bt_collection;
	TextView img_bt_Browse;
	TextView img_bt_my_data;
	LinearLayout ll_bt_my_data;
	LinearLayout ll_bt_Browse;
	LinearLayout ll_bt_collection;
	LinearLayout ll_bt_index;
	LinearLayout ll_base_tail;
	LinearLayout ll_new_bg;
	TextView tx_base_blue_title;
	ImageView img_base_blue_back;
	LinearLayout img_base_blue_share;
	TextView tv_new_num;
	ImageView img_search;
	ImageView img_base_city;
	int isCanTry = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws, so this
		// call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_base);
		// Runs right after setContentView because findViewById can only resolve ids once the base
		// layout is attached.
		initBlueView();
		AppManager.getInstance().addActivity(this);
		mContext = this;
		layout_loading = (TextView) findViewById(R.id.view_loading);
		layout_loading_failed = (TextView) findViewById(R.id.view_load_fail);
		// Inflated with no parent, so the child root's own layout params are dropped; the
		// match_parent params below make it fill the frame.
		View childView = LayoutInflater.from(this).inflate(getContentRes(),
				null);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.layout_base_content);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		frameLayout.addView(childView, layoutParams);
		// -----初始化标题
		topTitle = (TextView) findViewById(R.id.tx_base_title);
		topLeftImageView = (ImageView) findViewById(R.id.iv_base_back);
		// -----If BLUE TITLE
		String title = getPageTitle();
		if (title == null) {
			title = getBlueTitle();
			if (!TextUtils.isEmpty(title)) {
				tx_base_blue_title.setText(title);
			}
		}
		if (!TextUtils.isEmpty(title)) {
			topTitle.setText(title);
		}
		topLeftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackButtonClicked(v);
			}
		});
		// -----标题点击
		img_base_blue_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackButtonClicked(v);
			}
		});
		// Called last, so subclasses can use every bound field, the inflated content views and the
		// title already set.
		initChild(savedInstanceState);
	}

	private void initBlueView() {

		tv_new_num = (TextView) findViewById(R.id.tv_new_num);
		tv_positioning = (TextView) findViewById(R.id.tv_positioning);
		tx_base_blue_title = (TextView) findViewById(R.id.tx_base_blue_title);
		tv_base_right = (TextView) findViewById(R.id.tv_base_right);
		img_base_blue_back = (ImageView) findViewById(R.id.img_base_blue_back);
		img_base_blue_share = (LinearLayout) findViewById(R.id.img_base_blue_share);
		img_base_city = (ImageView) findViewById(R.id.img_base_city);
		ed_base_blue_search = (EditText) findViewById(R.id.ed_base_blue_search);
		rl_title_base_blue = (RelativeLayout) findViewById(R.id.rl_title_base_blue);
		rl_title_base_index = (RelativeLayout) findViewById(R.id.rl_title_base_index);
		rl_title_base_break = (RelativeLayout) findViewById(R.id.rl_title_base_break);
		ll_base_blue_positioning = (LinearLayout) findViewById(R.id.ll_base_blue_positioning);
		// -----tail
		img_bt_index = (TextView) findViewById(R.id.img_bt_index);
		img_bt_collection = (TextView) findViewById(R.id.img_bt_collection);
		img_bt_Browse = (TextView) findViewById(R.id.img_bt_Browse);
		img_bt_my_data = (TextView) findViewById(R.id.img_bt_my_data);
		ll_bt_my_data = (LinearLayout) findViewById(R.id.ll_bt_my_data);
		ll_bt_Browse = (LinearLayout) findViewById(R.id.ll_bt_Browse);
		ll_bt_collection = (LinearLayout) findViewById(R.id.ll_bt_collection);
		ll_bt_index = (LinearLayout) findViewById(R.id.ll_bt_index);
		ll_base_tail = (LinearLayout) findViewById(R.id.ll_base_tail);
		ll_new_bg = (LinearLayout) findViewById(R.id.ll_new_bg);

	}

	/**
	 * Default action for both back icons just closes the screen; subclasses override it to add
	 * result data or other behaviour.
	 */
	protected void onBackButtonClicked(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first, then AppManager is told to finish it as well.
		super.onBackPressed();
		AppManager.getInstance().finishActivity(this);
	}

	/**
	 * Null or empty text is ignored, so the previous title stays.
	 */
	protected void setPageTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			topTitle.setText(title);
		}
	}

	protected void setBlueTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			tx_base_blue_title.setText(title);
		}
	}

	/**
	 * The content frame is made INVISIBLE rather than GONE, so it keeps its layout size while the
	 * loading label covers it.
	 */
	protected void onLoading() {
		layout_loading.setVisibility(View.VISIBLE);
		layout_loading_failed.setVisibility(View.GONE);
		findViewById(R.id.layout_base_content).setVisibility(View.INVISIBLE);
	}

	protected void onLoaded() {
		layout_loading.setVisibility(View.GONE);
		layout_loading_failed.setVisibility(View.GONE);
		findViewById(R.id.layout_base_content).setVisibility(View.VISIBLE);
	}

	protected void onLoadFailed() {
		layout_loading.setVisibility(View.GONE);
		layout_loading_failed.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_base_content).setVisibility(View.INVISIBLE);
	}

	/**
	 * The retry listener and tag are attached to the failure label, so tapping it can re-run a
	 * request that reads its argument back through v.getTag().
	 */
	protected void onLoadFailed(View.OnClickListener onReloadListener,
			Object tag) {
		layout_loading_failed.setOnClickListener(onReloadListener);
		layout_loading_failed.setTag(tag);
		onLoadFailed();
	}

	protected void goneSetting() {
		topRightView.setVisibility(View.GONE);
	}

	/**
	 * No-op by default; subclasses may override to show or hide a progress indicator.
	 */
	protected void showProgresDialog() {

	}

	protected void cloesProgressDialog() {

	}

	protected abstract String getPageTitle();

	protected abstract String getBlueTitle();

	protected abstract int getContentRes();

	/**
	 * Receives the same Bundle passed to onCreate, which is null on a fresh start.
	 */
	protected abstract void initChild(Bundle savedInstanceState);

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate so AppManager no longer holds this instance.
		AppManager.getInstance().removeActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

}

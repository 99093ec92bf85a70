/*
 * Main screen that hosts four tab pages (home, collection, history, profile) in a TabHost and
 * switches between them with a custom bottom bar of four buttons. onCreate must run prepareIntent
 * before setupIntent, because the tabs are built from those intents, and prepareAnim and
 * prepareView before any click reaches onClick. onClick swaps the bar backgrounds, slides the old
 * page out and the new one in, and for home and profile writes a command value into the shared
 * user model. The TabHost is kept in a static field so other code can switch tabs through
 * setCurrentTabByTag once this activity has been created. The back key opens a confirmation dialog
 * that can close the whole app.
 */
package com.alderia.qpy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alderia.qpy.AppManager;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.L;

public class MyMainActivity extends TabActivity implements
		 View.OnClickListener {
	/**
	 * Null until setupIntent runs, so setCurrentTabByTag only works after this activity's
	 * onCreate.
	 */
	public static TabHost mTabHost;
	public static String TAB_TAG_ONE = "one";
	public static String TAB_TAG_TWO = "two";
	public static String TAB_TAG_THREE = "three";
	public static String TAB_TAG_FOUR = "four";
	LinearLayout ll_base_tail;
	TextView img_bt_index,img_bt_collection,img_bt_Browse,img_bt_my_data;
	/**
	 * Starts as the home button id, so tapping home before anything else returns early in onClick.
	 */
	int mCurTabId = R.id.ll_bt_index;

	Intent mOneItent, mTwoIntent, mThreeIntent, mFourIntent;
	private Animation left_in, left_out, right_in, right_out;

	/**
	 * Shared user object; onClick sets its command to "1" for home and "4" for profile.
	 */
	UserModel userModel = Contants.user;
	
	protected Context mContext;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 界面输入框自适应
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_my_main);
		ll_base_tail = (LinearLayout)findViewById(R.id.ll_base_tail);
		prepareAnim();
		prepareIntent();
		prepareView();
		setupIntent();
		mContext = this;
	}

	

	private void prepareIntent() {
		mOneItent = new Intent(this, HomePageActivity.class);
		mTwoIntent = new Intent(this, CollectionActivity.class);
		mThreeIntent = new Intent(this, HistoryActivity.class);
		mFourIntent = new Intent(this, MyProfileActivity.class);
	}

	private void prepareAnim() {
		left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
		left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
		right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
		right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);
	}

	private void prepareView() {
		// buttons
		findViewById(R.id.ll_bt_index).setOnClickListener(this);
		findViewById(R.id.ll_bt_collection).setOnClickListener(this);
		findViewById(R.id.ll_bt_Browse).setOnClickListener(this);
		findViewById(R.id.ll_bt_my_data).setOnClickListener(this);
		img_bt_index = (TextView) findViewById(R.id.img_bt_index);
		img_bt_collection = (TextView) findViewById(R.id.img_bt_collection);
		img_bt_Browse = (TextView) findViewById(R.id.img_bt_Browse);
		img_bt_my_data = (TextView) findViewById(R.id.img_bt_my_data);
	}

	private void setupIntent() {
		mTabHost = getTabHost();
		// All four tabs use the same label and icon and differ only by tag and content intent;
		// selection goes by tag.
		mTabHost.addTab(buildTabSpec(TAB_TAG_ONE, R.string.app_name,
				R.drawable.eee, mOneItent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_TWO, R.string.app_name,
				R.drawable.eee, mTwoIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_THREE, R.string.app_name,
				R.drawable.eee, mThreeIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_FOUR, R.string.app_name,
				R.drawable.eee, mFourIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}

	public static void setCurrentTabByTag(String tab) {
		mTabHost.setCurrentTabByTag(tab);
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already shown does nothing, so no animation is replayed.
		if (mCurTabId == v.getId())
			return;
		// 未选中的
		img_bt_index.setBackgroundResource(R.drawable.pic_item_index_uncheck);
		img_bt_collection.setBackgroundResource(R.drawable.pic_item_collection_uncheck);
		img_bt_Browse.setBackgroundResource(R.drawable.pic_item_browse_uncheck);
		img_bt_my_data.setBackgroundResource(R.drawable.pic_item_my_data_uncheck);
		
		int checkedId = v.getId();

		// Direction comes from comparing the numeric values of the generated view ids, not the
		// buttons' places on screen: a tapped id larger than the current one slides the old page
		// out to the left.
		boolean moveLeft = (mCurTabId < checkedId) ? true : false;
		if (moveLeft)
			mTabHost.getCurrentView().startAnimation(left_out);
		else
			mTabHost.getCurrentView().startAnimation(right_out);
		// 选中的状态
		switch (checkedId) {
		// Each case selects its tab by tag and then marks only its own button as checked, after
		// all four were reset above.
		case R.id.ll_bt_index:// 主页
			userModel.setmTheCommand("1");
			mTabHost.setCurrentTabByTag(TAB_TAG_ONE);
			img_bt_index.setBackgroundResource(R.drawable.pic_item_index);
			break;
		case R.id.ll_bt_collection:// 收藏
			mTabHost.setCurrentTabByTag(TAB_TAG_TWO);
			img_bt_collection.setBackgroundResource(R.drawable.pic_item_collection);
			break;
		case R.id.ll_bt_Browse:// 历史
			mTabHost.setCurrentTabByTag(TAB_TAG_THREE);
			img_bt_Browse.setBackgroundResource(R.drawable.pic_item_browse);
			break;
		case R.id.ll_bt_my_data:// 我的
			userModel.setmTheCommand("4");
			mTabHost.setCurrentTabByTag(TAB_TAG_FOUR);
			img_bt_my_data.setBackgroundResource(R.drawable.pic_item_my_data);
			break;
		default:
			break;
		}
		// After the switch, getCurrentView returns the newly selected page, so the entry animation
		// plays on it.
		if (moveLeft)
			mTabHost.getCurrentView().startAnimation(left_in);
		else
			mTabHost.getCurrentView().startAnimation(right_in);
		// Recorded last so the next click compares against the tab now shown.
		mCurTabId = checkedId;
	}
	/**
	 * Confirmation dialog: the positive button finishes this activity and asks AppManager to
	 * finish all activities and exit, while the negative button only dismisses the dialog.
	 */
	public void QuitApp() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定退出?")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								AppManager.getInstance().finishActivitiesAndExit();

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed (it opens QuitApp instead of closing); any other key
		// returns false.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			QuitApp();
			handled = true;
			break;
		}
		return handled;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from launched activities are only logged; nothing is read from data.
		L.i("。。。。。。");
	}
	

}

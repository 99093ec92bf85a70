/*
 * Lets the user edit one profile text value, the work unit when the launch extra "requestCode" is
 * 1 or the nickname when it is 3, and sends the whole profile to the server. initChild reads the
 * launch extras and then initView fills the field and wires the save and back buttons. Save copies
 * the edited text into the result intent, shows a progress dialog and calls modifyServer. When the
 * server answers with something other than "100", the shared Contants.user is updated and cached,
 * and noticeSuccessSave closes the screen after two seconds.
 */
package com.alderia.qpy.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alderia.qpy.R;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.L;
import com.alderia.qpy.utils.MyHttpUtils;
import com.alderia.qpy.utils.MyMethods;
import com.alderia.qpy.utils.T;

import java.util.HashMap;
import java.util.Map;

public class ModifyDataActivity extends BaseActivity {

	/**
	 * Result intent handed back to the caller; the edited text travels in it under the key
	 * "setData".
	 */
	Intent mIntent;
	String mName;
	String mUnitName;
	EditText ed_modify_name;
	String mPhone;
	String mRegionOne;
	String mRegionTwo;
	MyHttpUtils mHttpUtils;
	/**
	 * Taken from Contants.user when the activity is built, so the setters in the callback change
	 * that shared user object itself.
	 */
	UserModel userModel = Contants.user;
	/**
	 * 1 selects the work-unit field and 3 the nickname; any other value, including the default 0,
	 * leaves the field empty and sends the launch values unchanged.
	 */
	int requestCode;
	private int resultCode = 0;
	/**
	 * Used only by noticeSuccessSave to delay closing the page.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog mPd;

	@Override
	protected String getPageTitle() {

		return null;
	}

	@Override
	protected String getBlueTitle() {
		// The blue title text is supplied by the caller in the "tempKey" extra.
		return getIntent().getStringExtra("tempKey");
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_modify_data;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		onLoading();
		rl_title_base_blue.setVisibility(View.VISIBLE);
		rl_title_base_break.setVisibility(View.GONE);
		tv_base_right.setText("保存");
		tv_base_right.setVisibility(View.VISIBLE);
		img_base_blue_share.setVisibility(View.GONE);

		mIntent = new Intent();
		mName = getIntent().getStringExtra("mName");
		mUnitName = getIntent().getStringExtra("mUnitName");
		mRegionOne = getIntent().getStringExtra("mRegionOne");
		mRegionTwo = getIntent().getStringExtra("mRegionTwo");
		// Read before initView, which branches on this value both when filling the field and when
		// saving.
		requestCode = getIntent().getIntExtra("requestCode", 0);
		initView();
		onLoaded();
	}

	/**
	 * 修改姓名的操作
	 */
	private void initView() {
		// 将数据返回
		setResult(resultCode, mIntent);
		L.i("我的=" + userModel.toString() + " " + userModel.getArea());
		ed_modify_name = (EditText) findViewById(R.id.ed_modify_name);

		if (requestCode == 1) {
			L.i("mUnitName="+mUnitName);
			ed_modify_name.setText(mUnitName);
		}
		if (requestCode == 3) {
			ed_modify_name.setText(mName);
		}
		tv_base_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the field selected by requestCode is replaced with the edited text; the
				// other fields keep their launch values, yet all of them are sent by modifyServer.
				if (requestCode == 1) {
					mUnitName = ed_modify_name.getText().toString();
					mIntent.putExtra("setData", mUnitName);
				}
				if (requestCode == 3) {
					mName = ed_modify_name.getText().toString();
					mIntent.putExtra("setData", mName);
				}
				// 请求网络
				mHttpUtils = new MyHttpUtils(mContext);
				// 显示进度条
				mPd = MyMethods.getPd(mContext, null, true);
				// The dialog stays up until the request callback cancels it.
				mPd.show();
				// 调接口
				modifyServer();
			}
		});
		// Back hides the keyboard and hands the current text to the caller, but finishes without
		// sending anything to the server.
		img_base_blue_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				mIntent.putExtra("setData", ed_modify_name.getText().toString());
				finish();
			}
		});
	}

	/**
	 * 个人信息修改提交接口
	 */
	protected void modifyServer() {
		Map<String, String> mMap = new HashMap<String, String>();
		// nickName 昵称
		// area 城市
		// uid 用户ID
		mMap.put("nickName", mName);
		// Both region parts are joined with one space, for example "A" and "B" give "A B"; a
		// missing extra is concatenated as the text "null".
		mMap.put("area", mRegionOne + " " + mRegionTwo);
		mMap.put("registerWork", mUnitName);
		mMap.put("uid", userModel.getEcaUserId());
		mHttpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/UserAction/update", mMap,
				new MyHttpUtils.HttpCallback() {
					@Override
					public void over(Object response, String code, int number) {
						mPd.cancel();

						// A null response shows a failure toast and leaves the screen open for
						// another attempt.
						if (response == null) {
							T.showShort(mContext, "修改失败");
						} else {
							// The response is compared as a string: "100" changes nothing locally
							// and keeps the page open, while any other value takes the success
							// path.
							switch (response.toString()) {
							case "100":

								break;

							default:
								
								
								//更新修改过的信息到本地，重新设置
								userModel.setNickName(mName);
								userModel.setArea(mRegionOne+" "+mRegionTwo);
								userModel.setRegisterWork(mUnitName);
								Contants.user = userModel;
								L.i("user", "qpy->" + userModel.getNickName()+" "+userModel.getArea()+" "+userModel.getRegisterWork());
								// Stores the updated user under Contants.ACACHE_USER so the new
								// values persist in the cache as well as in memory.
								ACache.get(mContext).put(Contants.ACACHE_USER, userModel);
								
								// 修改成功
								noticeSuccessSave();
								
							
								break;
							}
						}
					}
				}, true, true);

	}

	/**
	 * 提交修改后显示提示，2秒后关闭页面
	 */
	protected void noticeSuccessSave() {
		final Dialog dlg = MyMethods.getNoticeDialogOfForgot(mContext, null);
		// After 2000 ms the notice dialog is dismissed, if one was created, and the activity
		// finishes.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (dlg != null)
					dlg.dismiss();
				finish();
			}
		}, 2000);
	}
}

/*
 * Serves two password flows, chosen by the boolean extra "tempData". When it is true, the user
 * enters a phone number, requests an SMS code and sets a new password; when it is false, the user
 * enters the old password and a new one for the signed-in account. validation checks the phone,
 * tryPhoneIsUse posts it and stores the returned text in mCodeData, and mHandler then runs a
 * one-second countdown on the obtain button. upload validates the fields in order and calls
 * resetPassword or changePassword. Their callbacks show a notice dialog, then after two seconds
 * either finish with the phone and password in the result intent or clear the session and go to
 * StartActivity.
 */
package com.alderia.qpy.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alderia.qpy.AppManager;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.PhoneTryModle;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.L;
import com.alderia.qpy.utils.MyHttpUtils;
import com.alderia.qpy.utils.MyMethods;
import com.alderia.qpy.utils.T;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity extends BaseActivity{
	EditText mEtPhoneCode, mPhoneNum, mEtNewPassword, mEtConfirmPassword, mEtOldPassword;
	TextView mTvObtain;
	/**
	 * mCodeData holds the server's response text from the code request, and upload compares the
	 * typed code against it.
	 */
	String mNewPassword1, mNewPassword2, mCodeData, mCode, mOldPassword, mPhone;
	LinearLayout mLlForgot, mLlModify, ll_forgot_phone;
	MyHttpUtils mHttpUtils;
	Button mBtForgotCommit;
	Intent mIntent;
	private ProgressDialog mPd;
	private final int HANDLE_MSG_GET_CODE_SUCEESS = 10;
	private final int HANDLE_MSG_TRY_CODE_SUCEESS = 11;
	private final int HANDLE_MSG_FAILS = 12;
	private final int HANDLE_MSG_START_TIMER = 100;
	private final int HANDLE_MSG_START_GET_CODE = 200;
	/**
	 * Seconds left on the resend countdown; the timer shows 60 down to 0, then resets this to 60.
	 */
	private int timeOfGetCode = 60;
	private boolean mIsGetCodeOver = false;
	private String mSmsFailMsg;
	boolean code = false ;
	/**
	 * Read from the static Contants.user when the activity is constructed, so changePassword
	 * checks against the user signed in at that moment.
	 */
	UserModel userModel = Contants.user;
	
	
	@Override
	protected String getPageTitle() {
		// A page title is only set in the forgot flow; the modify flow returns null and relies on
		// the blue title from getBlueTitle.
		if(getIntent().getBooleanExtra("tempData", false)){
			return "忘记密码";
		}
		return null;
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_forgot_password;
	}

	@Override
	protected void initChild(Bundle pSavedInstanceState) {
		onLoading();
		mIntent=new Intent();
		initView();
		onLoaded();
	}
	
	private void initView() {
		// Registers mIntent as the result with code 10 before anything else, so every way of
		// leaving the page returns that code; noticeSuccessReset later adds extras to this same
		// Intent.
		setResult(10, mIntent);
		mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
		mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
		mEtPhoneCode = (EditText) findViewById(R.id.et_phone_code);
		 mPhoneNum = (EditText) findViewById(R.id.et_phone);
		mBtForgotCommit = (Button) findViewById(R.id.bt_forgot_commit);
		mTvObtain = (TextView) findViewById(R.id.tv_obtain);
		mLlForgot = (LinearLayout) findViewById(R.id.ll_forgot);
		mLlModify = (LinearLayout) findViewById(R.id.ll_modify);
		ll_forgot_phone = (LinearLayout) findViewById(R.id.ll_forgot_phone);
		// Modify flow: show the blue title bar and the old-password layout, and hide the phone and
		// code rows.
		if(!getIntent().getBooleanExtra("tempData", false)){
			rl_title_base_blue.setVisibility(View.VISIBLE);		
			rl_title_base_break.setVisibility(View.GONE);
			mLlForgot.setVisibility(View.GONE);
			mLlModify.setVisibility(View.VISIBLE);
			 ll_forgot_phone.setVisibility(View.GONE);
		}else{
			 mLlForgot.setVisibility(View.VISIBLE);
			 mLlModify.setVisibility(View.GONE);
		}
	
		
		mBtForgotCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		
		mTvObtain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validation();
			}
		});
		mHttpUtils = new MyHttpUtils(mContext);
	}
	/**
	 * 判断输入的电话号码是否符合要求，符合则请求验证码
	 */
	protected void validation(){
		mPhone = mPhoneNum.getText().toString();
		if(mPhone == null || mPhone.length() == 0){
			T.showShort(mContext, "请输入手机号码");
		}else{
			// The pattern accepts digits with an optional decimal part, so "123.45" matches and is
			// then rejected by the dot check; only an 11-digit integer such as "12345678901"
			// reaches the request.
			if(mPhone.matches("\\d+(\\.\\d+)?")){
				if(mPhone.indexOf(".")>0 ){
					System.out.println("浮点类型");
					T.showShort(mContext, "您输入的电话号码不符合规格，请重新输入");
				}else{
					if(mPhone.length() == 11){
						code=true;
						System.out.println("整形类型");
						tryPhoneIsUse();
					}else{
						T.showShort(mContext, "您输入的电话号码不符合规格，请重新输入");
					}
				}
			}else{
				System.out.println("不是数值类型");
				T.showShort(mContext, "您输入的电话号码不符合规格，请重新输入");
			}
		}
	}
	
	/**
	 * 开始重新获取验证码的倒计时
	 */
	protected void getCodeFromServer() {
		// The button stays unclickable until the countdown in mHandler reaches its end and
		// re-enables it.
		mTvObtain.setClickable(false);
		mIsGetCodeOver = false;
		mHandler.sendEmptyMessage(HANDLE_MSG_START_TIMER);
	}
	
	/**
	 * 向服务器请求验证码
	 */
	protected void tryPhoneIsUse(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone",mPhone);
		map.put("type","0");
		mHttpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/UserAction/getRandomCode",map, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(Object pResponse, String pTag, int pType) {
		// Any non-null response other than the three listed status strings, with a tag other than
		// "505", is stored as the code itself; other responses change nothing.
		if(pResponse!=null&&!pResponse.toString().equals("100")&&!pResponse.toString().equals("110")&&
						!pResponse.toString().equals("400")&&!pTag.equals("505")){
					mCodeData = pResponse.toString();
					// Starts the countdown through mHandler rather than calling getCodeFromServer
					// directly from the callback.
					mHandler.sendEmptyMessage(HANDLE_MSG_START_GET_CODE);
				} 
			}
		}, true, true);
	}
	
	protected void upload(){
		// Forgot flow: the phone must be non-empty and the typed code must equal mCodeData
		// exactly; before any successful code request mCodeData is null, so every code is
		// rejected.
		if(getIntent().getBooleanExtra("tempData", false)){
			mPhone = mPhoneNum.getText().toString();
			if(mPhone == null || mPhone.length()==0){
				T.showShort(mContext, "请输入电话号码");
				return;
			}
			mCode = mEtPhoneCode.getText().toString();
			if(mCode == null || !mCode.equals(mCodeData)){
				T.showShort(mContext, "验证码不正确");
				return;
			}
		}
		if(!getIntent().getBooleanExtra("tempData", false)){
			mOldPassword = mEtOldPassword.getText().toString();
			if(mOldPassword == null|| mOldPassword.length()==0){
				T.showShort(mContext, "请输入原密码");
				return;
			}
		}
		// The checks run in order (empty new password, empty confirmation, mismatch), and only the
		// first failing message is shown.
		mNewPassword1 = mEtNewPassword.getText().toString();
		mNewPassword2 = mEtConfirmPassword.getText().toString();
		if(mNewPassword1.length() == 0){
			T.showShort(mContext, "请输入新密码");
		}else{
			if(mNewPassword2.length() == 0){
				T.showShort(mContext, "请输入确认密码");
			}else{
				if(!mNewPassword2.equals(mNewPassword1)){
					T.showShort(mContext, "两次输入的密码不一致");
				}else{
					if(getIntent().getBooleanExtra("tempData", false)){
						resetPassword();
					}
					if(!getIntent().getBooleanExtra("tempData", false)){
						changePassword();
					}
				}
			}
		}
	}
	/**
	 * 校验原密码后修改密码
	 */
	protected void changePassword(){
		// The old password is checked locally: its MD5 must equal the password stored on the
		// cached user, and no request is made when it differs.
		if(MyMethods.getMD5(mOldPassword).equals(userModel.getPassWord())){
			mHttpUtils = new MyHttpUtils(mContext);
			mPd = MyMethods.getPd(mContext, null, true);
			mPd.show();
			Map<String, String> mMap = new HashMap<String, String>();
			// The phone comes from the cached user rather than the phone field, which is hidden in
			// this flow.
			mMap.put("phone", userModel.getPhone());
			mMap.put("password", MyMethods.getMD5(mNewPassword1));
			mHttpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/UserAction/changePassward", mMap, new MyHttpUtils.HttpCallback() {
				@Override
				public void over(Object pResponse, String pTag, int pType) {
					mPd.cancel();
					// A null response shows a failure toast; a response of "100" leaves the page
					// silent with the progress dialog already cancelled.
					if(pResponse == null){
						T.showShort(mContext, "修改失败");
					}else{
						if(!pResponse.toString().equals("100")){
							goSignIn();
						}
					}
				}
			}, true, true);
		}else{
			T.showShort(mContext, "您输入的原密码不正确");
		}
	}
	/**
	 * 通过手机号重置密码
	 */
	protected void resetPassword() {
		// Same endpoint and MD5 hashing as changePassword, but keyed by the phone typed on this
		// page.
		mHttpUtils = new MyHttpUtils(mContext);
		mPd = MyMethods.getPd(mContext, null, true);
		mPd.show();
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("phone", mPhone);
		mMap.put("password", MyMethods.getMD5(mNewPassword1));
		mHttpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/UserAction/changePassward", mMap, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(Object pResponse, String pTag, int pType) {
				mPd.cancel();
				if(pResponse == null){
					T.showShort(mContext, "修改失败");
				}else{
					if(!pResponse.toString().equals("100")){
						noticeSuccessReset();
					}
				}
			}
		}, true, true);
	}
	
	protected void noticeSuccessReset(){
		// Cancels the progress dialog before showing the notice; the notice is dismissed and the
		// activity finished two seconds later.
		mPd.cancel();
		final Dialog dlg = MyMethods.getNoticeDialogOfForgot(mContext, null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(dlg != null){
					dlg.dismiss();
				}
				
				// The extras go on mIntent, the Intent passed to setResult in initView, so the
				// caller receives the phone and the new password as typed.
				mIntent.putExtra("phone", mPhone);
				mIntent.putExtra("password", mNewPassword1);
				finish();
			}
		},2 * 1000);
	}
	protected void goSignIn(){
		mPd.cancel();
		final Dialog dlg = MyMethods.getNoticeDialogOfForgot(mContext, null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(dlg != null){
					dlg.dismiss();
				}
				
				
				// Signs the user out by removing the cached user from ACache and clearing the
				// static Contants.user before leaving.
				ACache.get(mContext).remove(Contants.ACACHE_USER);
				Contants.user = null;
				
				HomePageActivity.timer.cancel();
				
				Intent it = new Intent(mContext,StartActivity.class);
				startActivity(it);
				// After starting StartActivity, this finishes this page and then the activities
				// tracked by AppManager.
				AppManager.getInstance().finishActivity(ForgotPasswordActivity.this);
				AppManager.getInstance().finishActivities();
			}
		},2 * 1000);
	}
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_MSG_GET_CODE_SUCEESS:
				mIsGetCodeOver = true;
				L.i("dcg get code success", "dcg->");
				break ;
			case HANDLE_MSG_TRY_CODE_SUCEESS:
				L.i("dcg try code success", "dcg->");
				if(mPd != null && mPd.isShowing()){
					mPd.dismiss();
				}
				break ;
			case HANDLE_MSG_FAILS:
				if(mPd != null && mPd.isShowing()){
					mPd.dismiss();
				}
				PhoneTryModle pm = JSON.parseObject(mSmsFailMsg, PhoneTryModle.class);
				if(pm != null){
					T.showShort(mContext, pm.getDescription());
				}
				break ;
			case HANDLE_MSG_START_TIMER:
				// One tick per second: each tick shows the remaining seconds and re-posts itself.
				// Starting from 60, the label reads 60 through 0 over 61 ticks; then the button
				// turns red, becomes clickable and the counter resets to 60.
				if(timeOfGetCode >= 0){
					mTvObtain.setTextColor(Color.GRAY);
					mTvObtain.setText("("+timeOfGetCode+"秒后可从新获取)");
					timeOfGetCode--;
					mHandler.sendEmptyMessageDelayed(HANDLE_MSG_START_TIMER, 1000);
				}else{
					mTvObtain.setTextColor(Color.RED);
					mTvObtain.setText("重新获取");
					mTvObtain.setClickable(true);
					timeOfGetCode = 60;
				}
				break ;
			case HANDLE_MSG_START_GET_CODE:
				getCodeFromServer();
				break ;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so the handler stops updating the button after the page is
		// destroyed.
		mHandler.removeMessages(HANDLE_MSG_START_TIMER);
	}
	/**
	 * 标题
	 */
	@Override
	protected String getBlueTitle() {
		return "重置密码";
	}
}

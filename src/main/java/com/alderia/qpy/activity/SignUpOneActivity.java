/*
 * Runs the first registration step: the user requests an SMS code, then submits phone number,
 * code, password and an optional recommendation code. Tapping the code button posts the phone
 * number. A reply that is not null and not one of a few listed values is kept as the expected
 * code, and a handler message then starts a 60-second countdown that disables the button. Tapping
 * next checks the inputs locally, compares the typed code with the kept reply, and posts the
 * registration. On success it may post the recommendation code, then shows a notice and, two
 * seconds later, closes activities and opens the start page with the credentials.
 */
package com.alderia.qpy.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.AppManager;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.PhoneTryModle;
import com.alderia.qpy.utils.L;
import com.alderia.qpy.utils.MyHttpUtils;
import com.alderia.qpy.utils.MyMethods;
import com.alderia.qpy.utils.T;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册第一步
 */
public class SignUpOneActivity extends BaseActivity {
    /**
     * Message codes handled by mHandler; each what value selects one branch of handleMessage.
     */
    final private int HANDLE_MSG_GET_CODE_SUCEESS = 10;
    final private int HANDLE_MSG_TRY_CODE_SUCEESS = 11;
    final private int HANDLE_MSG_FAILS = 12;
    private final int HANDLE_MSG_START_TIMER = 100;
    /**
     * Delay in milliseconds between showing the success notice and moving to the start page.
     */
    private static final long TIME_OF_START_ACTIVITY = 2000;
    final private int HANDLE_MSG_START_GET_CODE = 200;
    EditText et_reg_phone, et_reg_password, et_reg_verification, et_reg_recommended;
    Button mBtNext;
    TextView mTvBtVer;
    String mPhone, mCode, mPassword;
    /**
     * Registration request body, cleared and refilled on each submit so no keys from an earlier
     * attempt remain.
     */
    Map<String, String> mMap = new HashMap<>();
    /**
     * Seconds left in the countdown; handleMessage shows it, decrements it, and puts it back to 60
     * once it drops below zero.
     */
    private int timeOfGetCode = 60;
    private boolean mIsGetCodeOver = false;
    private ProgressDialog mPd;
    Intent mIntent;
    /**
     * Code returned by the server in tryPhoneIsUse; commit compares the typed code with it, so
     * while it is still null every typed code fails the comparison.
     */
    String mCodeData;
    private String mSmsFailMsg;
    MyHttpUtils mHttpUtils;

    @Override
    protected String getPageTitle() {
        return "注册";
    }

    @Override
    protected int getContentRes() {
        return R.layout.activity_sign_up_one;
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        onLoading();
        mIntent = new Intent();
        et_reg_phone = (EditText) findViewById(R.id.et_reg_phone);
        et_reg_phone.requestFocus();
        et_reg_password = (EditText) findViewById(R.id.et_reg_password);
        et_reg_verification = (EditText) findViewById(R.id.et_reg_verification);
        et_reg_recommended = (EditText) findViewById(R.id.et_reg_recommended);
        mBtNext = (Button) findViewById(R.id.bt_next);
        mTvBtVer = (TextView) findViewById(R.id.tv_bt_ver);
        setView();
        onLoaded();
    }

    private void setView() {
        mBtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        mTvBtVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhone = et_reg_phone.getText().toString();
                if (mPhone == null || mPhone.equals("")) {
                    T.showShort(SignUpOneActivity.this, "请输入手机号");
                } else {
                    tryPhoneIsUse();
                }
            }
        });
        mHttpUtils = new MyHttpUtils(mContext);
    }

    private void commit() {
        // 步骤1：检查输入信息是否全部输入
        mPhone = et_reg_phone.getText().toString();
        mCode = et_reg_verification.getText().toString();
        mPassword = et_reg_password.getText().toString();
        if (mPhone != null & mPhone.equals("")) {
            T.showShort(this, "请输入手机号");
        } else if (mPhone.length() != 11) {
            T.showShort(mContext, "您输入的电话号码不符合规格，请重新输入");
        } else if (mCode != null & mCode.equals("")) {
            T.showShort(this, "请输入验证码");
        } else if (mPassword != null & mPassword.equals("")) {
            T.showShort(this, "请输入密码");
        } else {
            L.i("验证码" + mCodeData + " " + mCode);
            // Reached only when every field is non-empty; a mismatch with mCodeData, including
            // when no code was ever requested, stops here before any network call.
            if (mCode != null & !mCode.equals(mCodeData)) {
                T.showShort(this, "验证码不正确");
            } else {
                // 步骤2：提交注册
                mHttpUtils = new MyHttpUtils(mContext);
                // The progress dialog shown here is closed by the callback that ends the flow,
                // either a failure branch or noticeSuccessSignUp.
                mPd = MyMethods.getPd(mContext, null, true);
                mPd.show();
                signUp2Server();
            }
        }
    }

    /**
     * Filled from the registration reply and read by recommended(), so recommended() must run only
     * after signUp2Server has set them.
     */
    String id = null;
    String recommendCode = null;

    private void recommended() {
        //网络接口
        String url = "http://203.0.113.10:8088/eca_api/app/eca/UserAction/addRecommendCode";
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("recommendCode", recommendCode);
        mHttpUtils.doPost(url, param, new MyHttpUtils.HttpCallback() {
            @Override
            public void over(Object response, String code, int number) {
                L.i("response=" + response + "code" + code);
                // A null reply is shown as an unknown recommendation code, but the account is
                // already saved, so the flow reaches the success notice either way.
                if (response == null) {
                    mPd.cancel();
                    T.showShort(mContext, "推荐码不存在,若无推荐码，此项可不填");
                } else if (response.toString().equals("success")) {
                    mPd.cancel();
                    T.showShort(mContext, "已成功添加推荐码");
                }
                noticeSuccessSignUp();
            }
        }, true, false);

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_MSG_GET_CODE_SUCEESS:// 验证码获取完成
                    mIsGetCodeOver = true;
                    L.i("dcg get code success", "dcg->");
                    break;
                case HANDLE_MSG_TRY_CODE_SUCEESS:
                    L.i("dcg try code success", "dcg->");
                    if (mPd != null && mPd.isShowing()) {
                        mPd.dismiss();
                    }
                    break;
                case HANDLE_MSG_FAILS://返回给前台的异常信息
                    if (mPd != null && mPd.isShowing()) {
                        mPd.dismiss();
                    }
                    PhoneTryModle pm = JSON.parseObject(mSmsFailMsg,PhoneTryModle.class);
                    if (pm!=null){
                        T.showShort(mContext, pm.getDescription());
                    }
                    break;
                case HANDLE_MSG_START_TIMER:// 开始计时
                    // Worked example: starting at 60, each tick shows the current value,
                    // decrements it and reposts itself one second later. After 0 is shown the
                    // value is -1, so the next tick turns the text red, makes it clickable and
                    // restores 60, giving 61 visible seconds.
                    if (timeOfGetCode >= 0) {
                        mTvBtVer.setTextColor(Color.GRAY);
                        mTvBtVer.setText("(" + timeOfGetCode + "秒后可从新获取)");
                        timeOfGetCode--;
                        mHandler.sendEmptyMessageDelayed(HANDLE_MSG_START_TIMER, 1000);
                    } else {
                        mTvBtVer.setTextColor(Color.RED);
                        mTvBtVer.setText( "重新获取");
                        mTvBtVer.setClickable(true);
                        timeOfGetCode = 60;
                    }
                    break;
                case HANDLE_MSG_START_GET_CODE:// 开始获取
                    getCodeFromServer();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 禁用获取按钮并开始倒计时
     */
    protected void getCodeFromServer() {
        // Clicks stay blocked until the countdown's else branch restores them, so no second code
        // can be requested during the countdown.
        mTvBtVer.setClickable(false);
        mIsGetCodeOver = false;
        mHandler.sendEmptyMessage(HANDLE_MSG_START_TIMER);
    }

    /**
     * 获取验证
     */
    private void tryPhoneIsUse() {
        String url = "http://203.0.113.10:8088/eca_api/app/eca/UserAction/getRandomCode";
        Map<String, String> param = new HashMap<>();
        param.put("phone", mPhone);
        param.put("type", "1");
        mHttpUtils.doPost(url, param, new MyHttpUtils.HttpCallback() {
            @Override
            public void over(Object response, String code, int number) {
                L.i("response=" + response + "code" + code);
                // A null reply is reported as the number already being registered; the listed
                // reply values and code 505 are ignored silently, leaving mCodeData unchanged and
                // starting no countdown.
                if (response == null) {
                    T.showShort(mContext, "手机号码已存在，请更换号码尝试");
                } else if (response.toString().equals("100") || response.toString().equals("110") ||
                        response.toString().equals("400") || code.equals("505")) {
                } else {
                    // Any other reply becomes the expected code, and the countdown is started
                    // through the handler rather than called directly.
                    mCodeData = response.toString();

                    mHandler.sendEmptyMessage(HANDLE_MSG_START_GET_CODE);
                }
            }
        }, true, true);
    }

    //手机注册
    protected void signUp2Server() {
//1、构建请求参数
        mMap.clear();//清除请求参数
        mMap.put("phone", mPhone);
        // The password is sent as an MD5 digest, while the plain text stays in mPassword for the
        // start page.
        mMap.put("password", MyMethods.getMD5(mPassword));
        mMap.put("code", et_reg_recommended.getText().toString());

        //2,发送post请求，提交参数，获取请求后的数据
        mHttpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/UserAction/save", mMap, new MyHttpUtils.HttpCallback() {
            @Override
            public void over(Object response, String code, int number) {
                if (response == null) {
                    mPd.cancel();
                    T.showShort(mContext, "注册失败");
                } else {
                    // A reply of 100 only closes the progress dialog, with no message; any other
                    // reply is parsed as a JSON object whose id identifies the new account.
                    if (response.toString().equals("100")) {
                        mPd.cancel();
                    } else {
                        //------------------解拣数据----------------------

                        JSONObject strJson = JSONArray.parseObject(response.toString());
                        id = strJson.getString("id");
                        recommendCode = et_reg_recommended.getText().toString();
                        // An empty recommendation field skips the second request and goes straight
                        // to the success notice.
                        if (!recommendCode.equals("")) {
                            recommended();
                        } else {
                            noticeSuccessSignUp();
                        }
                    }
                }
            }
        }, true, true);
    }

    protected void noticeSuccessSignUp() {
        // Closes the progress dialog first; the delayed task then dismisses the notice, finishes
        // the activities tracked by AppManager and opens StartActivity with the phone and plain
        // password as extras.
        mPd.cancel();
        final Dialog dlg = MyMethods.getNoticeDialogOfOneText(mContext, "注册成功");
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (dlg != null) {
                    dlg.dismiss();
                }
                AppManager.getInstance().finishActivities();
                mIntent.setClass(SignUpOneActivity.this, StartActivity.class);
                mIntent.putExtra("phone", mPhone);
                mIntent.putExtra("password", mPassword);
                startActivity(mIntent);
            }
        }, TIME_OF_START_ACTIVITY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown tick and the delayed navigation, so neither runs against
        // this activity after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected String getBlueTitle() {
        return null;
    }
}

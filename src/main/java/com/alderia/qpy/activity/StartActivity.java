/*
 * Shows the login form with links to registration and password recovery. The sign-in button hides
 * the keyboard, checks both fields for emptiness, and posts the phone and the getMD5 value of the
 * password to the login endpoint. The response is read as text: 100 and 500 show error toasts, and
 * any other text is parsed as a UserModel, stored in Contants.user and the ACache, and then the
 * activities tracked by AppManager are finished before the main screen opens.
 */
package com.alderia.qpy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alderia.qpy.AppManager;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.L;
import com.alderia.qpy.utils.MyHttpUtils;
import com.alderia.qpy.utils.MyMethods;

import java.util.HashMap;
import java.util.Map;

public class StartActivity extends Activity {
    ACache aCache;
    ACache aCacheCongfig;
    /**
     * One Intent is reused for every navigation here, so an extra set for one target, such as
     * tempData for password recovery, stays on it for later targets.
     */
    Intent mIntent;
    protected Context mContext;
    UserModel userModel;
    LinearLayout mLlLanding;
    EditText mEtPhone, mEtPassword;
    TextView mTvForget;
    Button mBtSignIn, mBtRegistered;
    /**
     * Copied from the input fields at each sign-in attempt.
     */
    String mPhone, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉顶部显示栏
        setContentView(R.layout.activity_start);
        mIntent = new Intent();
        mContext = this;
        initView();

    }

    private void initView() {
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mTvForget = (TextView) findViewById(R.id.tv_forget);
        mBtSignIn = (Button) findViewById(R.id.bt_sign);
        mBtRegistered = (Button) findViewById(R.id.bt_registered);
        mLlLanding = (LinearLayout) findViewById(R.id.ll_landing);
        mLlLanding.setVisibility(View.VISIBLE);
        mBtSignIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the request so the response toasts and the next
                // screen are not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                signIn2Server();

            }
        });
        mBtRegistered.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIntent.setClass(StartActivity.this, SignUpOneActivity.class);
                StartActivity.this.startActivity(mIntent);

            }
        });
        mTvForget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIntent.setClass(StartActivity.this, ForgotPasswordActivity.class);
                // Marks the recovery screen with tempData=true and starts it with request code 0.
                mIntent.putExtra("tempData", true);
                StartActivity.this.startActivityForResult(mIntent, 0);

            }
        });
    }

    protected void signIn2Server() {
        mPhone = mEtPhone.getText().toString();
        mPassword = mEtPassword.getText().toString();

        // Only empty strings are rejected; whitespace-only input is sent as it is.
        if (mPhone.length() == 0) {
            Toast.makeText(this, "手机号或姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (mPassword.length() == 0) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            MyHttpUtils httpUtils = new MyHttpUtils(this);
            Map<String, String> map = new HashMap<String, String>();
            map.put("phone", mPhone);
            // The password is sent as the value returned by getMD5, not as typed.
            map.put("password", MyMethods.getMD5(mPassword));
            httpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/UserAction/loginUser",
                    map, new MyHttpUtils.HttpCallback() {

                        @Override
                        public void over(Object response, String code, int number) {
                            L.i("response=" + response);
                            // A null response does nothing, so the form stays on screen for
                            // another attempt.
                            if (response != null) {
                                // 100 means wrong credentials and 500 an unknown error; each shows
                                // a toast and leaves the form open.
                                if (response.toString().equals("100")) {

                                    Toast.makeText(StartActivity.this, "用户名或密码错误，请检查后重新输入",
                                            Toast.LENGTH_SHORT).show();

                                } else if (response.toString().equals("500")) {
                                    Toast.makeText(StartActivity.this, "未知错误",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // Any other text is taken to be the user object as JSON.
                                    UserModel userModel = JSON.parseObject(response.toString(), UserModel.class);

                                    Contants.user = userModel;
                                    // Contants.user and userModel are the same object, so the
                                    // command value 0 is also in the copy cached on the next line.
                                    Contants.user.setmTheCommand("0");
                                    L.i("user", "qpy->"+userModel.getPhone());
                                    ACache.get(mContext).put(Contants.ACACHE_USER, userModel);
                                    mIntent.setClass(StartActivity.this, MyMainActivity.class);
                                    // Finishes the activities AppManager tracks before starting
                                    // the main screen; this screen does not register itself there,
                                    // so it calls finish on its own afterwards.
                                    AppManager.getInstance().finishActivities();
                                    startActivity(mIntent);
                                    finish();


                                }

                            }
                        }
                    }, true, false);
        }
    }

}

/*
 * Runs a settings screen with a main panel and four sub-panels (help, version, contact, feedback)
 * inside one layout. currentPage records which panel is shown. Opening a sub-panel hides the
 * others, retitles the blue bar and rebinds its back icon to return to the main panel; that
 * handler then rebinds the icon to finish. The hardware back key repeats the same transitions.
 * Help loads its list from the server. Feedback posts the typed opinion and then shows a
 * confirmation dialog that closes the screen. Exit signs out, clears the cached user, opens
 * StartActivity and finishes the open activities.
 */
package com.alderia.qpy.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.AppManager;
import com.alderia.qpy.R;
import com.alderia.qpy.adapter.HelpAdapter;
import com.alderia.qpy.bean.HelpModel;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.MyHttpUtils;
import com.alderia.qpy.utils.MyHttpUtils.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills the content area that BaseActivity provides; the title-bar views and mContext used below
 * come from that base class.
 */
public class SetingActivity extends BaseActivity {

	LinearLayout ll_seting, ll_help, ll_feedback, ll_version, ll_contact;
	TextView tv_help, tv_version, tv_contact, tv_feedback, tv_version_new,
			tv_contact_company, tv_contact_address, tv_contact_phone,
			tv_contact_phone_num;
	ImageView img_version, img_contact, img_contact_qr;
	EditText ed_feedback;
	Button bt_exit;
	ListView lv_help;
	List<HelpModel> infos;
	HelpAdapter adapter;

	RelativeLayout rl_help, rl_version, rl_contact, rl_feedback;
	/**
	 * onKeyDown branches on this value, so every panel switch must set it; otherwise back would
	 * finish from a sub-panel or fail to close the screen.
	 */
	int currentPage = 0; // currentPage=0 为设置首页；1-4 为各子页面

	UserModel userModel = Contants.user;
	
	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected String getBlueTitle() {
		return "设置";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_seting;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		// Shows the blue title bar and hides the other bar and the right-hand button; only the
		// feedback panel shows that button again.
		rl_title_base_blue.setVisibility(View.VISIBLE);
		rl_title_base_break.setVisibility(View.GONE);
		tv_base_right.setVisibility(View.GONE);
		onLoading();
		
		// initView runs between onLoading and onLoaded.
		initView();
		onLoaded();
	}

	/**
	 * Every view must be found before setView, because the listeners set there touch them all.
	 */
	private void initView() {
		bt_exit = (Button) findViewById(R.id.bt_exit);

		ll_seting = (LinearLayout) findViewById(R.id.ll_seting);
		ll_help = (LinearLayout) findViewById(R.id.ll_help);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		ll_version = (LinearLayout) findViewById(R.id.ll_version);
		ll_contact = (LinearLayout) findViewById(R.id.ll_contact);
		
		rl_help = (RelativeLayout) findViewById(R.id.rl_help);
		rl_version = (RelativeLayout) findViewById(R.id.rl_version);
		rl_contact = (RelativeLayout) findViewById(R.id.rl_contact);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);

		tv_help = (TextView) findViewById(R.id.tv_help);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		tv_feedback = (TextView) findViewById(R.id.tv_feedback);
		tv_version_new = (TextView) findViewById(R.id.tv_version_new);
		tv_contact_company = (TextView) findViewById(R.id.tv_contact_company);
		tv_contact_address = (TextView) findViewById(R.id.tv_contact_address);
		tv_contact_phone = (TextView) findViewById(R.id.tv_contact_phone);
		tv_contact_phone_num = (TextView) findViewById(R.id.tv_contact_phone_num);

		img_version = (ImageView) findViewById(R.id.img_version);
		img_contact = (ImageView) findViewById(R.id.img_contact);
		img_contact_qr = (ImageView) findViewById(R.id.img_contact_qr);
		ed_feedback = (EditText) findViewById(R.id.ed_feedback);

		lv_help = (ListView) findViewById(R.id.lv_help);

		setView();
	}

	/**
	 * @Description:得到本地版本名
	 * @return
	 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}
	/**
	 * @Description:得到本地版本号
	 * @param context
	 * @return code
	 */
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}
	/**
	 * Looks up this app's own package. Any exception is printed and null is returned, so callers
	 * get null when the lookup fails.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	private void setView() {
		// 设置---帮助中心
		rl_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the help panel as shown, so the hardware back key will return to the main
				// panel.
				currentPage = 1;
				tx_base_blue_title.setText(tv_help.getText().toString());
				ll_seting.setVisibility(View.GONE);
				ll_help.setVisibility(View.VISIBLE);
				ll_feedback.setVisibility(View.GONE);
				ll_version.setVisibility(View.GONE);
				ll_contact.setVisibility(View.GONE);

				tv_base_right.setVisibility(View.GONE);

				// The back icon first returns to the main panel. Inside that handler it is rebound
				// to finish, so a second tap leaves the screen.
				img_base_blue_back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						currentPage = 0;
						tx_base_blue_title.setText("设置");
						ll_seting.setVisibility(View.VISIBLE);
						ll_help.setVisibility(View.GONE);
						ll_feedback.setVisibility(View.GONE);
						ll_version.setVisibility(View.GONE);
						ll_contact.setVisibility(View.GONE);

						tv_base_right.setVisibility(View.GONE);
						img_base_blue_back
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								});

					}
				});
				// Help data is fetched again each time the panel is opened.
				help();
			}
		});
		// 设置---检查新版本
		rl_version.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage=2;
				tx_base_blue_title.setText(tv_version.getText().toString());
				ll_seting.setVisibility(View.GONE);
				ll_help.setVisibility(View.GONE);
				ll_feedback.setVisibility(View.GONE);
				ll_version.setVisibility(View.VISIBLE);
				ll_contact.setVisibility(View.GONE);

				tv_base_right.setVisibility(View.GONE);

				img_base_blue_back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						currentPage=0;
						tx_base_blue_title.setText("设置");
						ll_seting.setVisibility(View.VISIBLE);
						ll_help.setVisibility(View.GONE);
						ll_feedback.setVisibility(View.GONE);
						ll_version.setVisibility(View.GONE);
						ll_contact.setVisibility(View.GONE);
						tv_base_right.setVisibility(View.GONE);
						img_base_blue_back
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								});
					}
				});
				// The label is reset before the version is appended, so opening the panel again
				// does not repeat it. For example, versionName 1.2 gives "当前版本：1.2".
				tv_version_new.setText("当前版本：");
				String version = tv_version_new.getText().toString()
						+ getVersionName(mContext);
				tv_version_new.setText(version);
			}
		});
		// 设置---联系我们
		rl_contact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage=3;
				tx_base_blue_title.setText(tv_contact.getText().toString());
				ll_seting.setVisibility(View.GONE);
				ll_help.setVisibility(View.GONE);
				ll_feedback.setVisibility(View.GONE);
				ll_version.setVisibility(View.GONE);
				ll_contact.setVisibility(View.VISIBLE);

				// The contact panel only switches views; its text comes from the layout, and no
				// request is made.
				tv_base_right.setVisibility(View.GONE);

				img_base_blue_back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						currentPage=0;
						tx_base_blue_title.setText("设置");
						ll_seting.setVisibility(View.VISIBLE);
						ll_help.setVisibility(View.GONE);
						ll_feedback.setVisibility(View.GONE);
						ll_version.setVisibility(View.GONE);
						ll_contact.setVisibility(View.GONE);

						tv_base_right.setVisibility(View.GONE);
						img_base_blue_back
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								});
					}
				});
			}
		});

		// 设置---意见反馈
		rl_feedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage=4;
				tx_base_blue_title.setText(tv_feedback.getText().toString());
				ll_seting.setVisibility(View.GONE);
				ll_help.setVisibility(View.GONE);
				ll_feedback.setVisibility(View.VISIBLE);
				ll_version.setVisibility(View.GONE);
				ll_contact.setVisibility(View.GONE);

				// Only the feedback panel turns the right-hand title button into a submit button
				// labelled "提交".
				tv_base_right.setVisibility(View.VISIBLE);
				tv_base_right.setText("提交");

				// Focuses the input and toggles the soft keyboard, so the user can type right
				// away.
				ed_feedback.setFocusable(true);
				ed_feedback.requestFocus();
				InputMethodManager  m = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				// Hides the keyboard first, then sends the feedback.
				tv_base_right.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						feedback();
					}
				
				});
				img_base_blue_back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						currentPage=0;
						tx_base_blue_title.setText("设置");
						ll_seting.setVisibility(View.VISIBLE);
						ll_help.setVisibility(View.GONE);
						ll_feedback.setVisibility(View.GONE);
						ll_version.setVisibility(View.GONE);
						ll_contact.setVisibility(View.GONE);
						tv_base_right.setVisibility(View.GONE);

						// Leaving feedback by the icon also hides the keyboard. The finish handler
						// bound next hides it again, in case it was reopened.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						img_base_blue_back.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								finish();
								
							}
						});
					}
				});
			}
		});

		bt_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}


	/**
	 * Only the back key is handled here. From panels 1–4 it returns to the main panel and rebinds
	 * the icon to finish; from panel 0 it finishes. It returns true, so the system's default back
	 * action does not run. Any other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(currentPage==1){
				currentPage=0;
				tx_base_blue_title.setText("设置");
				ll_seting.setVisibility(View.VISIBLE);
				ll_help.setVisibility(View.GONE);
				ll_feedback.setVisibility(View.GONE);
				ll_version.setVisibility(View.GONE);
				ll_contact.setVisibility(View.GONE);

				tv_base_right.setVisibility(View.GONE);
				img_base_blue_back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}else if(currentPage==2){
				currentPage=0;
				tx_base_blue_title.setText("设置");
				ll_seting.setVisibility(View.VISIBLE);
				ll_help.setVisibility(View.GONE);
				ll_feedback.setVisibility(View.GONE);
				ll_version.setVisibility(View.GONE);
				ll_contact.setVisibility(View.GONE);
				tv_base_right.setVisibility(View.GONE);
				img_base_blue_back
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
			}else if(currentPage==3){
				currentPage=0;
				tx_base_blue_title.setText("设置");
				ll_seting.setVisibility(View.VISIBLE);
				ll_help.setVisibility(View.GONE);
				ll_feedback.setVisibility(View.GONE);
				ll_version.setVisibility(View.GONE);
				ll_contact.setVisibility(View.GONE);
				tv_base_right.setVisibility(View.GONE);
				img_base_blue_back
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
			}else if(currentPage==4){
				currentPage=0;
				tx_base_blue_title.setText("设置");
				ll_seting.setVisibility(View.VISIBLE);
				ll_help.setVisibility(View.GONE);
				ll_feedback.setVisibility(View.GONE);
				ll_version.setVisibility(View.GONE);
				ll_contact.setVisibility(View.GONE);
				tv_base_right.setVisibility(View.GONE);
				img_base_blue_back
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
			}else{
				finish();
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	
	/**
	 * Posts with no parameters. Any response other than the exact text 110 is treated as a JSON
	 * array of help entries.
	 */
	protected void help() {

		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		String urls = "http://203.0.113.10:8088/eca_api/app/eca/SystemAction/HelpCenter";

		httpUtils.doPost(urls, null, new HttpCallback() {
			@Override
			public void over(Object response, String otherMsg, int number) {
				if (response != null && !response.toString().equals("110")) {
					
					// A fresh list on each call, so reopening the panel replaces the rows instead
					// of appending to them.
					infos = new ArrayList<HelpModel>();
					JSONArray helpArrayJson = JSONArray.parseArray(response
							.toString());

					// Each element is read back as a string and parsed again into an object. Its
					// "content" field is stored through setContext.
					for (int j = 0; j < helpArrayJson.size(); j++) {
						String helpStrJson = helpArrayJson.getString(j);
						JSONObject strJson = JSONArray
								.parseObject(helpStrJson);

						String id = strJson.getString("id");
						String title = strJson.getString("title");
						String context = strJson.getString("content");
						String userid = strJson.getString("userid");
						HelpModel helpModel = new HelpModel();
						helpModel.setId(id);
						helpModel.setTitle(title);
						helpModel.setContext(context);
						helpModel.setUserid(userid);

						infos.add(helpModel);

						// The adapter is rebuilt after each row is added, so the last one set
						// covers every row; an empty array sets no adapter and leaves the previous
						// one.
						adapter = new HelpAdapter(mContext, infos);
						lv_help.setAdapter(adapter);
					}
				}
			}
		}, true, false);
	}

	/**
	 * Sends the user id and the current text of the feedback box as they are, with no check for
	 * empty text.
	 */
	protected void feedback() {

		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		String urls = "http://203.0.113.10:8088/eca_api/app/eca/SystemAction/FeedBackList";

		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userModel.getEcaUserId());
		map.put("opinion", ed_feedback.getText().toString());
		httpUtils.doPost(urls, map, new HttpCallback() {

			@Override
			public void over(Object response, String otherMsg, int number) {
				// Any response other than the exact text 110 shows the confirmation dialog; other
				// responses leave the panel as it is.
				if (response != null && !response.toString().equals("110")) {
					noticeRecommondcode();
				}
			}
			
		}, true, false);

	}

	/**
	 * uid is added only when a user is cached, so the request may go out with an empty map.
	 */
	private void logout() {
		Map<String, String> m = new HashMap<String, String>();
		if (Contants.user != null) {
			m.put("uid", userModel.getEcaUserId());
		}

		MyHttpUtils mHttpUtils = new MyHttpUtils(mContext);
		mHttpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/UserAction/SignOut", m, new HttpCallback() {

			@Override
			public void over(Object response, String otherMsg, int number) {
				// On any response other than the exact text 100, the code removes the cached user
				// entry and clears the static user. It then cancels HomePageActivity.timer, which
				// must be non-null here. StartActivity is launched before this and the other
				// tracked activities are finished.
				if (response != null && !response.toString().equals("100")) {
					
					ACache.get(mContext).remove(Contants.ACACHE_USER);
					Contants.user = null;
					HomePageActivity.timer.cancel();
					Intent intent = new Intent(mContext, StartActivity.class);
					startActivity(intent);
					AppManager.getInstance().finishActivity(SetingActivity.this);
					AppManager.getInstance().finishActivities();
				}
			}
		}, true, true);
	}
	
	
	/**
	 * Tapping outside only dismisses the dialog and leaves the screen open. The commit button
	 * cancels the dialog and finishes this activity.
	 */
	protected void noticeRecommondcode() {
		final Dialog dlg = new Dialog(SetingActivity.this, R.style.dialogTheme);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_notice_recommendcode, null);
		dlg.setContentView(dialogView);
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);

		Button bt = (Button) dialogView.findViewById(R.id.bt_commit);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dlg.cancel();
				SetingActivity.this.finish();
			}
		});
	}
}

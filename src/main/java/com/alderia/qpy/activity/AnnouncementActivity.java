/*
 * Shows the current user's announcement list. initChild creates the reusable Intent and then
 * requests the list by POST with the user id. The callback parses the JSON array into models,
 * binds them through an adapter and enables item clicks. A tap opens the details screen with the
 * tapped announcement's id and its displayed body text. The user comes from Contants.user when the
 * activity is constructed.
 */
package com.alderia.qpy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alderia.qpy.R;
import com.alderia.qpy.adapter.AnnouncementAdapter;
import com.alderia.qpy.bean.AnnouncementListModel;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.L;
import com.alderia.qpy.utils.MyHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告
 */
public class AnnouncementActivity extends BaseActivity {
	AnnouncementAdapter adapter;
	ListView lv;
	List<AnnouncementListModel> infos;
	UserModel userModel;
	Intent mIntent;
	{
		userModel = Contants.user;
	}
	AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			L.i("position=" + position);
			adapter.notifyDataSetInvalidated();
			TextView titel = (TextView) view.findViewById(R.id.tv_announcement_body);

			String titleStr = titel.getText().toString();

			L.i("titleStr="+titleStr);

			mIntent.setClass(mContext,AnnouncementDetailsActivity.class);
			// position indexes infos directly, which matches the rows because the adapter was
			// built from the same list.
			mIntent.putExtra("announcementId", infos.get(position).getAnnouncementId());
			// The extra named as a title is taken from the body text view of the tapped row.
			mIntent.putExtra("mTitleData", titleStr);
			mContext.startActivity(mIntent);
		}
	};

	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected String getBlueTitle() {
		return "公告";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_announcement;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {

		rl_title_base_blue.setVisibility(View.VISIBLE);
		rl_title_base_break.setVisibility(View.GONE);
		img_base_blue_share.setVisibility(View.GONE);

		onLoading();
		// Created before the request, so the click listener, which is attached only after a
		// successful response, always has an Intent to reuse.
		mIntent = new Intent();
		initView();
		onLoaded();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		lv = (ListView) this.findViewById(R.id.lv_announcement);
		upload();
	}

	private void upload() {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userModel.getEcaUserId());
		httpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/SystemAction/Announcementlist", params, new MyHttpUtils.HttpCallback() {

			@Override
			public void over(Object o, String status, int code) {

				// A null response or the literal "110" leaves the list without an adapter or click
				// handler.
				if (o == null) {
					return;
				} else if (o.toString().equals("110")) {
					return;
				}

				infos = JSON.parseArray(o.toString(), AnnouncementListModel.class);
				adapter = new AnnouncementAdapter(mContext, infos);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(mLeftListOnItemClick);

			}
		}, true,false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter stays null until a response is parsed, so the refresh is skipped before then.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}

/*
 * Shows one announcement and records its read status locally. initChild reads the announcement id
 * from the Intent, and initView loads the cached status model from ACache, or starts a new one,
 * and finds the views. upload then posts the announcement id and user id. The callback fills
 * title, time and body, writes the returned status into a nested map of user id to announcement id
 * to a "status" entry, and saves the model back to the cache. It then sizes and loads the image.
 */
package com.alderia.qpy.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.AnnouncementDetailsModel;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.MyHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 公告详情
 */
public class AnnouncementDetailsActivity extends BaseActivity {
	
	TextView mTitle;
	TextView mTime;
	TextView mBody;
	ImageView mImg;
	String mTitleData;
	String mTimeData;
	String mBodyData;
	String mImgUrl;
	double proportion;
	String announcementId;
	int width;
	UserModel userModel;
	{
		// Set at construction from Contants.user; the callback reads the user's id and screen
		// width from it.
		userModel = Contants.user;
	}
	AnnouncementDetailsModel detailsModel;

	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected String getBlueTitle() {
		return "公告详情";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_announcement_details;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {

		rl_title_base_blue.setVisibility(View.VISIBLE);
		rl_title_base_break.setVisibility(View.GONE);
		img_base_blue_share.setVisibility(View.GONE);

		onLoading();
		announcementId = getIntent().getStringExtra("announcementId");
		initView();
		upload();
		onLoaded();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// Falls back to a new model so the callback can always write into detailsModel, which is
		// why initView runs before upload.
		detailsModel = (AnnouncementDetailsModel) ACache.get(mContext).getAsObject(Contants.ACACHE_ANNO);
		if(detailsModel == null){
			detailsModel = new AnnouncementDetailsModel();
		}
		mTitle = (TextView) this.findViewById(R.id.tv_announcement_title);
		mTime =(TextView) this.findViewById(R.id.tv_announcement_details_time);
		mBody= (TextView) this.findViewById(R.id.tv_announcement_details_body);
		mImg = (ImageView) this.findViewById(R.id.img_announcement_details);
	}

	private void upload() {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("announcementId", announcementId);
		params.put("userid", userModel.getEcaUserId());
		httpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/SystemAction/DescAnnouncement", params, new MyHttpUtils.HttpCallback() {

			@Override
			public void over(Object o, String status, int code) {
				// A null body or the literal "110" ends the callback before any view or cache
				// update.
				if (o == null){
					return;
				} else  if (o.toString().equals("110")) {
					return;
				}
				
				JSONObject announcementStrJson = JSONArray.parseObject(o.toString());

				// 公告详情时间

				mTimeData = announcementStrJson.getString("createtime");

				// 公告详情text
				mBodyData = announcementStrJson.getString("context");
				// 公告详情图片
				mImgUrl = "http://203.0.113.10:8080/eca_server" + announcementStrJson.getString("bigimg");

				// The status, announcement id and user id from the response become the value and
				// keys of the cached read-status map.
				String readStatus = announcementStrJson.getString("status");
				String replyAnnouncementId = announcementStrJson.getString("announcementId");
				String replyUserId = announcementStrJson.getString("user_id");
				mTitleData = announcementStrJson.getString("title");

				// When there is no status map yet, a fresh userid map holding just this entry is
				// created. The else branch only adds or overwrites the entry for this user and
				// announcement and keeps the others. Every path ends by writing the whole model to
				// the cache.
				if (detailsModel.getStatus() == null) {
					detailsModel.userid = new HashMap<String, Map<String, Map<String, String>>>();
					Map<String, Map<String, String>> userAnnouncements = new HashMap<String, Map<String, String>>();
					Map<String, String> statusMap = new HashMap<String, String>();
					statusMap.put("status", readStatus);
					userAnnouncements.put(replyAnnouncementId, statusMap);
					detailsModel.userid.put(replyUserId, userAnnouncements);
					ACache.get(mContext).put(Contants.ACACHE_ANNO, detailsModel);//将数据缓存到本地硬盘
				} else {
					Map<String, Map<String, Map<String, String>>> statusByUser = detailsModel.getStatus();


					Map<String, Map<String, String>> userAnnouncements = statusByUser.get(replyUserId);
					if (userAnnouncements == null) {
						userAnnouncements = new HashMap<String, Map<String, String>>();
						Map<String, String> statusMap = new HashMap<String, String>();
						statusMap.put("status", readStatus);
						userAnnouncements.put(replyAnnouncementId, statusMap);
						detailsModel.userid.put(replyUserId, userAnnouncements);
						ACache.get(mContext).put(Contants.ACACHE_ANNO, detailsModel);
					} else {
						Map<String, String> statusMap = userAnnouncements.get(replyAnnouncementId);
						if (statusMap == null) {
							statusMap = new HashMap<String, String>();
							statusMap.put("status", readStatus);
							userAnnouncements.put(replyAnnouncementId, statusMap);
							detailsModel.userid.put(replyUserId, userAnnouncements);
							ACache.get(mContext).put(Contants.ACACHE_ANNO, detailsModel);
						} else {
							// An existing inner map is reused, so only its "status" value changes.
							statusMap.put("status", readStatus);
							userAnnouncements.put(replyAnnouncementId, statusMap);
							detailsModel.userid.put(replyUserId, userAnnouncements);
							ACache.get(mContext).put(Contants.ACACHE_ANNO, detailsModel);
						}
					}
				}
				mTitle.setText(mTitleData);
				mTime.setText(mTimeData);
				mBody.setText(mBodyData);
				// The image is the user's width minus 28 wide, with a height of 0.625 of that; a
				// width of 1080 gives 1052 by 657, because the cast drops the 0.5.
				width = userModel.getWidth();
				proportion = 0.625;
				ViewGroup.LayoutParams para = mImg.getLayoutParams();
				para.width = width - 28;
				para.height = (int) ((width - 28) * proportion);
				MyHttpUtils httpUtils = new MyHttpUtils(mContext);
				httpUtils.showImage(mImgUrl,mImg,R.drawable.ic_default);
			}
		}, true,false);
	}
}

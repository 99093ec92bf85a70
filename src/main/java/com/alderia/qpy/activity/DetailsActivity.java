/*
 * Shows one seller's details, fetched by the seller id passed in the launching intent, and lets
 * the user toggle favourite and praise on screen before sending any change on the way out.
 * onCreate calls initview, which binds views, reads the id, starts the fetch in updateData and
 * wires click handlers in setView. The fetch callback parses the reply and fills the views in
 * updateView. The favourite and praise flags are 0/1 ints, and mImgC and mImgP keep the loaded
 * values so that leaving (back key or back button) posts only what changed and finishes from the
 * request callbacks. A second panel, ll_body_profile, shows longer text, and while mProfileTemp is
 * true the same back actions close that panel first.
 */
package com.alderia.qpy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.DetailsModel;
import com.alderia.qpy.bean.StatisticalModel;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.L;
import com.alderia.qpy.utils.MyHttpUtils;
import com.alderia.qpy.utils.MyHttpUtils.HttpCallback;
import com.alderia.qpy.utils.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsActivity extends Activity{
	
	protected Context mContext;
	MyHttpUtils httpUtils;
	/**
	 * Read from Contants.user when the activity is constructed; its user id is sent with every
	 * request, so it must be non-null by then.
	 */
	UserModel userModel = Contants.user;
	TextView tv_name,tv_qq,tv_phone1,tv_phone2,tv_url,
	tv_positioning,tv_cat,tv_num,tv_collection,tv_Introductio_title,
	tv_Introduction,tv_details_semicolon;
	TextView tv_models,tv_recommend;
	ImageView img_collection,img_brand;
	List<DetailsModel> infos;
	StatisticalModel statisticalModel;
	/**
	 * True while ll_body_profile is shown in place of ll_body_details; both back paths check it
	 * before leaving.
	 */
	boolean mProfileTemp = false;
	LinearLayout ll_body_details,ll_body_profile;
	//详情页面
	LinearLayout ll_details_cat;
	LinearLayout ll_collection,ll_Some_praise,img_back,ll_details;
	ImageView img_praise;
	ImageView rl_details_brand;
	ImageView  ll_details_logo;
	ImageView img_details_cat_right;
	/**
	 * Current 0/1 favourite state, set from the server in updateView and flipped by ll_collection
	 * clicks.
	 */
	int mImgCollection;
	int mImgPraise;
	String mSellerId;
	Intent mIntent;
	/**
	 * Snapshot of the loaded praise and favourite flags. Both start at 0, like the current flags,
	 * so leaving before the reply arrives posts nothing unless the user clicked.
	 */
	int mImgP,mImgC;
	/**
	 * Filled in updateView and shown by the ll_details click; it is null until the reply arrives.
	 */
	String Introduction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_details);
		this.mImgCollection=0;
		this.mImgPraise=0;
		this.mIntent = new Intent();
		this.mContext=this;
		this.initview();
	}
	
	private void initview(){
		this.httpUtils = new MyHttpUtils(mContext);
		tv_url = (TextView) findViewById(R.id.tv_details_url);
		tv_positioning = (TextView) findViewById(R.id.tv_details_positioning);
		tv_qq = (TextView) findViewById(R.id.tv_details_qq);
		tv_phone1 = (TextView) findViewById(R.id.tv_details_phone1);
		tv_phone2 = (TextView) findViewById(R.id.tv_details_phone2);
		tv_cat = (TextView) findViewById(R.id.tv_details_cat);
		tv_name = (TextView) findViewById(R.id.tv_details_name);
		tv_num =  (TextView) findViewById(R.id.tv_Some_praise_num);
		tv_collection=(TextView) findViewById(R.id.tv_collection);
		tv_Introductio_title = (TextView) findViewById(R.id.tv_Introductio_title);
		tv_Introduction = (TextView) findViewById(R.id.tv_Introduction);
		tv_details_semicolon = (TextView) findViewById(R.id.tv_details_semicolon);
		tv_models = (TextView) findViewById(R.id.tv_models);
		tv_recommend = (TextView) findViewById(R.id.tv_recommend);
		ll_details = (LinearLayout) findViewById(R.id.ll_details);
		ll_details_logo = (ImageView) findViewById(R.id.ll_details_logo);
		ll_body_details = (LinearLayout) findViewById(R.id.ll_body_details);
		ll_body_profile = (LinearLayout) findViewById(R.id.ll_body_profile);
		ll_details_cat = (LinearLayout) findViewById(R.id.ll_details_cat);
		rl_details_brand = (ImageView) findViewById(R.id.rl_details_brand);
		img_details_cat_right = (ImageView) findViewById(R.id.img_details_cat_right);
		//LinearLayout
		ll_collection=(LinearLayout) findViewById(R.id.ll_collection);
		ll_Some_praise=(LinearLayout) findViewById(R.id.ll_Some_praise);
		
		//ImageView
		img_collection=(ImageView)findViewById(R.id.img_collection);
		img_brand = (ImageView) findViewById(R.id.img_details_brand);
		img_praise=(ImageView)findViewById(R.id.img_Some_praise);
		
		//返回键
		img_back = (LinearLayout) findViewById(R.id.img_details_back);
		
		//获得传过来的id
		mSellerId = getIntent().getStringExtra("sellerId");
		// updateData only starts the request, so setView's handlers are live before any data is
		// shown.
		this.updateData();
		this.setView();
	}
	
	private void updateData(){
		// Each request method builds a new MyHttpUtils and replaces the field.
		this.httpUtils = new MyHttpUtils(mContext);

		Map<String, String> map = new HashMap<String, String>();
		map.put("sellerid", mSellerId);
		map.put("userid", userModel.getEcaUserId());

		this.httpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/SellerAction/DescSeller", map, new HttpCallback() {
			
			@Override
			public void over(Object response, String code, int number) {
				// Any reply other than null or one of these four status strings is treated as a
				// seller object.
				if (response != null && !response.toString().equals("500")
						&& !response.toString().equals("100")
						&& !response.toString().equals("110")
						&& !response.toString().equals("400")) {
					// The reply is a single JSON object, so wrapping it in brackets lets
					// parseArray return a one-element list that updateView reads at index 0.
					infos = JSON.parseArray("[" + response.toString() + "]", DetailsModel.class);
					updateView();
				} 
			}
		}, true, false);
	}
	
	
	private void updateView(){
		
		if(infos!=null){
			DetailsModel deta = this.infos.get(0);
			if(deta!=null){
				this.tv_url.setText(deta.getCompanyWebsite());/*网址*/
				this.tv_positioning.setText(deta.getCompanyAdress());/*定位*/
				this.tv_qq.setText(deta.getContactQQ());//qq
				if(deta.getContactPhone()!=null){
					// Splitting on ';' gives "a;b" two entries and "a" one. An empty string still
					// yields one empty entry, so str[0] below is always present.
					String [] str = deta.getContactPhone().split(";");
					//是否至少有2个电话号码
					if(str.length>=2){
						this.tv_phone1.setText(str[0]);/*电话1*/
						this.tv_details_semicolon.setVisibility(View.VISIBLE);
						this.tv_phone2.setText(str[1]);/*电话2*/
						// Dial handlers are attached only to the numbers shown; with one number,
						// tv_phone2 gets no handler.
						this.setPhone1();
						this.setPhone2();
					}else{
						this.tv_phone1.setText(str[0]);/*电话1*/
						this.tv_details_semicolon.setVisibility(View.GONE);
						this.tv_phone2.setText("");/*电话2*/
						this.setPhone1();
					}
				}else{
					this.tv_phone1.setText("");/*电话1*/
					this.tv_details_semicolon.setVisibility(View.GONE);
					this.tv_phone2.setText("");/*电话2*/
				}
				this.tv_cat.setText(deta.getMainmodels());/*主营*/
				this.tv_name.setText(deta.getCompany());/*商家名字*/
				this.tv_num.setText(deta.getPraiseNumber());/*赞数量*/
				this.Introduction = deta.getBriefIntroduction();
				String shopImgUrl = "http://203.0.113.10:8080/eca_server"+deta.getShopImg();
				String sellerImgUrl = "http://203.0.113.10:8080/eca_server"+deta.getSellerImg();
				// The logo fills the width stored in the user model at a 2:1 ratio, e.g. a width
				// of 720 gives a height of 360.
				int  width = userModel.getWidth();
				double proportion =0.5;
				LayoutParams para = this.ll_details_logo.getLayoutParams();
				para.width = width;
				para.height=(int) (width*proportion);
				this.httpUtils.showImage(shopImgUrl, this.ll_details_logo,R.drawable.ic_default);
				this.httpUtils.showImage(sellerImgUrl, this.rl_details_brand,R.drawable.ic_default);
				// The task does no background work; its onPostExecute runs on the UI thread after
				// this pass, so tv_cat's line count reflects the new text.
				new myAsyncTask().execute();
				
				//收藏等信息
				this.mImgCollection = Integer.parseInt(deta.getIs_collect());//是否收藏  1代表收藏 0代表没收藏
				this.mImgPraise =Integer.parseInt(deta.getPraise());//是否赞 1代表示赞过了 0代表没点赞
				if(mImgPraise==1){
					this.img_praise.setBackgroundResource(R.drawable.pic_item_some_praise_click);//已赞
				}else{
					this.img_praise.setBackgroundResource(R.drawable.pic_item_some_praise);
				}
				if(mImgCollection ==1){
					this.img_collection.setBackgroundResource(R.drawable.pic_collectioning);
					this.tv_collection.setText("取消收藏");
				}else{
					this.img_collection.setBackgroundResource(R.drawable.pic_collection);
					this.tv_collection.setText("收藏");
				}
				//是否认证	
				int sincerity = Integer.parseInt(deta.getIs_sincerity());//0没有认证 1代表认证
				if(sincerity==1){
					this.img_brand.setVisibility(View.VISIBLE);
				}else{
					this.img_brand.setVisibility(View.GONE);
				}
				// Taken after the views match the server, so the back actions can detect local
				// changes by comparison.
				this.mImgC = this.mImgCollection;			
				this.mImgP = this.mImgPraise;
			}else{
				T.showShort(this.mContext, "没有数据deta="+deta);
			}

		}else{
			T.showShort(this.mContext, "没有数据infos="+infos);
		}
	}
	
	/**
	 * Reads the number at click time and opens the dialer with it filled in; ACTION_DIAL does not
	 * place the call.
	 */
	private void setPhone1(){
		this.tv_phone1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:"+tv_phone1.getText().toString());
				intent.setData(data);
				startActivity(intent);
			}
		});
	}
	
	private void setPhone2(){
		this.tv_phone2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:"+tv_phone2.getText().toString());
				intent.setData(data);
				startActivity(intent);
			}
		});
	}
	

	
	//伪异步来判断
	// 自带的异步话 存在异步后其布局的加载方式
	private class myAsyncTask extends AsyncTask<Void, Void,Void>{
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only when the main-products text takes three or more lines does the row get an arrow
			// and a handler that opens it in full; shorter text gets no handler.
			int lineCount = tv_cat.getLineCount();
			if(lineCount>=3){
				L.i("lineCount="+lineCount);
				img_details_cat_right.setVisibility(View.VISIBLE);
				ll_details_cat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The panel title is copied from the tv_models label, and the body gets
						// the full product text.
						tv_Introductio_title.setText(tv_models.getText());		
						tv_Introduction.setText(tv_cat.getText());
						ll_body_details.setVisibility(View.GONE);
						ll_body_profile.setVisibility(View.VISIBLE);
						mProfileTemp = true;
					}
				});
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Empty on purpose; the task exists only to defer the line-count check to
			// onPostExecute.
			return null;
		}
		
	}
	
	/**
	 * These handlers change only local state and views; the server is told on leaving, by
	 * comparing against mImgC and mImgP.
	 */
	private void setView(){
		this.ll_collection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Favourite toggles both ways on every click, and the label and icon follow the
				// flag.
				if(mImgCollection==0){
					mImgCollection = 1;
					img_collection.setBackgroundResource(R.drawable.pic_collectioning);
					tv_collection.setText("取消收藏");
				}else{
					mImgCollection = 0;
					img_collection.setBackgroundResource(R.drawable.pic_collection);
					tv_collection.setText("收藏");
				}
				
			}
		});
		
		this.ll_Some_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Praise is one-way: once the flag is 1, later clicks only show a message. The
				// shown count is raised locally, e.g. "12" becomes "13"; parseInt throws if the
				// text is not a number.
				if(mImgPraise==0){
					mImgPraise = 1;
					img_praise.setBackgroundResource(R.drawable.pic_item_some_praise_click);
					//数量自加 
					int i  = Integer.parseInt(tv_num.getText().toString());
					i++;
					tv_num.setText(String.valueOf(i));
				}else{
					T.showShort(mContext, "你已经点赞过了");
				}
				
			}
		});
		
		this.img_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// With the profile panel open, back only restores the detail body and stays on
				// this screen.
				if(mProfileTemp){
					ll_body_details.setVisibility(View.VISIBLE);
					ll_body_profile.setVisibility(View.GONE);
					mProfileTemp = false;
				}else{
					// The praise and favourite requests can both start, and each success callback
					// calls finish.
					if(mImgP!=mImgPraise){
						updatePraise();
					}
					if(mImgC!=mImgCollection){
						
						// The flag's direction picks the endpoint: 1 adds a favourite and 0
						// removes it.
						if(mImgCollection == 1){//收藏
							updateCollection();
						}else{//取消收藏
							cancelCollection();
						}
						
					}else{
						// When the favourite is unchanged, this button finishes at once, even if a
						// praise request was just started above.
						finish();
					}					
				}
				
			
				
			}
		});
		
		ll_details.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_Introductio_title.setText(tv_recommend.getText());		
				tv_Introduction.setText(Introduction);
				ll_body_details.setVisibility(View.GONE);
				ll_body_profile.setVisibility(View.VISIBLE);
				mProfileTemp = true;
			}
		});

		
		
				
	}
	
	private void updatePraise(){
		this.httpUtils = new MyHttpUtils(mContext);

		Map<String, String> map = new HashMap<String, String>();
		map.put("sellerid", mSellerId);
		map.put("userid", userModel.getEcaUserId());

		this.httpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/SellerAction/getPraise", map, new HttpCallback() {
			
			@Override
			public void over(Object response, String code, int number) {
				// Any non-null reply other than this status string closes the screen. Otherwise
				// the screen stays, and leaving again resends the change.
				if (response != null && !response.toString().equals("500")) {
					finish();
				} 
			}
		}, false, false);

	}
	
	private void updateCollection(){
		this.httpUtils = new MyHttpUtils(mContext);

		Map<String, String> map = new HashMap<String, String>();
		map.put("sellerid", mSellerId);
		map.put("userid", userModel.getEcaUserId());

		this.httpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/SellerAction/getCollect", map, new HttpCallback() {
			
			@Override
			public void over(Object response, String code, int number) {
				if (response != null && !response.toString().equals("500")) {
					finish();
				} 
			}
		}, false, false);	
	}
	private void cancelCollection(){
		this.httpUtils = new MyHttpUtils(mContext);

		Map<String, String> map = new HashMap<String, String>();
		map.put("sellerid", mSellerId);
		map.put("userid", userModel.getEcaUserId());

		this.httpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/SellerAction/CancelCollect", map, new HttpCallback() {
			
			@Override
			public void over(Object response, String code, int number) {
				if (response != null && !response.toString().equals("500")) {
					finish();
				} 
			}
		}, false, false);	
	}
	
	/**
	 * Mirrors the back button's logic, but handles the hardware back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	        if (keyCode == KeyEvent.KEYCODE_BACK) {   
	        	if(mProfileTemp){
					ll_body_details.setVisibility(View.VISIBLE);
					ll_body_profile.setVisibility(View.GONE);
					mProfileTemp = false;
				}else{
					if(mImgP!=mImgPraise){
						updatePraise();
					}
					if(mImgC!=mImgCollection){
						
						if(mImgCollection == 1){//收藏
							updateCollection();
						}else{//取消收藏
							cancelCollection();
						}
						
					}
					// Here finish runs directly only when nothing changed; otherwise the request
					// callbacks close the screen.
					if(mImgC==mImgCollection && mImgP==mImgPraise){
						finish();
					}					
				}

	            // Returning true consumes the key, so the default back handling never finishes the
	            // activity on its own.
	            return true; 
	        } 
		return super.onKeyDown(keyCode, event);
	}

	
	
}

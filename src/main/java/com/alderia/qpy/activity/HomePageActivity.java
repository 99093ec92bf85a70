/*
 * Builds the home screen: a pull-to-refresh merchant list with an image carousel header, a row of
 * vehicle-system tabs, an announcement badge, and entry points to search and city selection. On
 * each resume, toppedList fetches the tab labels. When the city or the labels change, setData
 * rebuilds cityList and setGridView lays out the tabs; if no tab is chosen yet, it requests the
 * first tab's merchants. merchantList parses the advertisement and seller arrays, fills the
 * carousel, and merges each page into mlsAll, which HomePageAdapter displays. State shared across
 * these callbacks includes page, carStr, cityTemp/cityOld and tlsold, and a timer refreshes the
 * announcement badge every 30 minutes.
 */
package com.alderia.qpy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.R;
import com.alderia.qpy.adapter.HomePageAdapter;
import com.alderia.qpy.bean.AdvertisingModel;
import com.alderia.qpy.bean.AnnouncementListModel;
import com.alderia.qpy.bean.MerchantListModel;
import com.alderia.qpy.bean.SearchModel;
import com.alderia.qpy.bean.ToppedListModel;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.cache.MyTimer;
import com.alderia.qpy.utils.HttpUrl;
import com.alderia.qpy.utils.L;
import com.alderia.qpy.utils.MyHttpUtils;
import com.alderia.qpy.utils.T;
import com.alderia.qpy.view.ImageCycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import me.maxwin.view.XListView;

public class HomePageActivity extends BaseActivity implements
		XListView.IXListViewListener {
	TextView tvCity;
	protected static final int HashMap = 0;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starts at 0, so the
	 * first press always shows the toast.
	 */
	private long mkeyTime;
	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected String getBlueTitle() {
		return null;
	}

	XListView gv;
	GridViewAdapter topAdapter;
	/**
	 * Static, so each new instance replaces it in initView; onDestroy cancels whichever timer is
	 * stored here.
	 */
	static MyTimer timer;
	/**
	 * Announcement refresh period in milliseconds: 1,800,000 ms is 30 minutes.
	 */
	int mStartupTime = 1800000;
	HomePageAdapter adapter;
	LinearLayout ll_home_page_mid;
	LinearLayout tv_merchants_null;
	RelativeLayout itmel;
	Intent mIntent;
	UserModel userModel = Contants.user;
	
	public View layoutHead;
	private Handler mHandler;
	Handler handler;
	/**
	 * Page index sent to merchantList: 0 replaces the merchant list, higher values append to it.
	 */
	private int start = 0;
	int page = 0;
	int width;
	private int requestCode;
	List<SearchModel> searchList;
	List<AdvertisingModel> ats;
	ImageCycleView.ImageCycleViewListener mAdCycleViewListener;

	boolean canscoll = false;
	
	@Override
	protected int getContentRes() {
		
		return R.layout.activity_home_page;
		
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		rl_title_base_index.setVisibility(View.VISIBLE);
		rl_title_base_break.setVisibility(View.GONE);
		// Falls back to the cached user when none is held in memory; the setWidth call below
		// requires that one is found.
		if (userModel == null) {
			Contants.user = (UserModel) ACache.get(mContext).getAsObject(Contants.ACACHE_USER);
			userModel = Contants.user;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		userModel.setWidth(width);
		userModel.setHeight(height);
		onLoading();
		mIntent = new Intent();
		 initView();
		 onLoaded();
	}
	private LinkedList<String> mListItems;
	private void initDatas() {
		mListItems = new LinkedList<String>();
		for (int i = 0; i < mItemCount; i++) {
			mListItems.add(i + "");
		}
	}
	private void initView() {
		 // mlsAll must exist before the HomePageAdapter is built on it below; later pages are
		 // merged into this same list.
		 mlsAll = new ArrayList<MerchantListModel>();
		ll_home_page_mid = (LinearLayout) findViewById(R.id.ll_home_page_mid);
		tv_merchants_null=(LinearLayout)findViewById(R.id.tv_merchants_null);
		tlsold = new ArrayList<ToppedListModel>();
		 gv = (XListView) findViewById(R.id.gv_index);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutHead = (inflater.inflate(R.layout.item_head, null));
		mAdView = (ImageCycleView) layoutHead.findViewById(R.id.ad_view);
		tv_shuffling_null = (ImageView) layoutHead.findViewById(R.id.tv_shuffling_null);
		// Adding the inflated header to the XListView makes the carousel scroll together with the
		// merchant rows.
		gv.addHeaderView(layoutHead);
		gv.setPullLoadEnable(true);
		// Registers this activity so pull-down calls onRefresh and pull-up calls onLoadMore.
		gv.setXListViewListener(this);
		mHandler = new Handler();
		gv.setVisibility(View.VISIBLE);
		 mCats = new ArrayList<String>();
		 adapter = new HomePageAdapter(mContext, mlsAll);
		
		gv.setAdapter(adapter);
		// 轮播图高度为屏幕宽度的一半
		double proportion=0.5;
		// Example: with a 1080 px wide screen, both the carousel and its placeholder image get
		// 1080 x 540.
		ViewGroup.LayoutParams para = mAdView.getLayoutParams();
		para.width = width;
		para.height = (int) (width*proportion);
		ViewGroup.LayoutParams parat_shuffling_null = tv_shuffling_null.getLayoutParams();
		parat_shuffling_null.width = width;
		parat_shuffling_null.height = (int) (width*proportion);
		// Created on the UI thread, so announcement() runs there even though the timer task fires
		// on the timer's own thread and only posts message 1.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
				
					announcement();
				}
				super.handleMessage(msg);
			}
		};
		timer = new MyTimer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);

			}
		};
		// A delay of 0 fetches announcements at once, then again every mStartupTime milliseconds.
		timer.schedule(task, 0, mStartupTime);

		searchSet();
		
		// Must be assigned before any toppedList response reaches setGridView, which uses this
		// grid.
		gridView = (GridView) findViewById(R.id.grid);

		ll_base_blue_positioning.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchCity();

			}
		});
		
			// A tap hides the badge and marks announcements read. It opens AnnouncementActivity
			// only if the last fetched list is non-null and non-empty; "[]" is what an empty list
			// prints.
			ll_new_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_new_num.setVisibility(View.INVISIBLE);
					readAnnouncement();
					if (als != null) {
						if (!als.toString().equals("[]")) {
							mIntent.setClass(mContext, AnnouncementActivity.class);
							mContext.startActivity(mIntent);

						} else {
							T.showShort(mContext, "暂无新公告");
						}

					} else {
						T.showShort(mContext, "暂无新公告");
					}

				}

			});
			
	}

	/**
	 * Stops both the refresh and the load-more indicators, then refetches the tabs and the
	 * merchants for the current tab at the current page.
	 */
	private void onLoad() {

		gv.stopRefresh();
		gv.stopLoadMore();
		gv.setRefreshTime("刚刚");
		L.i("厂长别养猪，是我！");
		toppedList();
		merchantList(carStr);
		
	}

	@Override
	public void onRefresh() {

		// A zero-delay post queues the reload on the main looper, after the current touch handling
		// finishes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting to 0 makes merchantList replace mlsAll instead of appending to it.
				page = 0;
				onLoad();
			}
		}, 0);
	}

	@Override
	public void onLoadMore() {
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: after the first load (page 0), one pull-up requests page 1, and its
				// rows are appended to mlsAll.
				page++;
				onLoad();
			}
		}, 0);
	}

	int mTopId;

	/**
	 * Sends the user's id to the read-announcement endpoint after the badge is tapped.
	 */
	private void readAnnouncement() {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> p = new HashMap<String, String>();
		p.put("userid", userModel.getEcaUserId());
		httpUtils.doPost(
				HttpUrl.READ_ANNOUNCEMENT, p,
				new MyHttpUtils.HttpCallback() {
					@Override
					public void over(Object responseStr, String error_code,
							int total_page) {
						if (responseStr != null) {
							if (responseStr.toString().equals("400")) {

							} else {

							}
						}
					}
				}, false, false);
	}

	List<ToppedListModel> tls;
	List<AnnouncementListModel> als;
	/**
	 * Refreshes als and the badge. A response of "400" leaves both unchanged. Otherwise total_page
	 * drives the badge: -1 leaves it as is, 0 hides it, and any other value such as 3 shows "3".
	 */
	protected void announcement() {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> p = new HashMap<String, String>();
		p.put("userid", userModel.getEcaUserId());
		httpUtils.doPost(HttpUrl.ANNOUNCEMENT_LIST, p,
				new MyHttpUtils.HttpCallback() {
					@Override
					public void over(Object responseStr, String error_code,
							int total_page) {
						if (responseStr != null) {
							if (responseStr.toString().equals("400")) {

							} else {
								als = JSON.parseArray(responseStr.toString(),
										AnnouncementListModel.class);// 数据通用模板通过json进行数据解析
								if (total_page !=-1) {
									if (total_page != 0) {
										tv_new_num.setVisibility(View.VISIBLE);
										tv_new_num.setText(total_page+"");
									} else {
										tv_new_num.setVisibility(View.INVISIBLE);
									}
								}
							}
							}
					}
				}, false, false);
	}

	/**
	 * Opens SearchActivity with request code 0 when a touch on the search field lifts. Returning
	 * false lets the field still handle the touch. onActivityResult clears the field on code 0.
	 */
	private void searchSet() {
		ed_base_blue_search.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mIntent.setClass(mContext, SearchActivity.class);
					// This local variable shadows the requestCode field.
					int requestCode = 0;
					startActivityForResult(mIntent, requestCode);
				}
				return false;
			}
		});
		

	}

	/**
	 * Passes the current city text and uses request code 1; onActivityResult writes the returned
	 * "city" extra back into tv_positioning.
	 */
	protected void switchCity() {
		mIntent.setClass(mContext, CityActivity.class);
		mIntent.putExtra("city",tv_positioning.getText().toString());
		startActivityForResult(mIntent, 1);
	}
			
	private void advertising() {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		httpUtils
				.doPost(
						HttpUrl.ADVERTISING,
						null, new MyHttpUtils.HttpCallback() {
							@Override
							public void over(Object responseStr,
									String error_code, int total_page) {
								if (responseStr != null) {
									if (responseStr.toString().equals("110")) {

									} else {
										JSON.parseArray(responseStr.toString(),
												AdvertisingModel.class);// 数据通用模板通过json进行数据解析
									}
								}

							}
						}, false, false);
	}

	List<MerchantListModel> mls;
	List<MerchantListModel> mlsAll;
	/**
	 * Posts the current tab label, the city from cityTemp, the page index and a fixed page size of
	 * 10. The response strings "500", "400", "100" and "110" hide the list. Anything else is
	 * parsed as an object holding "Advertisement" and "Seller" arrays.
	 */
	private void merchantList(String cars) {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> m = new HashMap<String, String>();
		m.put("mainVehicleSystem", cars);
		m.put("cityName", cityTemp);
		m.put("page", String.valueOf(page));
		m.put("pageSize", "10");
		httpUtils
				.doPost(
						HttpUrl.MERCHANT_LIST,
						m, new MyHttpUtils.HttpCallback() {
							@Override
							public void over(Object responseStr,
									String error_code, int total_page) {
								if (responseStr != null) {
									if (responseStr.toString().equals("500")) {
										gv.setVisibility(View.GONE);
									} else if (responseStr.toString().equals(
											"400")) {
										gv.setVisibility(View.GONE);
									} else if (responseStr.toString().equals(
											"100")) {
										gv.setVisibility(View.GONE);
									} else if (responseStr.toString().equals(
											"110")) {
										gv.setVisibility(View.GONE);
									} else {

										// Reads from ats, which each response replaces, so a
										// carousel tap maps to the seller of the image shown at
										// that position.
										mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

											@Override
											public void onImageClick(
													int position, View imageView) {
												String sellerId = ats.get(position).getSeller_id();
												mIntent.setClass(mContext, DetailsActivity.class);
												mIntent.putExtra("sellerId", sellerId);
												startActivity(mIntent);
											}
										};

										// Fresh lists per response: mls holds only this page,
										// while mlsAll keeps the accumulated rows.
										mImageUrl = new ArrayList<String>();
										mls = new ArrayList<MerchantListModel>();
										ats = new ArrayList<AdvertisingModel>();
										
										JSONObject strJson= JSONArray.parseObject(responseStr.toString());
										String advName=strJson.getString("Advertisement");
										JSONArray advStrJson= JSONArray.parseArray(advName);
										// An empty advertisement array shows the placeholder image
										// instead of the carousel.
										if(advStrJson.size()!=0){
											tv_shuffling_null.setVisibility(View.GONE);
											mAdView.setVisibility(View.VISIBLE);
										for (int j = 0; j < advStrJson.size(); j++) {

											String advJson = advStrJson
													.getString(j);
											JSONObject advStrJsonObj = JSONArray
													.parseObject(advJson);
											String sellerId = advStrJsonObj.getString("seller_id");
											// Image addresses are the HttpUrl.IMG prefix followed
											// by the relative "img" path from the response.
											String imgUrl=HttpUrl.IMG+advStrJsonObj.getString("img");
											AdvertisingModel at=new AdvertisingModel();
											at.img=imgUrl;
											at.seller_id=sellerId;
											L.i("sellerId="+sellerId);
											mImageUrl.add(imgUrl);
											ats.add(at);
											
										}
										mAdView.setImageResources(mImageUrl,mAdCycleViewListener);
										}else {
											tv_shuffling_null.setVisibility(View.VISIBLE);
											mAdView.setVisibility(View.GONE);
										}
										String merName=strJson.getString("Seller");
										JSONArray merStrJson= JSONArray.parseArray(merName);
										// When the seller array is empty on page 0, mls is still
										// empty here, so the no-merchants view is shown and the
										// method returns without touching the adapter. On later
										// pages, if rows were already loaded, it toasts that there
										// is no more data and returns. Otherwise it shows the
										// empty view and continues.
										if (merStrJson.size()==0) {
											if (page == 0) {
												if (mls.toString().equals("[]")) {
													tv_merchants_null.setVisibility(View.VISIBLE);
													gv.setVisibility(View.GONE);
													return;
												}
											}else {
												if (!mlsAll.toString().equals("[]")) {
													T.showShort(mContext, "暂无更多数据");
													return;
												}else {
													tv_merchants_null.setVisibility(View.VISIBLE);
													gv.setVisibility(View.GONE);
												}
											}
										}else {
											tv_merchants_null.setVisibility(View.GONE);
											gv.setVisibility(View.VISIBLE);
										
										for (int j = 0; j < merStrJson.size(); j++) {

											String advJson = merStrJson
													.getString(j);
											JSONObject merStrJsonObj = JSONArray
													.parseObject(advJson);
											MerchantListModel ml=new MerchantListModel();
											ml.sellerId=merStrJsonObj.getString("sellerId");
											String imgUrl=HttpUrl.IMG+merStrJsonObj.getString("sellerImg");	
											ml.sellerImg=imgUrl;
											ml.company=merStrJsonObj.getString("company");
											ml.vehicleSystem=merStrJsonObj.getString("vehicleSystem");
											ml.mainmodels=merStrJsonObj.getString("mainmodels");
											mls.add(ml);
										}
										}
										// Example: with 10 rows loaded and 10 more arriving on
										// page 1, mlsAll grows to 20.
										if (page != 0) {
											
												mlsAll.addAll(mls);
												adapter.set(null);
												adapter.set(mlsAll);
										}
											// On page 0, mlsAll ends up holding exactly this
											// page's rows in both branches; clearing first only
											// matters when it already had content.
											if (page == 0) {
												if (mlsAll
														.toString()
														.equals("[]")) {
													mlsAll.addAll(mls);
													
												} else {
													mlsAll.clear();
													mlsAll.addAll(mls);
												}
												adapter.set(null);
												adapter.set(mlsAll);

											}
										
										adapter.notifyDataSetChanged();
									}
								}

							}
						}, true, false);
	}

	ImageView tv_shuffling_null;
	private ArrayList<String> mImageUrl = null;
	private ArrayList<String> mImageName = null;
	private int mItemCount = 16;
	private ImageCycleView mAdView;
	List<String> mCats;
	private ArrayAdapter<String> mAdapter;

	int height;
	/**
	 * Fetches the tab labels; "500" or "400" hides the list. The city text is captured into
	 * cityTemp here, and merchantList later sends it.
	 */
	private void toppedList() {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		httpUtils
				.doPost(
						HttpUrl.TOPPED_LIST,
						null, new MyHttpUtils.HttpCallback() {
							@Override
							public void over(Object responseStr,
									String error_code, int total_page) {
								if (responseStr != null) {
									if (responseStr.toString().equals("500")) {
										gv.setVisibility(View.GONE);
									} else if (responseStr.toString().equals(
											"400")) {
										gv.setVisibility(View.GONE);
									} else {
										cityTemp=tv_positioning.getText().toString();
										tls = new ArrayList<ToppedListModel>();
										JSONArray toppedJson = JSON
												.parseArray(responseStr
														.toString());

										// Each entry's mainVehicleSystem string is appended to
										// this single model, and the same model is added to tls
										// once per entry.
										ToppedListModel tl = new ToppedListModel();
										tl.mainVehicleSystem = new ArrayList<String>();
										for (int i = 0; i < toppedJson.size(); i++) {
											String strJson = toppedJson.getString(i);
											String toppedValue = JSONArray
													.parseObject(strJson)
													.getString("mainVehicleSystem");
											tl.mainVehicleSystem
													.add(toppedValue);
											tls.add(tl);
										}
										
										// The tabs are rebuilt, and carStr is cleared so
										// setGridView loads the first tab, when the city differs
										// from the one last built. On the first call cityOld is
										// null, so this is always true then. They are also rebuilt
										// when the previous list is empty, when the counts differ,
										// or when a compared label differs. Otherwise the current
										// tab and merchant list are kept.
										if (!cityTemp.equals(cityOld)) {
											carStr=null;
											tlsold = tls;
											setData();
										}else {
											 if (!tlsold.toString().equals("[]")) {
												if (tlsold.size()==tls.size()) {
													for (int k = 0; k < tls.size(); k++) {
														if (!tlsold.get(k).getMainVehicleSystem().get(k).equals(tls.get(k).getMainVehicleSystem().get(k))) {
															carStr=null;
															tlsold = tls;
															setData();
														}
													}
												}else {
													carStr=null;
													tlsold = tls;
													setData();
													
												}
											}else {
												carStr=null;
												tlsold = tls;
												setData();
											}
										 }
									}
								}

							}
						}, true, false);
	}

	List<ToppedListModel> tlsold;
	List<CityItem> cityList;

	public class CityItem {

		private String cityName;

		private String cityCode;

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		public String getCityCode() {
			return cityCode;
		}

		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}
	}
	String cityOld;
	String cityTemp;
	/**
	 * Records cityOld so the next toppedList can detect a city change. Each tls element overwrites
	 * mCats and cityList, so the last element's labels win. If tls is empty, cityList keeps its
	 * previous value, which is null before any grid was built.
	 */
	private void setData() {
		cityOld =cityTemp;
		for (int j = 0; j < tls.size(); j++) {
			mCats=tls.get(j).getMainVehicleSystem();
			cityList = new ArrayList<CityItem>();
			for (int i = 0; i < mCats.size(); i++) {
				CityItem item = new CityItem();
				item.setCityName(mCats.get(i).toString());
				cityList.add(item);
			}
		}
		
		setGridView();
	}
	GridView gridView;
	private void setGridView() {
		// A null cityList means no tabs have ever been built; the screen switches to its empty
		// placeholders.
		if (cityList == null) {
			T.showShort(mContext, "该城市暂无数据");
			tv_shuffling_null.setVisibility(View.VISIBLE);
			gv.setVisibility(View.GONE);
			tv_merchants_null.setVisibility(View.VISIBLE);
			mAdView.setVisibility(View.GONE);
		} else {
			int size = cityList.size();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			// One column per tab, each 76 dp wide in pixels. Example: 4 tabs at density 2.0 give 4
			// * 76 * 2 = 608 px.
			int gridviewWidth = (int) (size * (76) * density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			gridView.setLayoutParams(params);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setNumColumns(size);
			topAdapter = new GridViewAdapter(this.getApplicationContext(),
					cityList);
			gridView.setAdapter(topAdapter);
			topAdapter.notifyDataSetChanged();
			gridView.setOnItemClickListener(mLeftListOnItemClick);
			// Only after a rebuild (carStr cleared) is the first label chosen and its page 0
			// requested, which needs mCats to hold at least one label.
			if (carStr == null) {
				carStr = mCats.get(0).toString();
				page = 0;
				merchantList(carStr);
			}
		}

	}
	String carStr;
	/**
	 * Highlights the tapped tab and takes its label from the tapped view's text. Clearing mlsAll
	 * and resetting page makes the new tab's results replace the old ones.
	 */
	AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, final long id) {
			mTopId = position;
			topAdapter.setSelectItem(position);
			// Invalidating forces every cell to be re-inflated, so the highlight moves to the new
			// position.
			topAdapter.notifyDataSetInvalidated();
			TextView cars = (TextView) view.findViewById(R.id.tvCity);
			carStr = cars.getText().toString();
			mlsAll.clear();
			page=0;
			merchantList(carStr);
		}
	};

	/**
	 * Renders one tab label per cell, inflating a new view on every call. The selected position
	 * gets blue 17 sp text and other positions get gray 15 sp. Before any tap (selectItem -1),
	 * position 0 is blue and the rest keep the layout's default styling.
	 */
	public class GridViewAdapter extends BaseAdapter {

		List<CityItem> list;

		Context context;

		public GridViewAdapter(Context _context, List<CityItem> _list) {
			list = _list;
			context = _context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_item, null);
			// Writes into the activity's tvCity field, so after a render it refers to the last
			// cell inflated.
			tvCity = (TextView) view.findViewById(R.id.tvCity);
			CityItem city = list.get(position);
			tvCity.setText(city.getCityName());
			if (position == selectItem) {
				tvCity.setTextColor(mContext.getResources().getColor(R.color.bt_blue));
				tvCity.setTextSize(17);
			} else if (selectItem == -1) {
				if (position == 0) {
					tvCity.setTextColor(mContext.getResources().getColor(R.color.bt_blue));
					tvCity.setTextSize(17);
				}
			} else {
				tvCity.setTextColor(mContext.getResources().getColor(R.color.gray));
				tvCity.setTextSize(15);
			}
			return view;
		}

		/**
		 * -1 means no tab has been tapped since this adapter was created.
		 */
		private int selectItem = -1;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

	}

	private static int refreshCnt = 0;
	
	/**
	 * Back presses are consumed and return true; other keys go to the base class. Example: a press
	 * 1.5 s after the toast exits, while a press 2.5 s after shows the toast again and restarts
	 * the window.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按后退键
			if (System.currentTimeMillis() - mkeyTime > 2000) {// 距上次按后退键超过两秒,只提示;两秒内再按则退出
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			} else {
				System.exit(0);
				// 销毁活动
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Runs on the first start and on every return to the front, so the tabs are refetched and the
	 * search touch listener is attached again each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		toppedList();
		 searchSet();
		 if (adapter!=null) {
			 adapter.notifyDataSetChanged();
				
			} 
	}
	/**
	 * Cancelling the timer stops further message 1 posts to the handler after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	/**
	 * Code 0 comes from search and clears the field. Code 1 comes from the city picker and
	 * requires non-null data carrying a "city" extra. The next onResume passes that new text into
	 * cityTemp through toppedList.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			ed_base_blue_search.setText("");
			break;
		case 1:
			tv_positioning.setText(data.getStringExtra("city"));
			break;

		default:
			break;
		}
	}

}

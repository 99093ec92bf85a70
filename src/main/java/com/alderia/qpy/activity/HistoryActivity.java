/*
 * Shows the signed-in user's browse history in a grid, and lets the user clear it or open an
 * entry. Each onResume calls takeData, which posts the user id, turns the JSON array response into
 * BrowseModel items and either shows the empty layout or binds a new HistoryAdapter. clearData
 * posts to a clear endpoint and, when that succeeds, empties the list and switches to the empty
 * layout. Tapping an item opens DetailsActivity with the seller id, and two back presses within
 * two seconds end the process.
 */
package com.alderia.qpy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.utils.L;
import com.alderia.qpy.R;
import com.alderia.qpy.adapter.HistoryAdapter;
import com.alderia.qpy.bean.BrowseModel;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.MyHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends BaseActivity {
	GridView gv;
	HistoryAdapter adapter;
	/**
	 * Read at construction; initChild reloads it from ACache when the static user is null.
	 */
	UserModel userModel = Contants.user;
	List<BrowseModel> infos;
	Intent mIntent;
	LinearLayout ll_history_not;
	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected String getBlueTitle() {
		return "浏览历史";
	}
	
	@Override
	protected int getContentRes() {
		return R.layout.activity_history;
	}
	
	@Override
	protected void initChild(Bundle pSavedInstanceState) {
		// 显示蓝色布局
		rl_title_base_blue.setVisibility(View.VISIBLE);		
		rl_title_base_break.setVisibility(View.GONE);
		tv_base_right.setVisibility(View.VISIBLE);
		tv_base_right.setText("清空");
		img_base_blue_back.setVisibility(View.GONE);
		onLoading();
		if(userModel== null){
			// Restores the signed-in user from the disk cache so the requests below have a user id
			// to send.
			Contants.user = (UserModel) ACache.get(mContext).getAsObject(Contants.ACACHE_USER);
			userModel = Contants.user;
		}
		mIntent = new Intent();
		initView();
		onLoaded();
	}
	private void initView() {
		gv = (GridView) findViewById(R.id.gv_history);
		ll_history_not = (LinearLayout) findViewById(R.id.ll_history_not);
		ll_history_not.setVisibility(View.GONE);
		gv.setVisibility(View.VISIBLE);
		img_bt_Browse.setBackgroundResource(R.drawable.pic_item_browse);
		img_bt_index.setBackgroundResource(R.drawable.pic_item_index_uncheck);
		tv_base_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearData();
			}
		});
	}
	
	private void clearData(){
		MyHttpUtils httpUtils=new MyHttpUtils(mContext);
		Map<String, String> map=new HashMap<String, String>();
		map.put("userid", userModel.getEcaUserId());
		httpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/SystemAction/ClearBrowserecordList", map, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(Object pResponse, String pTag, int pType) {
				// Any non-null response other than the string "110" counts as success.
				if (pResponse!=null&&!pResponse.toString().equals("110")) {
					if (infos!=null) {
						infos.clear();
					}
					ll_history_not.setVisibility(View.VISIBLE);
					gv.setVisibility(View.GONE);
					if (adapter!=null) {
						adapter.setGvLenght(0);
						adapter.notifyDataSetChanged();
					}
				}
			}


		}, true, false);
	}

	private void takeData(){
		MyHttpUtils httpUtils=new MyHttpUtils(mContext);
		Map<String, String> map=new HashMap<String, String>();
		map.put("userid", userModel.getEcaUserId());
		httpUtils.doPost("http://203.0.113.10:8088/eca_api/app/eca/SystemAction/BrowserecordList", map, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(Object pResponse, String pTag, int pType) {
				L.i("response="+pResponse);
			if (pResponse!=null&&!pResponse.toString().equals("110")) {
				  // A fresh list replaces infos on every response, so repeated onResume loads do
				  // not append to each other.
				  infos=new ArrayList<BrowseModel>();
				  BrowseModel bw;
				  JSONArray advStrJson=JSONArray.parseArray(pResponse.toString());
				  for (int j = 0; j < advStrJson.size(); j++) {
					  // Each element is read back as a string and parsed again into a JSONObject;
					  // five fields are copied into a BrowseModel, and a missing key gives null.
					  String advJson=advStrJson.getString(j);
					  JSONObject advStrJsonObj = JSONArray.parseObject(advJson);
					  String seller_id=advStrJsonObj.getString("sellerId");
					  String littleimg=advStrJsonObj.getString("sellerImg");
					  String vehicleSystem=advStrJsonObj.getString("vehicleSystem");
					  String title=advStrJsonObj.getString("company");
					  String mainmodels=advStrJsonObj.getString("mainmodels");
					  bw=new BrowseModel();
					  bw.setLittleimg(littleimg);
					  bw.setSeller_id(seller_id);
					  bw.setTitle(title);
					  bw.setVehicleSystem(vehicleSystem);
					  bw.setMainmodels(mainmodels);
					  infos.add(bw);
				} 
				  L.i("infos="+infos.size()+" "+infos.toString());
				     // An empty array shows the empty layout and returns before any new adapter is
				     // built.
				     if (infos.size()==0) {
						ll_history_not.setVisibility(View.VISIBLE);
						gv.setVisibility(View.GONE);
						return;
					     }
				     ll_history_not.setVisibility(View.GONE);
					 gv.setVisibility(View.VISIBLE);
				     // A new adapter is built for each load, and the click listener indexes the
				     // same infos list by position.
				     adapter=new HistoryAdapter(mContext, infos);
					 adapter.setGvLenght(-1);
					 gv.setAdapter(adapter);
					 gv.setOnItemClickListener(mLeftListOnItemClick);
					
			}
				
			}

	
		}, true, false);
	}
	
	AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens the seller's details by reusing mIntent; the position indexes infos, the list
			// the adapter was built from.
			adapter.notifyDataSetInvalidated();
			mIntent.setClass(mContext, DetailsActivity.class);
			mIntent.putExtra("sellerId",  infos.get(position).getSeller_id());
			mContext.startActivity(mIntent);
		}
	};
	
	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	private long mkeyTime;
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A first press, or one more than 2000 ms after the last, records the time and shows
			// the toast; a press within 2000 ms, for example at 1500 ms, calls System.exit(0).
			if ((System.currentTimeMillis() - mkeyTime) > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			} else {
				System.exit(0);
				finish();
			}
		} else {
			// Other keys keep the default handling.
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	@Override
	
	protected void onResume() {
		super.onResume();
		// Reloads the history each time the page returns to the front; the request is
		// asynchronous, so the adapter refresh below runs on the previous data first.
		takeData();
		if (adapter!=null) {
			adapter.setGvLenght(-1);
			adapter.notifyDataSetChanged();
		}
	
	
		
	}
}

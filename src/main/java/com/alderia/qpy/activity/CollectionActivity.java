/*
 * Favourites screen for the signed-in user. initChild restores the user from ACache if the shared
 * Contants.user is null, binds the grid and empty-state views, and highlights the collection tab.
 * onResume calls takeData every time the screen comes to the foreground, so the list is fetched
 * again after returning from a detail page. takeData POSTs the user id, turns the returned array
 * into CollectionModel items, switches between the empty placeholder and the grid, and installs a
 * new adapter. Tapping an item opens DetailsActivity with its sellerId. Pressing back twice within
 * 2 seconds ends the process.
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
import com.alderia.qpy.R;
import com.alderia.qpy.adapter.CollectionAdapter;
import com.alderia.qpy.bean.CollectionModel;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.L;
import com.alderia.qpy.utils.MyHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心收藏
 */
public class CollectionActivity extends BaseActivity {

	CollectionAdapter adapter;
	List<CollectionModel> infos;
	GridView gv;
	LinearLayout ll_collection_not;
	/**
	 * Read from the shared static when the instance is created; it may be null until initChild
	 * falls back to the cache.
	 */
	UserModel userModel = Contants.user;
	Intent mIntent;

	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected String getBlueTitle() {
		return "收藏";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_collection;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		rl_title_base_blue.setVisibility(View.VISIBLE);
		rl_title_base_break.setVisibility(View.GONE);
		img_base_blue_back.setVisibility(View.GONE);
		onLoading();
		if (userModel == null) {
			// The cached user is written back to the shared static, so later screens see it too,
			// and is then copied into this field.
			Contants.user = (UserModel) ACache.get(mContext).getAsObject(
					Contants.ACACHE_USER);
			userModel = Contants.user;
		}
		// This single Intent is reused for every detail launch; setClass and putExtra overwrite
		// the same class and key on each tap.
		mIntent = new Intent();
		initView();
		onLoaded();
	}

	private void initView() {
		gv = (GridView) findViewById(R.id.gv_collection);
		ll_collection_not = (LinearLayout) findViewById(R.id.ll_collection_not);
		// Marks the collection tab as selected and the index tab as unselected in the shared
		// bottom bar.
		img_bt_collection.setBackgroundResource(R.drawable.pic_item_collection);
		img_bt_index
				.setBackgroundResource(R.drawable.pic_item_index_uncheck);
	}

	/**
	 * 请求收藏列表
	 */
	private void takeData() {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userModel.getEcaUserId());
		String url = "http://203.0.113.10:8088/eca_api/app/eca/SellerAction/getCollectList";
		httpUtils.doPost(url, map, new MyHttpUtils.HttpCallback() {

			@Override
			public void over(Object response, String code, int number) {
				// A null response or the literal "400" leaves the current grid and adapter as they
				// were.
				if (response == null || response.toString().equals("400")) {
					return;
				}
				infos = new ArrayList<CollectionModel>();
				JSONArray advStrJson = JSONArray.parseArray(response
						.toString());
				// Each element is reparsed as an object, and only the five listed fields are
				// copied into the model.
				for (int j = 0; j < advStrJson.size(); j++) {
					String advJson = advStrJson.getString(j);
					JSONObject advStrJsonObj = JSONArray
							.parseObject(advJson);
					String sellerId = advStrJsonObj.getString("sellerId");
					String sellerImg = advStrJsonObj.getString("sellerImg");
					String vehicleSystemName = advStrJsonObj
							.getString("vehicleSystemName");
					String company = advStrJsonObj.getString("company");
					String mainmodels = advStrJsonObj.getString("mainmodels");
					CollectionModel cl = new CollectionModel();
					cl.setCompany(company);
					cl.setSellerId(sellerId);
					cl.setSellerImg(sellerImg);
					cl.setVehicleSystemName(vehicleSystemName);
					cl.setMainmodels(mainmodels);
					infos.add(cl);
				}
				L.i("infos=" + infos);
				if (infos != null) {
					// No favourites shows the placeholder and hides the grid; otherwise the grid
					// is shown.
					if (infos.isEmpty()) {
						L.i("infos2=" + infos);
						ll_collection_not.setVisibility(View.VISIBLE);
						gv.setVisibility(View.GONE);
					} else {
						ll_collection_not.setVisibility(View.GONE);
						gv.setVisibility(View.VISIBLE);
					}
				} else {
					ll_collection_not.setVisibility(View.GONE);
					gv.setVisibility(View.VISIBLE);

				}
				// Each response installs a fresh adapter over the new list, replacing any earlier
				// one.
				adapter = new CollectionAdapter(mContext, infos);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(mLeftListOnItemClick);
			}
		}, true, false);

	}

	/**
	 * Time of the last back press that showed the toast. It starts at 0, so the first press always
	 * shows it.
	 */
	private long mkeyTime;

	// -------按两次返回键退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Example: a press at time t shows the toast and records t. A second press at t+1500
			// ms ends the process, while one at t+2500 ms shows the toast again and records the
			// new time.
			if (System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			} else {
				System.exit(0);
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);

		}
		return flag;
	}

	AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			adapter.notifyDataSetInvalidated();
			mIntent.setClass(mContext, DetailsActivity.class);
			// The position maps into infos because the adapter was built from that same list.
			mIntent.putExtra("sellerId", infos.get(position).getSellerId());
			mContext.startActivity(mIntent);

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a fresh request on every resume. The notify call below only refreshes the
		// existing adapter until the response arrives.
		takeData();
		if (adapter != null)
			adapter.notifyDataSetChanged();

	}
}

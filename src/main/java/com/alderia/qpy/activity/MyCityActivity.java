/*
 * Lets the user pick a province and then a city from a list fetched from the server, saves the
 * pick as the user's area, and returns it to the caller. initChild sets up the result and the two
 * lists and starts the fetch. The fetch callback fills provinces and cities and wires both list
 * clicks. A city click calls save, whose callback updates the cached user and finishes. mProvince,
 * set by a province click, is the state the city click depends on.
 */
package com.alderia.qpy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.R;
import com.alderia.qpy.adapter.CityAdapter;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.MyHttpUtils;
import com.alderia.qpy.utils.MyMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地区：先选省份再选城市，保存到服务器后把选择返回给个人资料
 */
public class MyCityActivity extends BaseActivity {
	/**
	 * Taken when the activity is built; initChild falls back to MyMethods.getUser when it is null.
	 */
	UserModel userModel = Contants.user;
	Intent mIntent;
	ListView lv_province, lv_city;
	List<String> provinces = new ArrayList<String>();
	/**
	 * Maps each province name to its city names in server order; a repeated province name keeps
	 * only the last list, while provinces lists that name twice.
	 */
	Map<String, List<String>> cities = new HashMap<String, List<String>>();
	String mProvince;

	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected String getBlueTitle() {
		return "选择地区";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_city_selection;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		rl_title_base_blue.setVisibility(View.VISIBLE);
		rl_title_base_break.setVisibility(View.GONE);
		ll_base_tail.setVisibility(View.GONE);
		img_base_blue_share.setVisibility(View.GONE);
		if (userModel == null) {
			userModel = MyMethods.getUser(mContext);
		}
		// 返回时没有选择就带回原来的地区
		mIntent = new Intent();
		mIntent.putExtra("province", getIntent().getStringExtra("mRegionOne"));
		mIntent.putExtra("theCity", getIntent().getStringExtra("mRegionTwo"));
		setResult(0, mIntent);
		lv_province = (ListView) findViewById(R.id.id_province);
		lv_city = (ListView) findViewById(R.id.id_city);
		cityData();
	}

	private void cityData() {
		new MyHttpUtils(mContext).doPost("http://203.0.113.10:8088/eca_api/app/eca/SystemAction/CityList", null,
				new MyHttpUtils.HttpCallback() {

					@Override
					public void over(Object response, String code, int number) {
						// A null reply or a code other than Contants.HTTP_SUCCESS_CODE leaves both
						// lists empty and unclickable.
						if (response == null || !Contants.HTTP_SUCCESS_CODE.equals(code)) {
							return;
						}
						JSONArray array = JSONArray.parseArray(response.toString());
						for (int i = 0; i < array.size(); i++) {
							JSONObject strJson = array.getJSONObject(i);
							// Each entry's cityName array holds one object whose keys run
							// cityName1, cityName2 and so on; for
							// {"cityName1":"X","cityName2":"Y"} the size is 2 and names becomes
							// [X, Y].
							JSONObject cityJson = strJson.getJSONArray("cityName").getJSONObject(0);
							List<String> names = new ArrayList<String>();
							for (int k = 1; k <= cityJson.size(); k++) {
								names.add(cityJson.getString("cityName" + k));
							}
							provinces.add(strJson.getString("porvince"));
							cities.put(strJson.getString("porvince"), names);
						}
						lv_province.setAdapter(new CityAdapter(mContext, provinces));
						lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Remembered for the city click, which looks its list up again by
								// this name.
								mProvince = provinces.get(position);
								lv_city.setAdapter(new CityAdapter(mContext, cities.get(mProvince)));
							}
						});
						lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The city list only has rows after a province click, so mProvince
								// is already set here.
								save(mProvince, cities.get(mProvince).get(position));
							}
						});
					}
				}, true, true);
	}

	private void save(final String province, final String theCity) {
		Map<String, String> mMap = new HashMap<String, String>();
		// Name and work unit are resent unchanged from the caller's extras alongside the new area,
		// with the user id taken from userModel.
		mMap.put("nickName", getIntent().getStringExtra("mName"));
		// Province and city are joined by one space, so A and B give "A B"; the same text is
		// stored in userModel on success.
		mMap.put("area", province + " " + theCity);
		mMap.put("registerWork", getIntent().getStringExtra("mUnitName"));
		mMap.put("uid", userModel.getEcaUserId());
		new MyHttpUtils(mContext).doPost("http://203.0.113.10:8088/eca_api/app/eca/UserAction/update", mMap,
				new MyHttpUtils.HttpCallback() {

					@Override
					public void over(Object response, String code, int number) {
						// Only the code is checked; on failure the activity stays open and the
						// earlier result remains.
						if (!Contants.HTTP_SUCCESS_CODE.equals(code)) {
							return;
						}
						userModel.setArea(province + " " + theCity);
						Contants.user = userModel;
						// Updating both Contants.user and ACache keeps the in-memory copy of the
						// user and the copy read after a restart alike.
						ACache.get(mContext).put(Contants.ACACHE_USER, userModel);
						// mIntent is the object handed to setResult in initChild; the pick
						// overwrites the original region on it before finish.
						mIntent.putExtra("province", province);
						mIntent.putExtra("theCity", theCity);
						finish();
					}
				}, true, true);
	}
}

/*
 * City picker. It POSTs for a province/city list, flattens every province's cities into one list
 * shown in a ListView, and highlights the city passed in through the "city" extra. Tapping a row
 * puts that row's text into the result Intent under "city" and finishes. The back key, and the
 * blue back icon once the list has loaded, return the original city instead. The result code 0 is
 * set once, and the same Intent is filled in later, so extras added before finish reach the
 * caller.
 */
package com.alderia.qpy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alderia.qpy.R;
import com.alderia.qpy.adapter.CityAdapter;
import com.alderia.qpy.bean.CityListModel;
import com.alderia.qpy.utils.L;
import com.alderia.qpy.utils.MyHttpUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class CityActivity extends BaseActivity {
	List<CityListModel> cls;
	Intent mIntent;
	ListView lv;
	CityAdapter adapter;
	List<String> cityNameList;
	List<String> porvince;
	String mHomeCity;
	/**
	 * Always 0 here; it is passed to setResult once in initView.
	 */
	private int resultCode = 0;
	boolean area = false;

	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected String getBlueTitle() {
		return "切换城市";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_city;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		// Uses the blue title bar and hides the bottom tail, the index title bar and the share
		// button.
		rl_title_base_blue.setVisibility(View.VISIBLE);
		ll_base_tail.setVisibility(View.GONE);
		rl_title_base_break.setVisibility(View.GONE);
		img_base_blue_share.setVisibility(View.GONE);
		onLoading();
		// The currently selected city, returned unchanged when the user backs out and used by the
		// adapter to highlight its row.
		mHomeCity = getIntent().getStringExtra("city");
		mIntent = new Intent();
		initView();
		onLoaded();
	}

	private void initView() {
		// setResult keeps a reference to mIntent rather than a snapshot, so the "city" extra added
		// later still reaches the caller when finish runs.
		setResult(resultCode, mIntent);
		lv = (ListView) findViewById(R.id.lv_city);
		porvince = new ArrayList<String>();
		cityNameList = new ArrayList<String>();
		cityData();
	}

	private void cityData() {
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		String url = "http://203.0.113.10:8088/eca_api/app/eca/SystemAction/CityList";
		httpUtils.doPost(url, null, new MyHttpUtils.HttpCallback() {

			@Override
			public void over(Object response, String code, int number) {
				// A null response or the literal "110" ends the callback without building a list,
				// so the ListView stays empty.
				if (response == null || response.toString().equals("110")) {
					return;
				}
				cls = new ArrayList<CityListModel>();
				JSONArray advStrJson = JSONArray.parseArray(response
						.toString());
				for (int i = 0; i < advStrJson.size(); i++) {
					L.i("size()=" + advStrJson.size());
					String strJsonObject = advStrJson.getString(i);
					JSONObject strJson = JSONArray.parseObject(strJsonObject);
					String porvince = strJson.getString("porvince");
					CityListModel cl = new CityListModel();
					cl.setPorvince(porvince);
					cl.cityName = new ArrayList<String>();
					String cityName = strJson.getString("cityName");
					// cityName is a JSON array whose first element is an object keyed cityName1,
					// cityName2 and so on. For example, {"cityName1":"A","cityName2":"B"} has size
					// 2, so k runs 1..2 and adds A then B.
					String strtemp = JSONArray
							.parseArray(cityName).getString(0);
					JSONObject cityJson = JSONArray.parseObject(strtemp);
					for (int k = 1; k <= cityJson.size(); k++) {
						cl.cityName.add(cityJson.getString("cityName" + k));
						// Cities from every province are appended to one flat list, and the
						// adapter is built from that list rather than from cls.
						cityNameList.add(cityJson.getString("cityName" + k));
					}
					cls.add(cl);
				}
				adapter = new CityAdapter(mContext, cityNameList);
				adapter.setColor(mHomeCity);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				lv.setOnItemClickListener(mLeftListOnItemClick);
				// Replaces BaseActivity's back handler so the original city is returned. Before
				// the list loads, that icon just finishes.
				img_base_blue_back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mIntent.putExtra("city", mHomeCity);
						finish();

					}
				});

			}
		}, true, false);
	}
	AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			adapter.notifyDataSetInvalidated();
			// The chosen city is read from the row's displayed text, not looked up by position.
			TextView titel = (TextView) view.findViewById(R.id.tv_city_lv);
			String city = titel.getText().toString();
			mIntent.putExtra("city", city);
			finish();

		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hardware back returns the original city and consumes the event; other keys go to the
			// default handling.
			mIntent.putExtra("city", mHomeCity);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}

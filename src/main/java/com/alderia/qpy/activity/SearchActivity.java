/*
 * Runs a live search that fires on each edit of the search box. A non-empty query sends two POST
 * requests: one fetches matching results and one records the query with the current user's id. A
 * result is used only if its query still matches the latest text. An empty array shows a "no
 * results" view; any other result is parsed into SearchModel rows for the list. Tapping a row
 * opens DetailsActivity with that row's seller id. searchText and searchList are shared between
 * the watcher, the HTTP callback and the click listener.
 */
package com.alderia.qpy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alderia.qpy.R;
import com.alderia.qpy.adapter.SearchAdapter;
import com.alderia.qpy.bean.SearchModel;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.L;
import com.alderia.qpy.utils.MyHttpUtils;
import com.alderia.qpy.utils.MyHttpUtils.HttpCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity {

	/**
	 * Captured once when the activity is built, so a later change to Contants.user is not seen
	 * here; the statistics request dereferences it, so it must be non-null by then.
	 */
	UserModel userModel = Contants.user;
	protected Context mContext;
	Intent mIntent;
	ImageView img_search_back;
	TextView tv_search_not;
	EditText ed_search;
	ListView lv_search_page;
	List<SearchModel> searchList;
	SearchAdapter adapterSea;
	/**
	 * Latest text read from the box; the search callback compares it with the query a request
	 * carried, so that late responses are dropped.
	 */
	String searchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		mIntent = new Intent();
		img_search_back = (ImageView) findViewById(R.id.img_search_back);
		lv_search_page = (ListView) findViewById(R.id.lv_search_page);
		ed_search = (EditText) findViewById(R.id.ed_search);
		tv_search_not = (TextView) findViewById(R.id.tv_search_not);
		// Starts with the list shown and the empty-result view hidden; searchUpload switches
		// between the two.
		tv_search_not.setVisibility(View.GONE);
		lv_search_page.setVisibility(View.VISIBLE);
		mContext = SearchActivity.this;

		// Attaches the watcher before any typing can happen, so every edit after creation reaches
		// searchUpload.
		searchSet();

		img_search_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before finishing, so it does not stay open over the
				// previous screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
	}

	// 输入内容变化时即时搜索
	private void searchSet() {
		ed_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				L.i("onTextChanged:" + s + "--" + start + "-" + before
						+ "-" + count);
				// Reads the whole field rather than the changed span. An empty field sends no
				// request, so clearing the box leaves the last results on screen.
				searchText = ed_search.getText().toString();
				if (!searchText.equals("")) {
					searchUpload();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				L.i("beforeTextChanged:" + s + "-" + start + "-"
						+ count + "-" + after);
			}

			@Override
			public void afterTextChanged(Editable s) {
				L.i("afterTextChanged");
			}
		});
	}

	private void searchUpload() {
		MyHttpUtils httpUtils = new MyHttpUtils(SearchActivity.this);
		String urls = "http://203.0.113.10:8088/eca_api/app/eca/SystemAction/Search";

		Map<String, String> map = new HashMap<String, String>();
		map.put("search", searchText);
		httpUtils.doPost(urls, map, new HttpCallback() {

			@Override
			public void over(Object response, String otherMsg, int number) {
				// map still holds the query this request sent. For example, typing "ab" then "abc"
				// sends two requests; if the "ab" reply arrives when searchText is "abc", it fails
				// this check and is ignored. Responses whose text is exactly 400 or 500 are also
				// skipped.
				if (response != null && !response.toString().equals("400") && !response.toString().equals("500")
						&& map.get("search").equals(searchText)) {

					// Only the exact text "[]" counts as no results; any other body is parsed as a
					// JSON array.
					if (response.toString().equals("[]")) {
						tv_search_not.setVisibility(View.VISIBLE);
						lv_search_page.setVisibility(View.GONE);
					} else {
						tv_search_not.setVisibility(View.GONE);
						lv_search_page.setVisibility(View.VISIBLE);
						// fastjson maps each array element onto a SearchModel. searchList is
						// replaced here, so row indexes in the click listener match the adapter
						// built from it next.
						searchList = JSON.parseArray(response.toString(),
								SearchModel.class);
						adapterSea = new SearchAdapter(mContext, searchList);
						lv_search_page.setAdapter(adapterSea);
						// The listener is bound only once results exist, so taps before the first
						// non-empty result do nothing.
						lv_search_page
								.setOnItemClickListener(mLeftListOnItemClick);
					}
				}
			}
		}, false, false);

		// 搜索统计
		MyHttpUtils userHttpUtils = new MyHttpUtils(SearchActivity.this);
		String userUrls = "http://203.0.113.10:8088/eca_api/app/eca/VersionAction/StatisticsSearch";
		Map<String,String> userMap = new HashMap<String,String>();
		// Sent for every non-empty query, whether or not any results come back.
		userMap.put("userid", userModel.getEcaUserId());
		userMap.put("search", searchText);

		userHttpUtils.doPost(userUrls, userMap, new HttpCallback() {

			@Override
			public void over(Object response, String otherMsg, int number) {
				if (response != null && !response.toString().equals("400") && !response.toString().equals("500")) {
				}
			}
		},false, false);
	}// 监听事件

	/**
	 * position indexes searchList, which is valid because the adapter and the list are replaced
	 * together in the same callback.
	 */
	AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			adapterSea.notifyDataSetInvalidated();
			mIntent.setClass(mContext, DetailsActivity.class);
			L.i("Sellerid="+ searchList.get(position).getSellerid()+" position="+position);
			// The single mIntent is reused; setClass and putExtra overwrite the previous target
			// and seller id on each tap.
			mIntent.putExtra("sellerId", searchList.get(position).getSellerid());
			mContext.startActivity(mIntent);
		}
	};
}

/*
 * Shows one row per SearchModel, with the company in one text view and the vehicle system in
 * another. getCount goes through getData, and getView reads the list directly for the requested
 * position. Row views are inflated from list_home_item once and then reused through a ViewHolder
 * kept as the view's tag.
 */
package com.alderia.qpy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderia.qpy.R;
import com.alderia.qpy.bean.SearchModel;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	List<SearchModel> infos;
	private Context mContext;
	private Intent mIntent;
	private LayoutInflater mInflater;
	public SearchAdapter(Context c, List<SearchModel> infos) {
		super();
		this.infos = infos;
		mInflater = LayoutInflater.from(c);
		mContext = c;
		mIntent = new Intent();
	}

	@Override
	public int getCount() {
		// Going through getData turns a null list into an empty one, so the list then shows no
		// rows.
		return getData().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none is recycled, and its child lookups are stored in the
		// tag so reused rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_home_item, null);
			holder = new ViewHolder();
			holder.tv_search = (TextView) convertView.findViewById(R.id.tv_search);
			holder.tv_supplement = (TextView) convertView.findViewById(R.id.tv_supplement);
			holder.ll_search_Click = (LinearLayout) convertView.findViewById(R.id.ll_search_Click);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position is only asked for after getCount has returned a size above it, so infos is
		// non-null here and position is within range.
		String company = infos.get(position).getCompany();
		String vehicleSystem = infos.get(position).getVehicleSystem();
		holder.tv_search.setText(company);
		holder.tv_supplement.setText(vehicleSystem);
		return convertView;
	}

	// 防止空数据
	private List<SearchModel> getData() {
		if (infos != null)
			return infos;
		else {
			infos = new ArrayList<SearchModel>();
			return infos;
		}
	}

	/**
	 * Holds the views looked up from list_home_item for one row.
	 */
	class ViewHolder {
		TextView tv_search;
		TextView tv_supplement;
		LinearLayout ll_search_Click;
	}

}

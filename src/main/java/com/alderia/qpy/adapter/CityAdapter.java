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

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<String> area;
	private Context mContext;
	private Intent mIntent;
	String mHomeCity ;
    public CityAdapter(Context context, List<String> area) {
        this.area = area ;
        mInflater = LayoutInflater.from(context);
		mContext = context ;
		mIntent = new Intent();
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated; a recycled one brings its holder back through getTag, so
		// the text must be set on every call.
		if (convertView == null)
        {
			convertView = mInflater.inflate(R.layout.item_caty_lv, null);
            holder = new ViewHolder();
            holder.tv_city_lv = (TextView) convertView
                    .findViewById(R.id.tv_city_lv);
			holder.ll_city_lv = (LinearLayout) convertView.findViewById(R.id.ll_city_lv) ;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		// getCount goes through getData, so with a null list no row is ever requested and this get
		// is not reached.
		holder.tv_city_lv.setText(area.get(position));
        return convertView;
    }

	public void setColor(String homeCity) {
		for (int i = 0; i < area.size(); i++) {
			if(area.get(i).equals(homeCity)) {

			}
		}
	}

    class ViewHolder
    {
        TextView tv_city_lv;
		LinearLayout ll_city_lv ;
    }

	/*
     * 返回list内容
     */
    private List<String> getData()
    {
        // Keeps the replacement list, so later calls and getView all see the same empty list.
        if (area != null) {
            return area;
        } else {
            area = new ArrayList<>();
            return area;
        }
    }

}

package com.alderia.qpy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.HelpModel;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<HelpModel> infos;
	private Context mContext;
	private Intent mIntent;

    public HelpAdapter(Context context, List<HelpModel> infos) {
        this.infos = infos ;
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
		// Views are looked up once per inflated row and recycled rows reuse the cached ones, so
		// both texts are set on every call.
		if (convertView == null)
        {
			convertView = mInflater.inflate(R.layout.item_help_lv, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.tv_help_title);
			holder.context = (TextView) convertView
					.findViewById(R.id.tv_help_context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		String title = infos.get(position).getTitle() ;
		String context = infos.get(position).getContext() ;
		// Logs one line per bind, so scrolling logs again for rows that are shown again.
		L.i("Title="+title);
		holder.title.setText(title);
		holder.context.setText(context);
        return convertView;
    }

    class ViewHolder
    {
        TextView title;
        TextView context;
    }

	/*
     * 返回list内容
     */
    private List<HelpModel> getData()
    {
        if (infos != null) {
            return infos;
        } else {
            infos = new ArrayList<>();
            return infos;
        }
    }
}

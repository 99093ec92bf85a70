package com.alderia.qpy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.BrowseModel;
import com.alderia.qpy.utils.MyHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<BrowseModel> infos;
	private Context mContext;
	private Intent mIntent;
	/**
	 * Cell count that getCount returns; it is set only through setGvLenght.
	 */
	int mGvLenght ;

    public HistoryAdapter(Context context, List<BrowseModel> infos) {
        this.infos = infos ;
		// Must run after infos is assigned, because with -1 it counts the list, and if it ran
		// first it would count a null list as 0.
		setGvLenght(-1);
        mInflater = LayoutInflater.from(context);
		mContext = context ;
		mIntent = new Intent();
    }

    @Override
    public int getCount() {
        // getView indexes infos directly, so this count must stay at most the list size: a list of
        // 5 with setGvLenght(3) shows 3 cells, and setGvLenght(-1) shows 5.
        return mGvLenght;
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

		if (convertView == null)
        {
			convertView = mInflater.inflate(R.layout.item_home_page_gv, null);
            holder = new ViewHolder();
            holder.tv_home_gv = (TextView) convertView
                    .findViewById(R.id.tv_home_gv_models);
			holder.tv_home_gv_name = (TextView) convertView.findViewById(R.id.tv_home_gv_name);
			holder.img_home_gv_cat = (ImageView) convertView
                    .findViewById(R.id.img_home_gv_cat);
			holder.ll_home_gv = (LinearLayout) convertView.findViewById(R.id.ll_home_gv) ;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		String title = infos.get(position).getTitle();
		String vehicleSystem = infos.get(position).getMainmodels();
		// The relative thumbnail path is appended to the fixed server base and then loaded, with
		// ic_default passed along as well.
		String imgUrl = "http://203.0.113.10:8080/eca_server"+infos.get(position).getLittleimg() ;
		L.i("111111  " + title + vehicleSystem + imgUrl);
		holder.tv_home_gv.setText(vehicleSystem);
		holder.tv_home_gv_name.setText(title);
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		httpUtils.showImage(imgUrl, holder.img_home_gv_cat, R.drawable.ic_default);
        return convertView;
    }

    class ViewHolder
    {
        TextView tv_home_gv;
		TextView tv_home_gv_name ;
        ImageView img_home_gv_cat;
		LinearLayout ll_home_gv ;
    }

	/*
     * 返回list内容
     */
    private List<BrowseModel> getData()
    {
        // A null list is kept as an empty one.
        if (infos != null) {
            return infos;
        } else {
            infos = new ArrayList<>();
            return infos;
        }
    }

	// -1 means: show as many items as the list holds
	public int setGvLenght(int mLenght) {
		if(mLenght!=-1) {
			mGvLenght=mLenght;
			return mGvLenght;
		}
		// getData turns a null list into an empty one, so -1 with no list gives a count of 0.
		mGvLenght=getData().size();
		return mGvLenght;
	}

}

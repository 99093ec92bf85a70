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

import com.alderia.qpy.R;
import com.alderia.qpy.bean.CollectionModel;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.MyHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<CollectionModel> infos;
	private Context mContext;
	private Intent mIntent;
	UserModel userModel = Contants.user ;

    public CollectionAdapter(Context context, List<CollectionModel> infos) {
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
		if (convertView == null)
        {
			convertView = mInflater.inflate(R.layout.item_home_page_gv, null);
            holder = new ViewHolder();
            holder.tv_home_gv = (TextView) convertView
                    .findViewById(R.id.tv_home_gv_models);
			holder.tv_home_gv_name = (TextView) convertView.findViewById(R.id.tv_home_gv_name) ;
			holder.img_home_gv_cat = (ImageView) convertView
                    .findViewById(R.id.img_home_gv_cat);
			holder.ll_home_gv = (LinearLayout) convertView.findViewById(R.id.ll_home_gv) ;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		// Width is three eighths of the screen and height is 0.625 of that, with integer math from
		// left to right: for width 1080, 1080*3/8 is 405 and the height is (int) 253.125 = 253.
		width = userModel.getWidth();
		proportion = 0.625;
		ViewGroup.LayoutParams para = holder.img_home_gv_cat
				.getLayoutParams();
		para.width = width*3/8;
		para.height = (int) (width * 3/8 * proportion);
		holder.tv_home_gv.setText(infos.get(position).getMainmodels());
		holder.tv_home_gv_name.setText(infos.get(position).getCompany());
		// A new MyHttpUtils is made for each bind, and the relative seller image path is appended
		// to the fixed server base.
		MyHttpUtils httpUtils = new MyHttpUtils(mContext);
		httpUtils.showImage("http://203.0.113.10:8080/eca_server"+infos.get(position).getSellerImg(), holder.img_home_gv_cat, R.drawable.ic_default);
        return convertView;
    }

    class ViewHolder
    {
        TextView tv_home_gv;
		TextView tv_home_gv_name ;
        ImageView img_home_gv_cat;
		LinearLayout ll_home_gv ;
    }

	/**
	 * Written on each bind and shared by all cells, so they hold the last computed values.
	 */
	double proportion ;
	int width ;
    /*
     * 返回list内容
     */
    private List<CollectionModel> getData()
    {
        // A null list becomes an empty list that is kept, so the grid shows no cells.
        if (infos != null) {
            return infos;
        } else {
            infos = new ArrayList<>();
            return infos;
        }
    }

}

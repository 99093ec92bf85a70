/*
 * Feeds a list with rows that each show two merchants side by side: row n shows list entries 2n
 * and 2n+1, and the right half is made invisible when an odd-sized list leaves the last entry
 * alone. The constructor and set both derive the row count from the list size. getView copies the
 * two entries into shared fields, sizes both images from the width held by Contants.user, and tags
 * each half with its seller id. onClick reads that tag and starts DetailsActivity with it as the
 * "sellerId" extra.
 */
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
import com.alderia.qpy.activity.DetailsActivity;
import com.alderia.qpy.bean.MerchantListModel;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.MyHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends BaseAdapter implements View.OnClickListener {
    List<MerchantListModel> mls = null;
    /**
     * Row count, half the list size rounded up: 4 merchants give 2 rows, 5 give 3, and a null or
     * empty list gives 0.
     */
    int item = 0;
    private Context mContext;
    private Intent mIntent;
    private LayoutInflater mInflater;
    /**
     * These fields carry one row's values from the reading step to the view-filling step inside
     * getView, and they keep their values between calls.
     */
    String sellerId, sellerId2;
    String mMerchantName, mCars, mImgUrl, mImgUrl2;
    String mMerchantName2, mCars2;
    int width;
    double proportion;
    /**
     * Index of the left-hand entry of the row being bound, set to position * 2 at the start of
     * each getView.
     */
    int leftIndex = 0;
    /**
     * Captured once from Contants.user when the adapter is built; its width drives the image sizes
     * in getView.
     */
    UserModel userModel = Contants.user;

    public HomePageAdapter(Context c, List<MerchantListModel> mls) {
        super();
        this.mls = mls;
        mInflater = LayoutInflater.from(c);
        mContext = c;
        mIntent = new Intent();

        // Even size: size / 2. Odd size: (size + 1) / 2, so with 5 entries the third row holds
        // only entry 4. getData turns a null list into an empty one first.
        if (getData().size() % 2 == 0) {// 根据 数据确定 item 个数
            item = getData().size() / 2;
        } else {
            item = (getData().size() + 1) / 2;
        }
    }

    // 设置数据方法
    public void set(List<MerchantListModel> mls) {
        this.mls = mls;
        if (getData().size() % 2 == 0) {// 根据 数据确定 item 个数
            item = getData().size() / 2;
        } else {
            item = (getData().size() + 1) / 2;
        }
        // Makes the list ask getCount again and rebind its rows with the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return item;
    }

    /**
     * Returns null, and getItemId returns 0, so rows can't be mapped back to merchants through the
     * adapter; clicks get the seller id from the view tag instead.
     */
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
        // A new row view is inflated only when no recycled one is given, and its child lookups are
        // cached in a ViewHolder stored as the tag, so reused views skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_page_lv, null);
            holder = new ViewHolder();
            holder.tv_home_lv_name1 = (TextView) convertView
                    .findViewById(R.id.tv_home_lv_name1);
            holder.tv_home_lv_models1 = (TextView) convertView
                    .findViewById(R.id.tv_home_lv_models1);
            holder.img_home_lv_cat1 = (ImageView) convertView
                    .findViewById(R.id.img_home_lv_cat1);
            holder.ll_home_page_left = (LinearLayout) convertView
                    .findViewById(R.id.ll_home_page_left);
            holder.tv_home_lv_name2 = (TextView) convertView
                    .findViewById(R.id.tv_home_lv_name2);
            holder.tv_home_lv_models2 = (TextView) convertView
                    .findViewById(R.id.tv_home_lv_models2);
            holder.img_home_lv_cat2 = (ImageView) convertView
                    .findViewById(R.id.img_home_lv_cat2);
            holder.ll_home_page_right = (LinearLayout) convertView
                    .findViewById(R.id.ll_home_page_right);
            holder.ll_home_page_right.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view may have had its right half hidden by an odd last row, so it is made
        // visible again before each bind.
        holder.ll_home_page_right.setVisibility(View.VISIBLE);
        leftIndex = position * 2;
        // Even size: every row has a full pair, e.g. size 4, position 1 gives leftIndex 2 and 2 +
        // 1 < 4, so entries 2 and 3 are shown.
        if (getData().size() % 2 == 0) {
            if (leftIndex + 1 < getData().size()) {

                mMerchantName = mls.get(leftIndex).getCompany();
                mCars = mls.get(leftIndex).getMainmodels();
                mImgUrl = mls.get(leftIndex).getSellerImg();
                sellerId = mls.get(leftIndex).getSellerId();

                mMerchantName2 = mls.get(leftIndex + 1).getCompany();
                mCars2 = mls.get(leftIndex + 1).getMainmodels();
                mImgUrl2 = mls.get(leftIndex + 1).getSellerImg();
                sellerId2 = mls.get(leftIndex + 1).getSellerId();

            }
        } else {

            // Odd size: the left entry always exists, but the right one may not, e.g. size 5,
            // position 2 gives leftIndex 4 and 4 + 1 < 5 fails, so the right half is hidden.
            mMerchantName = mls.get(leftIndex).getCompany();
            mCars = mls.get(leftIndex).getMainmodels();
            mImgUrl = mls.get(leftIndex).getSellerImg();
            sellerId = mls.get(leftIndex).getSellerId();

            if (leftIndex + 1 < getData().size()) {

                mMerchantName2 = mls.get(leftIndex + 1).getCompany();
                mCars2 = mls.get(leftIndex + 1).getMainmodels();
                mImgUrl2 = mls.get(leftIndex + 1).getSellerImg();
                sellerId2 = mls.get(leftIndex + 1).getSellerId();
            } else {
                holder.ll_home_page_right.setVisibility(View.INVISIBLE);

            }

        }
        // Each image is 3/8 of this width and 0.625 as tall as wide; with width 800 that is 2400 /
        // 8 = 300 wide and (int) 187.5 = 187 high. The params objects are changed in place.
        width = userModel.getWidth();

        proportion = 0.625;// 设置image 比例，高：宽
        ViewGroup.LayoutParams para = holder.img_home_lv_cat1.getLayoutParams();
        para.width = width * 3 / 8;
        para.height = (int) (width * 3 / 8 * proportion);
        ViewGroup.LayoutParams para2 = holder.img_home_lv_cat2.getLayoutParams();
        para2.width = width * 3 / 8;
        para2.height = (int) (width * 3 / 8 * proportion);
        MyHttpUtils httpUtils = new MyHttpUtils(mContext);

        // A half is filled only when all four values are non-null. The image is loaded through
        // MyHttpUtils with ic_default passed as the drawable, and the seller id goes into the tag
        // that onClick reads.
        if (mMerchantName != null && mCars != null && mImgUrl != null
                && sellerId != null) {

            holder.tv_home_lv_name1.setText(mMerchantName);
            holder.tv_home_lv_models1.setText(mCars);
            httpUtils.showImage(mImgUrl, holder.img_home_lv_cat1,
                    R.drawable.ic_default);
            holder.ll_home_page_left.setOnClickListener(this);
            holder.ll_home_page_left.setTag(sellerId);
        }

        if (mMerchantName2 != null && mCars2 != null && mImgUrl2 != null
                && sellerId2 != null) {
            holder.tv_home_lv_name2.setText(mMerchantName2);
            holder.tv_home_lv_models2.setText(mCars2);
            httpUtils.showImage(mImgUrl2, holder.img_home_lv_cat2,
                    R.drawable.ic_default);
            holder.ll_home_page_right.setOnClickListener(this);
            holder.ll_home_page_right.setTag(sellerId2);
        }

        leftIndex++;
        return convertView;
    }

    @Override
    public void onClick(View v) {

        // One Intent is reused for every click; putExtra overwrites the previous "sellerId" before
        // the activity starts.
        mIntent.setClass(mContext, DetailsActivity.class);
        mIntent.putExtra("sellerId", v.getTag().toString());
        mContext.startActivity(mIntent);
    }

    // 防止空数据
    private List<MerchantListModel> getData() {
        // A null list is replaced by a new empty list and stored, so later size checks and mls
        // reads see a list.
        if (mls != null)
            return mls;
        else {
            mls = new ArrayList<MerchantListModel>();
            return mls;
        }

    }

    /**
     * Caches the child views of item_home_page_lv: names ending in 1 belong to the left half,
     * names ending in 2 to the right.
     */
    class ViewHolder {
        LinearLayout ll_home_page_left;
        LinearLayout ll_home_page_right;
        TextView tv_home_lv_name1;
        TextView tv_home_lv_models1;
        TextView tv_home_lv_name2;
        TextView tv_home_lv_models2;
        ImageView img_home_lv_cat1;
        ImageView img_home_lv_cat2;
    }

}

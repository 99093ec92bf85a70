/*
 * Binds each announcement in a list to a row that shows its title, creation time and a thumbnail,
 * and picks one of two pairs of text views by the announcement's status. getView looks that status
 * up on every call in an AnnouncementDetailsModel read from ACache under Contants.ACACHE_ANNO,
 * keyed first by the current user's id and then by announcement id. Only a status of 1 selects the
 * _read pair, and every missing level falls back to the default pair. The thumbnail size comes
 * from the screen width in the shared user model. getView also writes several instance fields, so
 * they hold the values of the last row bound.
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
import com.alderia.qpy.bean.AnnouncementDetailsModel;
import com.alderia.qpy.bean.AnnouncementListModel;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.MyHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<AnnouncementListModel> infos;
	private Context mContext;
	private Intent mIntent;
	/**
	 * Captured from Contants.user when the adapter is constructed; getView reads both the width
	 * and the user id from it, so it must be set before the first row is drawn.
	 */
	UserModel userModel = Contants.user;

    public AnnouncementAdapter(Context context, List<AnnouncementListModel> infos) {
        this.infos = infos ;
        mInflater = LayoutInflater.from(context);
		mContext = context ;
		mIntent = new Intent();

    }

    @Override
    public int getCount() {
        // getData never returns null, so an adapter built with a null list reports zero rows.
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
		final ViewHolder holder;
		lastPosition = position ;
		detailsModel = new AnnouncementDetailsModel() ;
		read = new HashMap<String, Map<String, Map<String, String>>>() ;
		// A new row is inflated and its child views are looked up once and kept in a ViewHolder on
		// the tag, while a recycled row reuses that holder, which is why every branch below sets
		// the visibility of all four text views instead of relying on layout defaults.
		if (convertView == null)
        {
			convertView = mInflater.inflate(R.layout.item_announcement_lv, null);
			holder = new ViewHolder();
			holder.tv_announcement_body = (TextView) convertView
					.findViewById(R.id.tv_announcement_body);
			holder.tv_announcement_time = (TextView) convertView
					.findViewById(R.id.tv_announcement_time);
			holder.tv_announcement_time_read = (TextView) convertView
					.findViewById(R.id.tv_announcement_time_read);
			holder.tv_announcement_body_read = (TextView) convertView
					.findViewById(R.id.tv_announcement_body_read);
			holder.img_announcement = (ImageView) convertView
					.findViewById(R.id.img_announcement);
			holder.ll_announcement_lv = (LinearLayout) convertView
					.findViewById(R.id.ll_announcement_lv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The thumbnail is a third of the width with a 0.625 height ratio, using integer math
		// before the multiply: for width 1000, width*1/3 is 333 and the height is (int) 208.125 =
		// 208.
		width = userModel.getWidth();
		proportion = 0.625;
		ViewGroup.LayoutParams para = holder.img_announcement
				.getLayoutParams();
		para.width = width*1/3;
		para.height = (int) (width * 1/3 * proportion);
		// Read again on every bind; a null result means nothing is cached and goes to the last
		// branch, which shows the default tv_announcement_time and tv_announcement_body pair.
		detailsModel = (AnnouncementDetailsModel) ACache.get(mContext).getAsObject(Contants.ACACHE_ANNO);
		if(detailsModel != null) {
			read = detailsModel.getStatus() ;
			String userid= userModel.getEcaUserId() ;
			if (read != null) {
				// Missing levels are replaced with empty maps so the lookup reaches a null status
				// instead of throwing, and that ends in the default pair.
				Map<String, Map<String, String>> userStatuses = read.get(userid) ;
				if (userStatuses == null) {
					userStatuses = new HashMap<>() ;
				}
				// Stored in a field, so after scrolling announcementId holds the id of the last
				// row bound, not of any particular row.
				announcementId = infos.get(position).getAnnouncementId();
				Map<String, String> statusMap = userStatuses.get(announcementId) ;
				if (statusMap == null) {
					statusMap = new HashMap<>() ;
				}
				String status = statusMap.get("status");
				if (status != null) {
					// A status that is not a decimal integer makes parseInt throw
					// NumberFormatException, and getView fails for that row.
					int statusCode = Integer.parseInt(status) ;
					// Only exactly 1 shows the _read pair and hides the default pair; any other
					// number, such as 0 or 2, takes the else branch.
					if(statusCode == 1) {
						holder.tv_announcement_time.setVisibility(View.GONE);
						holder.tv_announcement_body
								.setVisibility(View.GONE);
						holder.tv_announcement_time_read
								.setVisibility(View.VISIBLE);
						holder.tv_announcement_body_read
								.setVisibility(View.VISIBLE);
						body = infos.get(position).getTitle();
						String time = infos.get(position).getCreatetime();
						// The model's thumbnail path is relative and is appended to the fixed
						// server base; a new MyHttpUtils is made for each bind and given
						// ic_default along with the target view.
						String imgUrl = "http://203.0.113.10:8080/eca_server"+infos.get(position).getLittleimg() ;
						holder.tv_announcement_body_read.setText(body);
						holder.tv_announcement_time_read.setText(time);
						MyHttpUtils httpUtils = new MyHttpUtils(mContext) ;
						httpUtils.showImage(imgUrl, holder.img_announcement, R.drawable.ic_default);
					}else {
						holder.tv_announcement_time.setVisibility(View.VISIBLE);
						holder.tv_announcement_body
								.setVisibility(View.VISIBLE);
						holder.tv_announcement_time_read
								.setVisibility(View.GONE);
						holder.tv_announcement_body_read
								.setVisibility(View.GONE);
						body = infos.get(position).getTitle();
						String time = infos.get(position).getCreatetime();
						String imgUrl = "http://203.0.113.10:8080/eca_server"+infos.get(position).getLittleimg() ;
						holder.tv_announcement_body.setText(body);
						holder.tv_announcement_time.setText(time);
						MyHttpUtils httpUtils = new MyHttpUtils(mContext) ;
						httpUtils.showImage(imgUrl, holder.img_announcement, R.drawable.ic_default);
					}
				}else {
					holder.tv_announcement_time.setVisibility(View.VISIBLE);
					holder.tv_announcement_body
							.setVisibility(View.VISIBLE);
					holder.tv_announcement_time_read
							.setVisibility(View.GONE);
					holder.tv_announcement_body_read
							.setVisibility(View.GONE);
					body = infos.get(position).getTitle();
					String time = infos.get(position).getCreatetime();
					String imgUrl = "http://203.0.113.10:8080/eca_server"+infos.get(position).getLittleimg() ;
					holder.tv_announcement_body.setText(body);
					holder.tv_announcement_time.setText(time);
					MyHttpUtils httpUtils = new MyHttpUtils(mContext) ;
					httpUtils.showImage(imgUrl, holder.img_announcement, R.drawable.ic_default);
				}
			}else {
				holder.tv_announcement_time.setVisibility(View.VISIBLE);
				holder.tv_announcement_body
						.setVisibility(View.VISIBLE);
				holder.tv_announcement_time_read
						.setVisibility(View.GONE);
				holder.tv_announcement_body_read
						.setVisibility(View.GONE);
				body = infos.get(position).getTitle();
				String time = infos.get(position).getCreatetime();
				String imgUrl = "http://203.0.113.10:8080/eca_server"+infos.get(position).getLittleimg() ;
				holder.tv_announcement_body.setText(body);
				holder.tv_announcement_time.setText(time);
				MyHttpUtils httpUtils = new MyHttpUtils(mContext) ;
				httpUtils.showImage(imgUrl, holder.img_announcement, R.drawable.ic_default);
			}
		}else {
			holder.tv_announcement_time.setVisibility(View.VISIBLE);
			holder.tv_announcement_body
					.setVisibility(View.VISIBLE);
			holder.tv_announcement_time_read
					.setVisibility(View.GONE);
			holder.tv_announcement_body_read
					.setVisibility(View.GONE);
			body = infos.get(position).getTitle();
			String time = infos.get(position).getCreatetime();
			String imgUrl = "http://203.0.113.10:8080/eca_server"+infos.get(position).getLittleimg() ;
			holder.tv_announcement_body.setText(body);
			holder.tv_announcement_time.setText(time);
			MyHttpUtils httpUtils = new MyHttpUtils(mContext) ;
			httpUtils.showImage(imgUrl, holder.img_announcement, R.drawable.ic_default);
		}

        return convertView;
    }

    class ViewHolder
    {
        TextView tv_announcement_time;
        TextView tv_announcement_body;
        TextView tv_announcement_time_read;
        TextView tv_announcement_body_read;
        ImageView img_announcement ;
        LinearLayout ll_announcement_lv ;
    }

	/**
	 * Scratch state that getView writes on each call and that all rows share, so nothing here is
	 * tied to a position once getView returns.
	 */
	String body ;
	String announcementId ;
	AnnouncementDetailsModel detailsModel ;
	Map<String, Map<String, Map<String, String>>> read ;
	int lastPosition ;
	double proportion ;
	int width ;
    /*
     * 返回list内容
     */
    private List<AnnouncementListModel> getData()
    {
        if (infos != null) {
            return infos;
        } else {
            infos = new ArrayList<>();
            return infos;
        }
    }

}

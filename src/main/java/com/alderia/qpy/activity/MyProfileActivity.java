/*
 * Shows the signed-in user's profile (area, nickname, work unit, phone and head portrait) and lets
 * the user edit it. Each onResume calls initView, which binds the views, fills them from the
 * shared UserModel in setData and attaches click handlers in setView; initChild first reloads that
 * model from ACache when Contants.user is null. Text edits open other activities with request
 * codes 0, 1 and 3, and onActivityResult writes their returned strings into the text views. A new
 * portrait comes from the camera or the gallery through a popup, is decoded and downscaled, then
 * uploaded in an AsyncTask as a multipart POST; on a success code the bitmap and the returned
 * image path are saved to the model and to the cache.
 */
package com.alderia.qpy.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alderia.qpy.R;
import com.alderia.qpy.bean.ResponseModel;
import com.alderia.qpy.bean.UserModel;
import com.alderia.qpy.cache.ACache;
import com.alderia.qpy.cache.Contants;
import com.alderia.qpy.utils.HttpUrl;
import com.alderia.qpy.utils.L;
import com.alderia.qpy.utils.MyHttpUtils;
import com.alderia.qpy.utils.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends BaseActivity {
	
	/**
	 * The tv_set_* views show the user's values; tv_name and tv_unit_name are labels whose text is
	 * sent to the edit screen as "tempKey".
	 */
	TextView tv_set_two_region, tv_set_one_region, tv_region, tv_name,
			tv_unit_name, tv_set_name, tv_set_phone, tv_set_unit_name;

	RelativeLayout rl_seting, rl_security, rl_unit_name, rl_name,
			mHeadPortrait;

	LinearLayout mRlRegio;

	ImageView mImgHeadPortrait;
	ImageView mImgArrowRight;

	/**
	 * One Intent is shared by every click handler, so extras put by an earlier click stay on it
	 * for later launches.
	 */
	Intent mIntent;
	String mHeadUrl;
	/**
	 * Holds the last code used to launch an edit screen; onActivityResult reads its own parameter
	 * instead of this field.
	 */
	private int requestCode;
	/**
	 * Time of the last back press; it starts at 0, so the first press always shows the exit toast.
	 */
	private long mkeyTime;
	
	/**
	 * The camera and gallery codes differ from the edit codes 0, 1 and 3, so the switch in
	 * onActivityResult ignores them.
	 */
	private static final int CAMERA_REQUEST_CODE = 222;
	private static final int PICTURE_REQUEST_CODE = 444;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Target edge length in pixels that genBitmap downsamples toward.
	 */
	private int mWH = 300;

	private ImageLoader loader = ImageLoader.getInstance();
	/**
	 * Copied from Contants.user when the activity is constructed, so it may be null until
	 * initChild reloads it.
	 */
	UserModel userModel = Contants.user;

	DisplayImageOptions options;

	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected String getBlueTitle() {
		return "我的";
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_my_profile;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		onLoading();
		if (userModel == null) {
			// Restores the user saved under ACACHE_USER so the later calls to setData have a model
			// to read.
			Contants.user = (UserModel) ACache.get(mContext).getAsObject(Contants.ACACHE_USER);
			userModel = Contants.user;
		}
		rl_title_base_blue.setVisibility(View.VISIBLE);
		rl_title_base_break.setVisibility(View.GONE);

		img_base_blue_share.setVisibility(View.VISIBLE);
		img_base_blue_back.setVisibility(View.GONE);
		mIntent = new Intent();
		img_base_blue_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIntent.setClass(mContext, ShareActivity.class);
				startActivity(mIntent);
			}
		});
		onLoaded();
	}

	private void initView() {
		tv_set_two_region = (TextView) findViewById(R.id.tv_set_two_region);
		tv_set_one_region = (TextView) findViewById(R.id.tv_set_one_region);
		tv_region = (TextView) findViewById(R.id.tv_region);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_unit_name = (TextView) findViewById(R.id.tv_unit_name);
		tv_set_name = (TextView) findViewById(R.id.tv_set_name);
		tv_set_phone = (TextView) findViewById(R.id.tv_set_phone);
		tv_set_unit_name = (TextView) findViewById(R.id.tv_set_unit_name);

		mImgHeadPortrait = (ImageView) findViewById(R.id.img_head_portrait);
		mHeadPortrait = (RelativeLayout) findViewById(R.id.rl_amend_head_portrait);

		mRlRegio = (LinearLayout) findViewById(R.id.rl_regio);

		rl_seting = (RelativeLayout) findViewById(R.id.rl_seting);
		rl_security = (RelativeLayout) findViewById(R.id.rl_security);
		rl_unit_name = (RelativeLayout) findViewById(R.id.rl_unit_name);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);

		// Marks the profile tab as selected and the index tab as unselected in the bottom bar.
		img_bt_my_data.setBackgroundResource(R.drawable.pic_item_my_data);
		img_bt_index.setBackgroundResource(R.drawable.pic_item_index_uncheck);

		// Runs on every resume, so the views are refilled from userModel each time the screen
		// returns to the front.
		setData();
		setView();

	}

	private void setData() {
		String region = userModel.getArea();
		L.i("Area=" + userModel.getArea() + " NickName="
				+ userModel.getNickName() + " RegisterWork="
				+ userModel.getRegisterWork());
		// The area must be two space-separated parts; "Guangdong Shenzhen" gives two parts, while
		// "A B C" or an empty area gives three or one part and shows the error text.
		String[] regionParts = region.split(" ");
		if (regionParts.length == 2) {
			tv_set_one_region.setText(regionParts[0]);
			tv_set_two_region.setText(regionParts[1]);
		} else {
			tv_set_one_region.setText("地区规格不正确");
			tv_set_two_region.setText("请重新设置");
		}
		tv_set_name.setText(userModel.getNickName());
		tv_set_unit_name.setText(userModel.getRegisterWork());
		tv_set_phone.setText(userModel.getPhone());

		// A bitmap set by a successful upload takes priority; otherwise the server's relative
		// image path is appended to the base URL and loaded with a default placeholder.
		if (userModel.getBitmap() != null) {
			mImgHeadPortrait.setImageBitmap(userModel.getBitmap());
		} else if (userModel.getUserImg() != null) {
			L.i("头像URL=http://203.0.113.10:8088/eca_api  "
					+ userModel.getUserImg());
			MyHttpUtils httpUtils = new MyHttpUtils(mContext);
			mHeadUrl = "http://203.0.113.10:8088/eca_api" + userModel.getUserImg();
			httpUtils.showImage(mHeadUrl, mImgHeadPortrait,
					R.drawable.ic_default);
		}

	}

	private void setView() {

		mHeadPortrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new PopupWindows(mContext, mImgHeadPortrait);
			}
		});

		mRlRegio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIntent.setClass(mContext, MyCityActivity.class);
				mIntent.putExtra("mName", tv_set_name.getText().toString());
				mIntent.putExtra("mUnitName", tv_set_unit_name.getText()
						.toString());
				mIntent.putExtra("mRegionOne", tv_set_one_region.getText()
						.toString());
				mIntent.putExtra("mRegionTwo", tv_set_two_region.getText()
						.toString());
				// Code 0 makes onActivityResult read the "theCity" and "province" extras.
				requestCode = 0;
				startActivityForResult(mIntent, requestCode);
			}
		});

		rl_seting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIntent.setClass(mContext, SetingActivity.class);
				startActivity(mIntent);
			}
		});

		rl_security.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIntent.setClass(mContext, ForgotPasswordActivity.class);
				// Opens the password screen with the "tempData" flag set to false.
				mIntent.putExtra("tempData", false);
				startActivity(mIntent);
			}
		});

		rl_unit_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 1 makes onActivityResult put the returned "setData" string into the
				// work-unit view.
				requestCode = 1;
				mIntent.setClass(mContext, ModifyDataActivity.class);
				mIntent.putExtra("tempKey", tv_unit_name.getText().toString());
				mIntent.putExtra("mName", tv_set_name.getText().toString());
				mIntent.putExtra("mUnitName", tv_set_unit_name.getText()
						.toString());
				mIntent.putExtra("mRegionOne", tv_set_one_region.getText()
						.toString());
				mIntent.putExtra("mRegionTwo", tv_set_two_region.getText()
						.toString());
				mIntent.putExtra("requestCode", requestCode);
				startActivityForResult(mIntent, requestCode);
			}
		});

		rl_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 3 makes onActivityResult put the returned "setData" string into the
				// nickname view.
				requestCode = 3;
				mIntent.setClass(mContext, ModifyDataActivity.class);
				mIntent.putExtra("tempKey", tv_name.getText().toString());
				mIntent.putExtra("mName", tv_set_name.getText().toString());
				mIntent.putExtra("mUnitName", tv_set_unit_name.getText()
						.toString());
				mIntent.putExtra("mRegionOne", tv_set_one_region.getText()
						.toString());
				mIntent.putExtra("mRegionTwo", tv_set_two_region.getText()
						.toString());
				mIntent.putExtra("requestCode", requestCode);
				startActivityForResult(mIntent, requestCode);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result Intent, as on cancel, is mapped to -1 so that no case reads extras from
		// it.
		switch (data == null ? -1 : requestCode) {
		case 0:
			tv_set_two_region.setText(data.getStringExtra("theCity"));
			tv_set_one_region.setText(data.getStringExtra("province"));
			break;
		case 1:
			tv_set_unit_name.setText(data.getStringExtra("setData"));
			break;
		case 3:
			tv_set_name.setText(data.getStringExtra("setData"));
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
		// The second stage handles image picks: a content URI is resolved to a file path, while a
		// camera result without a URI supplies a bitmap in its extras.
		if (resultCode == RESULT_OK && data != null) {
			Uri originalUri = data.getData();
			Bitmap resultBitmap = null;
			if (originalUri != null) {
				String path = null;
				String _data = MediaStore.Images.Media.DATA;
				ContentResolver resolver = getContentResolver();
				Cursor cursor = resolver.query(originalUri, new String[] { _data },
						null, null, null);
				// Newer document URIs carry the media id after a colon
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2
						&& requestCode == PICTURE_REQUEST_CODE) {
					path = originalUri.getPath();
					if (!TextUtils.isEmpty(path) && path.contains(":")) {
						// For a document path such as "/document/image:42" the part after the
						// colon, "42", is used to query the media store by _id.
						String id = path.split(":")[1];
						cursor = resolver.query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { _data }, "_id=?",
								new String[] { id }, null);
					}
				}
				// When the query returns a row, its DATA column gives the file path that genBitmap
				// decodes.
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndex(_data);
					path = cursor.getString(column_index);
					cursor.close();
				}
				if (!TextUtils.isEmpty(path)) {
					resultBitmap = genBitmap(path);
				}
			} else if (requestCode == CAMERA_REQUEST_CODE) {
				// Without an output URI, the camera returns only a small bitmap under the "data"
				// extra.
				Object obj = data.getExtras().get("data");
				if (obj != null && obj instanceof Bitmap) {
					resultBitmap = (Bitmap) obj;
				}
			}
			if (resultBitmap != null) {
				upload(resultBitmap);
			}

		}
	}

	/**
	 * Runs the upload off the UI thread and shows a non-cancellable progress dialog while it runs.
	 */
	private void upload(final Bitmap bitmap) {

		new AsyncTask<Bitmap, Void, String>() {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在上传……");
				progressDialog.show();
			}

			@SuppressWarnings("deprecation")
			@Override
			protected String doInBackground(Bitmap... params) {
				try {
					// The bitmap is written to "android/cache/photo.png" on external storage,
					// replacing the file from any earlier upload.
					File fileorigin = new File(Environment.getExternalStorageDirectory(), "android/cache");
					if (!fileorigin.exists()) {
						fileorigin.mkdirs();// 创建多级目录
					}
					File filename = new File(fileorigin, "photo.png");// 新建一个photo.png文件
					FileOutputStream out = new FileOutputStream(filename);
					// PNG is lossless, so the quality value 50 has no effect; "saved" is false if
					// encoding fails, and then nothing is posted.
					boolean saved = params[0].compress(Bitmap.CompressFormat.PNG, 50, out);
					out.close();
					if (saved) {
						System.out.println("保存图片成功");
						HttpClient client = new DefaultHttpClient();
						HttpPost post = new HttpPost(HttpUrl.real(
								"http://203.0.113.10:8088/eca_api/app/eca/UserAction/updateHeadUrl"));
						MultipartEntity mentityhead = new MultipartEntity();
						// The multipart body carries the user id as "uid" and the PNG as "file".
						mentityhead.addPart("uid",
								new StringBody(userModel.getEcaUserId()));
						mentityhead.addPart("file", new FileBody(filename)); // 第二个参数是要上传的文件。
						post.setEntity(mentityhead);
						HttpResponse response = client.execute(post);
						// Any status other than 200, or an exception, falls through to return
						// null, and onPostExecute then shows the failure toast.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							InputStream inputStream = response.getEntity()
									.getContent();
							int len = -1;
							byte[] buffer = new byte[1024];
							StringBuffer stringBuffer = new StringBuffer();
							while ((len = inputStream.read(buffer)) != -1) {
								stringBuffer.append(new String(buffer, 0, len,
										"utf-8"));
							}
							System.out.println("stringBuffer = "
									+ stringBuffer.toString().trim());
							// The temporary PNG is deleted only after a 200 response has been
							// read.
							filename.delete();
							return stringBuffer.toString().trim();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object != null
								&& Contants.HTTP_SUCCESS_CODE.equals(object.opt(ResponseModel.CODE))) {
							mImgHeadPortrait.setImageBitmap(bitmap);
							userModel.setBitmap(bitmap);
							// The "response" field holds the new relative image path, which
							// setData later appends to the base URL.
							userModel.setUserImg(object.getString("response"));
							Contants.user = userModel;
							// The updated model is written back to the cache so that a later cold
							// start finds the new portrait.
							ACache.get(mContext).put(Contants.ACACHE_USER, userModel);
							T.showShort(mContext, "修改头像成功");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						T.showShort(mContext, "修改头像失败");
					}

				} else {
					T.showShort(mContext, "修改头像失败");
				}
			};
		}.execute(bitmap);
	}

	/**
	 * Reads only the image size first, then decodes with a sample size of the larger integer ratio
	 * to mWH. A 1200x900 image gives ratios of 4 and 3, so scale is 4 and the result is about
	 * 300x225. Images smaller than 300 give 0, which BitmapFactory treats as 1.
	 */
	private Bitmap genBitmap(String path) {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, opts);
		int imageWidth = opts.outWidth;
		int imageHeight = opts.outHeight;
		int widthScale = imageWidth / mWH;
		int heightScale = imageHeight / mWH;
		int scale = widthScale;
		if (widthScale < heightScale) {
			scale = heightScale;
		}
		opts.inSampleSize = scale;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * A full-screen popup that shows itself from its constructor and offers camera, gallery or
	 * cancel.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			super(mContext);
			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A non-null background lets outside touches and the back key dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btCamera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button btPhoto = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button btCancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			btCamera.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onCameraClick();
					dismiss();
				}
			});
			btPhoto.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onPictureClick();
					dismiss();
				}
			});
			btCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

		/**
		 * Calls the outer activity's startActivityForResult, so the picked image arrives in its
		 * onActivityResult under PICTURE_REQUEST_CODE.
		 */
		protected void onPictureClick() {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intent, PICTURE_REQUEST_CODE);
		}

		private void onCameraClick() {
			// No output file is given, so the result is the camera's thumbnail bitmap rather than
			// a full-size image.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);

		}

	}
	

	/**
	 * Back must be pressed twice within 2000 ms to end the process. A press at time t shows the
	 * toast; a second press at t+1500 exits, while a press at t+2500 shows the toast again and
	 * resets the timer.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			} else {
				System.exit(0);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the views and listeners each time, so userModel changes made while away are
		// shown on return.
		initView();
	}

}

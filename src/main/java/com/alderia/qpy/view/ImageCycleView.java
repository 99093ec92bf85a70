/*
 * Shows one picture at a time from a list of addresses and steps to the next every three seconds,
 * wrapping to the first. setImageResources starts the cycle, the mCycle runnable reposts itself
 * through mHandler, and a click reports mPosition to the listener.
 */
package com.alderia.qpy.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alderia.qpy.R;
import com.alderia.qpy.utils.MyHttpUtils;

import java.util.ArrayList;

/**
 * 广告轮播：依次显示广告图片，点击时报告当前显示的位置
 */
public class ImageCycleView extends FrameLayout {
	private static final int CYCLE_DELAY = 3000;
	private final ImageView mImageView;
	private final Handler mHandler = new Handler();
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private ImageCycleViewListener mListener;
	private int mPosition;

	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			// Wraps around: with three pictures, position 2 goes to (2 + 1) % 3 = 0.
			show((mPosition + 1) % mImageUrls.size());
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null && !mImageUrls.isEmpty()) {
					mListener.onImageClick(mPosition, v);
				}
			}
		});
	}

	public void setImageResources(ArrayList<String> imageUrls, ImageCycleViewListener listener) {
		mImageUrls = imageUrls;
		mListener = listener;
		// Cancels any running cycle, so a second call does not leave two loops posting at once.
		mHandler.removeCallbacks(mCycle);
		// An empty list shows nothing and starts no cycle, and the click handler then ignores
		// clicks.
		if (!imageUrls.isEmpty()) {
			show(0);
			mHandler.postDelayed(mCycle, CYCLE_DELAY);
		}
	}

	private void show(int position) {
		mPosition = position;
		new MyHttpUtils(getContext()).showImage(mImageUrls.get(position), mImageView, R.drawable.ic_default);
	}

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}
}

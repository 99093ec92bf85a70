/*
 * Extends FrameLayout to reset its background from DcgConfig.IS_DAY on every draw, unless
 * isChangeTextBg is false. If both idBg1 and idBg2 are set, they are used for day and night;
 * otherwise the app's day or night color is used.
 */
package com.alderia.qpy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alderia.qpy.DcgConfig;
import com.alderia.qpy.R;

public class DcgFrameLayout extends FrameLayout {

	public DcgFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DcgFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DcgFrameLayout(Context context) {
		super(context);
	}

	public Integer idBg1;
	public Integer idBg2;

	public boolean isChangeTextBg = true;

	public void draw(Canvas canvas) {
		if (isChangeTextBg) {
			// Both ids must be non-null for the custom pair to apply, so setting only one falls
			// back to the default colors.
			if (idBg1 == null | idBg2 == null) {
				if (DcgConfig.IS_DAY) {
					setBackgroundResource(R.color.bg_app_day);
				} else {
					setBackgroundResource(R.color.bg_app_night);
				}
			} else {
				if (DcgConfig.IS_DAY) {
					setBackgroundResource(idBg1);
				} else {
					setBackgroundResource(idBg2);
				}
			}
		}
		// The background is chosen first, so this same pass already draws it.
		super.draw(canvas);
	}

}

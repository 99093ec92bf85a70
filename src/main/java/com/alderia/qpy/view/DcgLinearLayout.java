/*
 * Extends LinearLayout to reapply its background from DcgConfig.IS_DAY on every draw, with no flag
 * to turn this off. It uses idBg1 by day and idBg2 by night when both are set, and otherwise the
 * app's day or night color.
 */
package com.alderia.qpy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alderia.qpy.DcgConfig;
import com.alderia.qpy.R;

public class DcgLinearLayout extends LinearLayout {

	public DcgLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DcgLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DcgLinearLayout(Context context) {
		super(context);
	}

	public Integer idBg1;
	public Integer idBg2;

	public void draw(Canvas canvas) {
		// Setting just one of the two ids has no effect; the defaults stay in use until both are
		// given.
		if (idBg1 == null | idBg2 == null) {
			if (DcgConfig.IS_DAY) {
				this.setBackgroundResource(R.color.bg_app_day);
			} else {
				this.setBackgroundResource(R.color.bg_app_night);
			}
		} else {
			if (DcgConfig.IS_DAY) {
				this.setBackgroundResource(idBg1);
			} else {
				this.setBackgroundResource(idBg2);
			}
		}
		super.draw(canvas);
	}

}

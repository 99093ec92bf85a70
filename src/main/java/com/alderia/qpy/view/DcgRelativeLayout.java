/*
 * Extends RelativeLayout so its background follows DcgConfig.IS_DAY on each draw while
 * isChangeTextBg is true. With idBg1 and idBg2 both set it uses that pair; otherwise it uses wihte
 * by day and bg_item_night by night.
 */
package com.alderia.qpy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alderia.qpy.DcgConfig;
import com.alderia.qpy.R;

public class DcgRelativeLayout extends RelativeLayout {

	public DcgRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DcgRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DcgRelativeLayout(Context context) {
		super(context);
	}

	public Integer idBg1;
	public Integer idBg2;

	/**
	 * Read on every draw; false leaves whatever background the view already has.
	 */
	public boolean isChangeTextBg = true;

	public void draw(Canvas canvas) {
		if (isChangeTextBg) {
			if (idBg1 == null | idBg2 == null) {
				if (DcgConfig.IS_DAY) {
					this.setBackgroundResource(R.color.wihte);
				} else {
					this.setBackgroundResource(R.color.bg_item_night);
				}
			} else {
				if (DcgConfig.IS_DAY) {
					this.setBackgroundResource(idBg1);
				} else {
					this.setBackgroundResource(idBg2);
				}
			}
		}
		// Runs after the background is set, so the chosen one is drawn in this same frame.
		super.draw(canvas);
	}

}

package com.pelvinor.nutrient.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvinor.dao.utils.Utils;

public class ProteinProgressBar extends TextProgressBar {

	public ProteinProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Scales values to fit the int-based bar while keeping three decimals: 2.5 becomes 2500.
	 * setProgress and setMax must use the same factor.
	 */
	public static final int MULTIPLIER = 1000;
	
	public synchronized void setProgress(Double d) {
		super.setProgress((int)(d * MULTIPLIER));
		setText(Utils.formatDouble2(d));
	}
	
	public synchronized void setMax (double max) {
		super.setMax((int)(max * MULTIPLIER));
	}
}

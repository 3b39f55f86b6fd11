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

	// The totals and the RDI load in either order: a progress set before its max is applied again
	// once the max is known, rather than staying clamped to the default max.
	private Double progress = 0d;
	
	public synchronized void setProgress(Double d) {
		progress = d;
		super.setProgress((int)(d * MULTIPLIER));
		setText(Utils.formatDouble2(d));
	}
	
	public synchronized void setMax (double max) {
		super.setMax((int)(max * MULTIPLIER));
		super.setProgress((int)(progress * MULTIPLIER));
	}
}

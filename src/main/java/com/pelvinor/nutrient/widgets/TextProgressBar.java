/*
 * Progress bar that paints a black caption over itself after the bar is drawn, sized from a
 * dimension resource; setText replaces the caption and asks for a redraw.
 */
package com.pelvinor.nutrient.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.pelvinor.nutrient.R;

/**
 * Progress bar that draws its text centred over the bar.
 */
public class TextProgressBar extends ProgressBar {

	private String text = "";
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(getResources().getDimension(R.dimen.progressBarTextSize));
	}

	/**
	 * The text must not be null, because onDraw calls its length. invalidate makes onDraw run
	 * again with the new text.
	 */
	public synchronized void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		// The caption is centred: with a width of 200, a text box 60 wide and 20 high, and a
		// height of 40, it draws at x 70 with its baseline at y 30. That puts the baseline half
		// the text height below the middle.
		canvas.drawText(text, (getWidth() - bounds.width()) / 2f, (getHeight() + bounds.height()) / 2f, textPaint);
	}
}

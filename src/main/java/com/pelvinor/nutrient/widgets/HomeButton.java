/*
 * A home-screen button view that inflates its layout and fills the caption, text and image from
 * XML attributes. A missing image attribute gives resource id 0. The TypedArray is recycled only
 * after all three values have been read.
 */
package com.pelvinor.nutrient.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinor.nutrient.R;

public class HomeButton extends LinearLayout {

	public HomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.home_button, this, true);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.HomeButton, 0, 0);

		final String caption = array.getString(R.styleable.HomeButton_caption);
		final String text = array.getString(R.styleable.HomeButton_text);
		int image = array.getResourceId(R.styleable.HomeButton_image, 0);

		((TextView) findViewById(R.id.buttonCaption)).setText(caption);
		((TextView) findViewById(R.id.buttonText)).setText(text);
		((ImageView) findViewById(R.id.buttonImage)).setImageResource(image);
		array.recycle();
	}

}

/*
 * Search box made of several views: it inflates its layout into itself, keeps the inner edit box,
 * and wires the clear button to empty it. Text reads and text listeners go straight through to
 * that inner box.
 */
package com.pelvinor.nutrient.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelvinor.nutrient.R;

/**
 * Search box with a button that clears it. Text listeners are attached to the inner edit box.
 */
public class CleanableEditText extends RelativeLayout {

	private EditText editText;

	public CleanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		// attachToRoot true places the inflated views inside this layout, which is why the
		// findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.clearable_edit_text, this, true);

		editText = (EditText) findViewById(R.id.clearable_edit);
		findViewById(R.id.clearable_button_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});
	}

	public void addTextChangedListener(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}

	public Editable getText() {
		return editText.getText();
	}

	/**
	 * setText fires the attached TextWatchers, so listeners see a clear just as they see a typed
	 * edit.
	 */
	public void clear() {
		editText.setText("");
	}
}

/*
 * A serving row with a name field and a weight field, each bound by bind to a field of the given
 * object whose name comes from an XML attribute. bind copies both current values into the edit
 * texts and only then attaches one watcher per field. Because of that order, the first setText
 * does not write back. Each watcher writes later edits back through reflection, converting them by
 * the field's Column type.
 */
package com.pelvinor.nutrient.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelvinor.dao.annotations.Column;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.R;

import java.lang.reflect.Field;

public class AddFoodServingLine extends LinearLayout {
	
	private Object bindObj;
	private Field bindObjFieldName;
	private Field bindObjFieldWeight;
	private String bindFieldName;
	private String bindFieldWeight;
	private Context ctx;
	private EditText nameEdt;
	private EditText weightEdt;
	
	public AddFoodServingLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;

		LayoutInflater.from(context).inflate(
				R.layout.add_food_single_serving_control, this, true);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.AddFoodServingLine, 0, 0);
		this.bindFieldName = array
				.getString(R.styleable.AddFoodServingLine_bindObjFieldName);
		this.bindFieldWeight = array
				.getString(R.styleable.AddFoodServingLine_bindObjFieldWeight);
		array.recycle();

		nameEdt = (EditText) findViewById(R.id.servingNameEdt);
		weightEdt = (EditText) findViewById(R.id.servingWeightEdt);
	}

	public void bind(Object obj) {

		this.bindObj = obj;
		try {

			// If any step here throws, the remaining steps are skipped and neither watcher is
			// attached.
			bindObjFieldName = bindObj.getClass().getDeclaredField(
					this.bindFieldName);
			Object fieldVal = bindObjFieldName.get(bindObj);
			if (fieldVal != null) {
				setValue(nameEdt, fieldVal.toString());
			}

			bindObjFieldWeight = bindObj.getClass().getDeclaredField(
					this.bindFieldWeight);
			fieldVal = bindObjFieldWeight.get(bindObj);
			if (fieldVal != null) {
				setValue(weightEdt, fieldVal.toString());
			}

			// Watchers are added after the values are shown, so loading the values does not write
			// them back.
			nameEdt.addTextChangedListener(new MyTextWatcher(bindObjFieldName));
			weightEdt.addTextChangedListener(new MyTextWatcher(
					bindObjFieldWeight));

		} catch (Exception e) {
			Log.e("", e.getMessage());
			Utils.longToast(ctx, e.getMessage());
		}
	}

	/**
	 * Holds the Field it writes to, so one class serves both edit texts. Writes go to the
	 * enclosing view's current bindObj.
	 */
	private class MyTextWatcher implements TextWatcher {

		Field bindField;

		public MyTextWatcher(Field field) {
			this.bindField = field;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimming means leading or trailing spaces are never stored, and empty text or a lone
			// "." clears the field to null.
			String str = s.toString().trim();
			if (str != null && (str.length() == 0 || ".".equals(str))) {
				str = null;
			}

			if (bindField != null && bindField.isAnnotationPresent(Column.class)) {
				Column c = bindField.getAnnotation(Column.class);

				// check whether value is null
				if (str == null) {
					try {
						bindField.set(bindObj, null);
					} catch (IllegalAccessException e) {
						Log.e("", e.getMessage());
						Utils.longToast(ctx, e.getMessage());
					}
				} else {
					// Any Column type other than INTEGER or DOUBLE stores the trimmed text as it
					// is, such as a serving name.
					switch (c.type()) {
					case INTEGER:
						try {
							bindField.set(bindObj, Integer.valueOf(str));
						} catch (IllegalAccessException e) {
							Log.e("", e.getMessage());
							Utils.longToast(ctx, e.getMessage());
						}
						break;
					case DOUBLE:
						try {
							bindField.set(bindObj, Double.valueOf(str));
						} catch (IllegalAccessException e) {
							Log.e("", e.getMessage());
							Utils.longToast(ctx, e.getMessage());
						}
						break;
					default:
						try {
							bindField.set(bindObj, str);
						} catch (IllegalAccessException e) {
							Log.e("", e.getMessage());
							Utils.longToast(ctx, e.getMessage());
						}
					}
				}
			}

		}
	}

	public String getValue(EditText e) {
		return e.getText().toString();
	}

	public void setValue(EditText e, String s) {
		e.setText(s);
	}

	public void setValue(EditText e, Double d) {
		e.setText(d.toString());
	}
}

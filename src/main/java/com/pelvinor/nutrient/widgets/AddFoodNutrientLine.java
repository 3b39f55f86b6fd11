/*
 * A compound view with a caption, a numeric text field, a unit label and an optional hint button,
 * all set up from XML attributes. bind takes an object, looks up the field named by the
 * bindObjField attribute and shows its current value. From then on every edit is written back to
 * that field through reflection, following the field's Column type. Before bind the watcher writes
 * nothing, because bindField is still null.
 */
package com.pelvinor.nutrient.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinor.dao.annotations.Column;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.R;

import java.lang.reflect.Field;

public class AddFoodNutrientLine extends LinearLayout {
	
	private String bindFieldName;
	private Object bindObj;
	private Field bindField;
	private Context ctx;
	
	public AddFoodNutrientLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.ctx = context;
	
		LayoutInflater.from(context).inflate(
				R.layout.add_food_single_nutrient_control, this, true);

		
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.AddFoodNutrientLine, 0, 0);
		final String caption = array
				.getString(R.styleable.AddFoodNutrientLine_nutrient_caption);
		String type = array
				.getString(R.styleable.AddFoodNutrientLine_type);
		String unit = array
				.getString(R.styleable.AddFoodNutrientLine_weight_unit);
		boolean hasHint = array.getBoolean(R.styleable.AddFoodNutrientLine_hint, false);
		this.bindFieldName = array
				.getString(R.styleable.AddFoodNutrientLine_bindObjField);

		((TextView) findViewById(R.id.caption)).setText(caption);

		// Only the exact value "Decimal" allows a decimal point; any other or missing type accepts
		// digits only.
		if ("Decimal".equals(type)) {
			((TextView) findViewById(R.id.valueEditText))
					.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else {
			((TextView) findViewById(R.id.valueEditText))
			.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		((TextView) findViewById(R.id.weight_unit)).setText(unit);
		
		// The hint text is read here, before array.recycle() below, because a recycled TypedArray
		// can no longer be used. Without the hint attribute the button stays hidden.
		if (hasHint) {
			final String hintText = array
					.getString(R.styleable.AddFoodNutrientLine_hintText);
			
			ImageButton hintBtn = ((ImageButton) findViewById(R.id.hint));
			hintBtn.setVisibility(VISIBLE);
			
			hintBtn.setOnClickListener(
					new View.OnClickListener() {
		                public void onClick(View view) {
		                	buildDialog(hintText).show();
		         		   }
					});
		}
		
		array.recycle();

		((TextView) findViewById(R.id.valueEditText)).addTextChangedListener(textWatcher);
	}

	private AlertDialog buildDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(text).setCancelable(true)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		return builder.create();
	}
	
	TextWatcher textWatcher = new TextWatcher() {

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
			// Blank text or a lone "." becomes null, so the bound field is cleared instead of
			// being parsed.
			String str = s.toString().trim();
			if (str != null && (str.length() == 0 || ".".equals(str))) {
				str = null;
			}

			// Fields without the Column annotation are never written.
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
					// Only DOUBLE and INTEGER columns are written, and fields of any other type
					// keep their value. For INTEGER the broad catch also turns a
					// NumberFormatException, such as one from "1.5", into a log entry and a toast.
					switch (c.type()) {
					case DOUBLE:
						try {
							bindField.set(bindObj, Double.valueOf(str));
						} catch (IllegalAccessException e) {
							Log.e("", e.getMessage());
							Utils.longToast(ctx, e.getMessage());
						}
						break;
					case INTEGER:
						try {
							bindField.set(bindObj, Integer.valueOf(str));
						} catch (Exception e) {
							Log.e("", e.getMessage());
							Utils.longToast(ctx, e.getMessage());
						}
						break;
					default:
						break;
					}
				}
			}

		}
	};


	public void bind(Object obj) {

		this.bindObj = obj;
		try {
			// getDeclaredField finds only fields declared on the object's own class, not inherited
			// ones. Any failure in the lookup or read is logged and shown as a toast.
			bindField = bindObj.getClass().getDeclaredField(this.bindFieldName);
			Object fieldVal = bindField.get(bindObj);
			if (fieldVal != null) {
				// setText fires the watcher, which writes the parsed value straight back to the
				// field.
				setValue(fieldVal.toString());
			}

		} catch (Exception e) {
			Log.e("", e.getMessage());
			Utils.longToast(ctx, e.getMessage());
		}
	}

	public String getValue() {
		return ((EditText) findViewById(R.id.valueEditText)).getText()
				.toString();
	}

	public Integer getIntValue() {
		// The "0" prefix makes an empty field read as 0; "12" becomes "012", which parses as 12.
		return Integer.valueOf("0" + getValue());
	}

	public Double getDoubleValue() {
		return Double.valueOf("0" + getValue());
	}

	public void setValue(String s) {
		((EditText) findViewById(R.id.valueEditText)).setText(s);
	}

	public void setValue(Integer i) {
		((EditText) findViewById(R.id.valueEditText)).setText(i.toString());
	}

	public void setValue(Double d) {
		((EditText) findViewById(R.id.valueEditText)).setText(d.toString());
	}

}

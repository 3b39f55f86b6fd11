/*
 * A small popup activity for one daily-history record. The record id comes from the intent's "id"
 * extra, and the "top" extra positions the dialog. Delete removes the record through
 * DailyHistoryDAO and notifies the loaders for daily totals and records before finishing. A tap on
 * the root layout closes the popup without changes.
 */
package com.pelvinor.nutrient;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvinor.dao.DailyHistoryDAO;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.loaders.CCListener;
import com.pelvinor.nutrient.loaders.LoaderID;

public class ContextMenuPopup extends Activity implements View.OnClickListener {

	private int recordId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_progress_list_dialog);

		// setup click listender on root
		View root = findViewById(R.id.layout_root);
		// A tap outside the dialog reaches the root and finishes the activity through onClick
		// below.
		root.setOnClickListener(this);

		final DailyHistoryDAO dao = new DailyHistoryDAO(this,
				NutrientDatabaseHelper.getInstance(this));

		Button del = (Button) findViewById(R.id.btnDelete);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dao.delete(recordId);
				// Signals both loader ids, so the daily totals and the record list reload after
				// the delete.
				CCListener.onContentChanged(LoaderID.DAILY_TOTALS_LOADER_ID, LoaderID.DAILY_RECORDS_LOADER_ID);
				ContextMenuPopup.this.finish();
			}
		});

		// Read in onCreate, before any click can reach the delete listener that uses it. The extra
		// must be an Integer.
		recordId = (Integer) this.getIntent().getSerializableExtra("id");
	}

	@Override
	protected void onResume() {
		super.onResume();

		LinearLayout dialogLayout = (LinearLayout) this.findViewById(R.id.dialog);

		// get the popup at the given position
		int top = (Integer) this.getIntent().getSerializableExtra("top");
		RelativeLayout.LayoutParams event_layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		dialogLayout.setLayoutParams(event_layout);
		// The margins are set on the params object that is already attached. The top margin is
		// "top" minus 100dp in pixels: at density 2, 100dp is 200 px, so top 500 gives 300.
		event_layout.setMargins(50,
				top - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
						this.getResources().getDisplayMetrics()), 0, 0);

	}

	@Override
	public void onClick(View v) {
		finish();
	}

}

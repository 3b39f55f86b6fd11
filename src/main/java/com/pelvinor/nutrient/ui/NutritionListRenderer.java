/*
 * Builds a table of nutrient rows from row descriptions and later fills those rows with values
 * from two cursors. renderLayout must run first, because it keeps the table and tags each row's
 * views with the column key plus "_progress" or "_rdi". setRDICursor and setDailyTotalCursor then
 * find those views again by tag. Every pass parses each description into a fresh NutritionBean,
 * and group headers are skipped when filling values. The RDI cursor sets each progress bar's max
 * and caption, and the daily-total cursor sets its progress or a plain formatted total.
 */
package com.pelvinor.nutrient.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.widgets.ProteinProgressBar;

public class NutritionListRenderer {

	private String[] viewColumns;
	private Context context;
	private TableLayout tableLayout;

	public NutritionListRenderer(Context ctx, String[] viewCols) {
		this.context = ctx;
		this.viewColumns = viewCols;
	}

	public void renderLayout(TableLayout tableLayout, LayoutInflater inflater) {
		this.tableLayout = tableLayout;

		for (String item : viewColumns) {

			View tableRow = addProgressBarLine(inflater, item);

			tableLayout.addView(tableRow);
		}
	}

	/**
	 * Picks one of three layouts: a group header, a row with a progress bar and RDI caption, or a
	 * row showing only a formatted total. The tags set here are the keys the cursor methods use to
	 * look views up.
	 */
	private View addProgressBarLine(LayoutInflater inflater, String item) {
		View tableRow;
		NutritionBean b = getNutritionBean(item);

		if (b.isGroup()) {
			tableRow = inflater.inflate(R.layout.daily_progressbar_group_row,
					null);
			TextView caption = (TextView) tableRow.findViewById(R.id.group);
			caption.setText(b.group);
			TextView rdi = (TextView) tableRow.findViewById(R.id.rdi);
			rdi.setText(b.rdi);
		} else if (b.isShowProgressBar()) {
			tableRow = inflater.inflate(R.layout.daily_progressbar_row, null);
			TextView caption = (TextView) tableRow
					.findViewById(R.id.caption);
			caption.setText(b.caption);
			ProteinProgressBar progressBar = (ProteinProgressBar) tableRow
					.findViewById(R.id.progressBar);
			progressBar.setTag(b.column + "_progress");
			TextView progressMaxCaption = (TextView) tableRow
					.findViewById(R.id.progressMaxCaption);
			progressMaxCaption.setTag(b.column + "_rdi");
		} else {
			tableRow = inflater.inflate(
					R.layout.daily_progressbar_row_no_progress, null);
			TextView caption = (TextView) tableRow
					.findViewById(R.id.caption);
			caption.setText(b.caption);
			TextView totalValue = (TextView) tableRow
					.findViewById(R.id.progressValue);
			totalValue.setTag(b.column + "_progress");
		}

		return tableRow;
	}

	public void setRDICursor(Cursor c, Profile profile) {

		// Only the first row of the RDI cursor is read, and a null or empty cursor leaves every
		// bar at its default max.
		if (c == null || !c.moveToFirst()) {
			return;
		}

		Double rdiValue;
		for (String item : viewColumns) {

			NutritionBean b = getNutritionBean(item);

			if (b.isGroup()) {
				continue;
			}

			int rdiColIndex = c.getColumnIndex(b.column);
			if (rdiColIndex >= 0) {
				rdiValue = c.getDouble(rdiColIndex);
			} else {
				// values missing from the cursor come from the profile
				rdiValue = 0.0;
				// The profile's phenylalanine value is cut to whole milligrams. A calorie need of
				// zero or less keeps the max at 0, as does any other column absent from the
				// cursor.
				if (b.isPhenylalanineCol()) {
					rdiValue = (double) profile.getPhenylalanineMg().intValue();
				} else if (b.isCaloriesCol()) {
					if (profile.getCaloriesNeeds() > 0) {
						rdiValue = (double) profile.getCaloriesNeeds();
					}
				}
			}

			// Total-only rows have no max, so RDI values are not shown for them.
			if (b.isShowProgressBar()) {
				ProteinProgressBar progressBar = (ProteinProgressBar) tableLayout
						.findViewWithTag(b.column + "_progress");
				progressBar.setMax(rdiValue);

				TextView progressMaxCaption = (TextView) tableLayout
						.findViewWithTag(b.column + "_rdi");
				progressMaxCaption.setText(formatValue(b, rdiValue));
			}
		}
	}

	public void setDailyTotalCursor(Cursor c) {
		if (c == null) {
			return;
		}
		// Without a total row every nutrient is set to 0 instead of keeping an earlier value.
		boolean isRecords = c.moveToFirst();

		for (String item : viewColumns) {

			NutritionBean b = getNutritionBean(item);

			if (b.isGroup()) {
				continue;
			}

			Double value = 0.0;
			if (isRecords) {
				int colIndex = c.getColumnIndex(b.column);
				value = c.getDouble(colIndex);
			}

			if (b.isShowProgressBar()) {
				ProteinProgressBar progressBar = (ProteinProgressBar) tableLayout
						.findViewWithTag(b.column + "_progress");
				progressBar.setProgress(value);
			} else {
				TextView totalValue = (TextView) tableLayout
						.findViewWithTag(b.column + "_progress");
				totalValue.setText(formatValue(b, value));
			}
		}
	}

	/**
	 * Joins the number formatted by Utils.formatDouble2, a space and the bean's unit text.
	 */
	private String formatValue(NutritionBean b, Double rdiValue) {
		return Utils.formatDouble2(rdiValue) + " " + b.unit;
	}

	public NutritionBean getNutritionBean(String item) {
		return new NutritionBean(item, context);
	}
}

/*
 * Collects a start and end date from two DatePickers and runs ReportGenerator over that range.
 * onCreate opens the profile, tracker and daily-history DAOs on the shared helper. generateReport
 * builds date4j dates and passes them as two strings, start then end, together with the first
 * stored profile. The Create Report menu item calls the same method as the button.
 */
package com.pelvinor.nutrient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvinor.dao.DailyHistoryDAO;
import com.pelvinor.dao.DatabaseHelper;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.TrackerDAO;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;

import hirondelle.date4j.DateTime;

import java.util.Locale;

public class EmailReportActivity extends SherlockActivity {

	/**
	 * Pattern in date4j's format syntax, so a date prints as, for example, 2013-04-09-style
	 * year-month-day text.
	 */
	public static final String YYYY_MM_DD = "YYYY-MM-DD";

	private DatePicker startDate;
	private DatePicker endDate;

	private ProfileDAO profileDAO;
	private TrackerDAO trackerDAO;
	private DailyHistoryDAO dailyHistoryDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.email_report);

		getSupportActionBar().setHomeButtonEnabled(true);

		this.startDate = (DatePicker) findViewById(R.id.startDate);
		this.endDate = (DatePicker) findViewById(R.id.endDate);

		// prepare view for report generation
		DatabaseHelper helper = NutrientDatabaseHelper.getInstance(this);
		profileDAO = ProfileDAO.getInstance(this, helper);
		trackerDAO = new TrackerDAO(this, helper);
		dailyHistoryDAO = new DailyHistoryDAO(this, helper);

	}

	public void generateReport(View v) {

		// DatePicker months count from zero while date4j months count from one, hence the + 1.
		DateTime sDate = DateTime.forDateOnly(startDate.getYear(), startDate.getMonth() + 1,
				startDate.getDayOfMonth());
		// The formatted string is discarded here; the same formatting is repeated when the
		// arguments are built below.
		sDate.format(YYYY_MM_DD, Locale.getDefault());

		DateTime eDate = DateTime.forDateOnly(endDate.getYear(), endDate.getMonth() + 1,
				endDate.getDayOfMonth());
		eDate.format(YYYY_MM_DD, Locale.getDefault());

		// Any exception from loading the profile or starting the generator is logged and its
		// message shown as a toast.
		try {

			// get first profile
			Profile profile = profileDAO.getFirstRecord();

			// Uses the first profile record as the report subject.
			ReportGenerator reportGenerator = new ReportGenerator(this, dailyHistoryDAO, profile,
					trackerDAO);

			reportGenerator.execute(new String[] { sDate.format(YYYY_MM_DD, Locale.getDefault()),
					eDate.format(YYYY_MM_DD, Locale.getDefault()) });

		} catch (Exception e) {
			Log.e("", e.getMessage(), e);
			Utils.longToast(this, e.getMessage());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
	    menuInflater.inflate(R.menu.generate_report, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		final int itemId = item.getItemId();

		if (itemId == android.R.id.home) {

			Intent intent = getPackageManager().
					getLaunchIntentForPackage(getPackageName());

			// Same home behaviour as the other screens: relaunch the launch activity and clear the
			// activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		} else if (itemId == R.id.createReport) {

			// The view argument is not read, so passing null here is enough.
			generateReport(null);

		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

}

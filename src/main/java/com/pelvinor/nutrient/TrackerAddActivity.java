/*
 * Lets the user enter or edit one day's weight and phe values and saves them as a WeightTrack
 * record. The chosen day is kept in y, m and d. It starts at today, is changed through a
 * DatePickerDialog, and is mirrored into the date field. save turns that day into milliseconds,
 * loads or creates the record for it, fills in the parsed numbers and validates them. It then
 * writes the record and copies the latest tracked weight back into the profile before finishing.
 */
package com.pelvinor.nutrient;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvinor.dao.DatabaseHelper;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.TrackerDAO;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.beans.WeightTrack;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;

public class TrackerAddActivity extends SherlockActivity implements DatePickerDialog.OnDateSetListener{

	/**
	 * y, m and d hold the selected day with a 1-based month, as date4j returns it.
	 */
	private int y;
	private int m;
	private int d;
	
	private EditText date;
	private EditText weight;
	private EditText phe;
	
	/**
	 * Stays null if loading the profile fails in onCreate; save then skips the profile update.
	 */
	private Profile profile = null;
	
	private ProfileDAO profileDAO;
	private TrackerDAO trackerDAO;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tracker_add);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		
		DatabaseHelper helper = NutrientDatabaseHelper.getInstance(this);
		profileDAO = ProfileDAO.getInstance(this, helper);
		trackerDAO = new TrackerDAO(this, helper);
		
		date = (EditText) findViewById(R.id.date);
		weight = (EditText) findViewById(R.id.weight);
		phe = (EditText) findViewById(R.id.phe);
		TextView wUnit = (TextView) findViewById(R.id.wUnit);
		
		// Defaults the selected day to today in the device's default time zone.
		DateTime dt = DateTime.now(TimeZone.getDefault());
		y = dt.getYear();
		m = dt.getMonth();
		d = dt.getDay();
		
		try {			
			profile = profileDAO.getFirstRecord();
			wUnit.setText(profile.getWeightUnitAsString());
		} catch (Exception e) {
			Log.e("", e.getMessage(), e);
		}
		
		updateDateText();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (trackerDAO != null) {
			trackerDAO.close();
		}
		if (profileDAO != null) {
			profileDAO.close();
		}
	}

	@Override
	public void onDateSet(DatePicker datePicker, int y, int m, int d) {		
		this.y = y;
		// DatePicker months are 0-based, so a picked index of 2 is stored as month 3;
		// calendarDialog subtracts 1 again when reopening the picker.
		this.m = m + 1;
		this.d = d;
		
		updateDateText();
	}
	
	public String getSetDate(){
		// No zero padding is added: month 3, day 5 of year y shows as y-3-5.
		return this.y + "-" + this.m + "-" + this.d;
	}
	
	private void updateDateText(){
		this.date.setText(getSetDate());
	}
	
	public void calendarDialog(View v){
		DatePickerDialog dialog = new DatePickerDialog(this, this, y, m-1, d);		
		dialog.show();		
	}
	
	public void save(View v){
		try {
			DateTime dateTime = DateTime.forDateOnly(y, m, d);
			// The same y, m and d always give the same milliseconds, so saving a day again passes
			// loadOrCreate the same key.
			Long dateMsec = dateTime.getMilliseconds(TimeZone.getDefault());
			
			WeightTrack wt = trackerDAO.loadOrCreate(dateMsec);
			
			wt.date = dateMsec;
			try{
				// Blank or non-numeric input falls back to 0, leaving validate to decide whether 0
				// is acceptable.
				wt.weight = Double.valueOf(weight.getText().toString());
			}catch (Exception e) {
				wt.weight = 0d;
			}
			
			try{
				wt.phe = Double.valueOf(phe.getText().toString());
			}catch (Exception e) {
				wt.phe = 0d;
			}
			
			List<String> errors = wt.validate();

			if (!errors.isEmpty()) {
				// Only the first validation error is reported; throwing it reuses the outer catch,
				// which toasts the message and keeps the screen open.
				throw new Exception(errors.get(0));
			}

			trackerDAO.insertOrUpdate(wt);
			
			//Keep weight value in Profile and the latest Track synchronized
			WeightTrack latestWeight = trackerDAO.getLatestWeight();
			// The profile takes the weight of whatever record getLatestWeight returns, which is
			// not necessarily the one just saved.
			if (latestWeight != null && profile != null){
				profile.weight = latestWeight.weight;
				profileDAO.insertOrUpdate(profile);
			}
			
			// Reached only when every step above succeeded.
			finish();
		} catch (Exception e) {
			Log.e("", e.getMessage(), e);
			Utils.longToast(this, e.getMessage());
		}
	}
	
	public void cancel(View v){
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.tracker_add, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handle item selection
        int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
        	Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
        } else if (itemId == R.id.save) {
        	// save ignores its View argument, so null is passed from the menu.
        	save(null);
        } else if (itemId == R.id.cancel) {
        	finish();
        } else {
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
}

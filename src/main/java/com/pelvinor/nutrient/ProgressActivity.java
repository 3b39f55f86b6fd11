/*
 * Hosts the daily-progress pager and owns the date that its pages show. The selected date lives in
 * static fields, so it is shared with every caller of getSQLDate or getDisplayDate and survives
 * between instances while the process lives. Choosing a date through the picker updates those
 * fields, refreshes the action bar title and tells the pages at positions 1 and 2 to reload
 * through OnDateChangeListener.
 */
package com.pelvinor.nutrient;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pelvinor.nutrient.adapters.ProgressPagerAdapter;
import com.viewpagerindicator.TitlePageIndicator;

import hirondelle.date4j.DateTime;

import java.util.Locale;
import java.util.TimeZone;

public class ProgressActivity extends SherlockFragmentActivity implements DatePickerDialog.OnDateSetListener, AdListener {
	private ProgressPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Month is 1-based as in date4j, while DatePicker uses 0-12-based months, so values are
	 * shifted by one at the picker boundary.
	 */
	public static int year = 0, month = 0, day = 0;
	public static AdView adView;
	
	static{
		// The date starts as today in the default time zone, set once when the class loads, not on
		// every onCreate.
		DateTime dt = DateTime.now(TimeZone.getDefault());
		year = dt.getYear();
		month = dt.getMonth();
		day = dt.getDay();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_progress_pager);

        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
	    pagerAdapter = new ProgressPagerAdapter(this, getSupportFragmentManager());
	    
		// Get a reference to the ViewPager Widget and
		// instantiate the view pager with its adapter
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter (pagerAdapter);
		
        // Set the view pager for the title indicator
        TitlePageIndicator titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);
        titleIndicator.setViewPager(viewPager);
        
        // The pager opens on page 1, and the indicator is moved to the same page so their titles
        // agree.
        viewPager.setCurrentItem(1);
        titleIndicator.setCurrentItem(1);
	}
	
	public static String getSQLDate(){
		DateTime dt = DateTime.forDateOnly(ProgressActivity.year, ProgressActivity.month, ProgressActivity.day);
		// This string is the selected date in a year-month-day form for database queries, while
		// getDisplayDate uses a month-name form for the title.
		return dt.format("YYYY-MM-DD", Locale.getDefault());
	}

	public static String getSQLDate(int year, int month, int day){
		DateTime dt = DateTime.forDateOnly(year, month, day);
		return dt.format("YYYY-MM-DD", Locale.getDefault());
	}
	
	public static String getDisplayDate(){
		DateTime dt = DateTime.forDateOnly(ProgressActivity.year, ProgressActivity.month, ProgressActivity.day);
		return dt.format("MMM-DD-YYYY", Locale.getDefault());
	}
	
	public static int getYear() {
		return year;
	}


	public static int getMonth() {
		return month;
	}


	public static int getDay() {
		return day;
	}

	
	private void updateDisplayDate(){
		ActionBar bar = getSupportActionBar();
		if(bar != null){
			bar.setTitle(ProgressActivity.getDisplayDate());
		}
	}
	
	public void showChangeDateDialog(View view){
		// The picker shows month minus one because it counts months from 0; for example a stored
		// month of 1 opens on index 0.
		DatePickerDialog dialog = new DatePickerDialog(this, this, 
				ProgressActivity.year, (ProgressActivity.month-1), ProgressActivity.day);
		dialog.show();
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		ProgressActivity.year = year;
		// The picker's 0-based month is stored plus one, so index 0 becomes month 1.
		ProgressActivity.month = month+1;
		ProgressActivity.day = day;
		
		updateDisplayDate();
		
		  // getActiveFragment can return null for a page that has not been created yet, and such a
		  // page is skipped; it reads the static date itself when it is built.
		  Fragment fgmDailyRecords = pagerAdapter.getActiveFragment(viewPager, 1);
		  if(fgmDailyRecords != null){
			  if(fgmDailyRecords instanceof OnDateChangeListener){
				  OnDateChangeListener dateChangeListener = (OnDateChangeListener)fgmDailyRecords;
				  dateChangeListener.onDateChanged();
			  }
		  }
		  
		  Fragment fgmProgress = pagerAdapter.getActiveFragment(viewPager, 2);
		  if(fgmProgress != null){
			  if(fgmProgress instanceof OnDateChangeListener){
				  OnDateChangeListener dateChangeListener = (OnDateChangeListener)fgmProgress;
				  dateChangeListener.onDateChanged();
			  }
		  }
	}

    public interface OnDateChangeListener {
        /** Called when the date is changed, so updated data need to be loaded*/
        public void onDateChanged();
    }

	@Override
	public void onReceiveAd(Ad ad) {
		
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.daily_progress, menu);
		// The title is set when the menu is created because the action bar is ready by then.
		updateDisplayDate();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// Home relaunches the app's launch activity with CLEAR_TOP, which removes the
			// activities stacked above it.
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		}else if(itemId == R.id.search){
            // Create a new Intent to send the user to the Quick Search
            Intent quickSearch = new Intent(this, QuickSearchActivity.class);
            startActivity(quickSearch);
			
		}else if(itemId == R.id.date){
		    showChangeDateDialog(null);
		}else{
			consumed = super.onOptionsItemSelected(item);
		}
		
		return consumed;
	}


}

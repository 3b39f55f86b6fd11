/*
 * Shows every weight track record in a swipeable pager with a title indicator, and offers menu
 * actions to go home or add a record. onCreate builds the DAOs over the database helper and starts
 * an ad. onStart loads a fresh cursor of all records and wraps it, the tracker DAO and the first
 * profile record in a new pager adapter. onStop releases that cursor, and onDestroy closes both
 * DAOs. Because the cursor is rebuilt on each start, records saved in TrackerAddActivity appear
 * once this screen returns to the foreground.
 */
package com.pelvinor.nutrient;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pelvinor.dao.DatabaseHelper;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.TrackerDAO;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.adapters.TrackerPagerAdapter;
import com.pelvinor.nutrient.constants.AdConst;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.viewpagerindicator.TitlePageIndicator;

public class TrackerActivity extends SherlockActivity implements AdListener {

	private ProfileDAO profileDAO;
	private TrackerDAO trackerDAO;

	private ViewPager viewPager;
	private TitlePageIndicator titleIndicator;

	/**
	 * Owned between onStart and onStop and replaced on every start.
	 */
	private Cursor weightListCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tracker);

		getSupportActionBar().setHomeButtonEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);

		DatabaseHelper helper = NutrientDatabaseHelper.getInstance(this);
		
		profileDAO = ProfileDAO.getInstance(this, helper);
		
		trackerDAO = new TrackerDAO(this, helper);
		
		//Advertising
		AdView adView = (AdView)this.findViewById(R.id.adv);
		adView.setAdListener(this);
		adView.loadAd(AdConst.createAdRequest(this, null));
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			//All weight track records
			weightListCursor = trackerDAO.loadAllAsCursor();
			// Handed to the activity's managed-cursor tracking until onStop calls
			// stopManagingCursor.
			startManagingCursor(weightListCursor);

			// The adapter receives the first profile record at construction, so profile changes
			// made while this screen is started show only after the next onStart.
			TrackerPagerAdapter pagerAdapter = new TrackerPagerAdapter(this,
					weightListCursor, trackerDAO, profileDAO.getFirstRecord());
			
			viewPager.setAdapter(pagerAdapter);
			titleIndicator.setViewPager(viewPager);

		} catch (Exception e) {
			// Any loading failure leaves the pager without an adapter; it is logged and toasted.
			Log.e("", e.getMessage(), e);
			Utils.longToast(this, e.getMessage());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with startManagingCursor in onStart. A fresh cursor is created on each start, so
		// this one is closed.
		stopManagingCursor(weightListCursor);
		if (weightListCursor != null) {
			weightListCursor.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (profileDAO != null) {
			// The DAOs are closed here rather than in onStop because they are created once in
			// onCreate and reused by every onStart.
			profileDAO.close();
		}
		
		if (trackerDAO != null) {
			trackerDAO.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.tracker, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// Relaunches the app's launcher activity; FLAG_ACTIVITY_CLEAR_TOP finishes the
			// activities above it when it is already in the task.
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (itemId == R.id.addRecord) {
			Intent i = new Intent(this, TrackerAddActivity.class);
			// 'W' is stored as a char extra, so a reader must use getCharExtra to get it back.
			i.putExtra("type", 'W');
			startActivity(i);
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	// - Ads ---------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onReceiveAd(Ad ad) {
		//Do nothing
	}
	
	/**
	 * The ad listener callbacks are all empty, so receiving or failing to receive an ad never
	 * changes the screen.
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		//Do nothing
	}

	@Override
	public void onPresentScreen(Ad ad) {
		//Do nothing
	}

	@Override
	public void onDismissScreen(Ad ad) {
		//Do nothing
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		//Do nothing
	}

}

/*
 * Hosts the screen for adding a daily record. It copies the food id and daily history id from the
 * launching intent into a bundle, then places an AddDailyRecordFragment built from that bundle
 * into the fragment container.
 */
package com.pelvinor.nutrient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelvinor.nutrient.fragments.AddDailyRecordFragment;

public class AddDailyRecordActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_daily_record);
		
		getSupportActionBar().setHomeButtonEnabled(true);

		// Create arguments for the details fragment
		Bundle bundle = new Bundle();
		// If an extra is absent, its id is passed on as 0.
		bundle.putLong("food_id", getIntent().getLongExtra("food_id", 0L));
		bundle.putLong("daily_history_id", getIntent().getLongExtra("daily_history_id", 0L));

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		String title = getResources().getString(R.string.food_detail_view);
		// The fragment gets the detail-view title string together with both ids.
		Fragment fragment = AddDailyRecordFragment.newInstance(title, bundle);
		fragmentTransaction.add(R.id.fragment_container, fragment);

		fragmentTransaction.commit();

	}

}

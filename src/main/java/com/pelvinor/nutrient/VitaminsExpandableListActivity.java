package com.pelvinor.nutrient;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Hosts VitaminsExpandableListFragment, which reads the nutrient's "column" and "unit" extras.
 */
public class VitaminsExpandableListActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vitamins_expandable_activity);
	}
}

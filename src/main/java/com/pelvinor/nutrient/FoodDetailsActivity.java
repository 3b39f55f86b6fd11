/*
 * Shows the details of one food. It copies the food id and daily history id from the intent into a
 * bundle. When the layout contains a ViewPager and a title indicator, a FoodDetailsPagerAdapter
 * built on that bundle feeds the pages. It also loads an ad banner with this activity as its
 * listener.
 */
package com.pelvinor.nutrient;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pelvinor.nutrient.adapters.FoodDetailsPagerAdapter;
import com.pelvinor.nutrient.constants.AdConst;
import com.viewpagerindicator.TitlePageIndicator;

public class FoodDetailsActivity extends SherlockFragmentActivity
		implements AdListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_detail_view_pager);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// Create arguments for the details fragment
		Bundle bundle = new Bundle();
		// Missing extras are stored as 0.
		bundle.putLong("food_id", getIntent().getLongExtra("food_id", 0L));		
		bundle.putLong("daily_history_id", getIntent().getLongExtra("daily_history_id", 0L));
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById(R.id.titles);
        // Layouts without a pager or an indicator skip paging entirely, and the bundle is then
        // left unused.
        if (viewPager != null && titleIndicator != null) {
        		FoodDetailsPagerAdapter pagerAdapter = new FoodDetailsPagerAdapter(this, getSupportFragmentManager(), bundle);
            // Set the adapter
            viewPager.setAdapter(pagerAdapter);
            // Bind the title indicator to the adapter
            titleIndicator.setViewPager(viewPager);
        } else {
        		// running xhdpi
        		Log.d("", "Running xhdpi display");        		
        }
        
        // Ad banner
        AdView adView = (AdView) this.findViewById(R.id.adv);
        // The listener receives ad events, but every callback below is empty.
        adView.setAdListener(this);
        // The request comes from AdConst with null as the second argument.
        adView.loadAd(AdConst.createAdRequest(this, null));
	}
	
	/**
	 * Ad lifecycle callbacks required by AdListener; none of them act on the event.
	 */
	@Override
	public void onReceiveAd(Ad ad) {
	}
	
	@Override
	public void onPresentScreen(Ad ad) {
	}
	
	@Override
	public void onLeaveApplication(Ad ad) {
	}
	
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}
	
	@Override
	public void onDismissScreen(Ad ad) {
	}
}

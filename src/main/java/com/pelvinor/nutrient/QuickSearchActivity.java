/*
 * Shows the quick search screen with the home button enabled and loads a banner ad built by
 * AdConst into the layout's ad view. Its menu either returns home by relaunching the launch
 * activity with CLEAR_TOP or opens AddFoodActivity, and anything else goes to the superclass. The
 * activity registers itself as the ad listener, but its callbacks do nothing.
 */
package com.pelvinor.nutrient;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pelvinor.nutrient.constants.AdConst;

public class QuickSearchActivity extends SherlockFragmentActivity implements AdListener{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_search_activity);
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        
	    AdView adView = (AdView) this.findViewById(R.id.adv);
	    adView.setAdListener(this);
	    // The request is built without any extra arguments, so AdConst supplies all of the
	    // targeting.
	    AdRequest request = AdConst.createAdRequest(this, null);
	    adView.loadAd(request);
	}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater menuInflater = getSupportMenuInflater();
			menuInflater.inflate(R.menu.quick_search, menu);
			return true;
		}


		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean consumed = true;
			int itemId = item.getItemId();
			if (itemId == android.R.id.home) {
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(intent);
			}else if (itemId == R.id.add) {
        	    // Create a new Intent to send the user to the Add Food activity
        	    Intent addFood = new Intent(this, AddFoodActivity.class);
        	    startActivity(addFood);
			}else{
				consumed = super.onOptionsItemSelected(item);
			}
			
			return consumed;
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

}

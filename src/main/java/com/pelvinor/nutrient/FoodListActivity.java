/*
 * Hosts the food list screen, with an ad banner and an action bar menu. Home relaunches the app's
 * launch activity. Add opens AddFoodActivity and passes on the current "category" extra when
 * present.
 */
package com.pelvinor.nutrient;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pelvinor.nutrient.constants.AdConst;

public class FoodListActivity extends SherlockFragmentActivity implements AdListener {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_list_activity);

        // show up icon
        getSupportActionBar().setHomeButtonEnabled(true);

        // Ad banner
        AdView adView = (AdView) this.findViewById(R.id.adv);
        // This activity is registered as the ad listener, but its callbacks do nothing.
        adView.setAdListener(this);
        adView.loadAd(AdConst.createAdRequest(this, null));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.my_food_list, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {

            // Clears activities above the launch activity rather than finishing only this one.
            Intent intent = getPackageManager().
                    getLaunchIntentForPackage(getPackageName());

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (itemId == R.id.add) {

            Intent addFood = new Intent(this, AddFoodActivity.class);
            // Forwarded as an Integer because AddFoodActivity casts it back to Integer. When the
            // extra is absent, AddFoodActivity receives no category.
            Integer category = (Integer) getIntent().getSerializableExtra(
                            "category");
            if (category != null) {
                addFood.putExtra("category", category);
            }
            startActivity(addFood);

        } else {
            // Other menu items fall back to the superclass, whose return value is used.
            result = super.onOptionsItemSelected(item);
        }

        return result;

    }

    /**
     * Empty AdListener callbacks; ad events are ignored.
     */
    @Override
    public void onDismissScreen(Ad ad) {
    }

    @Override
    public void onLeaveApplication(Ad ad) {
    }

    @Override
    public void onPresentScreen(Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
    }

    @Override
    public void onReceiveAd(Ad ad) {
    }

}

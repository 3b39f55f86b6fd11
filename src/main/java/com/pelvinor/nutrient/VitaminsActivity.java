/*
 * Lists vitamins and minerals from the vitmin_array resource and opens a detail screen for the one
 * tapped. VitMinListAdapter maps each list position to its title, table column, unit and a bean
 * holding function and deficiency text. onListItemClick copies those five values into extras under
 * the keys VitaminInfoActivity reads. An ad banner is loaded on create, and its listener callbacks
 * do nothing.
 */
package com.pelvinor.nutrient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pelvinor.nutrient.adapters.VitMinListAdapter;
import com.pelvinor.nutrient.constants.AdConst;

public class VitaminsActivity extends SherlockListActivity implements AdListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.vitamins);

        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setTitle(R.string.vitamins_minerals);

        // The array order sets the list positions that the adapter lookups in onListItemClick are
        // indexed by.
        String[] vitamins = getResources().getStringArray(R.array.vitmin_array);

        setListAdapter(new VitMinListAdapter(this, R.layout.vitamins_item, R.id.text, vitamins));

        //Advertising
        AdView adView = (AdView)this.findViewById(R.id.adv);
        adView.setAdListener(this);
        adView.loadAd(AdConst.createAdRequest(this, null));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent show = new Intent(this, VitaminInfoActivity.class);

        // The cast holds because onCreate installs a VitMinListAdapter as the list adapter.
        VitMinListAdapter adapter = (VitMinListAdapter) getListAdapter();

        // The extra keys must match those VitaminInfoActivity reads: title, column, unit, function
        // and deficiency.
        show.putExtra("title", adapter.getItemTitle(position));
        show.putExtra("column", adapter.getTableColumnByPosition(position));
        show.putExtra("unit", adapter.getUnitByPosition(position));
        show.putExtra("function", adapter.getBeanByPosition(position).function);
        show.putExtra("deficiency", adapter.getBeanByPosition(position).deficiency);

        startActivity(show);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.vitamins, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Relaunches the launcher activity; FLAG_ACTIVITY_CLEAR_TOP clears the activities
            // above it when it is already in the task.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // - Ads ---------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onReceiveAd(Ad ad) {
        //Do nothing
    }

    /**
     * All ad callbacks are empty, so a failed ad load leaves the list screen unaffected.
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

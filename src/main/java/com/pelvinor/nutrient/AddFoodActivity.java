/*
 * Screen for creating or editing a food, with pages shown through a ViewPager and title indicator.
 * onCreate opens four DAOs on the shared database helper and reads an optional food id, barcode
 * and category from the intent. It hands all of these to AddFoodPagerAdapter, which then holds the
 * form state. Barcode scanning goes through the ZXing IntentIntegrator: scanBarCode starts a scan,
 * and onActivityResult stores the scanned code in the adapter. Saving is done by the adapter from
 * the menu, and onDestroy closes the DAOs.
 */
package com.pelvinor.nutrient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.pelvinor.dao.FoodGroupsDAO;
import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.WeightDAO;
import com.pelvinor.dao.beans.FoodGroup;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.adapters.AddFoodPagerAdapter;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.viewpagerindicator.TitlePageIndicator;

public class AddFoodActivity extends SherlockActivity {

	private FoodsDAO foodsDAO;

	private FoodGroupsDAO foodGroupsDAO;

	private WeightDAO weightDAO;

	private ProfileDAO profileDAO;

	private AddFoodPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	    setContentView(R.layout.add_food);

    	    ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById(R.id.titles);

        getSupportActionBar().setHomeButtonEnabled(true);

        // initialize variables
        foodsDAO = new FoodsDAO(this, NutrientDatabaseHelper.getInstance(this));
        // All four DAOs are given the same helper from NutrientDatabaseHelper.getInstance. The
        // profile DAO is fetched through its own getInstance instead of being constructed.
        foodGroupsDAO = new FoodGroupsDAO(this, NutrientDatabaseHelper.getInstance(this));
        weightDAO = new WeightDAO(this, NutrientDatabaseHelper.getInstance(this));
        profileDAO = ProfileDAO.getInstance(this, NutrientDatabaseHelper.getInstance(this));

        // If user presses edit button food can be edited from details screen
        long foodId = 0L;
        if (getIntent().getSerializableExtra("food_id") != null) {
        	    // The extra is read as a Serializable and cast to Long, so it must be put as a
        	    // long. Without it, foodId stays 0.
        	    foodId = (Long) getIntent().getSerializableExtra("food_id");
        }

        // A barcode comes with the intent when an unknown scanned code is added from the main
        // screen; otherwise one is set only after a successful scan in onActivityResult.
        String barCode = getIntent().getStringExtra("barCode");
        FoodGroup foodGroup = null;
        // Cast to Integer, matching how FoodListActivity forwards "category". The food group is
        // loaded only when the extra is present.
        Integer category = (Integer) getIntent().getSerializableExtra("category");

        if (category != null) {
        	    foodGroup = foodGroupsDAO.loadById(category);
        }

        // The adapter receives the DAOs and the initial food id, barcode and group. Later barcode
        // updates and the save go through it.
        pagerAdapter = new AddFoodPagerAdapter(this, foodsDAO, profileDAO, foodGroupsDAO, weightDAO,
        		foodId, barCode, foodGroup);

        // Set the adapter
        viewPager.setAdapter(pagerAdapter);

        // Bind the title indicator to the adapter
        titleIndicator.setViewPager(viewPager);

        // by default enter the manually page
        viewPager.setCurrentItem(1);
        // The pager and the indicator are both moved to page index 1, so they start on the same
        // page.
        titleIndicator.setCurrentItem(1);

    }

    @Override
    protected void onDestroy() {
    		super.onDestroy();
    		// Each DAO is closed only if onCreate got as far as assigning it.
    		if (profileDAO != null) {
			profileDAO.close();
		}

    	    // close resources if the are still open
    	    if (foodsDAO != null) {
    	    	    foodsDAO.close();
    	    }

    	    if (foodGroupsDAO != null) {
    	    	    foodGroupsDAO.close();
    	    }

    	    if (weightDAO != null) {
    	    	    weightDAO.close();
    	    }

    }

    /* *******************************************************************************************
     * Scan BarCode
     * ******************************************************************************************/
    public void scanBarCode(View v) {

    		// When the adapter already holds a barcode, the user must confirm in a dialog before a
    		// new scan replaces it.
    		if (pagerAdapter.isBarCode()) {
    			// bar code has been also specified, warn user about it
    			final Activity activity = this;
    			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

    			    @Override
    			    public void onClick(DialogInterface dialog, int which) {
    			        switch (which){
    			        // The positive button starts a scan and then falls into the negative case,
    			        // so both buttons dismiss the dialog.
    			        case DialogInterface.BUTTON_POSITIVE:
    			            //user replaced the bar code

    		                IntentIntegrator integrator = new IntentIntegrator(activity);
    		                integrator.initiateScan();

    			            // falls through to dismiss the dialog

    			        case DialogInterface.BUTTON_NEGATIVE:
    			        	dialog.dismiss();
    			            break;
    			        }
    			    }
    			};

    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage(getResources().getString(R.string.barcode_specified)).setPositiveButton("Yes", dialogClickListener)
    			    .setNegativeButton("No", dialogClickListener).show();

    		} else {
    			// no bar code specified, feel free to enter it
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.initiateScan();
    		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// parseActivityResult returns null for results that do not belong to the scanner, so other
		// requests are ignored here.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode,
				intent);

		if (resultCode == RESULT_OK && scanResult != null) {
			// The scanned contents overwrite any barcode the adapter already held.
			pagerAdapter.setBarCode(scanResult.getContents());
			Utils.longToast(AddFoodActivity.this,
					"Barcode " + scanResult.getContents() + " saved for this product.");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
	    menuInflater.inflate(R.menu.add_food, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		final int itemId = item.getItemId();

		if (itemId == android.R.id.home) {

			// Relaunches the app's launch activity with CLEAR_TOP, which removes the activities
			// above an existing instance of it.
			Intent intent = getPackageManager().
					getLaunchIntentForPackage(getPackageName());

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		} else if (itemId == R.id.save) {

			// Validation and persistence of the food are left to the pager adapter.
			pagerAdapter.saveFood();

		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

}

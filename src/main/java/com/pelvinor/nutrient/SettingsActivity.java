/*
 * Presents profile settings as swipeable pages in a ViewPager with a title indicator, backed by a
 * SettingsPagerAdapter that is given the ProfileDAO opened in onCreate. The public methods taking
 * a View have the signature Android uses for layout click handlers. The hint methods pop up
 * explanatory dialogs, next moves one page on, and save pulls the edited Profile from the adapter,
 * validates it and writes it through the DAO before closing. The DAO is closed again in onDestroy.
 */
package com.pelvinor.nutrient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.adapters.SettingsPagerAdapter;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.List;

public class SettingsActivity extends SherlockFragmentActivity {
  private ViewPager viewPager;
  private SettingsPagerAdapter pagerAdapter;

  private ProfileDAO profileDAO;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.settings);
    getSupportActionBar().setHomeButtonEnabled(true);

    viewPager = (ViewPager) findViewById(R.id.viewPager);
    TitlePageIndicator titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);


    // The DAO is obtained on the app's database helper and must exist before the adapter, which is
    // constructed with it.
    profileDAO = ProfileDAO.getInstance(this, NutrientDatabaseHelper.getInstance(this));

    pagerAdapter = new SettingsPagerAdapter(this, profileDAO);
    viewPager.setAdapter(pagerAdapter);
    titleIndicator.setViewPager(viewPager);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Guards the case where onCreate never reached the DAO lookup, so there is nothing to close.
    if (profileDAO != null) {
      profileDAO.close();
    }
  }

  /**
   * Only builds the dialog, cancelable and with an Ok button that cancels it; each caller calls
   * show() itself.
   */
  private AlertDialog buildDialog(String text) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(text)
            .setCancelable(true)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });

    return builder.create();
  }

  public void weightHint(View v) {
    buildDialog("Is used to calculate phenylalanine requirements according to your age and weight.").show();
  }

  public void dateOfBirthHint(View v) {
    buildDialog("Is used to calculate body requirements in essential vitamins and minerals.").show();
  }

  public void pheToleranceHint(View v) {
    buildDialog("Is the amount of phenylalanine that a person with PKU " +
            "can consume and maintain acceptable blood phe levels. " +
            "PHE tolerance depends on age, weight, individual PHE tolerance " +
            "and is measured as: mg of PHE /kg of body weight/day. \n\n" +
            "Note that PHE tolerance is an individual value that depends " +
            "on your weight and age. Please contact your doctor, " +
            "if you are not sure about your PHE tolerance value.").show();
  }

  public void totalPheHint(View v) {
    buildDialog("Total amount of phenylalanine that you can " +
            "consume during a day and maintain acceptable " +
            "blood phe level. Is calculated as multiplication of your weight and PHE tolerance.").show();
  }

  /**
   * Unlike the text hints, this shows an inflated custom layout with no buttons, so it is
   * dismissed only by cancelling, such as with back.
   */
  public void pheHint(View view) {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View layout = inflater.inflate(R.layout.settings_phe_tolerance_help_dialog, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(layout);
    AlertDialog alertDialog = builder.create();

    alertDialog.show();
  }

  public void next(View v) {
    // With 3 pages and page 2 showing, 2 < 3 passes and 3 is requested; ViewPager clamps that to
    // the last page, so nothing moves.
    if (viewPager.getCurrentItem() < pagerAdapter.getCount()) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }
  }

  public void save(View v) {
    try {
      Profile profile = pagerAdapter.getProfile();
      // The flag tells validate whether this is the PKU build; every returned message gets its own
      // long toast and nothing is saved.
      List<String> errors = profile.validate(Utils.isPKUApplication(this));

      if (errors.size() > 0) {
        for (String error : errors) {
          Utils.longToast(this, error);
        }
      } else {
        // Reached only with an empty error list; finish closes settings once the profile is
        // written.
        profileDAO.insertOrUpdate(profile);

        finish();
      }
    } catch (Exception e) {
      Utils.longToast(this, e.getMessage());
      Log.e("SettingsActivity", e.getMessage(), e);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.settings, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;

    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
        // Relaunches the package's launch activity; CLEAR_TOP removes activities above it in the
        // task, this one included, instead of stacking a new copy.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        result = true;
    } else if (itemId == R.id.save) {
        // Null is passed because save never reads its View argument.
        save(null);
        result = true;
    } else {
        result = super.onOptionsItemSelected(item);
    }

    return result;
  }
}

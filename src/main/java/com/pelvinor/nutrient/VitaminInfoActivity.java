/*
 * Shows the function and deficiency text for one vitamin or mineral, taken from the extras
 * VitaminsActivity sends. It also offers a button that opens VitaminsExpandableListActivity for
 * food sources. The column and unit extras are only stored in onCreate and passed on unchanged by
 * findSources.
 */
package com.pelvinor.nutrient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class VitaminInfoActivity extends SherlockActivity {

	/**
	 * Both are read in onCreate and only forwarded, so they are null if the launching intent left
	 * them out.
	 */
	private String column;
	private String unit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vitamins_info);

		ActionBar bar = getSupportActionBar();
		bar.setHomeButtonEnabled(true);

		String title = (String) getIntent().getSerializableExtra("title");
		// Without a title extra, the action bar keeps its default title.
		if (title != null) {
			bar.setTitle(title);
		}

		TextView functionText = (TextView) findViewById(R.id.function);
		TextView deficiencyText = (TextView) findViewById(R.id.deficiency);

		String function = (String) getIntent().getSerializableExtra("function");
		functionText.setText(function);

		String deficiency = (String) getIntent().getSerializableExtra(
				"deficiency");
		deficiencyText.setText(deficiency);

		column = (String) getIntent().getSerializableExtra("column");
		unit = (String) getIntent().getSerializableExtra("unit");

	}

	public void findSources(View v) {
		Intent show = new Intent(this, VitaminsExpandableListActivity.class);

		// These keys must match what VitaminsExpandableListActivity reads, since the values are
		// passed through untouched.
		show.putExtra("column", column);
		show.putExtra("unit", unit);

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
        	// Relaunches the launcher activity with FLAG_ACTIVITY_CLEAR_TOP, the same home
        	// behaviour as the tracker screens.
        	Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
            return true;
        } else {
        	return super.onOptionsItemSelected(item);
        }
	}

}

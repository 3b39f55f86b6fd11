/*
 * Renders a table of one day's nutrient totals beside the RDI values of the first stored profile.
 * onCreateView reads that profile, builds a NutritionListRenderer over the column names from a
 * string array resource, and starts two cursor loaders. onCreateLoader builds the query for each
 * loader id, and onLoadFinished hands each cursor to the renderer. The profile field is read once
 * in onCreateView and then used by both the RDI query and the RDI rendering. A date change only
 * marks the daily totals loader as changed, so it queries again for ProgressActivity's date while
 * the RDI cursor stays as loaded.
 */
package com.pelvinor.nutrient.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelvinor.dao.DailyHistoryDAO;
import com.pelvinor.dao.DatabaseHelper;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.ProgressActivity;
import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.loaders.CustomCursorLoader;
import com.pelvinor.nutrient.loaders.LoaderID;
import com.pelvinor.nutrient.ui.NutritionListRenderer;

/**
 * Shows the day's nutrient totals against RDI values in one table. The RDI loader loads the RDI
 * for the profile and the daily totals loader the totals for ProgressActivity's selected date.
 */
public class DailyProgressFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, ProgressActivity.OnDateChangeListener {

	/**
	 * Stores the title in the arguments Bundle under "title"; nothing in this class reads it back.
	 */
	public static DailyProgressFragment newInstance(String title) {
		DailyProgressFragment pageFragment = new DailyProgressFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}	
	
	private NutritionListRenderer renderer = null;
	private Profile profile;
		
    @Override	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Context ctx = getSherlockActivity();
    	View v = inflater.inflate(R.layout.daily_progress_bars, container, false);
        TableLayout tableLayout = (TableLayout) v.findViewById(R.id.progressTable);    	

	    // The array is looked up by name at run time; if "progress_by_date_view" is missing,
	    // getIdentifier returns 0 and getStringArray throws Resources.NotFoundException.
	    int resId = getResources().getIdentifier("progress_by_date_view", "array", ctx.getPackageName());
	    String[] viewColumns = getResources().getStringArray(resId);
	    
	    DatabaseHelper helper = NutrientDatabaseHelper.getInstance(getSherlockActivity());
	    ProfileDAO profileDAO = ProfileDAO.getInstance(getSherlockActivity(), helper);
	    
	    // A failure here is only logged, and profile stays null; the RDI query and setRDICursor
	    // then both receive null.
	    try {
	    	this.profile = profileDAO.getFirstRecord();
	    }catch(Exception e) {
	    	Log.d("onCreateView", "Exception while getting profile.", e);
	    }
	    
	    // The renderer must exist and lay out the table before the loaders start, because
	    // onLoadFinished calls into it as soon as either cursor arrives.
	    renderer = new NutritionListRenderer(ctx, viewColumns);
	    renderer.renderLayout(tableLayout, inflater);

	    // initLoader reuses an existing loader with the same id, so recreating the view delivers
	    // the last cursor again instead of querying anew.
	    getLoaderManager().initLoader(LoaderID.RDI_LOADER_ID, null, this);
		getLoaderManager().initLoader(LoaderID.DAILY_TOTALS_LOADER_ID, null, this);
	    
	    return v;  	
	}    
    
	/**
	 * getLoader returns null when the daily totals loader was never started, for example before
	 * onCreateView ran, and the signal is then skipped.
	 */
	private void notifyContentChanged() {
		// this method calls the loader's onContentChanged() method.
		
		Loader<Cursor> loader = getLoaderManager().getLoader(LoaderID.DAILY_TOTALS_LOADER_ID);
		
		if(loader != null) {
			Log.d("notifyContentChanged", "calling loader.onContentChanged on DAILY_TOTALS_LOADER_ID loader.");
			loader.onContentChanged();
		}
	}
	
	@Override
	public void onDateChanged() {
		this.notifyContentChanged();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// Each call creates its own DAO, which is captured by the one loader it returns.
		DailyHistoryDAO dao = new DailyHistoryDAO(getActivity(), NutrientDatabaseHelper.getInstance(getActivity()));
		Loader<Cursor> loader = null;
		
		switch(loaderId) {
		case LoaderID.DAILY_TOTALS_LOADER_ID:
			Log.d("", "Loading daily total records");
			loader = new CustomCursorLoader(getActivity(), loaderId) {
				@Override
				public Cursor queryData() {
					Cursor c = null;
					try {
						// The date is read each time the query runs rather than when the loader is
						// built, so a reload after onDateChanged uses the newly selected date.
						c = dao.progressByDateAsCursor((ProgressActivity.getSQLDate()));
					} catch (Exception e) {
						Log.e("", "Failed loading daily total records", e);
						Utils.longToast(getSherlockActivity(), e.getMessage());
					}
					return c;
				}
			};
			break;
		case LoaderID.RDI_LOADER_ID:
			Log.d("", "Loading RDI");
			loader = new CustomCursorLoader(getActivity(), loaderId) {
				@Override
				public Cursor queryData() {
					Cursor c = null;
					try {
						c = dao.rdiAsCursor(profile);
					} catch (Exception e) {
						Log.e("", "Failed loading daily total records", e);
						Utils.longToast(getSherlockActivity(), e.getMessage());
					}
					return c;
				}
			};
			break;
		// Any other id falls through, and a null loader is returned.
		default:
		}
		
		return loader;
	}
	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		switch(cursorLoader.getId()) {
		case LoaderID.DAILY_TOTALS_LOADER_ID:
			Log.d("", "Loaded daily totals");
			renderer.setDailyTotalCursor(cursor);
			break;
		case LoaderID.RDI_LOADER_ID:
			Log.d("", "Loaded RDI");
			renderer.setRDICursor(cursor, this.profile);
			break;
		}		
	}
	
	/**
	 * Left empty, so the renderer is never handed a null cursor when a loader is reset.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		
	}	
}

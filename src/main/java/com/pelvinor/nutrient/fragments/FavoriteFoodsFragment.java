/*
 * Lists the foods marked as favourites by their Long_Desc, and a tap opens that food's details for
 * ProgressActivity's selected date. onCreateView builds a SimpleCursorAdapter with no cursor and
 * starts the favourites loader. onLoadFinished swaps the loaded cursor into the adapter, and
 * onLoaderReset swaps it out again.
 */
package com.pelvinor.nutrient.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.AddDailyRecordActivity;
import com.pelvinor.nutrient.ProgressActivity;
import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.loaders.CustomCursorLoader;
import com.pelvinor.nutrient.loaders.LoaderID;

public class FavoriteFoodsFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static FavoriteFoodsFragment newInstance(String title) {
		FavoriteFoodsFragment pageFragment = new FavoriteFoodsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}	
	
    // This is the Adapter being used to display the list's data.
    private SimpleCursorAdapter mAdapter;
    /**
     * The Long_Desc column is bound to the food_label view of each row.
     */
    private static final String[] cols =new String[] {"Long_Desc"};
	private static final int[] to = new int[]{R.id.food_label};
	
    @Override	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// With a null parent, the layout parameters on the XML root are not applied to the
    	// inflated view.
    	View v = inflater.inflate(R.layout.favorite_food_list, null);
        // Flags of 0 turn off the adapter's own requery, so new data arrives only through the
        // loader.
        mAdapter = new SimpleCursorAdapter(getSherlockActivity(), R.layout.favorite_food_list_row, null, cols, to, 0);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        listView.setEmptyView(v.findViewById(R.id.no_items));
        listView.setAdapter(mAdapter);

        // Start loading data
        getLoaderManager().initLoader(LoaderID.FAVORITES_LOADER_ID, null, this);
		return v;
		
	}
    
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent showFoodDetails = new Intent(getSherlockActivity(), AddDailyRecordActivity.class);
		// SimpleCursorAdapter takes the row id from the cursor's _id column, and it is sent on as
		// food_id.
		showFoodDetails.putExtra("food_id", id);
		showFoodDetails.putExtra("open_page", 1);
		// The selected date goes with the request as an SQL-formatted string.
		showFoodDetails.putExtra("date", ProgressActivity.getSQLDate());
		startActivity(showFoodDetails);
	}	
    
    @Override
    public void onResume() {
    	super.onResume();
	}    
    
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// loaderId is ignored here, so every id gets the favorites loader. Only the favorites id is
		// handled when loading finishes.
		Loader<Cursor> l = new CustomCursorLoader(getActivity(), loaderId) {

			@Override
			public Cursor queryData() {
				Log.d("CursorLoader", "Loading favorite foods data.");		
				FoodsDAO foodsDao = new FoodsDAO(getSherlockActivity(), NutrientDatabaseHelper.getInstance(getSherlockActivity()));
				Cursor loadFavoriteFood = null;
				
				try {
					// On failure the message is toasted and null is returned; swapping in null
					// empties the list and shows the empty view.
					loadFavoriteFood = foodsDao.loadFavoriteFoodAsCursor();
				} catch (Exception e) {
					Log.e("", "Failed loading favorite foods", e);
					Utils.longToast(getSherlockActivity(), e.getMessage());
				}
				
				return loadFavoriteFood;
			}
		};
		
		return l;
	}
	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {	
		switch(cursorLoader.getId()) {
		case LoaderID.FAVORITES_LOADER_ID:
			// swapCursor does not close the old cursor, which stays owned by the loader.
			mAdapter.swapCursor(cursor);
			break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		switch(cursorLoader.getId()) {
		case LoaderID.FAVORITES_LOADER_ID:
			if(mAdapter != null) {
				mAdapter.swapCursor(null);
			}
			break;
		}
	}
}

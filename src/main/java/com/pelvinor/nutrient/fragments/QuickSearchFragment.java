/*
 * Shows a search box above a list and keeps the list in step with the typed text. Each edit
 * restarts a single loader. The loader's background query uses the trimmed text captured when it
 * was built, and the finished cursor is swapped into a SimpleCursorAdapter. Below
 * QUICK_SEARCH_THRESHOLD characters, the query runs with an empty string and a tapped row opens
 * FoodListActivity as a category. At or above the threshold, food names are highlighted, and a tap
 * hides the keyboard and opens FoodDetailsActivity.
 */
package com.pelvinor.nutrient.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.FoodDetailsActivity;
import com.pelvinor.nutrient.FoodListActivity;
import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.loaders.CustomCursorLoader;
import com.pelvinor.nutrient.loaders.LoaderID;
import com.pelvinor.nutrient.widgets.CleanableEditText;

public class QuickSearchFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	/**
	 * Minimum trimmed query length, shared by the binder, the click handler and the loader; with
	 * 3, "ap" counts as short and "app" as a real search. Because it is public, static and not
	 * final, changing it affects every instance at once.
	 */
	public static int QUICK_SEARCH_THRESHOLD = 3;
	/**
	 * Starts with a null cursor; onLoadFinished swaps real cursors in and onLoaderReset swaps null
	 * back.
	 */
	private SimpleCursorAdapter mAdapter;
	private CleanableEditText searchBox;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quick_search, container, false);
		searchBox = (CleanableEditText)view.findViewById(R.id.search_box);
		searchBox.addTextChangedListener(searchBoxWatcher);
		
		// Columns map pairwise to row views: suggest_text_1 into food_label and suggest_text_2
		// into food_group.
		String[] childFrom = {"suggest_text_1", "suggest_text_2"};
		int[] childTo = {R.id.food_label, R.id.food_group};
		mAdapter = new SimpleCursorAdapter(getSherlockActivity(), R.layout.quick_search_list_row, null, childFrom, childTo, 0);
		mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder(){
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				String col = cursor.getColumnName(columnIndex);
				// A null or empty second column hides its view and returns true, so the adapter
				// binds nothing. Otherwise the view is made visible again, because recycled row
				// views may have been hidden for an earlier row.
				if("suggest_text_2".equals(col)){
					String cellValue = cursor.getString(columnIndex);
					if(cellValue == null || cellValue.length() == 0) {
						view.setVisibility(View.GONE);
						return true;
					} 
					view.setVisibility(View.VISIBLE);
				}
				if("suggest_text_1".equals(col)){
					String itemName = cursor.getString(columnIndex);
					String query = searchBox.getText().toString().trim();
					// Names are highlighted only for a real search. Returning false for short
					// queries or other columns lets the adapter bind the plain text itself.
					if(query.length() >= QUICK_SEARCH_THRESHOLD){
						((TextView)view).setText(Utils.highlightText(itemName, query));
						return true;
					}
				}
				return false;
			}
		});
		setListAdapter(mAdapter);
		
		// Starts the first load with null args; every later load comes from restartLoader in the
		// text watcher.
		getLoaderManager().initLoader(LoaderID.QUICK_SEARCH_LOADER_ID, null, this);
		return view;
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		String query = searchBox.getText().toString().trim();
		// The same threshold decides what the row id means, so it must match the check in
		// queryData. For a search the id is a food id passed as a long; otherwise it is a category
		// narrowed to int.
		if(query.length() >= QUICK_SEARCH_THRESHOLD){
			InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
			
			Intent showFoodDetails = new Intent(getSherlockActivity(), FoodDetailsActivity.class);
	    	showFoodDetails.putExtra("food_id", id);
	    	startActivity(showFoodDetails);
		} else {
			//call food list activity for selected category
			Intent showFoodList = new Intent(getSherlockActivity(), FoodListActivity.class);
	    	showFoodList.putExtra("category", (int)id);
	    	startActivity(showFoodList);
		}
	};
	
	/**
	 * Only afterTextChanged acts. Restarting makes onCreateLoader run again, so the new loader
	 * captures the current text.
	 */
	TextWatcher searchBoxWatcher = new TextWatcher() {
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			//fire background query for data
			getLoaderManager().restartLoader(LoaderID.QUICK_SEARCH_LOADER_ID, null, QuickSearchFragment.this);
		}
	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The DAO is built on the UI thread and captured by the anonymous loader; the query itself
		// runs later in loadInBackground.
		final FoodsDAO foodsDao = new FoodsDAO(getSherlockActivity(), NutrientDatabaseHelper.getInstance(getSherlockActivity()));
		// The query comes from the search box, read here on the UI thread, because the loader
		// args are null. Each edit restarts the loader.
		final String query = searchBox.getText().toString().trim();
		return new CustomCursorLoader(getActivity(), id){
			@Override
			public Cursor queryData() {
				Log.d("CursorLoader", "Loading data.");
				// Short text falls back to the empty query instead of returning null, so the list
				// still gets a cursor while the first characters are typed.
				if(!TextUtils.isEmpty(query) && query.length() >= QUICK_SEARCH_THRESHOLD){
					return foodsDao.loadFoodGroupsByQueryAsCursor(query);
				}
				return foodsDao.loadFoodGroupsByQueryAsCursor("");
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		Log.d("CursorLoader", "Loading data finished for loader: "+cursorLoader.getId());
		// Checking the id ensures that only this fragment's search loader feeds the adapter.
		switch(cursorLoader.getId()){
		case LoaderID.QUICK_SEARCH_LOADER_ID:
			mAdapter.swapCursor(cursor);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		 // Swapping in null detaches the old cursor without closing it; swapCursor hands the
		 // cursor back, and the loader handles its release.
		 if(mAdapter != null){
			 mAdapter.swapCursor(null);
		 }		
	}
}

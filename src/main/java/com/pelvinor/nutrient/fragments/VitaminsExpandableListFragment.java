/*
 * Shows foods grouped by food group in an expandable list, sorted by a nutrient column named in
 * the hosting activity's intent. The group loader fills the adapter's group cursor. Any other
 * loader id is treated as one group's children: it reads groupCd from its args, and the adapter
 * stores the result under that same id. Tapping a child opens FoodDetailsActivity with the row id
 * as food_id.
 */
package com.pelvinor.nutrient.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.pelvinor.dao.DatabaseHelper;
import com.pelvinor.dao.FoodGroupsDAO;
import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.FoodDetailsActivity;
import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.adapters.VitaminsExpandableAdapter;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.loaders.CustomCursorLoader;
import com.pelvinor.nutrient.loaders.LoaderID;

public class VitaminsExpandableListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnChildClickListener{
	private VitaminsExpandableAdapter mAdapter;
	/**
	 * Passed as the limit argument of sortFoodByNutrientAsCursor for every child query.
	 */
	private static int LIMIT = 60;
	//0-foodItemName, 1-number rel to column, 2-food id
	public static String[] childFrom;
	
	/**
	 * Puts the title into the fragment arguments, which the framework keeps when it recreates the
	 * fragment; nothing in this class reads the title back.
	 */
	public static VitaminsExpandableListFragment newInstance(String title){
		VitaminsExpandableListFragment pageFragment = new VitaminsExpandableListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		final Context ctx = getSherlockActivity(); 
		View v = inflater.inflate(R.layout.vitamins_expandable_sorted, container, false);
		
		// Both extras are expected. The column value also names a string resource for the header
		// caption; if no such resource exists, getIdentifier gives 0 and getText throws
		// Resources.NotFoundException.
		String sortColumn = (String)getSherlockActivity().getIntent().getSerializableExtra("column");
		String unit = (String)getSherlockActivity().getIntent().getSerializableExtra("unit");
		String colCaption = (String)this.getResources().getText(
				this.getResources().getIdentifier(sortColumn, "string", ctx.getPackageName()));
		
		TextView tv = (TextView)v.findViewById(R.id.food_val);
		tv.setTextSize(16f);
		tv.setText(colCaption + " (" + unit +")");
		
		// Rebuilt each time the view is created. Because the array is static, every instance
		// shares it; child queries read index 1 as the sort column and pass the whole array as the
		// selected columns.
		childFrom = new String[]{"Long_Desc", sortColumn, "_id"};
		mAdapter = new VitaminsExpandableAdapter(getSherlockActivity(), null, childFrom, this);
		ExpandableListView listView = (ExpandableListView) v.findViewById(android.R.id.list);
		// Shown by the list whenever the adapter has no groups.
		listView.setEmptyView(v.findViewById(R.id.no_items));
		listView.setOnChildClickListener(this);
		listView.setAdapter(mAdapter);

		// Only the group loader starts here, with null args; child loaders use other ids and need
		// a groupCd bundle.
		getLoaderManager().initLoader(LoaderID.FOOD_GROUPS_LOADER_ID, null, this);

		return v;
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
		CustomCursorLoader loader;
		switch(id){
		case LoaderID.FOOD_GROUPS_LOADER_ID:
			loader = new CustomCursorLoader(getSherlockActivity(), id){
				@Override
				public Cursor queryData() {
					Log.d("CursorLoader", "Loading food groups data.");
					Cursor groups = null;
					DatabaseHelper helper = NutrientDatabaseHelper.getInstance(getSherlockActivity());
					FoodGroupsDAO groupsDAO = new FoodGroupsDAO(getSherlockActivity(), helper);
					try{
						// Selects the group label and _id ordered by label, with no filter.
						groups = groupsDAO.query(new String[]{"FdGrp_Desc_en", "_id"}, null, null, null, null, "FdGrp_Desc_en");
					} catch (Exception e){
						Log.e("", "Failed loading food groups", e);
						Utils.longToast(getSherlockActivity(), e.getMessage());
					}
					return groups;
				}
			};
			break;
		default:
			loader = new CustomCursorLoader(getSherlockActivity(), id){
				@Override
				public Cursor queryData() {
					DatabaseHelper helper = NutrientDatabaseHelper.getInstance(getSherlockActivity());
					FoodsDAO foodsDAO = new FoodsDAO(getSherlockActivity(), helper);
					Cursor c = null;
					try{
						// Args must carry groupCd. A null bundle throws here and, like any query
						// error, ends with a null children cursor.
						int groupCd = args.getInt("groupCd");
						Log.d(getClass().getName(), "Loading children for group: " + groupCd);
						c = foodsDAO.sortFoodByNutrientAsCursor(groupCd, childFrom[1], childFrom, LIMIT);
					} catch (Exception e){
						Log.e("", "Failed loading food group children", e);
					}
					return c;
				}
			};
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch(loader.getId()){
		case LoaderID.FOOD_GROUPS_LOADER_ID:
			mAdapter.setGroupCursor(cursor);
			break;
		default:
			// The loader id serves as the adapter's key for whose children this cursor holds.
			mAdapter.setChildrenCursor(loader.getId(), cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch(loader.getId()){
		case LoaderID.FOOD_GROUPS_LOADER_ID:
			if(mAdapter != null){
				mAdapter.setGroupCursor(null);
			}
			break;
		default:
			// A NullPointerException from setChildrenCursor, or from mAdapter being null, is
			// logged as a warning instead of propagating.
			try{
				mAdapter.setChildrenCursor(loader.getId(), null);
			} catch(NullPointerException e){
				Log.w("", "Releasing loader for not existing groups");
			}
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Intent showFoodDetails = new Intent(getSherlockActivity(), FoodDetailsActivity.class);
    	// The child's row id becomes food_id; returning true marks the click handled.
    	showFoodDetails.putExtra("food_id", id);
    	startActivity(showFoodDetails);
		return true;
	}
}

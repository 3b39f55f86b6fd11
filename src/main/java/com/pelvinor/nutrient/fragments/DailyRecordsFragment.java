/*
 * Shows the food records logged for ProgressActivity's selected date as an expandable list grouped
 * by meal type. onCreateView resolves the group and child layouts and view ids, builds a
 * DietRecordDetailsCursorAdapter with no cursor and with this fragment passed in, and starts the
 * group loader. Loaders with any other id are built by the default branch of onCreateLoader, which
 * reads "groupCd" from the arguments and treats the id as a group position. Group cursors reach
 * the adapter through setGroupCursor, and child cursors through setChildrenCursor, keyed by loader
 * id. Tapping a child opens the food's details, a long press opens a popup, and a date change
 * signals a reload and collapses every group.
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
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.pelvinor.dao.DailyHistoryDAO;
import com.pelvinor.dao.MealTypeDAO;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.AddDailyRecordActivity;
import com.pelvinor.nutrient.ContextMenuPopup;
import com.pelvinor.nutrient.ProgressActivity;
import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.adapters.DietRecordDetailsCursorAdapter;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.loaders.CCListener;
import com.pelvinor.nutrient.loaders.CustomCursorLoader;
import com.pelvinor.nutrient.loaders.LoaderID;

/**
 * Expandable list of meal-type groups for the selected date, each holding its food records. The
 * daily records loader loads the groups. Any other loader id loads the children of the group at
 * that position.
 */
public class DailyRecordsFragment extends SherlockListFragment implements
	LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener, ProgressActivity.OnDateChangeListener
	{
	
    /**
     * Column names for the child rows; together with "Type" and "nOfRec" they make up groupCols
     * and cols below.
     */
    private static final String WEIGHT = "weight";
	private static final String FATS = "fat";
	private static final String CARB = "carb";
	private static final String PROTEIN = "protein";
	private static final String KCAL = "kcal";
	private static final String PHE = "phe";
	private static final String LONG_DESC = "Long_Desc";
	private DietRecordDetailsCursorAdapter mAdapter;
	/**
	 * These static layout ids and id arrays are shared by every instance and are overwritten each
	 * time onCreateView runs.
	 */
	private static int groupLayoutId;
	private static int [] groupTo;
	private static int itemLayoutId;
	private static int [] to;
	/**
	 * The group columns bind by position to groupTo: "Type" to groupTitle, "nOfRec" to nOfRec, and
	 * so on down to "fat" to the fats view, so both arrays must keep the same order and length
	 * (7).
	 */
	private static final String[] groupCols = new String[] {"Type", "nOfRec", PHE, PROTEIN, KCAL, CARB, FATS};
	
	/**
	 * The child columns bind by position to to: Long_Desc to food_label, through to weight to the
	 * weight view.
	 */
	private static final String[] cols = new String[] {LONG_DESC, PHE, PROTEIN, KCAL, CARB, FATS, WEIGHT};
	
	private ExpandableListView listView;
	
	public static DailyRecordsFragment newInstance(String title) {
		DailyRecordsFragment pageFragment = new DailyRecordsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Context ctx = getSherlockActivity();
    	int layoutId = getResources().getIdentifier("daily_progress_list", "layout", ctx.getPackageName());
		View v = inflater.inflate(layoutId, container, false);

		int contextHintId = getResources().getIdentifier("context_hint", "id", ctx.getPackageName());
		View contextHint = v.findViewById(contextHintId);
		// The hint is shown only if the inflated layout contains a view with that id.
		if(contextHint != null) {
			contextHint.setVisibility(View.VISIBLE);
		}
		
		int fatsTextViewId = getResources().getIdentifier("fats", "id", ctx.getPackageName());
		int nOfRec = getResources().getIdentifier("nOfRec", "id", ctx.getPackageName());
		int groupTitle = getResources().getIdentifier("groupTitle", "id", ctx.getPackageName());
		
		groupTo = new int[]{
				groupTitle,
				nOfRec,
				R.id.phe,
				R.id.protein,
				R.id.energy,
				R.id.carb,
				fatsTextViewId};

		// Same order as cols; the fats view id is shared by the group and the child layouts.
		to = new int[]{
				R.id.food_label,
				R.id.phe,
				R.id.protein,
				R.id.energy,
				R.id.carb,
				fatsTextViewId,
				R.id.weight};
		
		itemLayoutId = getResources().getIdentifier("daily_progress_list_item", "layout", ctx.getPackageName());
		groupLayoutId = getResources().getIdentifier("daily_progress_expandable_list_group_item", "layout", ctx.getPackageName());
		
		// The adapter starts with no cursor and fills in when the daily records loader finishes.
		mAdapter = new DietRecordDetailsCursorAdapter(getSherlockActivity(), this, null, groupLayoutId, groupCols, groupTo, itemLayoutId, cols, to);
		
		listView = (ExpandableListView) v.findViewById(android.R.id.list);
		// The empty view is shown while the adapter has no groups, including before the first load
		// completes.
		listView.setEmptyView(v.findViewById(R.id.no_items));
		listView.setOnChildClickListener(this);
		listView.setOnItemLongClickListener(this);
	    
		listView.setAdapter(mAdapter);
	    getLoaderManager().initLoader(LoaderID.DAILY_RECORDS_LOADER_ID, null, this);		
		return v;
	}	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long rowId) {
		boolean handled = true;
		
	    int[] location = new int[2];
	    view.getLocationOnScreen(location);
	    
	    // The row id is narrowed to int. An id of 0 launches nothing and returns false, so the
	    // long press is not consumed.
	    int id = (int)rowId;
	    if(id != 0) {
		    Intent popup = new Intent(getSherlockActivity(), ContextMenuPopup.class);
		    popup.putExtra("id", id);
		    // The row's vertical position on screen is sent to the popup as "top".
		    popup.putExtra("top", location[1]);
		    startActivity(popup);
	    }else {
	    	handled = false;
	    }
	    
		return handled;
	}

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long dailyHistoryId) {	
    	// getChild returns the child cursor at that row, and food_id is read from it; the child's
    	// row id travels on as daily_history_id.
    	Cursor c = (Cursor) expandableListView.getExpandableListAdapter().getChild(groupPos, childPos);
    	int index = c.getColumnIndex("food_id");
    	long food_id = c.getLong(index);
    	
    	Intent showFoodDetails = new Intent(getSherlockActivity(), AddDailyRecordActivity.class);
    	showFoodDetails.putExtra("food_id", food_id);
    	// These are the same extras FavoriteFoodsFragment sends, except that daily_history_id
    	// takes the place of a date.
    	showFoodDetails.putExtra("open_page", 1);
    	showFoodDetails.putExtra("daily_history_id", dailyHistoryId);
    	startActivity(showFoodDetails);
    	return true;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Groups are collapsed each time the fragment resumes, for example after coming back from
    	// the details screen.
    	collapseGroups();
	}	
    
	private void collapseGroups() {
		if(mAdapter != null) {
			for(int i = 0; i < mAdapter.getGroupCount(); i++) {
				((ExpandableListView)getListView()).collapseGroup(i);
			}	
		}
	}	
    
	@Override
	public void onDateChanged() {
		// The reload goes through CCListener by loader id rather than through the LoaderManager;
		// only the group loader is signalled here.
		CCListener.onContentChanged(LoaderID.DAILY_RECORDS_LOADER_ID);
		collapseGroups();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		final CustomCursorLoader loader;
		
		switch(loaderId) {
		case LoaderID.DAILY_RECORDS_LOADER_ID:
			loader = new CustomCursorLoader(getActivity(), loaderId) {
				@Override
				public Cursor queryData() {
					Log.d("CursorLoader", "Loading daily record groups data.");
					Cursor mealTypes = null;
					MealTypeDAO mealTypeDAO = new MealTypeDAO(getSherlockActivity(), NutrientDatabaseHelper.getInstance(getSherlockActivity()));
					
					try {
						// The date is read when the query runs, so a reload picks up the newly
						// selected date.
						mealTypes = mealTypeDAO.loadGroupedDailyProgressAsCursor(ProgressActivity.getSQLDate());
					} catch (Exception e) {
						Log.e("", "Failed loading meal types for daily records", e);
						Utils.longToast(getSherlockActivity(), e.getMessage());
					}
					
					return mealTypes;
				}
			};			
			break;
		default:
			// other loader ids load the children of a group
			final int groupPos = loaderId;
			// These loaders need a non-null args Bundle holding "groupCd"; a null Bundle throws
			// NullPointerException here.
			final int groupCd = args.getInt("groupCd");

			loader = new CustomCursorLoader(getActivity(), loaderId) {

				@Override
				public Cursor queryData() {
					Log.d(this.getClass().getName(), "Loading children for groupPos: " + groupPos);
					DailyHistoryDAO dao = new DailyHistoryDAO(getSherlockActivity(), NutrientDatabaseHelper.getInstance(getSherlockActivity()));
					Cursor cursor = null;
					
					try {
						// Children are filtered by both the selected date and the group's
						// meal-type code.
						cursor = dao.dailyProgressByDateAsCursor(ProgressActivity.getSQLDate(), groupCd);
					} catch (Exception e) {
						Log.e("", "Failed loading daily history for groupCd: " + groupCd, e);
						Utils.longToast(getSherlockActivity(), e.getMessage());
					}
						
					return cursor;
				}
			};
			
			break;
		}
		
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {		
		switch(cursorLoader.getId()) {
		case LoaderID.DAILY_RECORDS_LOADER_ID:
		    mAdapter.setGroupCursor(cursor);
			break;
		default:
			// The loader id is the group position, which tells the adapter which group the cursor
			// belongs to.
			mAdapter.setChildrenCursor(cursorLoader.getId(), cursor);
		}
	}	
	
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		switch(cursorLoader.getId()) {
		case LoaderID.DAILY_RECORDS_LOADER_ID:
			// mAdapter is still null if the view was never created.
			if(mAdapter != null) {
				mAdapter.setGroupCursor(null);
			}
			break;
        default:
        	// A NullPointerException here is logged as the release of a loader whose group no
        	// longer exists, and the reset continues.
        	try {
        		mAdapter.setChildrenCursor(cursorLoader.getId(), null);
        	}catch(NullPointerException npe) {
        		Log.w("", "Releasing loader for not existing groups");
        	}
		}
	}
}

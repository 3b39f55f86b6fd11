/*
 * Lists the foods of one food group, filtered by a search box, and for a custom group lets the
 * user check foods to edit or delete them. Creation reads the group id from the activity's
 * "category" extra and starts the group loader. It also builds a CursorLoaderProxy whose
 * initLoader starts the food list loader; the group loader's completion calls notifyCursorLoaded
 * on that proxy. The group row sets isMyGroup, which picks plain or checkable rows when the first
 * food cursor arrives. Checked ids live in checkedItemsIds and drive a contextual action mode;
 * search edits, resume and the end of the mode all clear that list.
 */
package com.pelvinor.nutrient.fragments;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvinor.dao.FoodGroupsDAO;
import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.AddFoodActivity;
import com.pelvinor.nutrient.FoodDetailsActivity;
import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.loaders.CursorLoaderProxy;
import com.pelvinor.nutrient.loaders.CustomCursorLoader;
import com.pelvinor.nutrient.loaders.LoaderID;
import com.pelvinor.nutrient.widgets.CleanableEditText;

import java.util.ArrayList;
import java.util.List;

public class FoodGroupListFragment extends SherlockListFragment implements
	LoaderManager.LoaderCallbacks<Cursor>, ActionMode.Callback {

    // This is the Adapter being used to display the list's data
    private SimpleCursorAdapter mAdapter;

    /**
     * Holds only the group id under FOOD_GROUP_ARG; both loaders and every restart of the food
     * list loader share this one bundle.
     */
    private Bundle args;

    // SearchBox
    private CleanableEditText searchBox;
    /**
     * Trimmed queries shorter than this load the whole group; with 1, only an empty query does.
     */
    private static final int SEARCH_THRESHOLD = 1;
    private static final String FOOD_GROUP_ARG = "foodGroupId";

    // selected items id
    private List<Integer> checkedItemsIds = new ArrayList<Integer>();

    /**
     * Non-null while the contextual action bar is showing; onCheckedChange starts it on the first
     * checked row and finishes it when none remain.
     */
    private ActionMode actionMode = null;

    /**
     * Taken from the group row's my_group column; it only matters when the first food cursor
     * arrives, because later loads just swap cursors.
     */
    private boolean isMyGroup = false;

    private CursorLoaderProxy foodLoaderProxy = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.food_list, container, false);

	args = new Bundle();

	// A missing extra ends view creation with a RuntimeException, since both loaders need the id.
	Integer category = (Integer) getActivity().getIntent().getSerializableExtra("category");
	if (category == null) {
	    throw new RuntimeException("Category null, passed from intent.");
	}
	args.putInt(FOOD_GROUP_ARG, category);

	// setup search box
	searchBox = (CleanableEditText) view.findViewById(R.id.search_box);
	// Each edit clears the selection and restarts the food list loader (see searchBoxWatcher).
	searchBox.addTextChangedListener(searchBoxWatcher);

	// start loading data for the food group
	getLoaderManager().initLoader(LoaderID.FOOD_GROUP_LOADER_ID, args, this);

	// the food loader is started once the food group is loaded
	final Bundle proxyArgs = args;
	// The proxy's initLoader starts the food list loader with the same args bundle; the food group
	// branch of onLoadFinished calls notifyCursorLoaded on it.
	foodLoaderProxy = new CursorLoaderProxy(1) {

	    @Override
	    public void initLoader() {
		getLoaderManager().initLoader(LoaderID.FOOD_LIST_LOADER_ID, proxyArgs, FoodGroupListFragment.this);
	    }
	};

	return view;
    }

    /**
     * Plain rows bind only the suggestion text column to food_label, highlighting the current
     * trimmed search text in it; returning false for any other column leaves the adapter's default
     * binding.
     */
    protected SimpleCursorAdapter getListAdapter(Cursor cursor) {
	String[] columns = { SearchManager.SUGGEST_COLUMN_TEXT_1, };
	int[] to = { R.id.food_label, };

	SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(getActivity(), R.layout.food_list_row, cursor, columns, to, 0);

	listAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

	    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean viewHandled = false;

		if (cursor != null && columnIndex != -1 && SearchManager.SUGGEST_COLUMN_TEXT_1.equals(cursor.getColumnName(columnIndex))) {
		    String desc = cursor.getString(columnIndex);
		    String query = searchBox.getText().toString().trim();
		    ((TextView) view).setText(Utils.highlightText(desc, query));
		    viewHandled = true;
		}
		return viewHandled;
	    }
	});

	return listAdapter;
    }

    /**
     * Checkable rows also bind _ID to the checkbox, so each row's checked state is rebuilt from
     * checkedItemsIds whenever the row is bound.
     */
    protected SimpleCursorAdapter getSelectableListAdapter(Cursor cursor) {
	String[] columns = { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, };
	int[] to = { R.id.checkbox, R.id.food_label, };

	SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(getActivity(), R.layout.food_list_row_checkable, cursor, columns, to, 0);

	listAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

	    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean viewHandled = false;

		if (cursor != null && columnIndex != -1 && SearchManager.SUGGEST_COLUMN_TEXT_1.equals(cursor.getColumnName(columnIndex))) {
		    String desc = cursor.getString(columnIndex);
		    String query = searchBox.getText().toString().trim();
		    ((TextView) view.findViewById(R.id.food_label)).setText(Utils.highlightText(desc, query));
		    viewHandled = true;
		} else if (cursor != null && columnIndex != -1 && BaseColumns._ID.equals(cursor.getColumnName(columnIndex))) {
		    // A row shows whether its id is selected. The old listener is removed first, so a
		    // recycled checkbox changes no other row's selection, and the new one reports the id
		    // of the row it now shows.
		    final int _id = cursor.getInt(columnIndex);
		    CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
		    cb.setOnCheckedChangeListener(null);
		    cb.setChecked(checkedItemsIds.contains(_id));
		    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    onCheckedChange(_id, isChecked);
			}
		    });
		    viewHandled = true;
		}
		return viewHandled;
	    }
	});

	return listAdapter;
    }

    /**
     * Adds or removes the id, then syncs the action mode with the list size. Edit is shown only
     * for exactly one selection because onActionItemClicked edits get(0). Example: check 5 then 9
     * gives size 2 and Edit is hidden; unchecking 9 gives size 1 and Edit is visible again.
     */
    public void onCheckedChange(int id, boolean checked) {
	if (checked) {
	    checkedItemsIds.add(id);
	} else if (checkedItemsIds.contains(id)) {
	    // Boxing the id makes this call remove(Object); remove(int) would treat the id as a list
	    // position.
	    checkedItemsIds.remove(new Integer(id));
	}

	if (checkedItemsIds.size() == 0) {
	    if (actionMode != null) {
		// turn off action mode
		actionMode.finish();
		actionMode = null;
	    }
	} else {
	    if (actionMode == null) {
		SherlockFragmentActivity activity = getSherlockActivity();
		actionMode = activity.startActionMode(this);
	    }
	    if (checkedItemsIds.size() > 1) {
		MenuItem edit = actionMode.getMenu().findItem(R.id.edit);
		edit.setVisible(false);
	    } else {
		MenuItem edit = actionMode.getMenu().findItem(R.id.edit);
		edit.setVisible(true);
	    }
	}
    }

    /**
     * Inflates the Edit and Delete items; returning true lets the mode start.
     */
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	MenuInflater inflater = mode.getMenuInflater();
	inflater.inflate(R.menu.my_food_list_context_menu, menu);
	return true;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	// Returns false because nothing changes here; Edit visibility is set directly in
	// onCheckedChange.
	return false;
    }

    /**
     * Runs whenever the mode ends, whether it was finished in code or dismissed by the user.
     * Clearing the ids and invalidating the views makes the binder uncheck every checkbox on
     * redraw.
     */
    public void onDestroyActionMode(ActionMode mode) {
	if (checkedItemsIds != null) {
	    checkedItemsIds.clear();
	}
	getListView().clearChoices();
	getListView().invalidateViews();
	actionMode = null;
    }

    /**
     * Edit opens AddFoodActivity for the single selected id, widened to long for the "food_id"
     * extra. Delete removes each selected food through FoodsDAO, empties the search box and
     * restarts the food list so deleted rows disappear. Both branches clear the selection before
     * finishing the mode.
     */
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	boolean result = false;
	int itemId = item.getItemId();
	if (itemId == R.id.edit) {
	    // get the selected item (in this case it's only 1 because of
	    // checkedItemsIds.size() > 1 => set as invisible)
	    Intent showFoodDetails = new Intent(getSherlockActivity(), AddFoodActivity.class);
	    showFoodDetails.putExtra("food_id", (long) checkedItemsIds.get(0));
	    startActivity(showFoodDetails);
	    checkedItemsIds.clear();
	    mode.finish();
	    result = true;
	} else if (itemId == R.id.delete) {
	    FoodsDAO foodsDao = new FoodsDAO(getSherlockActivity(), NutrientDatabaseHelper.getInstance(getSherlockActivity()));
	    for (Integer foodId : checkedItemsIds) {
		foodsDao.delete(foodId);
	    }
	    // The count is read here, before checkedItemsIds is cleared below.
	    Utils.longToast(getSherlockActivity(), checkedItemsIds.size() + " item(s) deleted");
	    // reset search box
	    if (searchBox != null) {
		searchBox.clear();
	    }
	    // restart loader and clear all the items
	    getLoaderManager().restartLoader(LoaderID.FOOD_LIST_LOADER_ID, args, this);
	    checkedItemsIds.clear();
	    mode.finish();
	    result = true;
	}
	return result;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
	super.onListItemClick(l, v, position, id);

	// The id passed in is the row's _ID from the cursor, sent as the "food_id" extra.
	Intent showFoodDetails = new Intent(getActivity(), FoodDetailsActivity.class);
	showFoodDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	showFoodDetails.putExtra("food_id", id);
	startActivity(showFoodDetails);
    }

    @Override
    public void onResume() {
	super.onResume();
	// On returning from another screen, any stale selection is dropped and the action bar closed.
	checkedItemsIds.clear();
	if (actionMode != null) {
	    actionMode.finish();
	}
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
	final int foodGroupId = args.getInt(FOOD_GROUP_ARG);
	switch (id) {
	case LoaderID.FOOD_LIST_LOADER_ID:
	    final FoodsDAO foodsDao = new FoodsDAO(getSherlockActivity(), NutrientDatabaseHelper.getInstance(getSherlockActivity()));
	    // The search text is read on the UI thread when the loader is created; each edit restarts
	    // the loader, so each query uses the latest input.
	    final String query = searchBox.getText().toString().trim();

	    CustomCursorLoader loader = new CustomCursorLoader(getActivity(), id) {

		@Override
		public Cursor queryData() {
		    Log.d("CursorLoader", "Loading data.");

		    Cursor cursor;
		    if (TextUtils.isEmpty(query) || query.length() < SEARCH_THRESHOLD) {
			cursor = foodsDao.filterFoodByCategoryIdAsCursor(foodGroupId, "");
		    } else {
			cursor = foodsDao.filterFoodByCategoryIdAsCursor(foodGroupId, query);
		    }

		    return cursor;
		}
	    };

	    return loader;
	case LoaderID.FOOD_GROUP_LOADER_ID:
	    final FoodGroupsDAO foodGroupsDAO = new FoodGroupsDAO(getSherlockActivity(), NutrientDatabaseHelper.getInstance(getSherlockActivity()));

	    return new CustomCursorLoader(getActivity(), id) {

		@Override
		public Cursor queryData() {
		    Log.d("CursorLoader", "Loading data.");

		    return foodGroupsDAO.loadFoodGroup(foodGroupId);
		}
	    };
	// Any other id gets no loader.
	default:
	    return null;
	}
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	Log.d("CursorLoader", "Loading data finished for loader: " + loader.getId());
	switch (loader.getId()) {
	case LoaderID.FOOD_LIST_LOADER_ID:
	    if (mAdapter == null) {
		if (isMyGroup) {
		    mAdapter = getSelectableListAdapter(data);
		} else {
		    mAdapter = getListAdapter(data);
		}
		setListAdapter(mAdapter);
	    } else {
		mAdapter.swapCursor(data);
	    }
	    break;
	case LoaderID.FOOD_GROUP_LOADER_ID:
	    // An empty cursor leaves isMyGroup false and the title unchanged; the proxy is still
	    // notified below.
	    if (data.moveToFirst()) {
		// check if this is my group?
		int index = data.getColumnIndex("my_group");
		isMyGroup = data.getInt(index) == 1;
		// get group name
		index = data.getColumnIndex("FdGrp_Desc_en");
		String foodGroup = data.getString(index);
		if (foodGroup != null) {
		    getSherlockActivity().getSupportActionBar().setTitle(foodGroup);
		}
	    }
	    foodLoaderProxy.notifyCursorLoaded();
	    break;
	}
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
	if (mAdapter != null) {
	    mAdapter.swapCursor(null);
	}
    }

    /**
     * onTextChanged drops the selection and closes the action mode. afterTextChanged restarts the
     * food list loader so onCreateLoader captures the new text.
     */
    TextWatcher searchBoxWatcher = new TextWatcher() {

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    if (checkedItemsIds != null) {
		checkedItemsIds.clear();
	    }
	    if (actionMode != null) {
		actionMode.finish();
	    }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	    getLoaderManager().restartLoader(LoaderID.FOOD_LIST_LOADER_ID, args, FoodGroupListFragment.this);
	}
    };
}

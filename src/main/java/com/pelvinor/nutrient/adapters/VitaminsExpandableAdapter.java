/*
 * Shows food groups as an expandable list, each group labelled from its FdGrp_Desc_en column and
 * its children bound through childFrom to a label and a value view. Child cursors come
 * asynchronously from the fragment's LoaderManager, with the fragment as loader callbacks and one
 * loader per group position, so getChildrenCursor itself returns null.
 */
package com.pelvinor.nutrient.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.SimpleCursorTreeAdapter;

import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.fragments.VitaminsExpandableListFragment;

public class VitaminsExpandableAdapter extends SimpleCursorTreeAdapter {

	private static final String[] groupFrom = new String[] { "FdGrp_Desc_en" };
	private static final int[] groupTo = new int[] { android.R.id.text1 };
	public static final int[] childTo = { R.id.food_label, R.id.food_val };
	private VitaminsExpandableListFragment mFragment = null;

	public VitaminsExpandableAdapter(Context context, Cursor groupsCursor,
			String[] childFrom, VitaminsExpandableListFragment fragment) {
		super(context, groupsCursor, R.layout.vitamins_group_item, groupFrom,
				groupTo, R.layout.food_vitamin_list_row, childFrom, childTo);
		mFragment = fragment;
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		int groupPos = groupCursor.getPosition();
		// The group's _id is sent to the loader as "groupCd" so it can select that group's
		// children.
		Integer groupCd = groupCursor.getInt(groupCursor.getColumnIndex("_id"));

		Bundle params = new Bundle(1);
		params.putInt("groupCd", groupCd);

		// Re-use the loader for each group
		LoaderManager lm = mFragment.getLoaderManager();
		// The loader id is the group position, so each group gets its own loader.
		Loader loader = lm.getLoader(groupPos);

		// An existing live loader is restarted so the new groupCd takes effect; otherwise a new
		// one is created.
		if (loader != null && !loader.isReset()) {
			lm.restartLoader(groupPos, params, mFragment);
		} else {
			lm.initLoader(groupPos, params, mFragment);
		}

		// return null, as the loader gives us the actual cursor with children
		return null;
	}

}

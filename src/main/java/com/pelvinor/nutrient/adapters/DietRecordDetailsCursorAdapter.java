package com.pelvinor.nutrient.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.SimpleCursorTreeAdapter;

import com.pelvinor.nutrient.fragments.DailyRecordsFragment;

/**
 * Provides cursor adapter for diet record details.
 *
 */
public class DietRecordDetailsCursorAdapter extends SimpleCursorTreeAdapter {

    private DailyRecordsFragment mFragment;

    /**
     * Constructor. Initialize this with appropriate cursors.
     *
     * @param ctx		Context
     * @param fragment		Fragment that loads the children cursors
     * @param groupCursor	Cursor with diet record details
     * @param groupLayout	Group layout
     * @param groupFrom		The From columns values
     * @param groupTo		The TO columns values
     * @param childLayout	Child layout
     * @param childFrom		The From columns values
     * @param childTo		The TO columns values
     */
    public DietRecordDetailsCursorAdapter(Context ctx, DailyRecordsFragment fragment, Cursor groupCursor, int groupLayout,
            String[] groupFrom, int[] groupTo, int childLayout, String[] childFrom, int[] childTo) {

        super(ctx, groupCursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);

        mFragment = fragment;
    }

    /**
     * {@inheritDoc}
     *
     * Starts a loader for the group's children and returns null; the cursor is delivered by the fragment.
     */
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {

        // The group position is used as the loader id, so each group gets its own loader.
        int groupPos = groupCursor.getPosition();

        Log.d("", "getChildrenCursor() for groupPos " + groupPos);

        // The group cursor must contain an _id column. Its value is passed to the loader as
        // groupCd.
        int groupCd = groupCursor.getInt(groupCursor.getColumnIndex("_id"));

        Log.d(getClass().getName(), "Loading children for group: " + groupCd);

        Bundle params = new Bundle(1);
        params.putInt("groupCd", groupCd);

        LoaderManager lm = mFragment.getLoaderManager();
        Loader loader = lm.getLoader(groupPos);
        // An existing, live loader is restarted so the new arguments take effect. Otherwise a new
        // loader is created.
        if (loader != null && !loader.isReset()) {
            lm.restartLoader(groupPos, params, mFragment);
        } else {
            lm.initLoader(groupPos, params, mFragment);
        }

        // Returning null leaves the children empty until the fragment supplies their cursor.
        return null;
    }
}

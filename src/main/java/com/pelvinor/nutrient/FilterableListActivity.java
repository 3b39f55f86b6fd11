package com.pelvinor.nutrient;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.Filter;
import android.widget.FilterQueryProvider;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Base for lists filtered by a query. The list adapter must be a SimpleCursorAdapter, and
 * subclasses supply the query.
 */
public abstract class FilterableListActivity extends SherlockListActivity {

	protected ProgressDialog dialog;

	/**
	 * Filter listed items based on passed criteria
	 */
	protected void filterList(CharSequence constraint) {
		final SimpleCursorAdapter adapter = (SimpleCursorAdapter) getListAdapter();
		// Captured before filtering because the adapter replaces its cursor once the filter
		// completes.
		final Cursor oldCursor = adapter.getCursor();

		// Bind the query provider to the adapter
		adapter.setFilterQueryProvider(getFilterQueryProvider());

		Filter filter = adapter.getFilter();
		Filter.FilterListener listener = new Filter.FilterListener() {

			@Override
			public void onFilterComplete(int count) {

				// Management moves to the new cursor before the old one is closed, so neither is
				// leaked or closed twice.
				stopManagingCursor(oldCursor);

				final Cursor newCursor = adapter.getCursor();
				startManagingCursor(newCursor);

				if (oldCursor != null && !oldCursor.isClosed()) {
					oldCursor.close();
				}

				// No dialog may have been shown.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};

		// filter results; the listener closes the dialog
		filter.filter(constraint, listener);

	}

	protected abstract FilterQueryProvider getFilterQueryProvider();

	/**
	 * Get wait msg to be shown to user when filter operation is processing
	 */
	protected String getWaitMsg() {
		return getResources().getString(R.string.wait_msg);
	}

}

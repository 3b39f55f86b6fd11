/*
 * Shows a one-page ViewPager listing tracked weight and phe entries from a cursor supplied by the
 * caller, with columns formatted by a ViewBinder and a bold header row. Clicking rows checks them;
 * the first checked row starts a contextual action mode, and its delete action removes every
 * checked id through the TrackerDAO, then requeries the cursor. The actionMode field ties the
 * click listener and the action mode callback together so that at most one mode is open. Two
 * titles exist, but getCount reports one page, so only the weight page is shown.
 */
package com.pelvinor.nutrient.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvinor.dao.TrackerDAO;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.R;
import com.viewpagerindicator.TitleProvider;

import hirondelle.date4j.DateTime;

import java.util.Locale;
import java.util.TimeZone;

public class TrackerPagerAdapter extends PagerAdapter implements TitleProvider {

	private String[] titles;
	private Context ctx;
	private Profile profile;
	private TrackerDAO trackerDAO;
	private ListView listView;
	
	/**
	 * Owned by the caller; the adapter only requeries it after deletions so the list refreshes.
	 */
	private Cursor weightListCursor = null;
	
	/**
	 * Non-null while the contextual bar is showing; cleared wherever the mode ends so the next
	 * check starts a fresh one.
	 */
	private ActionMode actionMode = null;
	
	public TrackerPagerAdapter(Context aContext, Cursor aWeightListCursor, TrackerDAO aTrackerDAO, Profile aProfile) {
		ctx = aContext;
		profile = aProfile;
		trackerDAO = aTrackerDAO;
		weightListCursor = aWeightListCursor;
		
		titles = new String[] {
				ctx.getString(R.string.tracker_weight),
				ctx.getString(R.string.tracker_phe)
		};
	}
	
	@Override
	public int getCount() {
		return 1;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

	    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = null;
	    
	    switch(position) {
	    case 0:
	    	v = inflater.inflate(R.layout.tracker_weight, null);	
			
	    	listView = (ListView)v.findViewById(R.id.weightList);
	    	listView.setItemsCanFocus(false);
			// Column names map to view ids by position: date to R.id.date, weight to R.id.weight,
			// phe to R.id.phe.
			String[] cols = new String[] {"date", "weight", "phe"};
			int[] to = new int[] {R.id.date, R.id.weight, R.id.phe};
			
			SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(ctx, R.layout.weight_tracker_list_row, weightListCursor, cols, to);
			SimpleCursorAdapter.ViewBinder binder = new SimpleCursorAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					String name = cursor.getColumnName(columnIndex);
					if("date".equals(name)) {
						// The date column is read as epoch milliseconds and shown in the device
						// time zone as day, short month name and four-digit year.
						Long dt = cursor.getLong(columnIndex);
						DateTime dateTime = DateTime.forInstant(dt, TimeZone.getDefault());
						((TextView)view).setText(dateTime.format("D-MMM-YYYY", Locale.getDefault()));
						
					} else if("weight".equals(name)) {
						Double value = cursor.getDouble(columnIndex);
						// A zero or negative weight is shown as "-" instead of a number.
						if(value > 0) {
							((TextView)view).setText(value.toString() + " " + profile.getWeightUnitAsString());
						}
						else ((TextView)view).setText("-");
					} else if("phe".equals(name)) {
						Double value = cursor.getDouble(columnIndex);
						if(value > 0) {
							((TextView)view).setText(value.toString() + " mg/dL");
						}
						else ((TextView)view).setText("-");
					}
					
					// Returning true tells the adapter the view is handled, so no default binding
					// runs, even for unlisted columns.
					return true;
				} 
			};
			
			listAdapter.setViewBinder(binder);
			// The header reuses the row layout with the checkbox hidden and bold text, so its
			// labels line up with the data columns.
			View header = View.inflate(ctx, R.layout.weight_tracker_list_row, null);
			header.findViewById(R.id.checkbox).setVisibility(View.INVISIBLE);
			((TextView)header.findViewById(R.id.date)).setTypeface(null, Typeface.BOLD);
			((TextView)header.findViewById(R.id.weight)).setTypeface(null, Typeface.BOLD);
			((TextView)header.findViewById(R.id.phe)).setTypeface(null, Typeface.BOLD);
			// Added before setAdapter, which older ListView versions require for header views.
			listView.addHeaderView(header);
			listView.setAdapter(listAdapter);						
			ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
				
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					MenuInflater inflater = mode.getMenuInflater();
					inflater.inflate(R.menu.tracker_context, menu);					
					return true;
				}
				
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					// Returning false means the menu inflated in onCreateActionMode is left
					// unchanged.
					return false;
				}
				
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem mItem) {
					boolean result = false;
					if(mItem.getItemId() == R.id.delete) {
						// Works on row ids, not positions, so the extra header row does not shift
						// what gets deleted.
						long[] selItems = listView.getCheckedItemIds();
						for(long item : selItems) {
							try {
								Log.d("", "Removing weight with id:"+item);
								trackerDAO.deleteById(item);
							} catch(Exception e) {
								// A failed delete is logged and toasted, and the loop goes on with
								// the remaining ids.
								Log.e("", e.getMessage());
								Utils.longToast(ctx, "Unable to delete weight item with id:"+item);
							}
						}
						weightListCursor.requery();
						listView.clearChoices();
						// Finishing the mode also runs onDestroyActionMode, which clears choices
						// again and nulls the field.
						actionMode.finish();
						actionMode = null;
						result = true;
					}
					return result;
				}
				
				@Override
				public void onDestroyActionMode(ActionMode mode) {
					listView.clearChoices();
					listView.invalidateViews();
					actionMode = null;					
				}
			};
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View row,
						int position, long id) {
					// After a click, no checked rows closes any open mode, and the first checked
					// row opens one; further checks keep the existing mode.
					if(listView.getCheckedItemIds().length == 0) {
						if(actionMode != null) {
							actionMode.finish();
							actionMode = null;
						}
					} else if(actionMode == null) {
						// The context must be a SherlockActivity for this cast to succeed.
						actionMode = ((SherlockActivity)ctx).startActionMode(mActionModeCallback);
						row.setSelected(true);
					}
				}
			});
			break;
	    case 1:
	    	v = inflater.inflate(R.layout.tracker_phe, null);
	    }
	    
	    container.addView(v,0);
	    return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public String getTitle(int position) {
		return this.titles[position];
	}
}

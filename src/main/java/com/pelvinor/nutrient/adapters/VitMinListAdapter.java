/*
 * Feeds a list of vitamin and mineral entries whose source strings each hold six "|"-separated
 * fields: table column, caption, drawable, unit resource name, function and deficiency. The
 * constructor parses each string into a VitaminHelperBean, kept in order so list positions match
 * the superclass's items. getView and the title and unit accessors resolve the stored names to
 * string resources at call time.
 */
package com.pelvinor.nutrient.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvinor.nutrient.R;

import java.util.ArrayList;
import java.util.List;

public class VitMinListAdapter extends ArrayAdapter<String>  {
	
	
	public class VitaminHelperBean {
		public String column;
		public String caption;
		public String drawable;
		public String resName;
		public String function;
		public String deficiency;		

		/**
		 * Needs at least six fields; a shorter record throws ArrayIndexOutOfBoundsException during
		 * construction.
		 */
		public VitaminHelperBean(String[] a) {
			column = a[0];
			caption = a[1];
			drawable = a[2];
			resName = a[3];
			function = a[4];
			deficiency = a[5];			
		}
		
		@Override
		public String toString() {
			// Returns the function text, the same value getItem exposes.
			return function;
		}
		
	}
	
	private List<VitaminHelperBean> list = new ArrayList<VitaminHelperBean>();
	
	public VitMinListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
		super(context, resource, textViewResourceId, objects);
		
		for(String s: objects) {
			// split takes a regex, so the pipe is escaped to split on a literal "|".
			String[] sa = s.split("\\|");
			VitaminHelperBean b = new VitaminHelperBean(sa);
			list.add(b);
			
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Reuses a recycled row when given one and inflates only when none exists.
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.vitamins_item, null);
		}
		
		TextView caption = (TextView) v.findViewById(R.id.text);
		caption.setText(getStringResourceByName(list.get(position).caption));

		return v;
	}
	
	@Override
	public String getItem(int position) {
		// Returns the entry's function text rather than the raw source string passed to the
		// constructor.
		return list.get(position).function;
	}
	
	public String getItemTitle(int position) {
		return getStringResourceByName(list.get(position).caption);
	}
	
	public VitaminHelperBean getBeanByPosition(int position) {
		return list.get(position);
	}
	
	public String getUnitByPosition(int pos) {
		return getStringResourceByName(list.get(pos).resName);
	}
	
	public String getTableColumnByPosition(int pos) {
		return list.get(pos).column; 
	}
	
	private int getDrawableIdByName(String aString) {
		String packageName = getContext().getApplicationContext().getPackageName();		
		// getIdentifier returns 0 when no drawable has that name.
		int resId = getContext().getResources().getIdentifier(aString, "drawable", packageName);
		return resId;
	}
	
	private String getStringResourceByName(String aString) {
		String packageName = getContext().getApplicationContext().getPackageName();
		int resId = getContext().getResources().getIdentifier(aString, "string", packageName);
		// An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
		return getContext().getString(resId);	
	}
}

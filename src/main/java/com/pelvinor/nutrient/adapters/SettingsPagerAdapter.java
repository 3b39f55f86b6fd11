/*
 * Builds the pages of a settings ViewPager that edit one Profile in memory; the constructor loads
 * the first stored profile or, if that throws, starts a new one dated today. Each page is inflated
 * on demand in instantiateItem, and its widgets write straight into the shared profile through
 * listeners and TextWatchers. The phe page is the only one that sets pheTotal, so weight and
 * tolerance changes refresh that total only once that page has been built. Callers read the edited
 * profile back through getProfile; nothing here saves it.
 */
package com.pelvinor.nutrient.adapters;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.R;
import com.viewpagerindicator.TitleProvider;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

/**
 * Also acts as the DatePickerDialog listener, so the picker opened from page 0 reports back into
 * onDateSet.
 */
public class SettingsPagerAdapter extends PagerAdapter implements TitleProvider, DatePickerDialog.OnDateSetListener {

	/**
	 * Always four titles, even when getCount reports three pages; a position is only looked up for
	 * pages that exist.
	 */
	private String[] titles;
	private Context ctx;
	private Profile profile;
	/**
	 * Set when page 0 is inflated; onDateSet and updateDateOfBirthUI write into it, so the date
	 * picker can only be reached after that page exists.
	 */
	private EditText dob;
	/**
	 * Stays null until page 3 is built, which only happens in the PKU build; weightChanged and
	 * pheToleranceChanged check for null before using it.
	 */
	private EditText pheTotal;
	public SettingsPagerAdapter(Context aContext, ProfileDAO profileDAO) {
		ctx = aContext;
		try {
			profile = profileDAO.getFirstRecord();			
		} catch (Exception ignored) {
			profile = new Profile();
			DateTime dt = DateTime.today(TimeZone.getDefault());
			profile.dobYear = dt.getYear();
			profile.dobMon = dt.getMonth();
			profile.dobDay = dt.getDay();			
		}
		
		titles = new String[] {
				ctx.getString(R.string.settings_main),
				ctx.getString(R.string.settings_weight_height),
				ctx.getString(R.string.settings_activity),
				ctx.getString(R.string.settings_phe)
		};
		
	}
	
	
	@Override
	public int getCount() {
		// The PKU build adds the fourth (phe) page; other builds stop after the activity page.
		return Utils.isPKUApplication(ctx) ? 4 : 3;
	}
	
	/**
	 * Month/day/year with no zero padding: (1990, 3, 7) gives "3/7/1990".
	 */
	private String dobFormatter(int y, int m, int d) {
		StringBuilder sb = new StringBuilder();
		sb.append(m).append("/").append(d).append("/").append(y);
		return sb.toString();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months run 0–11 while the profile stores 1–12, e.g. March arrives as 2 and is
        // stored as 3; the click handler below subtracts 1 again when opening the dialog.
        monthOfYear +=1;
        updateDateOfBirthUI(year, monthOfYear, dayOfMonth);
        profile.dobDay = dayOfMonth;
        profile.dobMon = monthOfYear;
        profile.dobYear = year;        
	}
	
	private void updateDateOfBirthUI(int y, int m, int d) {
        dob.setText(dobFormatter(y, m, d));		
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

	    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = null;
	    
	    switch(position) {
	    case 0:
	    	v = inflater.inflate(R.layout.settings_main, null);
	    	
	    	Spinner spinner = (Spinner) v.findViewById(R.id.sex);
	    	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ctx, R.array.sex_array, android.R.layout.simple_spinner_item);
	    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	spinner.setAdapter(adapter);
	    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					profile.type = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
	    	});
	    	
	    	// Selection index matches the position stored by the listener above, so the profile's
	    	// type value is an index into sex_array.
	    	spinner.setSelection(profile.type);
	    	dob = (EditText)v.findViewById(R.id.dob);	    	
	    	updateDateOfBirthUI(profile.dobYear, profile.dobMon, profile.dobDay);
	    	
	    	ImageButton calendarBtn = (ImageButton)v.findViewById(R.id.calendarBtn);
	    	calendarBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Months go back to 0-based here, the inverse of the +1 in onDateSet.
					DatePickerDialog dialog = new DatePickerDialog(ctx, SettingsPagerAdapter.this, profile.getDobYear(), profile.getDobMon()-1, profile.getDobDay());
					dialog.show();
				}
	    	});
	    	
	    	break;
	    case 1:
	    	v = inflater.inflate(R.layout.settings_weight_height, null);
	    	EditText height = (EditText)v.findViewById(R.id.height);
	    	height.setText(String.valueOf(profile.getHeight()));
	    	height.addTextChangedListener(heightWatcher);
	    	RadioGroup heightUnitRG = (RadioGroup)v.findViewById(R.id.heightUnitRG);
	    	heightUnitRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {														
					if(checkedId == R.id.cm) {
						// The profile keeps a conversion factor to centimetres: 1.0 when entered
						// in cm, 2.54 when entered in inches.
						profile.setHeightCmConversion(1.0);
					}
					else profile.setHeightCmConversion(2.54); //1inch of 2.54cm
				}
	    	});
	    	
	    	// The listener is attached before check(), so this first check also runs it and writes
	    	// the matching conversion factor into the profile.
	    	if(profile.isHeightInCentimeters()) 
	    		heightUnitRG.check(R.id.cm);
	    	else
	    		heightUnitRG.check(R.id.inches);
	    	
	    	EditText weight = (EditText)v.findViewById(R.id.weight);
	    	weight.setText(String.valueOf(profile.getWeight()));
	    	weight.addTextChangedListener(weightWatcher);
	    	RadioGroup wUnitRG = (RadioGroup)v.findViewById(R.id.weightUnitRG);
	    	wUnitRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId == R.id.kg) {
						// Weight unit 0 means kilograms and 1 means pounds.
						profile.setWeightUnit(0);
					} 
					else profile.setWeightUnit(1);
					
					// force weight update and update pheTotal
					weightChanged(profile.getWeight());
				}
	    	});
	    	
	    	if(profile.isWeightInPounds()) 
	    		wUnitRG.check(R.id.lb);
	    	else
	    		wUnitRG.check(R.id.kg);
	    	break;
	    case 2:
	    	v = inflater.inflate(R.layout.settings_activity, null);
	    	Spinner activityLevelSpinner = (Spinner)v.findViewById(R.id.activityLevel);
	    	ArrayAdapter<CharSequence> activityLevelAdapter = ArrayAdapter.createFromResource(ctx, R.array.activityLevels, android.R.layout.simple_spinner_item);
	    	activityLevelAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
	    	activityLevelSpinner.setAdapter(activityLevelAdapter);
	    	activityLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					profile.activityLevel = position;					
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
	    	});
	    	activityLevelSpinner.setSelection(profile.activityLevel);
			
			// Without the PKU page this is the last page, so the next button is swapped for the
			// save button.
			if(!Utils.isPKUApplication(ctx)) {
		    	View btn = v.findViewById(R.id.next);
		    	btn.setVisibility(View.GONE);
		    	
		    	View saveBtn = v.findViewById(R.id.saveSettings);
		    	saveBtn.setVisibility(View.VISIBLE);
			}
	    	break;
	    case 3:
	    	v = inflater.inflate(R.layout.settings_phe, null);
	    	// Repeats the PKU check, since only that build reaches this page through getCount.
	    	if(Utils.isPKUApplication(ctx)) {
	    		EditText pheTolerance = (EditText)v.findViewById(R.id.pheTolerance);		
				pheTolerance.setText(String.valueOf(profile.pheTolerance));
				pheTolerance.addTextChangedListener(pheToleranceWatcher);
				
				pheTotal = (EditText)v.findViewById(R.id.pheTotal);
				pheTotal.setText(String.valueOf(profile.getPhenylalanineMg()));
				
		    	View btn = v.findViewById(R.id.next);
		    	btn.setVisibility(View.GONE);

		    	View saveBtn = v.findViewById(R.id.saveSettings);
		    	saveBtn.setVisibility(View.VISIBLE);
	    	}
	    }
	    
	    // The view itself is the page key; isViewFromObject compares against it and destroyItem
	    // removes it.
	    container.addView(v,0);
	    return v;
	}
	
	TextWatcher weightWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			String res = s.toString().trim();			
			// Empty text or a lone "." while typing a decimal counts as 0, so Double.valueOf only
			// sees text with a digit.
			if(res.length() <= 0 || ".".equals(res)) {
				weightChanged(0d);							
				
			} else {
				Double val = Double.valueOf(s.toString());
				weightChanged(val);			
			}
		}
	};
	
	TextWatcher pheToleranceWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only empty text maps to 0; any other text goes through Integer.valueOf.
			if(s.toString().trim().length() > 0) {
				pheToleranceChanged(Integer.valueOf(s.toString()));
			} else {
				pheToleranceChanged(0 );
			}
		}
	};
	
	TextWatcher heightWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			String res = s.toString().trim();

			// Same empty-or-"." rule as weight, but height feeds no displayed total, so it writes
			// the profile directly.
			if(res.length() <= 0 || ".".equals(res)) {				
				profile.setHeight(0d);
			} else {
				profile.setHeight(Double.valueOf(s.toString()));				
			}

		}
	};
	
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
	
	/**
	 * Shared by the weight watcher and the unit radio group, so a unit switch recomputes the phe
	 * total from the stored weight.
	 */
	public void weightChanged(Double newWeight) {
		profile.setWeight(newWeight);
		if(pheTotal != null)
			pheTotal.setText(String.valueOf(profile.getPhenylalanineMg()));
	}
	
	public void pheToleranceChanged(int newPheTolerance) {
		profile.pheTolerance = newPheTolerance;
		if(pheTotal != null)
			pheTotal.setText(String.valueOf(profile.getPhenylalanineMg()));
	}
	
	/**
	 * Returns the same instance the pages have been editing, not a copy.
	 */
	public Profile getProfile() {
		return this.profile;
	}
}

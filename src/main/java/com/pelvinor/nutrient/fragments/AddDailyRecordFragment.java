/*
 * Shows one food's details and lets the user log it as a daily history record, either new or an
 * existing one being edited. Three loaders fill in the food's description and favorite flag, the
 * meal type spinner and the serving radio buttons. When a record is edited, a proxy starts a
 * fourth loader once the meal types and servings are in place, and that loader then restores the
 * saved choices. Picking a serving switches between a free weight field and a spinner of one to
 * ten servings. Saving turns those choices into a DailyHistory, writes it, signals the affected
 * loaders and closes the activity.
 */
package com.pelvinor.nutrient.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvinor.dao.DailyHistoryDAO;
import com.pelvinor.dao.DatabaseHelper;
import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.MealTypeDAO;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.beans.DailyHistory;
import com.pelvinor.dao.beans.Food;
import com.pelvinor.dao.beans.MealType;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.beans.Weight;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.ProgressActivity;
import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.loaders.CCListener;
import com.pelvinor.nutrient.loaders.CursorLoaderProxy;
import com.pelvinor.nutrient.loaders.CustomCursorLoader;
import com.pelvinor.nutrient.loaders.FoodNutritionInfoLoader;
import com.pelvinor.nutrient.loaders.LoaderID;
import com.pelvinor.nutrient.utils.Constants;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AddDailyRecordFragment extends SherlockFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, RadioGroup.OnCheckedChangeListener,
		DatePickerDialog.OnDateSetListener {

	/**
	 * Record being built. Edit mode replaces it with the loaded row, and saveToDailyRecords fills
	 * it in and writes it.
	 */
	private DailyHistory dailyHistory;
	/**
	 * Index 0 is always the free "Weight" entry built by convertServingToList, followed by one
	 * entry per serving row. Radio button ids equal these indices.
	 */
	private List<Weight> servingList;
	/**
	 * Holds ten multiples of the checked serving, built by initWeightSpinner. Its selected
	 * position is the number of servings minus one.
	 */
	private Spinner weightSpinner;
	private Spinner date;
	private View weightLayout;
	private View servingsLayout;

	/**
	 * Index into servingList of the checked radio button, set by onCheckedChanged. It stays 0, the
	 * free weight entry, until a button is checked.
	 */
	private int servingIndex = 0;
	/**
	 * These are spinner positions, not meal type ids, so they rely on the meal types cursor
	 * returning breakfast, lunch and dinner in that order.
	 */
	private static final int BREAKFAST = 0;
	private static final int LUNCH = 1;
	private static final int DINNER = 2;
	/**
	 * Hours of the day on the 24-hour clock. Hour 14 picks LUNCH, hour 9 picks BREAKFAST, and 17
	 * or later picks DINNER.
	 */
	private static final int LUNCH_TIME = 13;
	private static final int DINNER_TIME = 17;
	private Spinner mealTypeSpinner;
	/**
	 * Stays null unless an existing record is being edited, so onLoadFinished only notifies it in
	 * edit mode.
	 */
	private CursorLoaderProxy dailyHistoryLoaderProxy = null;

	/**
	 * The chosen date is held in static fields, so it is shared by every instance and read by the
	 * static getSetDate. month runs 1 to 12, unlike DatePicker's 0 to 11.
	 */
	public static int year = 0;
	public static int month = 0;
	public static int day = 0;

	/**
	 * Writes the title into the caller's own bundle and uses that bundle as the arguments. The
	 * bundle must not be null, and it is expected to carry food_id and, when editing,
	 * daily_history_id.
	 */
	public static AddDailyRecordFragment newInstance(String title, Bundle bundle) {
		AddDailyRecordFragment pageFragment = new AddDailyRecordFragment();

		bundle.putString("title", title);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.food_detail_view, null);
		setHasOptionsMenu(true);

		// The saved record's loader is started only when editing.
		getLoaderManager().initLoader(LoaderID.FOOD_NUTRITION_INFO_LOADER_ID, getArguments(), this);
		// Each loader gets the fragment arguments, so the loaders read food_id and
		// daily_history_id from the same bundle.
		getLoaderManager().initLoader(LoaderID.MEAL_TYPES_LOADER_ID, getArguments(), this);
		getLoaderManager().initLoader(LoaderID.FOOD_SERVINGS_LOADER_ID, getArguments(), this);

		this.date = (Spinner) v.findViewById(R.id.date);
		this.weightLayout = v.findViewById(R.id.weightLayout);
		this.servingsLayout = v.findViewById(R.id.servingsLayout);

		date.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				// Opens the picker only on finger-up and consumes that event. The dialog is given
				// month - 1 because DatePickerDialog counts months from 0.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// show date picker

					DatePickerDialog dialog = new DatePickerDialog(
							getSherlockActivity(), AddDailyRecordFragment.this,
							year, month - 1, day);
					dialog.show();

					handled = true;
				}
				return handled;
			}
		});

		// Starts from the date held by ProgressActivity every time the view is created, and must
		// run before updateDateText so the spinner shows that date.
		year = ProgressActivity.year;
		month = ProgressActivity.month;
		day = ProgressActivity.day;

		updateDateText();

		final ToggleButton favorite = (ToggleButton) v
				.findViewById(R.id.favToggle);
		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time onClick runs, the toggle has already flipped, so this is the new
				// state.
				boolean checked = ((ToggleButton) v).isChecked();
				try {
					// Bundle.getLong returns 0 when food_id is absent. The flag is written as 1 or
					// 0.
					Long id = getArguments().getLong("food_id");
					FoodsDAO foodsDao = new FoodsDAO(getActivity(),
							NutrientDatabaseHelper.getInstance(getActivity()));
					foodsDao.setFavorite(id, checked ? 1 : 0);
					// Signals a content change for the favorites after the flag is written.
					CCListener.onContentChanged(LoaderID.FAVORITES_LOADER_ID);
				} catch (Exception e) {
					Utils.longToast(getSherlockActivity(),
							"Unable to set favorite.");
					e.printStackTrace();
				}
			}
		});

		// A blank record for the new-entry case. Edit mode overwrites it in
		// setDailyHistoryRecordCursor.
		dailyHistory = new DailyHistory();

		// getLong yields 0 when the key is missing, so any value above zero means editing and
		// anything else means a new entry.
		Long daily_history_id = getArguments().getLong("daily_history_id");
		if (daily_history_id != null && daily_history_id > 0) {
			final AddDailyRecordFragment fragment = this;
			// waits for the meal types and servings loaders before loading the record
			dailyHistoryLoaderProxy = new CursorLoaderProxy(2) {

				@Override
				public void initLoader() {
					getSherlockActivity().getSupportLoaderManager().initLoader(
							LoaderID.DAILY_HISTORY_RECORD_LOADER_ID, getArguments(), fragment);
				}
			};
		} else {
			// default to current local time
			DateTime dt = DateTime.now(TimeZone.getDefault());
			// A new entry is time-stamped with the current instant in milliseconds.
			dailyHistory.time = dt.getMilliseconds(TimeZone.getDefault());
			RadioGroup wUnit = (RadioGroup) v
					.findViewById(R.id.weightMeasuringUnit);

			DatabaseHelper helper = NutrientDatabaseHelper
					.getInstance(getSherlockActivity());
			ProfileDAO profileDAO = ProfileDAO.getInstance(
					getSherlockActivity(), helper);
			try {
				// A profile that uses pounds preselects ounces, and grams is used otherwise,
				// including when no profile exists. If reading the profile throws, neither button
				// is checked. Save then takes the ounce conversion, because it only tests for
				// grams.
				Profile profile = profileDAO.getFirstRecord();
				if (profile != null && profile.isWeightInPounds()) {
					wUnit.check(R.id.ozRB);
				} else {
					wUnit.check(R.id.gramsRB);
				}
			} catch (Exception e) {
				Log.d("onCreateView", "Exception while getting profile.", e);
			}
		}
		return v;
	}

	/**
	 * Runs only after the meal type adapter and servingList exist, since it restores selections
	 * into both. Fields missing from the cursor leave their views unchanged.
	 */
	private void setDailyHistoryRecordCursor(Cursor c) {
		if (c.moveToFirst()) {
			dailyHistory = new DailyHistory();
			dailyHistory.readFromCursor(c);

			int i = c.getColumnIndex("user_entered_weight");
			if (i != -1) {
				double userWeight = c.getDouble(i);
				EditText weightEdt = (EditText) getView().findViewById(
						R.id.weight);
				weightEdt.setText(Utils.formatDouble1(userWeight));
			}

			i = c.getColumnIndex("meal_type");
			if (i != -1) {
				int mealType = c.getInt(i);
				Spinner mealTypeSpinner = (Spinner) getView().findViewById(
						R.id.mealTypeSpinner);
				Adapter adapter = mealTypeSpinner.getAdapter();

				// Matches on the adapter item id, which is the meal type's _id, rather than on the
				// spinner position. Every position is scanned and the last match wins.
				for (int p = 0; p < adapter.getCount(); p++) {
					if (mealType == adapter.getItemId(p)) {
						mealTypeSpinner.setSelection(p);
					}
				}
			}
		}

		RadioGroup wUnit = (RadioGroup) getView().findViewById(
				R.id.weightMeasuringUnit);
		if (dailyHistory.units != null) {
			// A units value of 1 checks grams and any other value checks ounces. A null value
			// keeps whatever the profile default or layout set.
			if (dailyHistory.units == 1) {
				wUnit.check(R.id.gramsRB);
			} else {
				wUnit.check(R.id.ozRB);
			}
		}

		RadioGroup servingRg = (RadioGroup) getView().findViewById(
				R.id.servingRadioGroup);
		// No weightId means the free weight entry at index 0. Checking a button fires
		// onCheckedChanged, which rebuilds the weight spinner, so the setSelection below acts on
		// the new ten entries.
		if (dailyHistory.weightId == null) {
			((RadioButton) servingRg.getChildAt(0)).setChecked(true);
		} else {
			for (Weight w : servingList) {
				if (dailyHistory.weightId.equals(w._id)) {
					((RadioButton) servingRg.getChildAt(servingList.indexOf(w)))
							.setChecked(true);
				}
			}
		}

		// numberOfServings holds the spinner position (0 to 9) that was saved, not the count
		// itself.
		if (dailyHistory.numberOfServings != null) {
			this.weightSpinner.setSelection(dailyHistory.numberOfServings, true);
		}
	}

	private void setFoodServingsCursor(Cursor c) {
		// Looked up here because servings can arrive before any serving is checked, and
		// initWeightSpinner needs the spinner.
		weightSpinner = (Spinner) getView().findViewById(R.id.weightSpinner);

		this.servingList = convertServingToList(c);
		RadioGroup servingRg = (RadioGroup) getView().findViewById(
				R.id.servingRadioGroup);
		// Clears the buttons from any earlier load so the ids keep matching servingList indices.
		servingRg.removeAllViews();

		// Registered before the buttons are added, so checking a default entry below already shows
		// the matching layout.
		servingRg.setOnCheckedChangeListener(this);

		for (Weight w : servingList) {
			RadioButton rb = new RadioButton(getSherlockActivity());
			// Each button's id is its list index (0 to n-1), so onCheckedChanged can use the id
			// directly as an index.
			rb.setId(servingList.indexOf(w));
			rb.setText(w.toString());
			rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			servingRg.addView(rb);
			if (w.isDefault()) {
				rb.setChecked(true);
			}
		}
	}

	/**
	 * Links the record to the food through its _id, and fills in the favorite flag, long
	 * description and manufacturer. An empty cursor leaves the views untouched.
	 */
	private void setFoodInfoCursor(Cursor c) {
		if (c.moveToFirst()) {
			int index = c.getColumnIndex("_id");
			int foodId = c.getInt(index);
			Food food = new Food();
			food._id = foodId;
			dailyHistory.food = food;

			final ToggleButton favToggle = (ToggleButton) getView().findViewById(R.id.favToggle);
			
			int  i = c.getColumnIndex("favorite");
			if (i != -1) {
				favToggle.setChecked(c.getInt(i) == 1);
			} 

			int colIndex = c.getColumnIndex("Long_Desc");
			String longDesc = c.getString(colIndex);
			TextView ldTextView = (TextView) getView().findViewById(
					R.id.long_desc);
			ldTextView.setText(longDesc);

			int manufacNameIndex = c.getColumnIndex("ManufacName");
			String manufacturer = c.getString(manufacNameIndex);
			TextView manufacTv = (TextView) getView().findViewById(
					R.id.manufacturer);
			// A null or empty manufacturer hides the line completely rather than showing an empty
			// label.
			if (manufacturer == null || manufacturer.length() == 0) {
				manufacTv.setVisibility(View.GONE);
			} else {
				manufacTv.setText("Made by " + manufacturer);
			}

		}
	}

	/**
	 * The adapter's item ids come from the cursor's _id column. saveToDailyRecords stores them as
	 * the meal type id.
	 */
	private void setMealTypesCursor(Cursor c) {
		String[] from = { "Type" };
		int[] to = { android.R.id.text1 };
		// Fetch a list of all meal type names
		SimpleCursorAdapter mealTypeAdapter = new SimpleCursorAdapter(
				getSherlockActivity(), android.R.layout.simple_spinner_item, c,
				from, to, 0);
		mealTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mealTypeSpinner = (Spinner) getView().findViewById(R.id.mealTypeSpinner);
		mealTypeSpinner.setAdapter(mealTypeAdapter);

		int selection = 0;
		// The selection uses the device's local hour when the list loads. Edit mode later
		// overrides it from the saved record.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour >= LUNCH_TIME && hour < DINNER_TIME) {
			selection = LUNCH;
		} else if (hour >= DINNER_TIME) {
			selection = DINNER;
		}
		mealTypeSpinner.setSelection(selection);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		case LoaderID.FOOD_NUTRITION_INFO_LOADER_ID:
			loader = new FoodNutritionInfoLoader(getActivity(), args, id);
			break;
		case LoaderID.DAILY_HISTORY_RECORD_LOADER_ID:
			loader = new CustomCursorLoader(getActivity(), id) {

				@Override
				public Cursor queryData() {
					Cursor c = null;
					DailyHistoryDAO dao = new DailyHistoryDAO(getActivity(),
							NutrientDatabaseHelper.getInstance(getActivity()));

					try {
						// args is the bundle passed to initLoader. For the record loader, that is
						// the arguments given from inside the proxy.
						Long id = args.getLong("daily_history_id");
						Log.d(AddDailyRecordFragment.class.getSimpleName(),
								"Loading daily history record for id: " + id);
						c = dao.loadDailyRecordByIdAsCursor(id);
					} catch (Exception e) {
						Log.e("", "Failed loading food details", e);
						Utils.longToast(getSherlockActivity(), e.getMessage());
					}
					return c;
				}
			};
			break;
		case LoaderID.MEAL_TYPES_LOADER_ID:
			loader = new CustomCursorLoader(getActivity(), id) {

				@Override
				public Cursor queryData() {
					Cursor c = null;
					MealTypeDAO mealTypeDAO = new MealTypeDAO(getActivity(),
							NutrientDatabaseHelper.getInstance(getActivity()));

					try {
						Log.d(AddDailyRecordFragment.class.getSimpleName(),
								"Loading meal types.");
						c = mealTypeDAO.loadAllMealTypesAsCursor();
					} catch (Exception e) {
						Log.e("", "Failed loading meal types", e);
						Utils.longToast(getSherlockActivity(), e.getMessage());
					}
					return c;
				}
			};
			break;
		case LoaderID.FOOD_SERVINGS_LOADER_ID:
			loader = new CustomCursorLoader(getActivity(), id) {

				@Override
				public Cursor queryData() {
					Cursor c = null;
					FoodsDAO foodsDao = new FoodsDAO(getActivity(),
							NutrientDatabaseHelper.getInstance(getActivity()));

					try {
						Long id = args.getLong("food_id");
						Log.d(AddDailyRecordFragment.class.getSimpleName(),
								"Loading servings for food_id: " + id);
						c = foodsDao.loadServingByFoodAsCursor(id);
					} catch (Exception e) {
						Log.e("", "Failed loading food servings", e);
						Utils.longToast(getSherlockActivity(), e.getMessage());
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
		Log.d(AddDailyRecordFragment.class.getSimpleName(),
				"Finished loading loader: " + loader.getId());
		switch (loader.getId()) {
		case LoaderID.FOOD_NUTRITION_INFO_LOADER_ID:
			setFoodInfoCursor(cursor);
			break;
		case LoaderID.DAILY_HISTORY_RECORD_LOADER_ID:
			setDailyHistoryRecordCursor(cursor);
			break;
		case LoaderID.MEAL_TYPES_LOADER_ID:
			setMealTypesCursor(cursor);
			if (dailyHistoryLoaderProxy != null) {
				dailyHistoryLoaderProxy.notifyCursorLoaded();
			}
			break;
		case LoaderID.FOOD_SERVINGS_LOADER_ID:
			setFoodServingsCursor(cursor);
			if (dailyHistoryLoaderProxy != null) {
				dailyHistoryLoaderProxy.notifyCursorLoaded();
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	
	/**
	 * Builds the list that drives the radio buttons. The first entry is a synthetic WEIGHT entry
	 * with zero amounts that stands for free weight entry, and each cursor row becomes an ITEMS
	 * entry. An empty cursor yields a list of just that one entry.
	 */
	private List<Weight> convertServingToList(Cursor c) {
		List<Weight> list = new ArrayList<Weight>();

		Weight weight = new Weight();
		weight.name = "Weight";
		weight.amount = 0d;
		weight.gmWeight = 0d;
		weight.def = true;
		weight.type = Weight.WeightType.WEIGHT;
		list.add(weight);

		if (c.moveToFirst()) {
			do {
				Integer _id = c.getInt(c.getColumnIndex("_id"));
				Double amount = c.getDouble(c.getColumnIndex("amount"));
				String desc = c.getString(c.getColumnIndex("desc"));
				Double gm = c.getDouble(c.getColumnIndex("gm_weight"));
				Weight w = new Weight();
				w._id = _id;
				w.name = desc;
				w.amount = amount;
				w.gmWeight = gm;
				w.type = Weight.WeightType.ITEMS;
				list.add(w);
			} while (c.moveToNext());
		}
		return list;
	}

	@Override
	public void onCheckedChanged(RadioGroup servingRg, int id) {
		this.servingIndex = id;
		Weight selectedWeight = this.servingList.get(id);
		if (selectedWeight.type == Weight.WeightType.WEIGHT) {
			// show custom
			this.servingsLayout.setVisibility(View.GONE);
			this.weightLayout.setVisibility(View.VISIBLE);
		} else {
			// show spinner
			this.weightLayout.setVisibility(View.GONE);
			this.servingsLayout.setVisibility(View.VISIBLE);
			initWeightSpinner(selectedWeight);
		}
	}

	/**
	 * Example: a serving with amount 1 and gmWeight 240 gives entries of 1/240, 2/480 and so on up
	 * to 10/2400. Rebuilding the adapter resets the selection to the first entry.
	 */
	private void initWeightSpinner(Weight selectedWeight) {
		List<Weight> weightList = new ArrayList<Weight>();

		for (int i = 1; i <= 10; i++) {
			Weight w = new Weight();
			w.type = selectedWeight.type;
			w.name = selectedWeight.name;
			w.amount = i * selectedWeight.amount;
			w.gmWeight = i * selectedWeight.gmWeight;
			weightList.add(w);
		}

		ArrayAdapter<Weight> adapter = new ArrayAdapter<Weight>(
				getSherlockActivity(),
				android.R.layout.simple_spinner_item, weightList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.weightSpinner.setAdapter(adapter);
	}
	
	/**
	 * In free weight mode, a weight of 3.5 with grams checked saves weight = 3.5 × GM_CONVERSION
	 * and keeps userWeight 3.5 for later display. In servings mode, picking the third entry of a
	 * 240 g serving saves weight 720, numberOfServings 2 and that serving's id.
	 */
	public void saveToDailyRecords() {
		Weight selectedNumberOfServings = (Weight) weightSpinner
				.getSelectedItem();
		Weight selectedServingSize = this.servingList.get(servingIndex);

		int mealTypeId = (int) mealTypeSpinner.getSelectedItemId();

		dailyHistory.mealType = new MealType();
		dailyHistory.mealType._id = mealTypeId;
		// The date comes from the static fields, which reflect any change made in the picker.
		dailyHistory.date = ProgressActivity.getSQLDate(year, month, day);

		try {
			if (selectedServingSize.type == Weight.WeightType.WEIGHT) {
				EditText weightEdt = (EditText) getView().findViewById(
						R.id.weight);
				String weight = weightEdt.getText().toString().trim();
				// Empty, "0" and "." are rejected. Other text goes to Double.valueOf, and a value
				// it cannot parse throws, which the catch below reports as a toast.
				if (weight == null || weight.length() == 0
						|| "0".equals(weight) || ".".equals(weight)) {
					// must be set.
					ViewPager viewPager = (ViewPager) getView().findViewById(
							R.id.viewPager);
					// Switches the pager to page 1 and focuses the field when a pager is found.
					// Either way nothing is saved.
					if (viewPager != null) {
						viewPager.setCurrentItem(1);
						weightEdt.requestFocus();
					} else {
						Log.d(getClass().getSimpleName(),
								"Unable to get view pager to switch tab.");
					}
					Utils.longToast(getSherlockActivity(),
							"Please specify serving weight.");
					return;
				}

				Double specifiedWeight = Double.valueOf(weightEdt.getText()
						.toString());

				// check which conversion fact needs to be applied (ounces or grams)
				RadioGroup wUnit = (RadioGroup) getView().findViewById(
						R.id.weightMeasuringUnit);
				if (wUnit.getCheckedRadioButtonId() == R.id.gramsRB) {
					// grams
					dailyHistory.units = Constants.GM_CONVERSION;
				} else {
					dailyHistory.units = Constants.OZ_CONVERSION;
				}

				dailyHistory.weight = specifiedWeight * dailyHistory.units;
				dailyHistory.userWeight = specifiedWeight;
				// The fields of the mode not in use are cleared, so an edited record cannot keep
				// values from its other mode.
				dailyHistory.numberOfServings = null;
				dailyHistory.weightId = null;
			} else {
				dailyHistory.units = null;
				dailyHistory.weight = selectedNumberOfServings.gmWeight;
				dailyHistory.userWeight = null;
				dailyHistory.numberOfServings = weightSpinner
						.getSelectedItemPosition();
				dailyHistory.weightId = selectedServingSize._id;
			}

			DailyHistoryDAO dao = new DailyHistoryDAO(getActivity(),
					NutrientDatabaseHelper.getInstance(getActivity()));
			// The activity closes only after a successful write. Any failure keeps the screen open
			// and shows a toast.
			dao.insertOrUpdate(dailyHistory);

			// Signals content changes for the daily totals and records before the screen closes.
			CCListener.onContentChanged(LoaderID.DAILY_TOTALS_LOADER_ID, LoaderID.DAILY_RECORDS_LOADER_ID);

			getSherlockActivity().finish();
		} catch (Exception e) {
			Log.e("", e.getMessage(), e);
			Utils.longToast(getSherlockActivity(), "An error has occurred while saving daily record.");
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The menu is cleared first, so only this fragment's items are shown.
		menu.clear();
		inflater.inflate(R.menu.food_details, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		int itemId = item.getItemId();
		// Home relaunches the app's launch intent with CLEAR_TOP rather than going back.
		if (itemId == android.R.id.home) {
			Intent intent = getSherlockActivity().getPackageManager()
					.getLaunchIntentForPackage(
							getSherlockActivity().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (itemId == R.id.save) {
			saveToDailyRecords();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onDateSet(DatePicker view, int selectedYear,
			int selectedMonth, int selectedDay) {
		year = selectedYear;
		// Converts the picker's month from 0-based back to 1-based, so March arrives as 2 and is
		// stored as 3.
		month = selectedMonth + 1;
		day = selectedDay;
		updateDateText();
	}

	/**
	 * The date spinner serves only as a display with a single entry. Taps on it open the picker
	 * through the touch listener instead.
	 */
	private void updateDateText() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getSherlockActivity(), android.R.layout.simple_spinner_item,
				new String[] { getSetDate() });
		if (date != null) {
			date.setAdapter(adapter);
		}
	}
	
	/**
	 * Formats the static date using the default locale as the abbreviated weekday, abbreviated
	 * month, two-digit day and four-digit year.
	 */
	public static String getSetDate() {
		DateTime dt = DateTime.forDateOnly(year, month, day);
		return dt.format("WWW, MMM DD, YYYY", Locale.getDefault());
	}
}

/*
 * Tests the daily progress screen, whose view pager holds favourites at page 0, the day's records
 * grouped by meal at page 1 and nutrient totals against the profile's RDI at page 2. setUp stores
 * a profile, fixes the screen's static date to today, inserts four daily records over today and
 * yesterday and marks food 9040 as a favourite before the activity is built. Loaders fill each
 * page on other threads, so every check waits through TestSupport.waitFor. Progress bars hold
 * values in grams times 1000, so an expected protein total is the per-100 g protein times the
 * weight in hundreds of grams, times 1000.
 */
package com.pelvinor.nutrient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.widgets.ProteinProgressBar;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

	/**
	 * Taken once per class, so a test run across midnight would insert records under one date
	 * while the screen could differ.
	 */
	private static final LocalDate TODAY = LocalDate.now();
	private Profile profile;
	private ActivityController<ProgressActivity> controller;
	private ProgressActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.openDatabase();
		profile = TestSupport.storeProfile(0);
		// The static date must be set before the activity is built in setUp, because the screen
		// reads it when it starts loading.
		setDate(TODAY);
		// Today: breakfast of banana and milk, lunch of chicken; yesterday: dinner of rice.
		TestSupport.addRecord(9040, 1, TODAY, 118);
		TestSupport.addRecord(1077, 1, TODAY, 244);
		// Meal type 2 holds the lunch record, so page 1 starts with two groups: breakfast with two
		// records and lunch with one.
		TestSupport.addRecord(5062, 2, TODAY, 118);
		TestSupport.addRecord(20044, 3, TODAY.minusDays(1), 185);
		NutrientDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("update nut_data set favorite = 1 where _id = 9040");
		controller = Robolectric.buildActivity(ProgressActivity.class).setup();
		activity = controller.get();
	}

	/** Closes the loaders' cursors, which a finalizer would otherwise close under their live list adapters. */
	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/**
	 * The month is stored 1-based from getMonthValue, unlike the 0-based month that
	 * DatePicker.updateDate takes elsewhere in these tests.
	 */
	private static void setDate(LocalDate date) {
		ProgressActivity.year = date.getYear();
		ProgressActivity.month = date.getMonthValue();
		ProgressActivity.day = date.getDayOfMonth();
	}

	private View page(int position) {
		return TestSupport.pagerFragment(activity, position).getView();
	}

	private ExpandableListView records() {
		return (ExpandableListView) page(1).findViewById(android.R.id.list);
	}

	/**
	 * Row ids are looked up by name with getIdentifier, so a misspelt name gives id 0 and a
	 * NullPointerException on the missing view.
	 */
	private static String cell(View row, String idName) {
		int id = row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits until the records page lists this many meals, then returns the meal's row. */
	private View meal(int meals, int position) throws Exception {
		ExpandableListView list = records();
		TestSupport.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == meals);
		// The group view is built fresh with no convertView, so each call reads the adapter's
		// current data.
		return list.getExpandableListAdapter().getGroupView(position, false, null, list);
	}

	private ProteinProgressBar bar(String column) {
		return (ProteinProgressBar) page(2).findViewWithTag(column + "_progress");
	}

	@Test
	public void recordsPageListsMealsWithCountsAndTotalsAndTheirRecords() throws Exception {
		View breakfast = meal(2, 0);
		assertEquals("Breakfast", cell(breakfast, "groupTitle"));
		assertEquals("2", cell(breakfast, "nOfRec"));
		// Sums of the unrounded records, rounded to one decimal: protein 1.09 * 1.18 + 3.15 * 2.44 = 8.97
		assertEquals("416.5 9 253.9", cell(breakfast, "phe") + " " + cell(breakfast, "protein") + " " + cell(breakfast, "energy"));
		assertEquals("Lunch", cell(meal(2, 1), "groupTitle"));

		ExpandableListView list = records();
		list.expandGroup(0);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		TestSupport.waitFor(() -> adapter.getChildrenCount(0) == 2);
		View milk = adapter.getChildView(0, 1, false, null, list);
		assertEquals("Milk, whole, 3.25% milkfat", ((TextView) milk.findViewById(R.id.food_label)).getText().toString());
		assertEquals("358.7 7.7 148.8 244", cell(milk, "phe") + " " + cell(milk, "protein") + " " + cell(milk, "energy") + " " + cell(milk, "weight"));

		// Flat position 2 is the second child of group 0: the header is at 0 and its children at 1
		// and 2. The record id is 2 because milk was the second row inserted into daily_history.
		list.performItemClick(milk, 2, adapter.getChildId(0, 1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddDailyRecordActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1077L, intent.getLongExtra("food_id", 0));
		assertEquals(2L, intent.getLongExtra("daily_history_id", 0));
	}

	@Test
	public void longClickDeletesRecordThroughPopup() throws Exception {
		meal(2, 0);
		ExpandableListView list = records();
		list.expandGroup(0);
		TestSupport.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);

		// Position 1 is the first child of the expanded breakfast group, the food 9040 record, so
		// the delete in the popup must remove that one.
		list.getOnItemLongClickListener().onItemLongClick(list, new View(activity), 1, list.getItemIdAtPosition(1));
		Intent popup = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContextMenuPopup.class.getName(), popup.getComponent().getClassName());
		Robolectric.buildActivity(ContextMenuPopup.class, popup).setup().get().findViewById(R.id.btnDelete).performClick();

		assertEquals(0, TestSupport.queryInt("select count(*) from daily_history where foodId = 9040"));
		TestSupport.waitFor(() -> "1".equals(cell(meal(2, 0), "nOfRec")));
		// With 9040 gone only milk and chicken remain: 3.15 * 2.44 + 22.5 * 1.18 = 34.236 g, so
		// the bar must settle within 1 of 34236.
		TestSupport.waitFor(() -> Math.abs(bar("protein").getProgress() - (int) ((3.15 * 2.44 + 22.5 * 1.18) * 1000)) <= 1);
	}

	@Test
	public void progressPageShowsTotalsAgainstRdiAndFollowsTheDate() throws Exception {
		// The max of 56000 is the protein RDI of 56 g times 1000; the wait also needs progress
		// above zero because the totals and the RDI load separately.
		TestSupport.waitFor(() -> bar("protein").getMax() == 56000 && bar("protein").getProgress() > 0);
		// All three of today's records count: 1.2862 + 7.686 + 26.55 = 35.5222 g, so 35522 within
		// 1.
		assertEquals((int) ((1.09 * 1.18 + 3.15 * 2.44 + 22.5 * 1.18) * 1000), bar("protein").getProgress(), 1);
		assertEquals(profile.getCaloriesNeeds() + " kcal", ((TextView) page(2).findViewWithTag("kcal_rdi")).getText().toString());

		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.date, 0, 0, "Date"));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate yesterday = TODAY.minusDays(1);
		// DatePickerDialog takes a 0-based month, hence the minus one.
		picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertEquals("Dinner", cell(meal(1, 0), "groupTitle"));
		// Yesterday holds only the dinner record, 7.13 g per 100 g over 185 g, 13.1905 g, so the
		// bar settles at 13190 within 1.
		TestSupport.waitFor(() -> Math.abs(bar("protein").getProgress() - (int) (7.13 * 1.85 * 1000)) <= 1);
	}

	@Test
	public void totalsLoadedBeforeRdiAreNotClampedToDefaultMax() {
		View row = activity.getLayoutInflater().inflate(R.layout.daily_progressbar_row, null);
		ProteinProgressBar bar = (ProteinProgressBar) row.findViewById(R.id.progressBar);

		// Progress is set before the max, the order in which the totals can arrive ahead of the
		// RDI; the stored value must stay 35500 and not be cut down to whatever max was in force
		// at that moment.
		bar.setProgress(35.5);
		bar.setMax(56d);

		assertEquals(35500, bar.getProgress());
	}

	@Test
	public void favouriteOpensRecordFormForThatFood() throws Exception {
		ListFragment favourites = (ListFragment) TestSupport.pagerFragment(activity, 0);
		// Only 9040 was marked as a favourite in setUp, so the favourites list holds one row.
		TestSupport.waitFor(() -> favourites.getListView().getAdapter().getCount() == 1);

		shadowOf(favourites.getListView()).performItemClick(0);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddDailyRecordActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(9040L, intent.getLongExtra("food_id", 0));
	}
}

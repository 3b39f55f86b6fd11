/*
 * Robolectric tests of the weight tracker that create entries through the add screen, by picking a
 * date in its date dialog, typing a weight and saving, and then check the tracker list and SQL
 * queries on tracker_weight and profile. Each test starts from reset statics, an open database and
 * a stored profile. The tests cover listing and profile weight, overwriting on the same date,
 * saving without a profile, closing the old cursor on restart, refusing zero or future input, and
 * deleting checked rows in action mode.
 */
package com.pelvinor.nutrient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.pelvinor.nutrient.adapters.TrackerPagerAdapter;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

	/**
	 * Computed once when the class loads; yesterday is in the past, so the add screen does not
	 * refuse it as a future date.
	 */
	private static final LocalDate YESTERDAY = LocalDate.now().minusDays(1);

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.openDatabase();
		TestSupport.storeProfile(0);
	}

	/** Enters a weight for the date picked in the calendar and saves. */
	private TrackerAddActivity add(LocalDate date, String weight) {
		TrackerAddActivity activity = Robolectric.buildActivity(TrackerAddActivity.class).setup().get();
		activity.calendarDialog(null);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months run 0 to 11 while LocalDate months run 1 to 12, so March (3) is
		// passed as 2.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog click before the weight is typed and saved.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.weight)).setText(weight);
		activity.save(null);
		return activity;
	}

	private static long millis(LocalDate date) {
		// Start of the day in the system zone, as epoch milliseconds, which is the form the test
		// matches against the stored date column.
		return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static ListView weightList(TrackerActivity activity) {
		return (ListView) activity.findViewById(R.id.weightList);
	}

	@Test
	public void addedWeightIsListedAndBecomesProfileWeightAndSameDateUpdates() throws Exception {
		// A finishing activity shows that the save was accepted and the add screen closed.
		assertTrue(add(YESTERDAY, "72.5").isFinishing());

		TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class).setup().get();
		ListView list = weightList(tracker);
		// Lays out the rows so getChildAt returns views; child 0 is the list header, so the entry
		// is child 1.
		shadowOf(list).populateItems();
		assertEquals("72.5 kg", ((TextView) list.getChildAt(1).findViewById(R.id.weight)).getText().toString());
		// The profile weight is cast to int, so the stored 72.5 reads as 72.
		assertEquals(72, TestSupport.queryInt("select cast(weight as int) from profile"));

		// A second save on the same date must replace the row, not add one: one row remains, and
		// it holds 71.
		add(YESTERDAY, "71");
		assertEquals(1, TestSupport.queryInt("select count(*) from tracker_weight"));
		assertEquals(71, TestSupport.queryInt("select weight from tracker_weight where date = ?", String.valueOf(millis(YESTERDAY))));
	}

	@Test
	public void withoutProfileTheEntryIsStillSaved() throws Exception {
		NutrientDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("delete from profile");
		// Resets statics again after the profile is deleted, so nothing cached from setUp still
		// holds a profile.
		TestSupport.resetStatics();

		assertTrue(add(YESTERDAY, "72").isFinishing());
		assertEquals(1, TestSupport.queryInt("select count(*) from tracker_weight"));
	}

	@Test
	public void restartedListClosesTheCursorOfTheLastStart() throws Exception {
		add(YESTERDAY, "72");
		ActivityController<TrackerActivity> controller = Robolectric.buildActivity(TrackerActivity.class).setup();
		// Unwraps the header adapter to reach the CursorAdapter and keeps the cursor from the
		// first start.
		Cursor first = ((CursorAdapter) ((HeaderViewListAdapter) weightList(controller.get()).getAdapter()).getWrappedAdapter()).getCursor();

		controller.pause().stop().restart().start().resume();

		assertTrue(first.isClosed());
		// The header plus the single entry gives 2.
		assertEquals(2, weightList(controller.get()).getAdapter().getCount());
	}

	@Test
	public void zeroValuesAndFutureDateAreRefused() throws Exception {
		// An empty weight counts as zero, so the save is refused with this toast.
		add(YESTERDAY, "");
		assertEquals("At least one of the weight or phenylalanine values should be greater than zero.", ShadowToast.getTextOfLatestToast());

		add(LocalDate.now().plusDays(1), "70");
		assertEquals("Date in future is not allowed.", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt stored a row.
		assertEquals(0, TestSupport.queryInt("select count(*) from tracker_weight"));
	}

	@Test
	public void checkedRowsAreDeletedInActionMode() throws Exception {
		add(YESTERDAY, "72");
		add(YESTERDAY.minusDays(1), "73");
		add(YESTERDAY.minusDays(2), "74");
		TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class).setup().get();
		ListView list = weightList(tracker);

		// With the header at 0, positions 1 and 3 check the outer two of the three entries; the
		// middle one, 73, is left.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(3);
		TrackerPagerAdapter adapter = (TrackerPagerAdapter) ((ViewPager) tracker.findViewById(R.id.viewPager)).getAdapter();
		// The adapter keeps the action mode started by the clicks in a private field, so it is
		// read by reflection.
		Field field = TrackerPagerAdapter.class.getDeclaredField("actionMode");
		field.setAccessible(true);
		((ActionMode) field.get(adapter)).getMenu().performIdentifierAction(R.id.delete, 0);

		assertEquals(1, TestSupport.queryInt("select count(*) from tracker_weight"));
		assertEquals(73, TestSupport.queryInt("select weight from tracker_weight"));
		// The header plus the one remaining row.
		assertEquals(2, list.getAdapter().getCount());
	}
}

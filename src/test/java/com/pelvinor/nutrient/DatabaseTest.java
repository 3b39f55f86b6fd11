/*
 * Robolectric tests of the food database's lifecycle and queries. Through the main screen they
 * cover the download offer, filling the database from a local server, a download error, and a
 * broken copy that must leave no file behind. Other tests open the database directly and check the
 * created tables and views, the upgrade from version 37 to 38, RDI rows chosen by age and profile
 * type, and name search by word prefixes. setUp clears static state so that every test opens its
 * own helper.
 */
package com.pelvinor.nutrient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvinor.dao.DailyHistoryDAO;
import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.mydiet.MyDietActivity;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;

import java.io.File;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
	}

	/** Answers the download offer with Yes and picks the first locale. */
	private MyDietActivity startDownload() throws Exception {
		MyDietActivity activity = Robolectric.buildActivity(MyDietActivity.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog().isShowing()
				&& shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems() != null);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		return activity;
	}

	@Test
	public void downloadFillsDatabaseThenMissingProfileOpensSettings() throws Exception {
		// Destroying the server in finally stops a failed assertion from leaving the process
		// running for later tests.
		Process server = TestSupport.startFoodServer();
		try {
			MyDietActivity activity = startDownload();
			// After the download, the activity starts another screen, and the test waits for that
			// start.
			TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

			assertEquals(SettingsActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			// A missing profile sends the user to settings, and 12 rows show that the served data
			// was copied in.
			assertEquals(12, TestSupport.queryInt("select count(*) from nut_data"));
		} finally {
			server.destroy();
		}
	}

	@Test
	public void unreachableServerShowsDownloadError() throws Exception {
		// No server is started, so the download fails and the error dialog must appear.
		MyDietActivity activity = startDownload();
		String error = activity.getString(R.string.download_error);
		TestSupport.waitFor(() -> {
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			return dialog.isShowing() && error.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
	}

	@Test
	public void copyBrokenMidwayLeavesNoDatabaseFile() throws Exception {
		MyDietActivity activity = Robolectric.buildActivity(MyDietActivity.class).create().get();
		// Returns 4096 zero bytes, then throws on the 4097th read, because left reaches 0 only
		// after 4096 decrements. copyDatabase must then remove the partly written diet.db.
		activity.copyDatabase(new java.io.InputStream() {
			private int left = 4096;

			@Override
			public int read() throws java.io.IOException {
				if (left-- == 0) {
					throw new java.io.IOException("connection reset");
				}
				return 0;
			}
		});

		assertFalse(activity.getDatabasePath("diet.db").exists());
	}

	@Test
	public void newDatabaseGetsUserTablesAndViews() throws Exception {
		SQLiteDatabase db = TestSupport.openDatabase();

		// Each name, whether table or view, must appear exactly once in sqlite_master.
		for (String name : new String[] { "profile", "daily_history", "tracker_weight", "meal_types",
				"daily_progress", "progress_by_date", "daily_progress_grouped" }) {
			assertEquals(name, 1, TestSupport.queryInt("select count(*) from sqlite_master where name = ?", name));
		}
		// A new database also holds at least one group marked my_group with an id above 3600.
		assertTrue(TestSupport.queryInt("select count(*) from fd_group where my_group = 1 and _id > 3600") > 0);
		assertEquals(38, db.getVersion());
	}

	@Test
	public void version37DatabaseIsUpgraded() throws Exception {
		// Builds a current database, closes the helper, drops a view and marks the database as
		// version 37. Clearing statics makes the next getInstance open the database again and run
		// the upgrade.
		TestSupport.openDatabase();
		NutrientDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
		File file = RuntimeEnvironment.getApplication().getDatabasePath("diet.db");
		SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		old.execSQL("DROP VIEW daily_progress_grouped");
		old.setVersion(37);
		old.close();
		TestSupport.resetStatics();

		SQLiteDatabase db = NutrientDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();

		assertEquals(38, db.getVersion());
		// The query throws unless the upgrade recreated the dropped view.
		db.rawQuery("select * from daily_progress_grouped", null).close();
	}

	private static double rdiProtein(int ageInMonths, int type) throws Exception {
		// The date of birth is today minus the given number of months, so the profile's age is
		// exactly ageInMonths.
		LocalDate dob = LocalDate.now().minusMonths(ageInMonths);
		Profile profile = new Profile();
		profile.dobYear = dob.getYear();
		profile.dobMon = dob.getMonthValue();
		profile.dobDay = dob.getDayOfMonth();
		profile.type = type;
		Cursor c = new DailyHistoryDAO(RuntimeEnvironment.getApplication(),
				NutrientDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())).rdiAsCursor(profile);
		// Each profile must match exactly one RDI row.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		return c.getDouble(c.getColumnIndex("protein"));
	}

	@Test
	public void rdiFollowsAgeAndProfileType() throws Exception {
		TestSupport.openDatabase();

		// Age and type pick the row: at 40 years 6 months, type 0 gives 56 and type 1 gives 46,
		// while at 25 years types 2 and 3 share 71.
		assertEquals(9.1, rdiProtein(3, 0), 0);
		assertEquals(11, rdiProtein(8, 1), 0);
		assertEquals(19, rdiProtein(6 * 12, 3), 0);
		assertEquals(56, rdiProtein(40 * 12 + 6, 0), 0);
		assertEquals(46, rdiProtein(40 * 12 + 6, 1), 0);
		assertEquals(71, rdiProtein(25 * 12, 2), 0);
		assertEquals(71, rdiProtein(25 * 12, 3), 0);
	}

	@Test
	public void searchByNameMatchesFirstLettersOfTwoWords() throws Exception {
		TestSupport.openDatabase();
		FoodsDAO dao = new FoodsDAO(RuntimeEnvironment.getApplication(),
				NutrientDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()));

		// "Gre bea" matches the starts of "green" and "beans" whatever their order or case, and
		// only one food matches both.
		Cursor c = dao.fuzzySearchByFoodName("Gre bea");

		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Beans, snap, green, raw", c.getString(c.getColumnIndex("suggest_text_1")));
		assertEquals(11052, c.getInt(c.getColumnIndex("_id")));
	}
}

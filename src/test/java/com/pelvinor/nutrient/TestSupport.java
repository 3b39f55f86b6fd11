package com.pelvinor.nutrient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelvinor.dao.FoodGroupsDAO;
import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.GenericDAO;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.beans.Food;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.loaders.CCListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Shared test set-up: a fresh reference database, a stored profile and waiting for loaders. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Drops the static instances that outlive one test's application. */
	public static void resetStatics() throws Exception {
		setStatic(NutrientDatabaseHelper.class, "mInstance", null);
		setStatic(NutrientDatabaseHelper.class, "context", null);
		setStatic(ProfileDAO.class, "mInstance", null);
		setStatic(GenericDAO.class, "context", null);
		setStatic(CCListener.class, "ccObservers", new java.util.HashMap<Integer, java.util.Set<?>>());
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Writes diet.db as the download server would: the reference data of stubs/food_db.sql, user_version 0. */
	public static File installReferenceDatabase() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File file = app.getDatabasePath("diet.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		String script = new String(Files.readAllBytes(Paths.get("stubs/food_db.sql")), StandardCharsets.UTF_8);
		for (String statement : script.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
		db.close();
		return file;
	}

	/** The reference database opened through the app's helper, so db_create.sql has run on it. */
	public static SQLiteDatabase openDatabase() throws Exception {
		installReferenceDatabase();
		return NutrientDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/** Stores a food of the user's own through FoodsDAO, with its search entry. */
	public static long addFood(String name, int group, int kcal) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Food food = new Food();
		food.name = name;
		food.kcal = kcal;
		food.foodGroup = new FoodGroupsDAO(app, NutrientDatabaseHelper.getInstance(app)).loadById(group);
		return new FoodsDAO(app, NutrientDatabaseHelper.getInstance(app)).insertOrUpdate(food);
	}

	/** Stores a daily record of the food's weight in grams for the date and meal type. */
	public static void addRecord(int foodId, int mealType, java.time.LocalDate date, double weight) {
		NutrientDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"insert into daily_history (foodId, meal_type, date, time, weight) values (?, ?, ?, 0, ?)",
				new Object[] { foodId, mealType, date.toString(), weight });
	}

	/** The first column of the first row that the query returns. */
	public static int queryInt(String sql, String... args) {
		Cursor c = NutrientDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/** Stores a 30-year-old, 170 cm, 70 kg male with the given activity level and phe tolerance. */
	public static Profile storeProfile(int pheTolerance) throws Exception {
		Profile profile = new Profile();
		profile.dobYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 30;
		profile.dobMon = 1;
		profile.dobDay = 1;
		profile.height = 170d;
		profile.heightCmConversion = 1d;
		profile.weight = 70d;
		profile.weightUnit = 0;
		profile.activityLevel = 1;
		profile.pheTolerance = pheTolerance;
		Application app = RuntimeEnvironment.getApplication();
		ProfileDAO.getInstance(app, NutrientDatabaseHelper.getInstance(app)).insertOrUpdate(profile);
		return ProfileDAO.getInstance(app, NutrientDatabaseHelper.getInstance(app)).getFirstRecord();
	}

	/** Starts the stand-in download server of stubs/ on the port that the surefire setting names. */
	public static Process startFoodServer() throws Exception {
		Process server = new ProcessBuilder("python3", "stubs/food_server.py", "8765").redirectErrorStream(true).start();
		new java.io.BufferedReader(new java.io.InputStreamReader(server.getInputStream())).readLine();
		return server;
	}

	/** The base context under the package name of a PKU build, as Utils.isPKUApplication reads it. */
	public static ContextWrapper pkuContext(Context base) {
		return new ContextWrapper(base) {
			@Override
			public String getPackageName() {
				return "com.pelvinor.mypku";
			}
		};
	}

	/** The fragment that a FragmentPagerAdapter holds at this page of the R.id.viewPager pager. */
	public static Fragment pagerFragment(FragmentActivity activity, int position) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
	}

	/** Runs the main looper until the condition holds: loaders and tasks finish on other threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}
}

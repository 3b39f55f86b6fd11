/*
 * Robolectric tests of the food details screen and the daily record form. The details helper opens
 * FoodDetailsActivity and waits until the nutrition page shows RDI percentages. The form helper
 * opens AddDailyRecordActivity and waits until its three serving choices and meal types have
 * loaded. The tests check values against the stored profile, the edit action that only custom
 * foods offer, serving and ounce arithmetic in daily_history, reloading a saved record, and the
 * favourite toggle. setUp stores a profile with a phe tolerance of 0, which the RDI percentages
 * depend on.
 */
package com.pelvinor.nutrient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.fragments.AddDailyRecordFragment;
import com.pelvinor.nutrient.fragments.NutritionInfoFragment;
import com.pelvinor.nutrient.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoodDetailsTest {

	/**
	 * The nut_data id of the food used throughout; its servings and nutrient values underlie the
	 * expected numbers below.
	 */
	private static final long BANANA = 9040;
	private Profile profile;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.openDatabase();
		profile = TestSupport.storeProfile(0);
	}

	/**
	 * The nutrition page tags its text views with names such as "Protein_value" and "Protein_rdi".
	 */
	private static String text(View root, String tag) {
		return ((TextView) root.findViewWithTag(tag)).getText().toString();
	}

	private FoodDetailsActivity details(long foodId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodDetailsActivity.class).putExtra("food_id", foodId);
		FoodDetailsActivity activity = Robolectric.buildActivity(FoodDetailsActivity.class, intent).setup().get();
		View root = activity.getWindow().getDecorView();
		// Percentages are filled in after the values, so the wait ends only when Protein_rdi ends
		// in %.
		TestSupport.waitFor(() -> root.findViewWithTag("Protein_rdi") != null && text(root, "Protein_rdi").endsWith("%"));
		return activity;
	}

	private static NutritionInfoFragment nutritionPage(FoodDetailsActivity activity) {
		// The nutrition page is the pager's first page.
		return (NutritionInfoFragment) TestSupport.pagerFragment(activity, 0);
	}

	private static boolean editShown(FoodDetailsActivity activity) {
		// A fresh menu is inflated by the fragment, so the result reflects only its own rule for
		// showing edit.
		MenuBuilder menu = new MenuBuilder(activity);
		nutritionPage(activity).onCreateOptionsMenu(menu, activity.getSupportMenuInflater());
		return menu.findItem(R.id.edit).isVisible();
	}

	@Test
	public void nutritionPageShowsValuesAndPercentOfRdi() throws Exception {
		FoodDetailsActivity activity = details(BANANA);
		View root = activity.getWindow().getDecorView();

		assertEquals("1.09 g", text(root, "Protein_value"));
		assertEquals("1.9%", text(root, "Protein_rdi"));
		assertEquals("8.7 mg", text(root, "Vitamin_C_value"));
		assertEquals("9.7%", text(root, "Vitamin_C_rdi"));
		// Energy is a percentage of the profile's calorie needs, shown to one decimal place: needs
		// of 1780 would give 89 × 100 / 1780, which is "5.0%".
		assertEquals(String.format("%.1f%%", 89 * 100.0 / profile.getCaloriesNeeds()), text(root, "Energy_rdi"));
		// Fat shows a dash instead of a percentage.
		assertEquals("-", text(root, "Fat_rdi"));
		assertFalse(editShown(activity));
	}

	@Test
	public void withoutProfileValuesShowAndTheRdiFailureIsToasted() throws Exception {
		// With the profile removed and statics cleared, the screen has no profile to compute RDI
		// from.
		NutrientDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("delete from profile");
		TestSupport.resetStatics();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodDetailsActivity.class).putExtra("food_id", BANANA);
		FoodDetailsActivity activity = Robolectric.buildActivity(FoodDetailsActivity.class, intent).setup().get();
		View root = activity.getWindow().getDecorView();

		// The RDI loader fails on its own thread: its toast and then its empty result reach the main one.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1 && text(root, "Protein_value").length() > 0);
		// The sleep and idle let a result posted late reach the main thread before the assertions
		// run.
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1.09 g", text(root, "Protein_value"));
		// Values still show, but each RDI cell stays empty.
		assertEquals("", text(root, "Protein_rdi"));
	}

	@Test
	public void customFoodOffersEdit() throws Exception {
		// A food added in category 3601 counts as custom, so edit is shown and opens the add form
		// on the same id.
		long id = TestSupport.addFood("Granola, homemade", 3601, 400);
		FoodDetailsActivity activity = details(id);

		assertTrue(editShown(activity));
		nutritionPage(activity).onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.edit, 0, 0, "Edit"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddFoodActivity.class.getName(), intent.getComponent().getClassName());
		// The id travels as a serializable Long, so it is read back with getSerializableExtra.
		assertEquals(Long.valueOf(id), intent.getSerializableExtra("food_id"));
	}

	/** The record form for the food, with its meal types and servings loaded. */
	private AddDailyRecordActivity form(long foodId, long recordId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDailyRecordActivity.class)
				.putExtra("food_id", foodId).putExtra("daily_history_id", recordId);
		AddDailyRecordActivity activity = Robolectric.buildActivity(AddDailyRecordActivity.class, intent).setup().get();
		// Three serving buttons and a meal adapter mean the loaders have finished.
		TestSupport.waitFor(() -> ((RadioGroup) activity.findViewById(R.id.servingRadioGroup)).getChildCount() == 3
				&& ((Spinner) activity.findViewById(R.id.mealTypeSpinner)).getAdapter() != null);
		return activity;
	}

	private static void save(AddDailyRecordActivity activity) {
		// The form's save action belongs to the fragment in fragment_container, not to the
		// activity.
		AddDailyRecordFragment fragment = (AddDailyRecordFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		fragment.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.save, 0, 0, "Save"));
	}

	/**
	 * Spinner position 0 means one serving, so times 2 selects position 1.
	 */
	private static void chooseServing(AddDailyRecordActivity activity, int serving, int times) {
		((RadioButton) ((RadioGroup) activity.findViewById(R.id.servingRadioGroup)).getChildAt(serving)).setChecked(true);
		((Spinner) activity.findViewById(R.id.weightSpinner)).setSelection(times - 1);
	}

	@Test
	public void servingTimesTwoStoresTwiceItsGrams() throws Exception {
		AddDailyRecordActivity activity = form(BANANA, 0);
		// The second serving button times 2 stores 236 g, so that serving weighs 118 g, and
		// weight_id points at that serving's row (seq 1).
		chooseServing(activity, 1, 2);
		save(activity);

		assertTrue(activity.isFinishing());
		int serving = TestSupport.queryInt("select _id from weight where ndb_no = 9040 and seq = 1");
		assertEquals(236, TestSupport.queryInt("select weight from daily_history where foodId = 9040"));
		assertEquals(serving, TestSupport.queryInt("select weight_id from daily_history where foodId = 9040"));
	}

	@Test
	public void customWeightInOuncesIsConvertedAndEmptyWeightRefused() throws Exception {
		AddDailyRecordActivity activity = form(BANANA, 0);
		// With no weight entered the save is refused and nothing is stored.
		save(activity);
		assertEquals("Please specify serving weight.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TestSupport.queryInt("select count(*) from daily_history"));

		((EditText) activity.findViewById(R.id.weight)).setText("3");
		((RadioGroup) activity.findViewById(R.id.weightMeasuringUnit)).check(R.id.ozRB);
		// Three ounces are stored as user_entered_weight 3 and weight 3 × Constants.OZ_CONVERSION
		// grams, with no weight_id, because no listed serving was chosen.
		save(activity);

		assertEquals(1, TestSupport.queryInt("select count(*) from daily_history where user_entered_weight = 3 and weight_id is null"
				+ " and abs(weight - ?) < 1e-9", String.valueOf(3 * Constants.OZ_CONVERSION)));
	}

	@Test
	public void existingRecordLoadsBackIntoTheForm() throws Exception {
		AddDailyRecordActivity first = form(BANANA, 0);
		// Saves the third serving times 3, with meal spinner position 3.
		chooseServing(first, 2, 3);
		((Spinner) first.findViewById(R.id.mealTypeSpinner)).setSelection(3);
		save(first);
		long record = TestSupport.queryInt("select _id from daily_history");

		AddDailyRecordActivity activity = form(BANANA, record);
		Spinner servings = (Spinner) activity.findViewById(R.id.weightSpinner);
		// Reopening on the record restores the third serving button, spinner position 2 (times 3)
		// and meal id 4.
		TestSupport.waitFor(() -> ((RadioButton) ((RadioGroup) activity.findViewById(R.id.servingRadioGroup)).getChildAt(2)).isChecked()
				&& servings.getSelectedItemPosition() == 2);
		assertEquals(4L, ((Spinner) activity.findViewById(R.id.mealTypeSpinner)).getSelectedItemId());

		// Saving an existing record updates it: the table still holds one row, now 450 g, which
		// makes that serving 150 g.
		save(activity);
		assertEquals(1, TestSupport.queryInt("select count(*) from daily_history"));
		assertEquals(450, TestSupport.queryInt("select weight from daily_history"));
	}

	@Test
	public void favouriteToggleStoresFavourite() throws Exception {
		AddDailyRecordActivity activity = form(BANANA, 0);
		// The toggle writes favorite at once, without saving the form.
		activity.findViewById(R.id.favToggle).performClick();

		assertEquals(1, TestSupport.queryInt("select favorite from nut_data where _id = 9040"));
	}
}

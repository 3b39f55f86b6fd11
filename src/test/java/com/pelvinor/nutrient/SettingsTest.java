/*
 * Walks the settings pager as a new user would: date of birth from the picker, height and weight
 * with their units, sex, then activity level, and saves the profile. The saved values and the
 * calorie need are then checked against the Harris-Benedict formula for a male with activity
 * factor 1.55. Other tests check that a zero weight is refused, and that in a PKU build the pager
 * has a fourth page that multiplies phe tolerance by weight.
 */
package com.pelvinor.nutrient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.mydiet.MyDietActivity;
import com.pelvinor.nutrient.adapters.SettingsPagerAdapter;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private SettingsActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.openDatabase();
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private void fillIn(String weight) {
		activity.findViewById(R.id.calendarBtn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month is 0-based, so 4 is May and the profile stores dobMon 5.
		picker.updateDate(1990, 4, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		((EditText) activity.findViewById(R.id.height)).setText("68");
		((RadioGroup) activity.findViewById(R.id.heightUnitRG)).check(R.id.inches);
		((EditText) activity.findViewById(R.id.weight)).setText(weight);
		((RadioGroup) activity.findViewById(R.id.weightUnitRG)).check(R.id.lb);

		// Each Next press is checked to land on the expected page, so a layout change that skips
		// or reorders a page fails here.
		next(R.id.sex, 1);
		next(R.id.weight, 2);
		((Spinner) activity.findViewById(R.id.activityLevel)).setSelection(2);
		// Idling lets the spinner's selection callback run before save is pressed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps Next on the page that holds the given view and checks the page it goes to. */
	private void next(int viewOnPage, int expectedPage) {
		((View) activity.findViewById(viewOnPage).getParent()).findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expectedPage, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void newUserSavesProfileAndMainScreenAcceptsIt() throws Exception {
		fillIn("154");
		activity.findViewById(R.id.saveSettings).performClick();

		assertTrue(activity.isFinishing());
		Profile profile = ProfileDAO.getInstance(activity, NutrientDatabaseHelper.getInstance(activity)).getFirstRecord();
		assertEquals(Integer.valueOf(1990), profile.dobYear);
		assertEquals(Integer.valueOf(5), profile.dobMon);
		assertEquals(Integer.valueOf(15), profile.dobDay);
		assertEquals(68 * 2.54, profile.getHeightInCm(), 1e-9);
		assertEquals(154 * Profile.POUNDS_TO_KG, profile.getWeightInKG(), 1e-9);
		assertEquals(2, profile.activityLevel);
		Period age = Period.between(LocalDate.of(1990, 5, 15), LocalDate.now());
		// 154 lb is 69.853 kg and 68 in is 172.72 cm, so before age the sum is 66 + 956.99 + 863.6
		// = 1886.59; age counts years plus months over 12.
		double bmr = 66 + 13.7 * 154 * 0.453592 + 5 * 68 * 2.54 - 6.8 * (age.getYears() + age.getMonths() / 12d);
		// Activity level 2 takes the 1.55 factor, and the stored need is compared after rounding.
		assertEquals(Math.round(bmr * 1.55), (long) profile.getCaloriesNeeds());

		// Statics are reset so the launcher rebuilds its helpers and finds the saved profile; no
		// started activity means it accepted the profile and did not send the user to settings.
		TestSupport.resetStatics();
		MyDietActivity main = Robolectric.buildActivity(MyDietActivity.class).setup().get();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void zeroWeightIsRefused() throws Exception {
		fillIn("0");
		activity.findViewById(R.id.saveSettings).performClick();

		assertEquals("Weight should be greater than zero.", ShadowToast.getTextOfLatestToast());
		// A refused save must leave the profile table empty as well as showing the toast.
		assertEquals(0, TestSupport.queryInt("select count(*) from profile"));
	}

	@Test
	public void pkuBuildShowsDailyPheTotalAndRefusesZeroTolerance() throws Exception {
		ContextWrapper pku = TestSupport.pkuContext(activity);
		// The adapter is built on the PKU context directly, outside the activity, and reports four
		// pages instead of the regular build's count.
		SettingsPagerAdapter adapter = new SettingsPagerAdapter(pku, ProfileDAO.getInstance(activity, NutrientDatabaseHelper.getInstance(activity)));
		assertEquals(4, adapter.getCount());
		FrameLayout container = new FrameLayout(activity);
		// Page 3 is instantiated into a detached FrameLayout so its fields can be edited without
		// laying out a pager.
		adapter.instantiateItem(container, 3);
		adapter.getProfile().setWeightUnit(0);
		// With weight unit 0 and weight 70, a tolerance of 20 gives a daily total of 20 * 70 =
		// 1400.
		adapter.weightChanged(70d);

		((EditText) container.findViewById(R.id.pheTolerance)).setText("20");
		assertEquals("1400", ((EditText) container.findViewById(R.id.pheTotal)).getText().toString());

		((EditText) container.findViewById(R.id.pheTolerance)).setText("0");
		assertTrue(adapter.getProfile().validate(Utils.isPKUApplication(pku))
				.contains("Phenylalanine tolerance should be greater than zero."));
	}
}

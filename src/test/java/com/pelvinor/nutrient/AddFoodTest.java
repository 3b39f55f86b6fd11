/*
 * Robolectric tests for adding and editing a food. Each test fills in AddFoodActivity's fields,
 * presses save through the options handler, and then checks rows in nut_data, weight and
 * FTS_FoodDictionary. Other tests follow the barcode path from the main screen into the same form.
 * The scan helper registers a scanner for the SCAN intent, runs the request and answers it with a
 * scan result, so each barcode reaches the activity as a real scan would.
 */
package com.pelvinor.nutrient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.mydiet.MyDietActivity;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddFoodTest {

	@Before
	public void setUp() throws Exception {
		// The order matters: static state is cleared first, then the database is opened, and then
		// a profile with a phe tolerance of 0 is stored in it.
		TestSupport.resetStatics();
		TestSupport.openDatabase();
		TestSupport.storeProfile(0);
	}

	private static AddFoodActivity open(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), AddFoodActivity.class);
		AddFoodActivity activity = Robolectric.buildActivity(AddFoodActivity.class, intent).setup().get();
		// Idling the main looper runs the work the activity posted during setup, so its fields are
		// filled in before the test reads or writes them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * lineId names a row and fieldId the box inside that row, because rows such as energy or
	 * serving1 reuse the same inner ids.
	 */
	private static void enter(Activity activity, int lineId, int fieldId, String text) {
		((EditText) activity.findViewById(lineId).findViewById(fieldId)).setText(text);
	}

	private static void save(AddFoodActivity activity) {
		// Calls the options handler directly with an item carrying R.id.save, rather than going
		// through an inflated menu.
		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.save, 0, 0, "Save"));
	}

	/** Answers the scan request as the scanner app would: the request must have been made. */
	private static void scan(Activity activity, Runnable request, String code) {
		// Describes an installed scanner activity so that the package manager can resolve the SCAN
		// intent below.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(scanIntent, scanner);
		request.run();
		// getNextStartedActivity removes the intent it returns, so a later call in the same test
		// sees only intents started after this one.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", sent.getAction());
		// receiveResult delivers RESULT_OK to the activity's result handler with the code and
		// format extras a scanner returns.
		shadowOf(activity).receiveResult(sent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
	}

	@Test
	public void newFoodWithServingInOuncesIsStoredAndFound() throws Exception {
		// With a category extra and no food_id, the form starts a new food.
		AddFoodActivity activity = open(new Intent().putExtra("category", 3601));
		((EditText) activity.findViewById(R.id.name)).setText("Quinoa salad");
		enter(activity, R.id.energy, R.id.valueEditText, "120");
		enter(activity, R.id.serving1, R.id.servingNameEdt, "bowl");
		enter(activity, R.id.serving1, R.id.servingWeightEdt, "8");
		((RadioGroup) activity.findViewById(R.id.weightUnitRG)).check(R.id.ozRB);
		// Save must finish the activity and store the serving in grams, so 8 ounces becomes 8 ×
		// Constants.OZ_CONVERSION. The query compares against that within 1e-9 because the weight
		// is a double.
		save(activity);

		assertTrue(activity.isFinishing());
		int id = TestSupport.queryInt("select _id from nut_data where Long_Desc = 'Quinoa salad' and Energy = 120 and FdGrp_Cd = 3601");
		assertEquals(1, TestSupport.queryInt("select count(*) from weight where ndb_no = ? and desc = 'bowl'"
				+ " and abs(gm_weight - ?) < 1e-9", String.valueOf(id), String.valueOf(8 * Constants.OZ_CONVERSION)));
		// "quin sal" matches the first letters of both words of "Quinoa salad". suggest_text_2
		// then labels the result as one of My Foods.
		Cursor found = new FoodsDAO(activity, NutrientDatabaseHelper.getInstance(activity)).fuzzySearchByFoodName("quin sal");
		found.moveToFirst();
		assertEquals(id, found.getInt(found.getColumnIndex("_id")));
		assertEquals("My Foods", found.getString(found.getColumnIndex("suggest_text_2")));
	}

	@Test
	public void invalidFoodIsRefusedWithFirstMessage() throws Exception {
		AddFoodActivity activity = open(new Intent().putExtra("category", 3601));
		save(activity);
		// An empty form is refused on the name first, because the first failing check supplies the
		// message.
		assertEquals("Please specify food name.", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.name)).setText("Quinoa salad");
		// A whole number longer than an int holds is not taken.
		enter(activity, R.id.energy, R.id.valueEditText, "99999999999");
		save(activity);
		assertEquals("Please specify positive value for Energy field.", ShadowToast.getTextOfLatestToast());

		// The serving row now has a name but no weight, so this save fails the serving-pair check.
		// Across all three refusals no row is stored.
		enter(activity, R.id.energy, R.id.valueEditText, "120");
		enter(activity, R.id.serving1, R.id.servingNameEdt, "bowl");
		save(activity);
		assertEquals("Please specify both Serving Name and Serving Weight for a Serving Size.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TestSupport.queryInt("select count(*) from nut_data where FdGrp_Cd = 3601"));
	}

	@Test
	public void storedFoodIsShownAndChanged() throws Exception {
		// addFood returns the new row's id; passing it as food_id opens the stored food for
		// editing instead of starting a new one.
		long id = TestSupport.addFood("Granola, homemade", 3601, 400);
		AddFoodActivity activity = open(new Intent().putExtra("food_id", id));
		assertEquals("Granola, homemade", ((EditText) activity.findViewById(R.id.name)).getText().toString());
		EditText energy = (EditText) activity.findViewById(R.id.energy).findViewById(R.id.valueEditText);
		assertEquals("400", energy.getText().toString());

		energy.setText("450");
		save(activity);

		assertEquals(450, TestSupport.queryInt("select Energy from nut_data where _id = ?", String.valueOf(id)));
		// Bound arguments are text, and the cast makes the comparison numeric so that it matches
		// the full-text table's row id. One row there shows that the edit kept the food
		// searchable.
		assertEquals(1, TestSupport.queryInt("select count(*) from FTS_FoodDictionary where _id = cast(? as integer)", String.valueOf(id)));
	}

	@Test
	public void scanWhileAddingSetsBarcode() throws Exception {
		AddFoodActivity activity = open(new Intent().putExtra("category", 3601));
		// scanBarCode is a click handler, so null stands in for the clicked view; the scanned code
		// must end up in the saved row's barCode.
		scan(activity, () -> activity.scanBarCode(null), "4006381333931");
		((EditText) activity.findViewById(R.id.name)).setText("Oat drink");
		enter(activity, R.id.energy, R.id.valueEditText, "46");
		save(activity);

		assertEquals(1, TestSupport.queryInt("select count(*) from nut_data where Long_Desc = 'Oat drink' and barCode = '4006381333931'"));
	}

	private MyDietActivity mainScreen() throws Exception {
		MyDietActivity main = Robolectric.buildActivity(MyDietActivity.class).setup().get();
		// Launch shows a dialog, and scanning starts only once that dialog is no longer showing.
		TestSupport.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		return main;
	}

	@Test
	public void knownBarcodeOpensFoodDetails() throws Exception {
		// Row 1077 is given the barcode before launch, so the scan matches an existing food.
		NutrientDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("update nut_data set barCode = '0012345678905' where _id = 1077");
		MyDietActivity main = mainScreen();

		scan(main, () -> main.startBarCodeScannerActivity(null), "0012345678905");

		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(FoodDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1077L, details.getLongExtra("food_id", 0));
	}

	@Test
	public void unknownBarcodeOffersToAddFoodWithIt() throws Exception {
		MyDietActivity main = mainScreen();

		scan(main, () -> main.startBarCodeScannerActivity(null), "5000000000017");
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.barcode_notfound), shadowOf(offer).getMessage().toString());
		// The click's work is posted, so idling the looper lets the start of AddFoodActivity be
		// recorded.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(AddFoodActivity.class.getName(), add.getComponent().getClassName());
		// The intent the main screen started is reopened with a category added, so the barcode it
		// carries reaches the new food.
		AddFoodActivity activity = open(add.putExtra("category", 3601));
		((EditText) activity.findViewById(R.id.name)).setText("Sparkling water");
		enter(activity, R.id.energy, R.id.valueEditText, "1");
		save(activity);
		assertEquals(1, TestSupport.queryInt("select count(*) from nut_data where barCode = '5000000000017'"));
	}
}

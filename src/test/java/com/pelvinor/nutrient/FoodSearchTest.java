/*
 * Drives the food search and food list screens through Robolectric against the reference database
 * that TestSupport installs before each test. QuickSearchActivity is tested through typing into
 * the list's clearable field, waiting for the adapter to reach a row count and clicking a row,
 * after which the started intent is checked. FoodListActivity is opened through openGroup with a
 * category extra and exercised the same way, plus its add menu item and the checked-row action
 * mode. The custom-group tests store their own two foods with TestSupport.addFood first, because
 * checkAndTap waits for exactly two rows.
 */
package com.pelvinor.nutrient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.view.ActionMode;
import com.pelvinor.nutrient.fragments.FoodGroupListFragment;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoodSearchTest {

	/**
	 * Statics are reset before the database is opened so the helper singleton is rebuilt for this
	 * test's application and not reused from an earlier one.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.openDatabase();
	}

	/**
	 * Each screen adds its list fragment under a tag, "quickSearch" or "foodList", and the list
	 * view is reached through that fragment.
	 */
	private static ListView list(FragmentActivity activity, String tag) {
		return ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
	}

	/**
	 * The edit field is looked up from the list's parent view, so the field and the list must
	 * share one parent in the layout. Search runs off the main thread, so the wait polls until the
	 * adapter holds the expected number of rows and fails after TestSupport's timeout otherwise.
	 */
	private static void type(ListView list, String text, int expectedRows) throws Exception {
		((EditText) ((android.view.View) list.getParent()).findViewById(R.id.clearable_edit)).setText(text);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == expectedRows);
	}

	/**
	 * Returns null when the click started no activity, so the callers' getComponent calls would
	 * then fail with a NullPointerException.
	 */
	private static Intent click(Activity activity, ListView list, int position) {
		shadowOf(list).performItemClick(position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void shortQueryListsGroupsAndOpensFoodList() throws Exception {
		QuickSearchActivity activity = Robolectric.buildActivity(QuickSearchActivity.class).setup().get();
		ListView list = list(activity, "quickSearch");
		// A two-letter query lists seven rows, and the first row's intent carries the category
		// code 2000 as an Integer, hence the read through getSerializableExtra.
		type(list, "ca", 7);

		Intent intent = click(activity, list, 0);

		assertEquals(FoodListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Integer.valueOf(2000), intent.getSerializableExtra("category"));
	}

	@Test
	public void longerQueryListsMatchingFoodsHighlightedAndOpensDetails() throws Exception {
		QuickSearchActivity activity = Robolectric.buildActivity(QuickSearchActivity.class).setup().get();
		ListView list = list(activity, "quickSearch");
		// A four-letter query lists a single food, and the highlight span is checked to cover
		// characters 0 to 4 of its label, "Carr" in "Carrots, raw".
		type(list, "carr", 1);

		// Rows are only built as child views once populateItems lays them out, so getChildAt(0)
		// would be null without it.
		shadowOf(list).populateItems();
		CharSequence label = ((TextView) list.getChildAt(0).findViewById(R.id.food_label)).getText();
		assertEquals("Carrots, raw", label.toString());
		ForegroundColorSpan[] spans = ((Spanned) label).getSpans(0, label.length(), ForegroundColorSpan.class);
		assertEquals(0, ((Spanned) label).getSpanStart(spans[0]));
		assertEquals(4, ((Spanned) label).getSpanEnd(spans[0]));

		Intent intent = click(activity, list, 0);
		assertEquals(FoodDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(11124L, intent.getLongExtra("food_id", 0));
	}

	private FoodListActivity openGroup(int category) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodListActivity.class).putExtra("category", category);
		return Robolectric.buildActivity(FoodListActivity.class, intent).setup().get();
	}

	@Test
	public void foodListShowsGroupAndNarrowsAsTyped() throws Exception {
		FoodListActivity activity = openGroup(1100);
		ListView list = list(activity, "foodList");
		// Group 1100 lists four foods before any text is typed, and "bro" narrows them to the
		// single food 11090.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

		type(list, "bro", 1);
		assertEquals(11090L, list.getAdapter().getItemId(0));

		// The menu item is built by hand with the add id so onOptionsItemSelected runs without a
		// real action bar; the started intent keeps the group's category.
		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.add, 0, 0, "Add"));
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddFoodActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(Integer.valueOf(1100), add.getSerializableExtra("category"));
	}

	/** Checks the rows at the given positions, then taps the action mode's item. */
	private static void checkAndTap(FoodListActivity activity, int item, int... positions) throws Exception {
		// Waits for two rows, so callers must first store exactly two foods in the group.
		ListView list = list(activity, "foodList");
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		for (int position : positions) {
			list.getChildAt(position).findViewById(R.id.checkbox).performClick();
		}
		FoodGroupListFragment fragment = (FoodGroupListFragment) activity.getSupportFragmentManager().findFragmentByTag("foodList");
		// The action mode is only reachable through the fragment's private actionMode field, read
		// here by reflection after the first checkbox click has started it.
		Field field = FoodGroupListFragment.class.getDeclaredField("actionMode");
		field.setAccessible(true);
		ActionMode mode = (ActionMode) field.get(fragment);
		// The edit item is visible only while exactly one row is checked: one position gives true,
		// the two positions of the delete test give false.
		assertEquals(positions.length == 1, mode.getMenu().findItem(R.id.edit).isVisible());
		fragment.onActionItemClicked(mode, mode.getMenu().findItem(item));
	}

	@Test
	public void customGroupDeletesCheckedFoods() throws Exception {
		TestSupport.addFood("Granola, homemade", 3601, 400);
		TestSupport.addFood("Soup, lentil, homemade", 3601, 90);
		FoodListActivity activity = openGroup(3601);

		checkAndTap(activity, R.id.delete, 0, 1);

		// Deleting must remove the foods both from nut_data and from the FTS_FoodDictionary search
		// table, and the list must then reload with no rows.
		assertEquals(0, TestSupport.queryInt("select count(*) from nut_data where FdGrp_Cd = 3601"));
		assertEquals(0, TestSupport.queryInt("select count(*) from FTS_FoodDictionary where FdGrp_Cd = 3601"));
		ListView list = list(activity, "foodList");
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void checkedRowStaysCheckedWhenItsRecycledViewComesBack() throws Exception {
		TestSupport.addFood("Granola, homemade", 3601, 400);
		TestSupport.addFood("Soup, lentil, homemade", 3601, 90);
		ListView list = list(openGroup(3601), "foodList");
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		row.findViewById(R.id.checkbox).performClick();

		// Scrolled off, the row's view shows the other food, then the checked one again.
		View other = list.getAdapter().getView(1, row, list);
		// Passing the checked row's view as convertView for position 1 shows that the checkbox
		// state is set from the position on each bind and not left over in the reused view.
		assertFalse(((CheckBox) other.findViewById(R.id.checkbox)).isChecked());
		View back = list.getAdapter().getView(0, other, list);
		assertTrue(((CheckBox) back.findViewById(R.id.checkbox)).isChecked());
	}

	@Test
	public void customGroupEditsOneCheckedFood() throws Exception {
		long granola = TestSupport.addFood("Granola, homemade", 3601, 400);
		TestSupport.addFood("Soup, lentil, homemade", 3601, 90);
		FoodListActivity activity = openGroup(3601);

		// Checking only position 0 and tapping edit starts the add-food form with that food's id,
		// the one addFood returned for the granola.
		checkAndTap(activity, R.id.edit, 0);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddFoodActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(granola, intent.getLongExtra("food_id", 0));
	}
}

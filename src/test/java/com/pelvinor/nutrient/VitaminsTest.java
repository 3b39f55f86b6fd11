/*
 * Robolectric test that walks the vitamin screens from start to end. It checks the vitamin list
 * and opens the first vitamin's info screen from the intent the list started. It then opens the
 * expandable food list from the info screen's intent and waits for it to load. Last, it checks the
 * foods in the vegetables group and the details intent sent when a food row is clicked.
 */
package com.pelvinor.nutrient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VitaminsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.openDatabase();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void vitaminInfoThenFoodsSortedByItOpenDetails() throws Exception {
		VitaminsActivity list = Robolectric.buildActivity(VitaminsActivity.class).setup().get();
		ListView vitamins = list.getListView();
		// The vitamin list holds 17 rows, with Vitamin A first.
		assertEquals(17, vitamins.getAdapter().getCount());
		shadowOf(vitamins).populateItems();
		assertEquals("Vitamin A", text(vitamins.getChildAt(0), R.id.text));

		shadowOf(vitamins).performItemClick(0);
		// Robolectric records started activities without launching them, so each following screen
		// is built from the captured intent.
		VitaminInfoActivity info = Robolectric.buildActivity(VitaminInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("Vitamin A", info.getSupportActionBar().getTitle().toString());
		// The expected function text is the fifth "|"-separated field of the first vitmin_array
		// entry.
		assertEquals(info.getResources().getStringArray(R.array.vitmin_array)[0].split("\\|")[4], text(info.findViewById(android.R.id.content), R.id.function));

		info.findSources(null);
		VitaminsExpandableListActivity sources = Robolectric.buildActivity(VitaminsExpandableListActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		ListFragment fragment = (ListFragment) sources.getSupportFragmentManager().findFragmentById(R.id.vitaminsExpandableFragment);
		ExpandableListView groups = (ExpandableListView) fragment.getListView();
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		// The groups fill in after setup, so the test polls until all 7 are present instead of
		// asserting at once.
		TestSupport.waitFor(() -> adapter.getGroupCount() == 7);
		assertEquals("Vitamin A (µg)", text(fragment.getView(), R.id.food_val));

		// Group index 6 is the vegetables category, as the next assertion checks.
		int vegetables = 6;
		assertEquals("Vegetables and Vegetable Products",
				((TextView) adapter.getGroupView(vegetables, false, null, groups)).getText().toString());
		groups.expandGroup(vegetables);
		// Children are available only after the group is expanded, so the test waits for all 3.
		TestSupport.waitFor(() -> adapter.getChildrenCount(vegetables) == 3);
		// Foods are listed in this order, with carrots first at a value of 835.
		String[] expected = { "Carrots, raw", "Beans, snap, green, raw", "Broccoli, raw" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], text(adapter.getChildView(vegetables, i, false, null, groups), R.id.food_label));
		}
		assertEquals("835", text(adapter.getChildView(vegetables, 0, false, null, groups), R.id.food_val));

		// With groups 0 to 6 collapsed except group 6, each takes one flat row, so group 6 sits at
		// flat position 6 and its first child at 7.
		groups.performItemClick(null, vegetables + 1, adapter.getChildId(vegetables, 0));
		Intent details = shadowOf(sources).getNextStartedActivity();
		assertEquals(FoodDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The started intent names the details screen and carries the clicked row's id as food_id.
		assertEquals(11124L, details.getLongExtra("food_id", 0));
	}
}

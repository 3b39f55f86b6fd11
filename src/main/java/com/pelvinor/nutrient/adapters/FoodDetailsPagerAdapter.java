/*
 * Supplies a two-page food-details pager: nutrition info at position 0 and an add-daily-record
 * form at position 1, both built from the same argument bundle. Titles come from string resources
 * through getTitle, which getItem also passes to each fragment, and each page is half the pager
 * width so both fit side by side.
 */
package com.pelvinor.nutrient.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.fragments.AddDailyRecordFragment;
import com.pelvinor.nutrient.fragments.NutritionInfoFragment;
import com.viewpagerindicator.TitleProvider;

public class FoodDetailsPagerAdapter extends FragmentPagerAdapter implements TitleProvider {

    /**
     * Must stay equal to the titles array length and the cases in getItem.
     */
    public static final int PAGES_COUNT = 2;

    private Context ctx;
    private Bundle bundle;
    private FragmentManager mFragmentManager;

    private int[] titles = { R.string.food_detail_view_nutrition_info, R.string.food_detail_view };

    /**
     * Constructor.
     *
     * @param ctx packaging context
     * @param fm fragments manager
     * @param bundle arguments
     */
    public FoodDetailsPagerAdapter(Context ctx, FragmentManager fm, Bundle bundle) {
        super(fm);

        this.ctx = ctx;
        this.bundle = bundle;
        this.mFragmentManager = fm;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return PAGES_COUNT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = NutritionInfoFragment.newInstance(getTitle(position), bundle);
                break;
            case 1:
                fragment = AddDailyRecordFragment.newInstance(getTitle(position), bundle);
                break;
        }

        return fragment;
    }

    /**
     * Each page takes half of the pager width.
     */
    public float getPageWidth(int position) {
        return 0.5f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(int position) {
        // The string is resolved from the context on each call.
        return this.ctx.getString(titles[position]);
    }

}

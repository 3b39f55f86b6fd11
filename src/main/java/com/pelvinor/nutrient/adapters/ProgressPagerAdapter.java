/*
 * Supplies the three pages of a ViewPager and their titles. The titles array fixes both the page
 * count and the title each new page fragment is created with. getActiveFragment looks in the same
 * FragmentManager for a page the pager has already made, because FragmentPagerAdapter keeps
 * created pages there under a tag instead of calling getItem again.
 */
package com.pelvinor.nutrient.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.fragments.DailyProgressFragment;
import com.pelvinor.nutrient.fragments.DailyRecordsFragment;
import com.pelvinor.nutrient.fragments.FavoriteFoodsFragment;
import com.viewpagerindicator.TitleProvider;

/**
 * Pages of the daily progress screen: favourites (0), daily records (1) and progress (2).
 */
public class ProgressPagerAdapter extends FragmentPagerAdapter implements TitleProvider {

    /**
     * The order must match the cases in getItem: adding a title adds a page, and getItem returns
     * null for it unless a matching case is added.
     */
    private int[] titles = { R.string.daily_progress_favorites, R.string.daily_progress_details, R.string.daily_progress_bars };

    private Context ctx;
    private FragmentManager mFragmentManager;

    public ProgressPagerAdapter(Context ctx, FragmentManager fm) {
        super(fm);

        this.ctx = ctx;
        // Kept so that getActiveFragment can search this manager by tag.
        this.mFragmentManager = fm;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // A position outside 0 to 2 falls through every case and leaves the fragment null.
        switch (position) {
            case 0:
                fragment = FavoriteFoodsFragment.newInstance(getTitle(position));
                break;
            case 1:
                fragment = DailyRecordsFragment.newInstance(getTitle(position));
                break;
            case 2:
                fragment = DailyProgressFragment.newInstance(getTitle(position));
                break;
        }

        return fragment;
    }

    /**
     * The fragment the pager holds at this position, found by the tag FragmentPagerAdapter gives
     * it; null while that page has not been created.
     */
    public Fragment getActiveFragment(ViewPager container, int position) {
        // For a pager with id 7 and position 2, the tag is "android:switcher:7:2". It must stay in
        // the same form as the tag the base adapter gives its pages, or the lookup always returns
        // null.
        return mFragmentManager.findFragmentByTag("android:switcher:" + container.getId() + ":" + position);
    }

    @Override
    public String getTitle(int position) {
        // Throws ArrayIndexOutOfBoundsException for a position outside 0 to 2.
        return this.ctx.getString(titles[position]);
    }
}

/*
 * Feeds the plan ViewPager one BrowsePlanList fragment per plan type. Each fragment is told which
 * type it shows through its "plans" argument. The page count and order both come from PLANS.
 */
package com.beldalix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One BrowsePlanList page per plan tab, in the tab order of BrowsePlan.initialiseTabHost.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * The position in this array is the tab position. For example, position 3 gives "3G", which
     * BrowsePlanTest reaches with setCurrentTab(3).
     */
    static final String[] PLANS = {"Full", "TalkTime", "2G", "3G", "Local", "STD", "ISD", "Other"};

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet, so
        // each page is built here with its argument already set.
        BrowsePlanList page = new BrowsePlanList();
        Bundle arguments = new Bundle();
        arguments.putString("plans", PLANS[position]);
        page.setArguments(arguments);
        return page;
    }

    @Override
    public int getCount() {
        return PLANS.length;
    }
}

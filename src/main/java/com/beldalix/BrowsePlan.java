/*
 * Hosts the plan browser as eight named tabs above a swipeable ViewPager fed by TabPagerAdapter,
 * and keeps the two in step by index. Tapping a tab moves the pager to the same position, and
 * scrolling the pager moves the tab strip to the pager's current item. So the tab order in
 * initialiseTabHost must match the adapter's page order. Pressing back returns to MobileActivity
 * instead of the previous screen.
 */
package com.beldalix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.beldalix.recharge.MobileActivity;

public class BrowsePlan extends FragmentActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabPagerAdapter mAdapter;
    int pos;
    static int check;
    Button btnShow;
    Bundle extras;
    String plan;
    String itemString;
    Spinner sp_Operator, sp_Circle;
    String opcode, circlecode;
    String[] strAmount, strValidity,
            strDescription;
    ListView listView;
    String strUrl;
    ProgressDialog pDialog;
    String opName, cirName, mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_plan);

        // The pager is looked up before the tabs are built, so it exists by the time any tab
        // callback runs.
        this.mViewPager = (ViewPager) findViewById(R.id.viewpager);

        initialiseTabHost();

        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    private static void AddTab(BrowsePlan activity, TabHost tabHost, TabHost.TabSpec tabSpec) {
        // Each tab's content view is built by a MyTabFactory made for this activity.
        tabSpec.setContent(new MyTabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Setting the pager to the page it already shows changes nothing, so this listener and
        // onPageScrolled do not keep triggering each other.
        pos = mTabHost.getCurrentTab();
        this.mViewPager.setCurrentItem(pos);
    }

    private void setTabColor(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            if (tabHost.getTabWidget().getChildAt(i).isSelected()) {
                tabHost.getTabWidget()
                        .getChildAt(i)
                        .setBackgroundResource(
                                R.drawable.tab_selected_background);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll frame and syncs the tab to the pager's current item rather than to
        // the position argument.
        int selectedItem = this.mViewPager.getCurrentItem();
        this.mTabHost.setCurrentTab(selectedItem);
    }

    @Override
    public void onPageSelected(int position) {
        // check is static, so the last selected page index outlives this instance and is shared by
        // every instance of the activity.
        this.check = position;
        Log.i("Tab Position ", position + "");
    }

    private void initialiseTabHost() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Full").setIndicator("Full"));
        AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("TalkTime").setIndicator("TalkTime"));
        AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("2G").setIndicator("2G"));
        AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("3G").setIndicator("3G"));
        AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Local").setIndicator("Local"));
        AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("STD").setIndicator("STD"));
        AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("ISD").setIndicator("ISD"));
        AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Other").setIndicator("Other"));
        // The listener is registered only after all eight tabs are added, so adding them cannot
        // move the pager, which has no adapter until onCreate sets one.
        mTabHost.setOnTabChangedListener(this);
        // pos is still 0 here, so this acts on the first tab's indicator.
        mTabHost.getTabWidget().getChildAt(pos).setBottom(Color.RED);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(BrowsePlan.this, MobileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "GPRS");
        intent.putExtras(bundle);
        // If MobileActivity is already in the task, CLEAR_TOP removes the activities above it. It
        // gets the "GPRS" type extra, and finish() then closes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

/*
 * Covers the plan browser reached from the mobile recharge screen. A valid ten-digit number fills
 * the operator and circle, opens BrowsePlan with one tab per plan type, and lists plans per tab.
 * Picking a plan returns to a recharge screen carrying the amount, number, operator and circle. A
 * number that is too short only shows a field error and opens nothing.
 */
package com.beldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TabHost;

import com.beldalix.recharge.MobileActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BrowsePlanTest extends AppTest {

    /**
     * This returns null until the page for the tab exists and has an adapter, so waitFor can poll
     * it until the plans load.
     */
    static List<String> plans(BrowsePlan browse, String tab) {
        for (Fragment f : browse.getSupportFragmentManager().getFragments()) {
            // Every fragment of the manager is cast to BrowsePlanList, so the screen must hold no
            // other fragment.
            BrowsePlanList page = (BrowsePlanList) f;
            if (page.plan.equals(tab) && page.listView.getAdapter() != null) return rows(page.listView.getAdapter());
        }
        return null;
    }

    static BrowsePlanList page(BrowsePlan browse, String tab) {
        for (Fragment f : browse.getSupportFragmentManager().getFragments()) {
            if (((BrowsePlanList) f).plan.equals(tab)) return (BrowsePlanList) f;
        }
        return null;
    }

    @Test
    public void browsePlansListsEachTabAndReturnsThePickedAmount() throws Exception {
        launchApp();
        login("RT3001", "ret123");
        MobileActivity mobile = open(MobileActivity.class, "GPRS");
        EditText number = (EditText) mobile.findViewById(R.id.edtMobileNumber);
        number.setText("9810");
        // The number is entered in two edits, and it reaches its ten digits, 9810012345, only with
        // the second.
        number.append("012345");
        // The wait ends once the circle spinner shows the expected value, which means operator and
        // circle lookup has finished before browsing.
        waitFor("the operator and circle", 10, () -> RechargeTest.selected(mobile, R.id.spcircle).equals("Delhi NCR"));
        click(mobile, R.id.txtBrowsePlan);
        BrowsePlan browse = (BrowsePlan) next(5);

        TabHost tabs = (TabHost) browse.findViewById(android.R.id.tabhost);
        // Eight tabs match the eight entries of TabPagerAdapter.PLANS.
        assertEquals(8, tabs.getTabWidget().getTabCount());
        waitFor("the Full plans", 10, () -> plans(browse, "Full") != null);
        assertEquals(Arrays.asList("Amount: Rs. 10\nValidity: NA\nDescription: Talktime of Rs 7.47",
                "Amount: Rs. 100\nValidity: NA\nDescription: Talktime of Rs 81.75"), plans(browse, "Full"));
        // Tab 3 is PLANS[3], "3G". Switching to it makes the pager create and load that page.
        tabs.setCurrentTab(3);
        waitFor("the 3G plans", 10, () -> plans(browse, "3G") != null);
        assertEquals(Arrays.asList("Amount: Rs. 251\nValidity: 28 days\nDescription: 8 GB 3G data"), plans(browse, "3G"));

        BrowsePlanList full = page(browse, "Full");
        // Position 1 is the second Full row, the plan of Rs. 100. The view argument may be null
        // because the test never reads it.
        full.listView.performItemClick(null, 1, 1);
        Activity back = next(5);
        // Only the number from the picked row, 100, reaches the amount field, not the "Rs."
        // prefix.
        assertEquals("100", text(back, R.id.edtAmount));
        assertEquals("9810012345", text(back, R.id.edtMobileNumber));
        assertEquals("Airtel", RechargeTest.selected(back, R.id.sp_operator));
        assertEquals("Delhi NCR", RechargeTest.selected(back, R.id.spcircle));
    }

    @Test
    public void shortNumberOpensNoPlans() throws Exception {
        launchApp();
        MobileActivity mobile = open(MobileActivity.class, "GPRS");
        // Five digits are too short, so the click should stop at the field error.
        type(mobile, R.id.edtMobileNumber, "98100");
        click(mobile, R.id.txtBrowsePlan);
        assertEquals("Please enter valid mobile No", String.valueOf(error(mobile, R.id.edtMobileNumber)));
        // A null next intent shows that no plan screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

package com.beldalix;

/**
 * Home screen of the Owner. The Owner sits above the distributors and uses the same home
 * functions, so this screen is DistributorActivity; its inherited static txtBalance is the label
 * that the recharge screens update as AdminActivity.txtBalance.
 */
public class AdminActivity extends DistributorActivity {
}

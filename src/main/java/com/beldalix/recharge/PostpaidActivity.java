package com.beldalix.recharge;

import com.beldalix.Common;

/**
 * Postpaid bill payment: the DTH flow over the postpaid operators (service 4).
 */
public class PostpaidActivity extends DTHActivity {

    @Override
    String[] operatorNames() {
        return Common.post_spinnername;
    }

    @Override
    String[] operatorCodes() {
        return Common.post_spinnercode;
    }
}

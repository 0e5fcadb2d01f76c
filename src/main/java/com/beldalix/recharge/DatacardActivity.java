package com.beldalix.recharge;

import com.beldalix.Common;

/**
 * Data card recharge: the DTH flow over the data card operators (service 3).
 */
public class DatacardActivity extends DTHActivity {

    @Override
    String[] operatorNames() {
        return Common.data_spinnername;
    }

    @Override
    String[] operatorCodes() {
        return Common.data_spinnercode;
    }
}

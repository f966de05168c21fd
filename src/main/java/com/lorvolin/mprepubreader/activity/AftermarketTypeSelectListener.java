/*
 * Sets the aftermarket activity's shipment type code from a spinner choice: position 0 stores "2"
 * and position 1 stores "3".
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.AdapterView;

final class AftermarketTypeSelectListener implements AdapterView.OnItemSelectedListener {
    final AftermarketIssuesActivity activity;

    AftermarketTypeSelectListener(AftermarketIssuesActivity aftermarketIssuesActivity) {
        this.activity = aftermarketIssuesActivity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        AftermarketIssuesActivity aftermarketIssuesActivity = this.activity;
        if (i == 0) {
            aftermarketIssuesActivity.shipmentType = "2";
        } else if (i == 1) {
            aftermarketIssuesActivity.shipmentType = "3";
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}

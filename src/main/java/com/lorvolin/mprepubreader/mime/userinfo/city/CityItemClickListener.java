/*
 * Handles taps on both lists of CityChooseActivity: mode 0 is the province list, any other mode
 * the city list. A province tap records the province, moves the highlight and replaces the city
 * adapter's data with that province's cities. A city tap returns result code 1234 with "city" and
 * "province" extras and closes the screen.
 */
package com.lorvolin.mprepubreader.mime.userinfo.city;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

final class CityItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    final CityChooseActivity activity;

    public CityItemClickListener(final CityChooseActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        switch (this.mode) {

            default: {
                this.activity.cityAdapter.setSelectedPosition(position);
                // The city name comes from the adapter, which holds the currently shown province's
                // cities.
                this.activity.selectedCity = (String) this.activity.cityAdapter.getItem(position);
                final Intent data = new Intent();
                data.putExtra("city", this.activity.selectedCity);
                data.putExtra("province", this.activity.selectedProvince);
                this.activity.setResult(1234, data);
                this.activity.finish();
                return;
            }
            case 0: {
                // The position indexes provinces directly because the province adapter was built
                // from that same list.
                this.activity.selectedProvince = (String) this.activity.provinces.get(position);
                this.activity.provinceAdapter.setSelectedPosition(position);
                this.activity.provinceAdapter.notifyDataSetChanged();
                // A province with no cityMap entry leaves the previous cities on screen.
                if (this.activity.cityMap.get(this.activity.provinces.get(position)) != null) {
                    this.activity.cityAdapter.setCities((ArrayList) this.activity.cityMap.get(this.activity.provinces.get(position)));
                    this.activity.cityAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }
}

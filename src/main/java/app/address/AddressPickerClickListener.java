/*
 * Handles the two buttons of a RegionPicker. Action 0 closes the picker without reporting
 * anything. Any other action passes the picker's five selected values to its listener, then closes
 * it.
 */
package app.address;

import android.view.View;

final class AddressPickerClickListener implements View.OnClickListener {
    public final int action;
    final RegionPicker picker;

    public AddressPickerClickListener(RegionPicker regionPicker, int action) {
        this.action = action;
        this.picker = regionPicker;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // 取消
                this.picker.listener.getClass();
                this.picker.close();
                return;
            default:
                // 确定：回传所选地区
                RegionPicker dialog = this.picker;
                dialog.getClass();
                // The listener is called before close(), while the picker's fields still hold the
                // selection.
                this.picker.listener.onAddressSelected(dialog.province, dialog.city, dialog.district, dialog.zipCode, dialog.districtCode);
                this.picker.close();
                return;
        }
    }
}

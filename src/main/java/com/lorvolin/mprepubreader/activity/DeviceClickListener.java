/*
 * Click listener for DeviceListActivity: mode 0 closes the screen, and any other mode opens
 * DeviceRemarkActivity for the selected device.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

final class DeviceClickListener implements View.OnClickListener {
    public final int mode;
    final DeviceListActivity activity;

    public DeviceClickListener(DeviceListActivity deviceListActivity, int mode) {
        this.mode = mode;
        this.activity = deviceListActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            default:
                // Nothing happens when no device is selected. Otherwise selectedPosition is reset
                // to -1 before the remark screen opens, with the terminal id and the current
                // remark as hint, and its result comes back to the activity under request code 0.
                if (activity.selectedDevice != null) {
                    activity.selectedPosition = -1;
                    Intent intent = new Intent(activity, DeviceRemarkActivity.class);
                    intent.putExtra("terminalId", activity.selectedDevice.getTerminalId());
                    intent.putExtra("hint", activity.selectedDevice.getRemark());
                    activity.startActivityForResult(intent, 0);
                    return;
                }
                return;
        }
    }
}

/*
 * Caches a device row's name, serial and remark text views.
 */
package app.adapter;

import android.widget.TextView;

final class DeviceHolder {
    public TextView deviceName;
    public TextView deviceSerial;
    public TextView deviceRemark;
}

/*
 * Shows DeviceEntity rows with a device name, serial and optional remark. Row views are reused
 * through a DeviceHolder kept in each view's tag, so a recycled row only rebinds its text.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

public final class DeviceListAdapter extends BaseAdapter {
    public Context context;
    public List devices;

    /**
     * The caller's list itself is kept, so later changes to it show after notifyDataSetChanged.
     */
    public DeviceListAdapter(Context pContext, ArrayList pArrayList) {
        context = pContext;
        devices = pArrayList;
    }

    public final int getCount() {
        return devices.size();
    }

    public final Object getItem(int i) {
        return devices.get(i);
    }

    public final long getItemId(int i) {
        // The row id is the position, so it shifts when devices are added or removed.
        return i;
    }

    public final View getView(int i, View view, ViewGroup viewGoup) {
        View mView;
        DeviceHolder dh = null;
        if(view == null) {
            dh = new DeviceHolder();
            mView = LayoutInflater.from(context).inflate(R.layout.device_list_item, null);
            dh.deviceName = (TextView)mView.findViewById(R.id.device_name);
            dh.deviceSerial = (TextView)mView.findViewById(R.id.device_id);
            dh.deviceRemark = (TextView)mView.findViewById(R.id.device_remark);
            mView.setTag(dh);
        }else {
            dh = (DeviceHolder)view.getTag();
            mView = view;
        }
        dh.deviceName.setText(((DeviceEntity)devices.get(i)).getDeviceName());
        dh.deviceSerial.setText(((DeviceEntity)devices.get(i)).getDeviceSerial());
        // A non-empty remark is shown in full-width parentheses, so "office" appears as （office）,
        // and an empty one hides the line. Both branches set visibility, so a recycled row does
        // not keep the last device's remark.
        if(!((DeviceEntity)devices.get(i)).getRemark().equals("")) {
            dh.deviceRemark.setVisibility(View.VISIBLE);
            dh.deviceRemark.setText("（" + ((DeviceEntity)devices.get(i)).getRemark() + "）");
            return mView;
        }else {
            dh.deviceRemark.setVisibility(View.GONE);
            return mView;
        }
    }

}

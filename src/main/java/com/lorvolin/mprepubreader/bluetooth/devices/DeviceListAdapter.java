/*
 * Adapts the activity's device list to a ListView, reusing recycled row views through a
 * DeviceViewHolder kept in each view's tag. The adapter holds the same list object that the
 * activity changes, so added rows and state changes show after notifyDataSetChanged. Item ids are
 * just positions.
 */
package com.lorvolin.mprepubreader.bluetooth.devices;

import android.content.Context;
import android.widget.BaseAdapter;

import com.lorvolin.mprepubreader.R;

import java.util.ArrayList;

public final class DeviceListAdapter extends BaseAdapter {

	private Context						context;
	private ArrayList					devices;
	public DeviceListAdapter(Context context, ArrayList devices) {
		this.context = context;
		this.devices = devices;
	}
	@Override
	public final int getCount() {
		return devices.size();
	}
	@Override
	public final Object getItem(int position) {
		return devices.get(position);
	}
	@Override
	public final long getItemId(int position) {
		return position;
	}
	@Override
	public final android.view.View getView(int position,
		android.view.View convertView, android.view.ViewGroup parent) {
		DeviceViewHolder holder;

		// Inflates the row layout and attaches a holder the first time; recycled views reuse the
		// tag, so the widget lookups run once per view.
		if (convertView == null) {
			convertView = android.view.LayoutInflater.from(this.context)
					.inflate(R.layout.bluetooth_list_layout, parent, false);
			holder = new DeviceViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (DeviceViewHolder) convertView.getTag();
		}

		DeviceItem item = (DeviceItem) devices.get(position);
		holder.nameView.setText(item.name);
		int state = item.state;

		// State 1 shows the not-connected text, 2 shows the connected text plus the delete icon,
		// and 3 hides both and shows the spinner. Any other value changes no visibility, so the
		// view keeps whatever it showed last.
		if (1 == state) {
			holder.statusView.setText(R.string.bluetooth_no_connect);
			holder.statusView.setVisibility(android.view.View.VISIBLE);
			// INVISIBLE keeps the icon's space in the layout, whereas state 3 uses GONE.
			holder.deleteView.setVisibility(android.view.View.INVISIBLE);
			holder.progressView.setVisibility(android.view.View.GONE);
		}
		else if (2 == state) {
			holder.statusView.setText(R.string.bluetooth_connect);
			holder.statusView.setVisibility(android.view.View.VISIBLE);
			holder.deleteView.setVisibility(android.view.View.VISIBLE);
			holder.progressView.setVisibility(android.view.View.GONE);
		}
		else if (3 == state) {
			holder.statusView.setText(R.string.bluetooth_no_connect);
			holder.statusView.setVisibility(android.view.View.GONE);
			holder.deleteView.setVisibility(android.view.View.GONE);
			holder.progressView.setVisibility(android.view.View.VISIBLE);
		}

		return convertView;
	}
}

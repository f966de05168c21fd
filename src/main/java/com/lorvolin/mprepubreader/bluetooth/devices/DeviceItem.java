/*
 * One row of the device list; a new item starts in state 1.
 */
package com.lorvolin.mprepubreader.bluetooth.devices;

public final class DeviceItem {

	public String	name;
	// 1 = not connected, 2 = connected, 3 = connecting
	public int		state;
	public String	address;

	public DeviceItem() {
		state = 1;
	}
}

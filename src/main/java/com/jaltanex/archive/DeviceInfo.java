/*
 * Wraps a Bluetooth device with a display name and a connection flag, using chained setters.
 * Identity rests on the device alone: equals and hashCode ignore name and connected, so two
 * entries for the same device compare equal whatever their state.
 */
package com.jaltanex.archive;

import android.bluetooth.BluetoothDevice;

public class DeviceInfo {
	private BluetoothDevice device;
	private String name;
	private boolean connected;

	public static DeviceInfo create(BluetoothDevice device) {
		// Starts disconnected with no name.
		return new DeviceInfo().setConnected(false).setDevice(device);
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public DeviceInfo setName(String name) {
		this.name = name;
		return this;
	}

	public DeviceInfo setConnected(boolean connected) {
		this.connected = connected;
		return this;
	}

	public DeviceInfo setDevice(BluetoothDevice device) {
		this.device = device;
		return this;
	}

	public String getName() {
		return name;
	}

	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DeviceInfo that = (DeviceInfo) o;

		if(device != null){
			return device.equals(that.device);
		}

		// Two infos with null devices are equal.
		return that.device == null;
	}

	@Override
	public int hashCode() {
		return device != null ? device.hashCode() : 0;
	}
}

/*
 * Stores a device's address and connection type, and BluetoothSocketManager uses the type
 * constants to choose a socket kind. A config is valid only with a non-empty address and a known
 * type.
 */
package com.calnenex.bluetooth;

public class BluetoothDeviceConfig {
	public static final int TYPE_UNKNOWN = 0;

	/** 经典蓝牙 */
	public static final int TYPE_CLASSIC = 1;
	/** LE-only */
	public static final int TYPE_LE = 2;
	/** Dual Mode */
	public static final int TYPE_DUAL = 3;

	public String address = null;
	public int type = TYPE_UNKNOWN;

	@Override
	public boolean equals(Object o) {
		// Invalid configs never compare equal, not even to themselves.
		if ((o instanceof BluetoothDeviceConfig)) {
			BluetoothDeviceConfig other = (BluetoothDeviceConfig) o;
			if ((other.isValid()) && (isValid())) {
				return (other.address.equals(this.address)) && (other.type == this.type);
			}
		}
		return false;
	}

	public boolean hasAddress() {
		return (this.address != null) && (!this.address.equals(""));
	}

	public boolean hasType() {
		return this.type != TYPE_UNKNOWN;
	}

	/**
	 * 是否配置合法
	 */
	public boolean isValid() {
		return (hasAddress()) && (hasType());
	}

}

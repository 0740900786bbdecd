/*
 * Holds a display name together with two resource ids, one for the connected state and one for the
 * normal state; the three-argument constructor sets all of them, and each setter can change one
 * later.
 */
package com.lanririo.guimi.vo;

public class BluetoothDevice {
	private int connectedResId;

	private int normalResId;

	private String name;

	public BluetoothDevice(int connectedResId, int normalResId, String name) {
		this.connectedResId = connectedResId;
		this.normalResId = normalResId;
		this.name = name;
	}

	public BluetoothDevice() {
	}


	public int getConnectedResId() {
		return connectedResId;
	}

	public void setConnectedResId(int connectedResId) {
		this.connectedResId = connectedResId;
	}

	public int getNormalResId() {
		return normalResId;
	}

	public void setNormalResId(int normalResId) {
		this.normalResId = normalResId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


}

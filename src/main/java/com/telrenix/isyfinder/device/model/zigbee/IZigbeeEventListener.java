package com.telrenix.isyfinder.device.model.zigbee;

/**
 * Hears the Zigbee events ("_18") of a controller.
 */
public interface IZigbeeEventListener {
	public void onNetworkStatusChanged(ZigbeeNetwork network);
}

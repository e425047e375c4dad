package com.telrenix.isyfinder.device.model;

import com.telrenix.isyfinder.common.properties.UDProperty;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

/**
 * Takes the device properties that UDNodeDevicePropertiesParser reads from a "DP" event.
 */
public interface UDNodeDevicePropertiesProcessor {
	public void onPropertyChange(UDProxyDevice device, String nodeAddress, UDProperty<?> property);
	public void onPropertiesRefreshed(UDProxyDevice device, String nodeAddress);
	public void onPropertiesRefreshedComplete(UDProxyDevice device);
}

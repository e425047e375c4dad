package com.telrenix.isyfinder.upnp;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * Hears what a UDProxyDevice learns from its controller: its events, its system status, and
 * its going off line and coming back.
 */
public interface UDIDeviceStateListenerStd {
	public void deviceStateChanged(UDProxyDevice device, String ctl, String action, String node, XMLElement xml, boolean isGroup);
	public void deviceStateChanged(UDProxyDevice device, UDIEventProcessor.Info context, String ctl, String action, String node, XMLElement xml, boolean isGroup);
	public void offLine(UDProxyDevice device);
	public void onLine(UDProxyDevice device);
	public void systemStatus(UDProxyDevice device, String action);
}

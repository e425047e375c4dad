package com.telrenix.isyfinder.upnp;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * Sees every event of every controller before the control point routes it.
 */
public interface UDRawEventListener {
	public void onEvent(String ctl, String action, String node, XMLElement xml, boolean isGroup);
}

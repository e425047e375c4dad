package com.telrenix.isyfinder.device.model.portals;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * The portal connection's state, as the event carries it for its listeners.
 */
public class PortalStatus {
	public final XMLElement xml;

	public PortalStatus(XMLElement xml) {
		this.xml = xml;
	}
}

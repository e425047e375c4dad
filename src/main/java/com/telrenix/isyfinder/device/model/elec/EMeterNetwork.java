package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * The meter's network status, as the event carries it for its listeners.
 */
public class EMeterNetwork {
	public final XMLElement xml;

	public EMeterNetwork(XMLElement xml) {
		this.xml = xml;
	}
}

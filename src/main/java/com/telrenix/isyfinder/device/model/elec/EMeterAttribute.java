package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * A metering reading, as the event carries it for its listeners.
 */
public class EMeterAttribute {
	public final XMLElement xml;

	public EMeterAttribute(XMLElement xml) {
		this.xml = xml;
	}
}

package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * A price from the utility, as the event carries it for its listeners.
 */
public class EMeterPrice {
	public final XMLElement xml;

	public EMeterPrice(XMLElement xml) {
		this.xml = xml;
	}
}

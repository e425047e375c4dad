package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * The meter's time, as the event carries it for its listeners.
 */
public class EMeterTime {
	public final XMLElement xml;

	public EMeterTime(XMLElement xml) {
		this.xml = xml;
	}
}

package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * The metering format, as the event carries it for its listeners.
 */
public class EMeterFormat {
	public final XMLElement xml;

	public EMeterFormat(XMLElement xml) {
		this.xml = xml;
	}
}

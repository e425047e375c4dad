package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * A demand response and load control event, as the event carries it for its listeners.
 */
public class EMeterDRLC {
	public final XMLElement xml;

	public EMeterDRLC(XMLElement xml) {
		this.xml = xml;
	}
}

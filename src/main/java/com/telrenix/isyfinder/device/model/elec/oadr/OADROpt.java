package com.telrenix.isyfinder.device.model.elec.oadr;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * An OpenADR 2.0b opt in or out, as the event carries it for its listeners.
 */
public class OADROpt {
	public final XMLElement xml;

	public OADROpt(XMLElement xml) {
		this.xml = xml;
	}
}

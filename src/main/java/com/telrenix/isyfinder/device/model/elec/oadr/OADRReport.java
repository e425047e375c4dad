package com.telrenix.isyfinder.device.model.elec.oadr;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * An OpenADR 2.0b report, as the event carries it for its listeners.
 */
public class OADRReport {
	public final XMLElement xml;

	public OADRReport(XMLElement xml) {
		this.xml = xml;
	}
}

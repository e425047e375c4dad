package com.telrenix.isyfinder.device.model.elec.oadr;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * An OpenADR 2.0b registration change, as the event carries it for its listeners.
 */
public class OADRRegistrationEvent {
	public final XMLElement xml;

	public OADRRegistrationEvent(XMLElement xml) {
		this.xml = xml;
	}
}

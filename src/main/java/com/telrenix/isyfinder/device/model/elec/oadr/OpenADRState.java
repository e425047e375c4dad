package com.telrenix.isyfinder.device.model.elec.oadr;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * The OpenADR client's state, as the event carries it for its listeners.
 */
public class OpenADRState {
	public final XMLElement xml;

	public OpenADRState(XMLElement xml) {
		this.xml = xml;
	}
}

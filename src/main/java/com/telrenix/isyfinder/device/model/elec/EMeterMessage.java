package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * A message from the utility, as the event carries it for its listeners.
 */
public class EMeterMessage {
	public final XMLElement xml;

	public EMeterMessage(XMLElement xml) {
		this.xml = xml;
	}
}

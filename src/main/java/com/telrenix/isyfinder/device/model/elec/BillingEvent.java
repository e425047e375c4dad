package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * The billing total, as the event carries it for its listeners.
 */
public class BillingEvent {
	public final XMLElement xml;

	public BillingEvent(XMLElement xml) {
		this.xml = xml;
	}
}

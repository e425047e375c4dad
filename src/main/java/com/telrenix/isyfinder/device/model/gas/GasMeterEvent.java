package com.telrenix.isyfinder.device.model.gas;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * A gas meter reading or error, as the event carries it for its listeners.
 */
public class GasMeterEvent {
	public final String action;
	public final XMLElement xml;

	public GasMeterEvent(String action, XMLElement xml) {
		this.action = action;
		this.xml = xml;
	}
}

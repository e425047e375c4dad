package com.telrenix.isyfinder.device.model.zigbee;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * The Zigbee network's state, as the event carries it for its listeners.
 */
public class ZigbeeNetwork {
	public final XMLElement xml;

	public ZigbeeNetwork(XMLElement xml) {
		this.xml = xml;
	}
}

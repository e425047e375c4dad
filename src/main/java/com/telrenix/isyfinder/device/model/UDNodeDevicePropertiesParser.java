package com.telrenix.isyfinder.device.model;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;
import com.telrenix.isyfinder.common.properties.UDProperty;
import com.telrenix.isyfinder.common.properties.UDPropertyFactory;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

/**
 * Reads the device properties of one node from a "DP" event and hands them to the processor.
 */
public class UDNodeDevicePropertiesParser {

	private final UDPropertyFactory factory;
	private final UDNodeDevicePropertiesProcessor processor;
	private UDProxyDevice device = null;
	private String node = null;
	private boolean reset = false;

	public UDNodeDevicePropertiesParser(UDPropertyFactory factory, UDNodeDevicePropertiesProcessor processor) {
		this.factory = factory;
		this.processor = processor;
	}

	public void setDevice(UDProxyDevice device) {
		this.device = device;
	}

	public void setNode(String node) {
		this.node = node;
	}

	/**
	 * With reset set, the event holds all of the node's properties: the processor hears that they
	 * were refreshed instead of each change.
	 */
	public void resetProperties(boolean reset) {
		this.reset = reset;
	}

	@SuppressWarnings("unchecked")
	public void parse(XMLElement xml) {
		if (reset) {
			processor.onPropertiesRefreshed(device, node);
			processor.onPropertiesRefreshedComplete(device);
			return;
		}
		for (XMLElement e : (Iterable<XMLElement>) xml.getChildren()) {
			UDProperty<?> property = factory.createProperty(e);
			if (property != null)
				processor.onPropertyChange(device, node, property);
		}
	}
}

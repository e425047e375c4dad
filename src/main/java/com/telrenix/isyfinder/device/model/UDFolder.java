package com.telrenix.isyfinder.device.model;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

/**
 * A folder of nodes, groups and folders; its element has the node element's fields.
 */
public class UDFolder extends UDNode {

	public UDFolder(XMLElement e, UDProxyDevice device) {
		super(e, device);
	}
}

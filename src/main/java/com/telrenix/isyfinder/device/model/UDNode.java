package com.telrenix.isyfinder.device.model;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;
import com.telrenix.isyfinder.upnp.UDIEventProcessor;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

import java.util.HashMap;

/**
 * A node of a controller, read from an element of the shape the node listing and the node events
 * carry:
 * <pre>
 * &lt;node flag="128"&gt;&lt;address&gt;11 22 33 1&lt;/address&gt;&lt;name&gt;Lamp&lt;/name&gt;&lt;type&gt;1.32.65.0&lt;/type&gt;
 *   &lt;enabled&gt;true&lt;/enabled&gt;&lt;pnode&gt;11 22 33 1&lt;/pnode&gt;&lt;parent type="3"&gt;1000&lt;/parent&gt;&lt;/node&gt;
 * </pre>
 * Groups and folders have the same fields; see UDGroup for a group's members.
 */
public class UDNode {

	public static final int PARENT_TYPE_NODE = 1;
	public static final int PARENT_TYPE_GROUP = 2;
	public static final int PARENT_TYPE_FOLDER = 3;

	public String address = null;
	public String name = null;
	public String parent = null;
	public int parentType = 0;
	public boolean isEnabled = true;
	/**
	 * The address of the node's primary node; its own address when it is one.
	 */
	public String pnode = null;

	private String type = null;
	private char flag = 0;
	private boolean inError = false;
	private boolean writingToDevice = false;
	private boolean pendingDeviceWrites = false;
	private String formattedDeviceId = null;
	private XMLElement powerInfo = null;
	private final HashMap<String, String> values = new HashMap<String, String>();

	public UDNode(String address, String name) {
		this.address = address;
		this.name = name;
		this.pnode = address;
	}

	public UDNode(XMLElement e, UDProxyDevice device) {
		revise(e, device);
	}

	/**
	 * Reads the node's fields anew from e.
	 */
	public void revise(XMLElement e, UDProxyDevice device) {
		address = getChildContents(e, "address");
		name = getChildContents(e, "name");
		type = getChildContents(e, "type");
		String enabled = getChildContents(e, "enabled");
		isEnabled = enabled == null || enabled.equalsIgnoreCase("true");
		String primary = getChildContents(e, "pnode");
		pnode = primary == null ? address : primary;
		XMLElement p = getChild(e, "parent");
		parent = p == null ? null : p.getContents();
		parentType = p == null ? 0 : p.getProperty("type", 0);
	}

	/**
	 * Records the node's value for the control and returns it.
	 */
	public Object updateState(UDIEventProcessor.Info context, String ctl, String action) {
		values.put(ctl, action);
		return action;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNodeFlag(char flag, Object sender) {
		this.flag = flag;
	}

	public boolean isInError() {
		return inError;
	}

	public void setIsInError(boolean inError) {
		this.inError = inError;
	}

	public void setIsWritingToDevice(boolean writing) {
		this.writingToDevice = writing;
	}

	public boolean getHasPendingDeviceWrites() {
		return pendingDeviceWrites;
	}

	public void setHasPendingDeviceWrites(boolean pending) {
		this.pendingDeviceWrites = pending;
	}

	public void setFormattedDeviceId(String id) {
		this.formattedDeviceId = id;
	}

	/**
	 * Takes the power information of a "PI" event.
	 */
	public void refresh(UDProxyDevice device, XMLElement powerInfo) {
		this.powerInfo = powerInfo;
	}

	/**
	 * The first child of e with the tag, or null.
	 */
	@SuppressWarnings("unchecked")
	public static XMLElement getChild(XMLElement e, String tag) {
		for (XMLElement c : (Iterable<XMLElement>) e.getChildren()) {
			if (c.getTagName().equals(tag))
				return c;
		}
		return null;
	}

	public static String getChildContents(XMLElement e, String tag) {
		XMLElement c = getChild(e, tag);
		return c == null ? null : c.getContents();
	}
}

package com.telrenix.isyfinder.device.model;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;
import com.telrenix.isyfinder.upnp.UDControlPoint;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A group (scene) of nodes, which may span several controllers. Its element is a node element
 * with the members and their link types:
 * <pre>
 * &lt;group flag="132"&gt;&lt;address&gt;1001&lt;/address&gt;&lt;name&gt;Scene&lt;/name&gt;
 *   &lt;members&gt;&lt;link type="16"&gt;11 22 33 1&lt;/link&gt;&lt;link type="32"&gt;11 22 44 1&lt;/link&gt;&lt;/members&gt;&lt;/group&gt;
 * </pre>
 */
public class UDGroup extends UDNode {

	/**
	 * The link type bit of a node that controls the group; the others respond to it.
	 */
	public static final int CONTROLLER_LINK = 0x10;

	/**
	 * Each device of the group, with the addresses of its member nodes.
	 */
	public final Hashtable<Object, Vector<String>> deviceNodes = new Hashtable<Object, Vector<String>>();
	/**
	 * Each member's link type.
	 */
	public final Hashtable<String, String> groupNodeFlags = new Hashtable<String, String>();

	private final UDProxyDevice device;

	public UDGroup(XMLElement e, UDProxyDevice device) {
		super(e, device);
		this.device = device;
		readMembers(e, device);
	}

	@Override
	public void revise(XMLElement e, UDProxyDevice device) {
		super.revise(e, device);
		// The constructor reads the members itself: while UDNode's constructor runs this,
		// the fields here are not set yet.
		if (this.device != null)
			readMembers(e, device);
	}

	@SuppressWarnings("unchecked")
	private void readMembers(XMLElement e, UDProxyDevice device) {
		Vector<String> members = new Vector<String>();
		XMLElement m = getChild(e, "members");
		if (m != null) {
			for (XMLElement link : (Iterable<XMLElement>) m.getChildren()) {
				members.add(link.getContents());
				groupNodeFlags.put(link.getContents(), link.getProperty("type", "0"));
			}
		}
		deviceNodes.put(device, members);
	}

	public void addDevice(Object device) {
		deviceNodes.putIfAbsent(device, new Vector<String>());
	}

	public void removeDevice(Object device) {
		deviceNodes.remove(device);
	}

	public boolean hasNoDevices() {
		return deviceNodes.isEmpty();
	}

	public void addNodes(Vector<String> nodes, Object device) {
		addDevice(device);
		if (nodes == null)
			return;
		for (String n : nodes) {
			if (!deviceNodes.get(device).contains(n))
				deviceNodes.get(device).add(n);
		}
	}

	public void addNode(String node, UDProxyDevice device) {
		Vector<String> v = new Vector<String>();
		v.add(node);
		addNodes(v, device);
	}

	public void removeNode(String node, UDProxyDevice device) {
		Vector<String> nodes = deviceNodes.get(device);
		if (nodes != null && nodes.remove(node))
			groupNodeFlags.remove(node);
	}

	/**
	 * The group that holds all nodes of its device.
	 */
	public boolean isRootNode() {
		return device != null && address != null && address.equals(UDControlPoint.getRootDeviceGroupAddress(device));
	}

	public boolean isMemberOf(String node, UDProxyDevice device) {
		Vector<String> nodes = deviceNodes.get(device);
		return nodes != null && nodes.contains(node);
	}

	public boolean isNodeMaster(String node, UDProxyDevice device) {
		return isMemberOf(node, device) && (getRole(node, device) & CONTROLLER_LINK) != 0;
	}

	/**
	 * False when the node is no member or the link type is no number.
	 */
	public boolean setRole(String node, String linkType, UDProxyDevice device) {
		if (!isMemberOf(node, device))
			return false;
		try {
			Integer.parseInt(linkType);
		} catch (Exception e) {
			return false;
		}
		groupNodeFlags.put(node, linkType);
		return true;
	}

	/**
	 * The member's link type; 0 when it has none.
	 */
	public int getRole(String node, UDProxyDevice device) {
		try {
			return Integer.parseInt(groupNodeFlags.get(node));
		} catch (Exception e) {
			return 0;
		}
	}
}

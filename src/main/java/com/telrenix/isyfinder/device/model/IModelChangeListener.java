/*
 * Declares the callbacks through which the control point's model reports changes, grouped into
 * device, system, node, group and folder events. Every method names the UDProxyDevice it concerns,
 * and most also pass the changed object or its address.
 */
package com.telrenix.isyfinder.device.model;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;
import com.telrenix.isyfinder.common.properties.UDProperty;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

/**
 * Hears the changes of the model the control point keeps: devices, nodes, groups, folders and
 * the system events of each controller.
 */
public interface IModelChangeListener {
	// devices
	public void onNewDevice(UDProxyDevice device);
	public void onDeviceOnLine(UDProxyDevice device);
	public void onDeviceOffLine(UDProxyDevice device);
	/**
	 * control names the changed control, and value is its new state as an Object, since the type
	 * depends on the control.
	 */
	public void onModelChanged(UDProxyDevice device, UDControl control, Object value, UDNode node);

	// system
	public void onSystemConfigChanged(UDProxyDevice device, String action, XMLElement xml);
	/**
	 * url and action come from the event as strings.
	 */
	public void onInternetAccessUpdated(UDProxyDevice device, String url, String action);
	public void onDeviceSpecific(UDProxyDevice device, String action, String node, XMLElement xml);
	public void onTriggerStatus(UDProxyDevice device, String action, XMLElement xml);
	public void onProgress(UDProxyDevice device, String action, XMLElement xml);
	public void onLinkerEvent(UDProxyDevice device, String action, XMLElement xml);
	public void onSystemStatus(UDProxyDevice device, String action);
	/**
	 * name is the new network name.
	 */
	public void onNetworkRenamed(UDProxyDevice device, String name);
	public void onDiscoveringNodes(UDProxyDevice device);
	public void onNodeDiscoveryStopped(UDProxyDevice device);

	// nodes
	public void onNewNode(UDProxyDevice device, UDNode node);
	public void onNodeRenamed(UDProxyDevice device, UDNode node);
	/**
	 * Removals pass only the address as a String, not a UDNode.
	 */
	public void onNodeRemoved(UDProxyDevice device, String nodeAddress);
	public void onNodeRevised(UDProxyDevice device, UDNode node);
	/**
	 * The boolean carries the new state, so one method covers enabling and disabling.
	 */
	public void onNodeEnabled(UDProxyDevice device, UDNode node, boolean enabled);
	public void onNodeError(UDProxyDevice device, UDNode node);
	public void onNodeErrorCleared(UDProxyDevice device, UDNode node);
	/**
	 * writing and hasPending carry the new state, so the same method reports both setting and
	 * clearing.
	 */
	public void onNodeIsWritingToDevice(UDProxyDevice device, UDNode node, boolean writing);
	public void onNodeHasPendingDeviceWrites(UDProxyDevice device, UDNode node, boolean hasPending);
	public void onNodeDeviceIdChanged(UDProxyDevice device, UDNode node);
	public void onNodeSupportedTypeInfoChanged(UDProxyDevice device, String nodeAddress);
	/**
	 * group, flags and the node address arrive as strings from the event.
	 */
	public void onNodeLinkUpdated(UDProxyDevice device, String group, String flags, String nodeAddress);
	/**
	 * newParent is the node's parent after the change.
	 */
	public void onNodeParentChanged(UDProxyDevice device, UDNode node, UDNode newParent);
	public void onNodePowerInfoChanged(UDProxyDevice device, UDNode node);
	/**
	 * property is one device property, an id with a typed value.
	 */
	public void onNodeDevicePropertyChanged(UDProxyDevice device, UDNode node, UDProperty<?> property);
	public void onNodeDevicePropertiesRefreshed(UDProxyDevice device, UDNode node);
	/**
	 * Names only the device; it follows the per-node refreshed calls once they are all done.
	 */
	public void onNodeDevicePropertiesRefreshedComplete(UDProxyDevice device);

	// groups
	public void onNewGroup(UDProxyDevice device, UDGroup group);
	public void onGroupRenamed(UDProxyDevice device, UDGroup group);
	/**
	 * The group is gone, so only its address is given.
	 */
	public void onGroupRemoved(UDProxyDevice device, String groupAddress);
	public void onNodeRemovedFromGroup(UDProxyDevice device, UDNode node, UDGroup group);
	/**
	 * linkType is a char here, while UDGroup keeps link types as numeric strings whose bit 0x10
	 * marks a controller.
	 */
	public void onNodeToGroupRoleChanged(UDProxyDevice device, UDNode node, UDGroup group, char linkType);
	public void onNodeMoved(UDProxyDevice device, UDNode node, UDGroup group, char linkType);

	// folders
	public void onNewFolder(UDProxyDevice device, UDFolder folder);
	public void onFolderRenamed(UDProxyDevice device, UDFolder folder);
	/**
	 * Like the other removals, only the address is given.
	 */
	public void onFolderRemoved(UDProxyDevice device, String folderAddress);
}

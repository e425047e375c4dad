package com.telrenix.isyfinder.device.model.portals;

/**
 * Hears the portal events ("_23") of a controller.
 */
public interface IPortalStateListener {
	public void onPortalStateChanged(PortalStatus status);
}

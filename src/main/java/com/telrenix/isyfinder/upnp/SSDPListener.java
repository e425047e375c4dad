package com.telrenix.isyfinder.upnp;

/**
 * Hears what SSDPClient finds: search answers and the announcements of devices and services.
 */
public interface SSDPListener {
	public void setSearching(boolean searching);
	public void searchResult(boolean success, String uuid, String location);
	public void newDeviceAnnounced(String usn, String nt, String location, int maxAge);
	public void deviceRemoved(String usn);
	public void newServiceAnnounced(String usn, String nt, String location);
	public void serviceRemoved(String usn, String nt);
}

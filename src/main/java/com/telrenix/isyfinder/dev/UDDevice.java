/*
 * Records a listed controller by its UUID and description URL, with a display name and a flag for
 * entries added by hand. Equality and hashing use only the UUID, so the same controller found
 * twice counts as one. find runs a single SSDP search and collects the answers that succeeded.
 */
package com.telrenix.isyfinder.dev;

import com.telrenix.isyfinder.upnp.SSDPClient;
import com.telrenix.isyfinder.upnp.SSDPListener;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

/**
 * A controller the finder lists: found by SSDP or mDNS, or added by hand. Equal by UUID.
 */
public class UDDevice implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name = null;
	public boolean isManual = false;
	private final String uuid;
	private final URL descriptionURL;

	public UDDevice(String uuid, URL descriptionURL) {
		this.uuid = uuid;
		this.descriptionURL = descriptionURL;
	}

	public String getUUID() {
		return uuid;
	}

	public String getDescriptionURL() {
		return descriptionURL.toString();
	}

	@Override
	public boolean equals(Object o) {
		// A device with a null UUID equals no device, not even itself.
		return o instanceof UDDevice && uuid != null && uuid.equals(((UDDevice) o).uuid);
	}

	@Override
	public int hashCode() {
		return uuid == null ? 0 : uuid.hashCode();
	}

	@Override
	public String toString() {
		// The name is null until a caller sets it, so a new device prints as "null".
		return name;
	}

	/**
	 * One SSDP search for root devices: one entry per answering device.
	 */
	public static ArrayList<UDDevice> find() {
		// The listener below fills this list during the search.
		final ArrayList<UDDevice> found = new ArrayList<UDDevice>();
		SSDPClient client = new SSDPClient();
		client.registerSSDPListener(new SSDPListener() {
			public void searchResult(boolean success, String uuid, String location) {
				try {
					// A location that is not a valid URL is logged, and that answer is dropped.
					if (success)
						found.add(new UDDevice(uuid, new URL(location)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only search results matter here; announcements and removals are ignored.
			public void setSearching(boolean searching) {
			}
			public void newDeviceAnnounced(String usn, String nt, String location, int maxAge) {
			}
			public void deviceRemoved(String usn) {
			}
			public void newServiceAnnounced(String usn, String nt, String location) {
			}
			public void serviceRemoved(String usn, String nt) {
			}
		});
		// The returned list holds the answers the listener got by the time search returns.
		client.search("upnp:rootdevice");
		client.interrupt();
		return found;
	}
}

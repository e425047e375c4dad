package com.telrenix.isyfinder.upnp;

/**
 * Reads the REST resources of a device.
 */
public class UDIRESTProcessor {

	protected final UDProxyDevice device;

	public UDIRESTProcessor(UDProxyDevice device) {
		this.device = device;
	}

	/**
	 * The body the device answers for its URL base + path; null when it does not answer 200.
	 */
	public String getRESTResource(StringBuffer path) {
		return device.createRequest("GET", path.toString()).get();
	}
}

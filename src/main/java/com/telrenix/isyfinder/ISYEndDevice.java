/*
 * Wraps a UDProxyDevice, found by discovery or entered by hand, and answers what the finder's
 * table and launch menu need to know about it: which kind of controller it is, which version to
 * launch and whether it is reached locally. Each kind check reads the type URN first and falls
 * back to the numeric model number. getFriendlyType and getTypeURL test the kinds in the same
 * fixed order, so a device that matches more than one rule is reported by the first test it
 * passes.
 */
package com.telrenix.isyfinder;

import com.telrenix.isyfinder.device.model.ProductInfo;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

public class ISYEndDevice {
	public static String TYPE_994 = "urn:udi-com:device:X_Isy_Device:1";
	public static String TYPE_994i = "urn:udi-com:device:X_Insteon_Lighting_Device:1";
	public static String TYPE_POLISY = "urn:udi-com:device:X_Polisy_Device:1";
	public static String TYPE_EISY = "urn:udi-com:device:X_Eisy_Device:1";

	/**
	 * Only isOnLocalNetwork allows for a null proxy; the other delegating getters read from it
	 * directly.
	 */
	private UDProxyDevice device =null;
	/**
	 * Set by the finder to true for discovered rows and false for manual ones; only isLocal()
	 * returns it, and isOnLocalNetwork asks the proxy instead.
	 */
	private boolean isLocal =false;
	public ISYEndDevice(UDProxyDevice device, boolean isLocal) {
		this.device = device;
		this.isLocal = isLocal;
	}
	
	public boolean isOnLocalNetwork() {
		if (device == null) return false;
		return !device.isRemotelyAccessed();
	}
	public String getURLBase() {
		return device.getURLBase().toString();
	}
	public String getDescriptionURL() {
		return device.getDescriptionURL();
	}
	public ProductInfo getProductInfo() {
		return device.getProductInfo();
	}
	public String getType() {
		return device.getDevicetype();
	}
	public String getModelNumber() {
		return device.getModelNumber();
	}
	public String getFirmwareVersion() {
		return device.getFirmwareVersion();
	}
	public String getAppVersion() {
		return device.getAppVersion();
	}	
	/**
	 * Prefers the app version, then the firmware version. If neither is known, it asks the proxy
	 * to configure itself, which may fill them in, and then tries again; it returns null when
	 * configuration reports failure.
	 */
	public String getLaunchVersion() {
		if(getAppVersion()!=null) {
			return getAppVersion();
		}
		if(getFirmwareVersion()!=null) {
			return getFirmwareVersion();
		}
		if(!device.configure()) {
			return null;
		}
		return getLaunchVersion();
	}
	public ISYVersionNum getUIVersion() {
		return new ISYVersionNum(getLaunchVersion());
	}
	public boolean is994() {
		return getType().equals(TYPE_994);
	}
	public boolean is994i() {
		return getType().equals(TYPE_994i);
	}
	public boolean isPolisy() {
		// A device counts here by its type URN or, failing that, by a model number of 5200; isEisy
		// applies the same rule with 5226.
		return getType().equals(TYPE_POLISY) || (getModelNumber()!=null && Integer.parseInt(getModelNumber()) ==5200);
	}
	public boolean isEisy() {
		return getType().equals(TYPE_EISY) || (getModelNumber()!=null && Integer.parseInt(getModelNumber()) == 5226);
	}
	public boolean isPolEisy() {
		return isPolisy()||isEisy();
	}
	public String getFriendlyType() {
		if(isPolisy()) {
			return "Polisy";
		} else if (isEisy()) {
			return "eisy";
		} else if(is994()){
			return "ISY994";
		} else if (is994i()) {
			return "ISY994i";
		}
		return "N/A";
	}
	public String getTypeURL() {
		// Both kinds tested by isPolEisy share the same "iox" path segment.
		if(isPolisy()) {
			return "iox";
		} else if (isEisy()) {
			return "iox";
		} else if(is994()){
			return "994";
		} else if (is994i()) {
			return "994i";
		}
		return "N/A";
	}
	public String toString() {
		return getUUID();
	}
	public String getUUID() {
		return device.uuid;
	}
	public boolean isLocal() {
		return isLocal;
	}
}

/*
 * Fetches message, price and DRLC lists as XML over REST from the first discovered device, and
 * wraps each parsed document in its list model. A lazily created shared instance holds the device
 * binding. A registered cleanup handler clears that instance on shutdown, and no new instance is
 * made once closing has begun, so getInstance can return null at that point.
 */
package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;
import com.telrenix.isyfinder.common.UDCleanup;
import com.telrenix.isyfinder.upnp.UDControlPoint;
import com.telrenix.isyfinder.upnp.UDIRESTProcessor;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

public class SEPRESTProcessor extends UDIRESTProcessor {
	
	public static final String MESSAGE_LIST_URL = "/rest/emeter/message";
	public static final String PRICE_LIST_URL = "/rest/emeter/price";
	public static final String DRLC_LIST_URL = "/rest/emeter/drlc";
	
	/**
	 * volatile makes sure the unlocked fast-path read in getInstance sees a fully constructed
	 * instance.
	 */
	private static volatile SEPRESTProcessor instance = null;
	private static final Boolean syncObj = false;
	
	public static SEPRESTProcessor getInstance() {
		if (instance != null)
			return instance;
		synchronized(syncObj) {
			// The null check is repeated under the lock so that two racing threads create only one
			// instance; while the application is closing, the method returns null instead.
			if (instance == null && !UDCleanup.isClosing()) {
				// The device is taken from UDControlPoint.firstDevice on the first call and stays
				// fixed until cleanup clears the instance.
				instance = new SEPRESTProcessor(UDControlPoint.firstDevice);
				UDCleanup.registerHandler(new UDCleanup.Handler("SEPRESTProcessor") {
					public void cleanup() {
						instance = null;
					}
				});
			}
			return instance;
		}
	}
	
	private SEPRESTProcessor(UDProxyDevice dev) {
		super(dev);
	}
	
	public static EMeterDRLCList getDRLCList() {
		try {
			// Any failure is caught, printed, and turned into a null return, so callers must check
			// for null. This includes a null instance during shutdown and a failed parse.
			String xml = getInstance().getRESTResource(new StringBuffer(DRLC_LIST_URL));
			XMLElement element = new XMLElement();
			element.parseString(xml);
			return new EMeterDRLCList(element);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static EMeterMessageList getMessageList() {
		try {
			String xml = getInstance().getRESTResource(new StringBuffer(MESSAGE_LIST_URL));
			XMLElement element = new XMLElement();
			element.parseString(xml);
			return new EMeterMessageList(element);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static EMeterPriceList getPriceList() {
		try {
			String xml = getInstance().getRESTResource(new StringBuffer(PRICE_LIST_URL));
			XMLElement element = new XMLElement();
			element.parseString(xml);
			return new EMeterPriceList(element);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

/*
 * Sends SEP commands to the first discovered device through the UDISEPWebServices web service:
 * confirming a message, and opting in or out by id. Each request body is the id wrapped in an id
 * element.
 */
package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.upnp.UDControlPoint;
import com.telrenix.isyfinder.upnp.UDIWebServiceProcessor;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

public class SEPServiceProcessor extends UDIWebServiceProcessor {
	
	private static SEPServiceProcessor instance = null;
	
	private SEPServiceProcessor(UDProxyDevice dev) {
		super("UDISEPWebServices", dev);
	}
	
	public static SEPServiceProcessor getInstance() {
		if (instance == null) {
			instance = new SEPServiceProcessor(UDControlPoint.firstDevice);
		}
		return instance;
	}
	
	public boolean sendSEMessageConfirmation(long id) {
		StringBuffer cmds = new StringBuffer(String.format("<id>%d</id>", id));
		return super.submitSimpleRequest("SEPConfirmMessage", cmds);
	}
	public boolean sendSEOptOut(long id) {
		return sendSEOpt(id, false);
	}
	
	public boolean sendSEOptIn(long id) {
		return sendSEOpt(id, true);
	}

	private boolean sendSEOpt(long id, boolean opt) {
		StringBuffer cmds = new StringBuffer(String.format("<id>%d</id>", id));
		// The choice is sent as an attribute string alongside the body; for example,
		// sendSEOptIn(42) sends the body <id>42</id> with opt="true".
		return super.submitSimpleRequest("SEPDROpt", 
				cmds, 
				String.format("opt=\"%s\"", opt ? "true" : "false"));
	}
}

package com.telrenix.isyfinder.upnp;

import com.telrenix.isyfinder.soap.AbstractHTTPRequest;
import com.telrenix.isyfinder.soap.UDHTTPResponse;

import java.nio.charset.StandardCharsets;

/**
 * Sends the SOAP requests of one web service of a device to its control URL.
 */
public class UDIWebServiceProcessor {

	private final String serviceName;
	protected final UDProxyDevice device;

	public UDIWebServiceProcessor(String serviceName, UDProxyDevice device) {
		this.serviceName = serviceName;
		this.device = device;
	}

	public boolean submitSimpleRequest(String command, StringBuffer body) {
		return submitSimpleRequest(command, body, null);
	}

	/**
	 * POSTs the command element, with the attributes and the body, in a SOAP envelope. True when
	 * the device answers 200.
	 */
	public boolean submitSimpleRequest(String command, StringBuffer body, String attributes) {
		String service = "urn:udi-com:service:" + serviceName + ":1";
		StringBuffer envelope = new StringBuffer("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>");
		envelope.append("<u:").append(command).append(" xmlns:u=\"").append(service).append('"');
		if (attributes != null)
			envelope.append(' ').append(attributes);
		envelope.append('>').append(body).append("</u:").append(command).append("></s:Body></s:Envelope>");
		byte[] data = envelope.toString().getBytes(StandardCharsets.UTF_8);

		AbstractHTTPRequest request = device.createRequest("POST", device.getControlURL());
		StringBuffer header = request.getHeader(data.length, false);
		header.append("SOAPACTION:\"").append(service).append('#').append(command).append("\"\r\n\r\n");
		UDHTTPResponse response = request.post(header, data, false, device, null);
		return response != null && response.opStat;
	}
}

package com.telrenix.isyfinder;

import com.telrenix.isyfinder.upnp.SSDPClient;

import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Finds controllers that announce themselves by mDNS, on the interface of the setting
 * isyfinder.interface when it is set.
 */
public class MDNSDiscovery {

	/**
	 * How long the listing of a service type waits for answers.
	 */
	public static final int LIST_MILLIS = 6000;

	/**
	 * Browses the service type (e.g. "_https._tcp") and calls back once for each service whose
	 * name starts with one of the names, case ignored, with the type's protocol ("https").
	 */
	public static void discover(String serviceType, String name1, String name2, MDNSDiscoveryCallback callback) {
		String protocol = serviceType.substring(1, serviceType.indexOf('.'));
		try {
			InetAddress address = SSDPClient.getInterfaceAddress();
			try (JmDNS jmdns = address == null ? JmDNS.create() : JmDNS.create(address)) {
				for (ServiceInfo info : jmdns.list(serviceType + ".local.", LIST_MILLIS)) {
					String name = info.getName().toLowerCase();
					if (!name.startsWith(name1.toLowerCase()) && !name.startsWith(name2.toLowerCase()))
						continue;
					InetAddress[] hosts = info.getInetAddresses();
					if (hosts.length > 0)
						callback.callback(protocol, info.getPropertyString("path"), hosts[0].getHostAddress(), info.getPort());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

package com.telrenix.isyfinder;

/**
 * Hears each controller that MDNSDiscovery finds.
 */
public interface MDNSDiscoveryCallback {
	public void callback(String protocol, String path, String host, int port);
}

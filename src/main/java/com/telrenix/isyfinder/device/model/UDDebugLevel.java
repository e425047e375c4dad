package com.telrenix.isyfinder.device.model;

/**
 * Debug output switches; all off.
 */
public class UDDebugLevel {
	public static boolean debug_UDHTTPResponse = false;
	public static boolean debug_UDControlPoint = false;
	public static int debug_SubscriptionLevel = 0;
}

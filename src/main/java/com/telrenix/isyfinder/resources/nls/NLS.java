/*
 * Turns status codes and versions into user-visible text.
 */
package com.telrenix.isyfinder.resources.nls;

/**
 * The user-visible texts that the GUI system shows.
 */
public class NLS {

	public static final int SYSTEM_STATUS_BUSY = 3;
	public static final int SYSTEM_STATUS_READY = 10;

	public static String getSystemStatus(int status) {
		switch (status) {
		case SYSTEM_STATUS_BUSY:
			return "Busy";
		case SYSTEM_STATUS_READY:
			return "Ready";
		default:
			// A code without a case still shows; for example, 7 gives "Status 7".
			return "Status " + status;
		}
	}

	public static String updateAvailable(String version) {
		return "Version " + version + " is available";
	}
}

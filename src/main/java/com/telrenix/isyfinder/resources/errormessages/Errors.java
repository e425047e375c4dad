/*
 * Each report is the id's message, then the details, then the device's name and uuid. Duplicates
 * are judged on that whole "[id] message" text, so the same id with other details is shown again.
 */
package com.telrenix.isyfinder.resources.errormessages;

import com.telrenix.isyfinder.upnp.UDProxyDevice;

import java.util.HashMap;

/**
 * The error messages by id, and where they go: to the GUI error handler when one is set, else to
 * standard error. An error is reported once until resetStatus() says that a later operation
 * succeeded, so a controller that stays unreachable does not report every request.
 */
public class Errors {

	/**
	 * Ids range from negative values through HTTP status codes to application codes. An id missing
	 * here still reports, as "Error N".
	 */
	private static final HashMap<Integer, String> messages = new HashMap<Integer, String>();
	static {
		messages.put(-100, "The response is shorter than its content length");
		messages.put(-1, "No response");
		messages.put(400, "Bad request");
		messages.put(401, "Not authorized");
		messages.put(403, "Forbidden");
		messages.put(404, "Not found");
		messages.put(500, "Internal error");
		messages.put(501, "Not implemented");
		messages.put(503, "Service unavailable");
		messages.put(1001, "The look and feel could not be set");
		messages.put(1050, "The request failed");
		messages.put(1052, "No secure protocol is available");
		messages.put(1100, "The resource could not be read");
		messages.put(1200, "The console could not be started");
		messages.put(4000, "Invalid characters");
		messages.put(4001, "Angle brackets are not allowed; enter $minLength to $maxLength characters");
		messages.put(10000, "The device reports another UUID than it announced");
	}

	private static GUIErrorHandler handler = null;
	private static String lastError = null;

	public static String getErrorMessage(int id) {
		String m = messages.get(id);
		return m == null ? "Error " + id : m;
	}

	public static void showError(int id, String details) {
		StringBuffer message = new StringBuffer(getErrorMessage(id));
		if (details != null)
			message.append(": ").append(details);
		// For example, showError(404, "x") gives "[404] Not found: x", which is also the key
		// compared with lastError.
		String stdErr = "[" + id + "] " + message;
		// The check and the update happen under one lock, so two threads raising the same error
		// report it once. The handler is called outside the lock.
		synchronized (Errors.class) {
			if (stdErr.equals(lastError))
				return;
			lastError = stdErr;
		}
		if (handler != null)
			handler.showError(id, message, stdErr);
		else
			System.err.println(stdErr);
	}

	public static void showError(int id, String details, UDProxyDevice device) {
		// With details "timeout" and a device named Hub with uuid u1, this passes "timeout - Hub
		// (u1)". Without a device or uuid, only the details go on.
		String from = device == null || device.uuid == null ? null : device.getFriendlyName() + " (" + device.uuid + ")";
		showError(id, details == null ? from : from == null ? details : details + " - " + from);
	}

	/**
	 * This form bypasses the repeat check and leaves lastError alone.
	 */
	public static void showError(String message, String title, int type) {
		if (handler != null)
			handler.showError(message, title, type);
		else
			System.err.println(title + ": " + message);
	}

	public static synchronized void resetStatus() {
		lastError = null;
	}

	public static void setGUIErrorHandler(GUIErrorHandler h) {
		handler = h;
	}

	public static void removeGUIErrorHandler() {
		handler = null;
	}
}

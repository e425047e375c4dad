package com.telrenix.isyfinder;

import com.telrenix.isyfinder.resources.errormessages.Errors;
import com.telrenix.isyfinder.soap.UDHTTPSRequest;

import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;

/**
 * Fetches a console jar, from the controller on the LAN or from the cloud, and starts it for the
 * controller.
 */
public class ISYUILoader {

	public static final String ADMIN_CONSOLE_FILE = "admin.jar";
	public static final String DASHBOARD_FILE = "dashboard.jar";
	/**
	 * The setting that holds the base URL of cloud launches; they fail while it is unset.
	 */
	public static final String CLOUD_SETTING = "isyfinder.cloud";

	private final ISYEndDevice device;
	private final String file;

	public ISYUILoader(ISYEndDevice device, String file) {
		this.device = device;
		this.file = file;
	}

	/**
	 * Loads the jar over parent and starts its Main-Class, off the event thread, with the
	 * device's URL base as its argument. True when it started.
	 */
	public boolean launch(ClassLoader parent, boolean cloud) {
		String url = device.getURLBase() + "/" + file;
		if (cloud) {
			String base = System.getProperty(CLOUD_SETTING);
			if (base == null) {
				Errors.showError(1200, CLOUD_SETTING + " is not set");
				return false;
			}
			url = base + "/" + device.getTypeURL() + "/" + device.getLaunchVersion() + "/" + file;
		}
		try {
			UDHTTPSRequest.initHTTPS();
			JarURLConnection jar = (JarURLConnection) new URL("jar:" + url + "!/").openConnection();
			String mainClass = jar.getManifest().getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
			@SuppressWarnings("resource")
			URLClassLoader loader = new URLClassLoader(new URL[] { new URL(url) }, parent);
			final Method main = loader.loadClass(mainClass).getMethod("main", String[].class);
			new Thread(file) {
				public void run() {
					try {
						main.invoke(null, (Object) new String[] { device.getURLBase() });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			return true;
		} catch (Exception e) {
			Errors.showError(1200, url + " (" + e + ")");
			return false;
		}
	}
}

package com.telrenix.isyfinder;

import com.telrenix.isyfinder.upnp.UDProxyDevice;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Test helpers: the controller stand-ins of stubs/ as processes on this machine, events posted to
 * them, waiting, and listeners that record their calls.
 */
public class StandIns {

	public static final String ISY_UUID = "uuid:00:21:b9:02:11:22";
	public static final String ISY = "http://127.0.0.1:28080";
	public static final String EISY = "https://127.0.0.1:28443";
	private static Process isy, eisy;

	/** The ISY994 stand-in (SSDP, HTTP), started once for all tests. */
	public static synchronized String isy() throws Exception {
		if (isy == null)
			isy = start("stubs/isy994.xml", "http=28080");
		return ISY;
	}

	/** The eisy stand-in (mDNS, HTTPS), started once for all tests. */
	public static synchronized String eisy() throws Exception {
		if (eisy == null)
			eisy = start("stubs/eisy.xml", "https=28443");
		return EISY;
	}

	public static Process start(String dataFile, String... attributes) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Disyfinder.interface=" + System.getProperty("isyfinder.interface"), "-cp", System.getProperty("java.class.path"),
				"ControllerStandIn", dataFile));
		cmd.addAll(Arrays.asList(attributes));
		final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		final CountDownLatch up = new CountDownLatch(1);
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String line; (line = r.readLine()) != null;) {
					if (line.startsWith("ControllerStandIn"))
						up.countDown();
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		if (!up.await(60, TimeUnit.SECONDS))
			throw new IllegalStateException("stand-in did not start: " + cmd);
		return p;
	}

	/** Posts an event to the stand-in's subscribers; returns how many it reached. */
	public static int event(String base, String ctl, String action, String node, String eventInfo) throws Exception {
		String body = "<Event><control>" + ctl + "</control><action>" + action + "</action><node>" + (node == null ? "" : node)
				+ "</node><eventInfo>" + eventInfo + "</eventInfo></Event>";
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/event").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return Integer.parseInt(answer.replaceAll("[^0-9]", ""));
	}

	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (condition.getAsBoolean())
				return true;
		}
		return condition.getAsBoolean();
	}

	/**
	 * A listener of the interface that records each call as its method name followed by its
	 * arguments; calls is kept in order.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T recorder(Class<T> type, final List<Object[]> calls) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class)
				return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
			Object[] call = new Object[(args == null ? 0 : args.length) + 1];
			call[0] = method.getName();
			if (args != null)
				System.arraycopy(args, 0, call, 1, args.length);
			calls.add(call);
			return null;
		});
	}

	public static List<Object[]> calls() {
		return Collections.synchronizedList(new ArrayList<Object[]>());
	}

	/** The first recorded call of the method, or null. */
	public static Object[] call(List<Object[]> calls, String method) {
		synchronized (calls) {
			for (Object[] c : calls)
				if (c[0].equals(method))
					return c;
		}
		return null;
	}

	/**
	 * A proxy that reports the given type, model number and version without asking a device;
	 * remote makes it reached from outside this network.
	 */
	public static UDProxyDevice fakeDevice(String uuid, final String type, final String model, final String version, final boolean remote) {
		UDProxyDevice d = new UDProxyDevice(null) {
			public String getDevicetype() { return type; }
			public String getModelNumber() { return model; }
			public String getAppVersion() { return version; }
			public boolean isRemotelyAccessed() { return remote; }
			public URL getURLBase() {
				try {
					return new URL("http://127.0.0.1:1");
				} catch (Exception e) {
					return null;
				}
			}
		};
		d.uuid = uuid;
		return d;
	}

	/**
	 * Waits for a shown dialog with the title, closes it and returns its message.
	 */
	public static Object closeDialog(final String title) throws Exception {
		final Object[] message = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					JOptionPane pane = find((JDialog) w, JOptionPane.class);
					message[0] = pane == null ? null : pane.getMessage();
					w.dispose();
					return true;
				}
			}
			return false;
		});
		return message[0];
	}

	/** The first shown component of the type below c, or null. */
	public static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && child.isShowing())
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}

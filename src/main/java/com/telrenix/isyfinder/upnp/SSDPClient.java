package com.telrenix.isyfinder.upnp;

import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

/**
 * SSDP on the multicast group 239.255.255.250:1900: started, it hears the devices' and
 * services' announcements; search() sends an M-SEARCH and reports the answers. The network
 * interface is the one the setting isyfinder.interface names, else the system's default.
 */
public class SSDPClient extends Thread {

	public static final String INTERFACE_SETTING = "isyfinder.interface";
	public static final String SSDP_ADDRESS = "239.255.255.250";
	public static final int SSDP_PORT = 1900;
	/**
	 * The seconds a device may wait before it answers a search; search() waits as long.
	 */
	public static final int MX = 2;

	private final ArrayList<SSDPListener> listeners = new ArrayList<SSDPListener>();
	private volatile MulticastSocket listenSocket = null;
	private volatile MulticastSocket searchSocket = null;

	public SSDPClient() {
		super("SSDPClient");
		setDaemon(true);
	}

	public void registerSSDPListener(SSDPListener l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	private SSDPListener[] getListeners() {
		synchronized (listeners) {
			return listeners.toArray(new SSDPListener[0]);
		}
	}

	/**
	 * The interface of the setting; null when it is not set.
	 */
	public static NetworkInterface getInterface() throws Exception {
		String name = System.getProperty(INTERFACE_SETTING);
		if (name == null)
			return null;
		NetworkInterface ni = NetworkInterface.getByName(name);
		if (ni == null)
			throw new IllegalArgumentException("No network interface " + name);
		return ni;
	}

	/**
	 * The IPv4 address of the interface of the setting; null when it is not set.
	 */
	public static InetAddress getInterfaceAddress() throws Exception {
		NetworkInterface ni = getInterface();
		if (ni == null)
			return null;
		for (Enumeration<InetAddress> e = ni.getInetAddresses(); e.hasMoreElements();) {
			InetAddress a = e.nextElement();
			if (a instanceof Inet4Address)
				return a;
		}
		return null;
	}

	private static MulticastSocket openSocket(int port) throws Exception {
		NetworkInterface ni = getInterface();
		MulticastSocket s = port == SSDP_PORT ? new MulticastSocket(SSDP_PORT)
				: new MulticastSocket(new InetSocketAddress(getInterfaceAddress(), 0));
		if (ni != null)
			s.setNetworkInterface(ni);
		return s;
	}

	/**
	 * Hears NOTIFY messages until interrupted.
	 */
	@Override
	public void run() {
		try (MulticastSocket s = openSocket(SSDP_PORT)) {
			listenSocket = s;
			s.joinGroup(new InetSocketAddress(SSDP_ADDRESS, SSDP_PORT), getInterface());
			byte[] buf = new byte[4096];
			while (!isInterrupted()) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				HashMap<String, String> msg = parse(p);
				if (msg.get("").startsWith("NOTIFY"))
					notify(msg);
			}
		} catch (Exception e) {
			if (!isInterrupted())
				e.printStackTrace();
		}
	}

	private void notify(HashMap<String, String> msg) {
		String nts = msg.getOrDefault("NTS", "");
		String nt = msg.getOrDefault("NT", "");
		String usn = msg.getOrDefault("USN", "");
		boolean isService = nt.contains(":service:");
		for (SSDPListener l : getListeners()) {
			if (nts.equals("ssdp:alive")) {
				if (isService)
					l.newServiceAnnounced(usn, nt, msg.get("LOCATION"));
				else
					l.newDeviceAnnounced(usn, nt, msg.get("LOCATION"), getMaxAge(msg));
			} else if (nts.equals("ssdp:byebye")) {
				if (isService)
					l.serviceRemoved(usn, nt);
				else
					l.deviceRemoved(usn);
			}
		}
	}

	private static int getMaxAge(HashMap<String, String> msg) {
		String cc = msg.getOrDefault("CACHE-CONTROL", "");
		int i = cc.indexOf("max-age=");
		try {
			return Integer.parseInt(cc.substring(i + "max-age=".length()).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The start line under "" and the headers under their names in upper case.
	 */
	private static HashMap<String, String> parse(DatagramPacket p) {
		HashMap<String, String> msg = new HashMap<String, String>();
		String[] lines = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\r?\n");
		msg.put("", lines[0]);
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0)
				msg.put(lines[i].substring(0, colon).trim().toUpperCase(), lines[i].substring(colon + 1).trim());
		}
		return msg;
	}

	/**
	 * Sends an M-SEARCH for st and reports each answering device once, by the uuid part of its
	 * USN, until MX seconds have passed.
	 */
	public void search(String st) {
		for (SSDPListener l : getListeners())
			l.setSearching(true);
		HashSet<String> found = new HashSet<String>();
		try (MulticastSocket s = openSocket(0)) {
			searchSocket = s;
			String request = "M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":" + SSDP_PORT
					+ "\r\nMAN: \"ssdp:discover\"\r\nMX: " + MX + "\r\nST: " + st + "\r\n\r\n";
			byte[] data = request.getBytes(StandardCharsets.UTF_8);
			s.send(new DatagramPacket(data, data.length, new InetSocketAddress(SSDP_ADDRESS, SSDP_PORT)));
			long end = System.currentTimeMillis() + MX * 1000L;
			byte[] buf = new byte[4096];
			for (long left = MX * 1000L; left > 0; left = end - System.currentTimeMillis()) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.setSoTimeout((int) left);
				try {
					s.receive(p);
				} catch (SocketTimeoutException e) {
					break;
				}
				HashMap<String, String> msg = parse(p);
				String usn = msg.get("USN");
				if (!msg.get("").startsWith("HTTP") || usn == null || msg.get("LOCATION") == null)
					continue;
				String uuid = usn.contains("::") ? usn.substring(0, usn.indexOf("::")) : usn;
				if (found.add(uuid)) {
					for (SSDPListener l : getListeners())
						l.searchResult(true, uuid, msg.get("LOCATION"));
				}
			}
		} catch (Exception e) {
			if (!isInterrupted())
				e.printStackTrace();
		} finally {
			searchSocket = null;
			for (SSDPListener l : getListeners())
				l.setSearching(false);
		}
	}

	/**
	 * Also closes the sockets, so that a blocked receive returns.
	 */
	@Override
	public void interrupt() {
		super.interrupt();
		if (listenSocket != null)
			listenSocket.close();
		if (searchSocket != null)
			searchSocket.close();
	}
}

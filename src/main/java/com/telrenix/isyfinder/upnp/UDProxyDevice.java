package com.telrenix.isyfinder.upnp;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;
import com.telrenix.isyfinder.device.model.ProductInfo;
import com.telrenix.isyfinder.device.model.UDControl;
import com.telrenix.isyfinder.device.model.UDFolder;
import com.telrenix.isyfinder.device.model.UDGroup;
import com.telrenix.isyfinder.device.model.UDNode;
import com.telrenix.isyfinder.resources.errormessages.Errors;
import com.telrenix.isyfinder.soap.AbstractHTTPRequest;
import com.telrenix.isyfinder.soap.UDHTTPResponse;
import com.telrenix.isyfinder.soap.UDHTTPUtil;

import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The proxy for one controller. It speaks plain UPnP to it:
 * <ul>
 * <li>the device description (UDN, deviceType, friendlyName, modelNumber, URLBase and the
 * service's controlURL and eventSubURL) at the description URL;</li>
 * <li>the configuration (firmware, app_version, product, controls) at {@link #CONFIG_URL} and
 * the node listing (node, group and folder elements, see UDNode and UDGroup) at
 * {@link #NODES_URL};</li>
 * <li>SOAP requests POSTed to the control URL (UDIWebServiceProcessor);</li>
 * <li>events: SUBSCRIBE, renewal and UNSUBSCRIBE at the event URL, and NOTIFY requests to the
 * callback, each with one event:
 * <code>&lt;Event seqnum="N"&gt;&lt;control&gt;_3&lt;/control&gt;&lt;action&gt;ND&lt;/action&gt;&lt;node&gt;address&lt;/node&gt;&lt;eventInfo&gt;...&lt;/eventInfo&gt;&lt;/Event&gt;</code>.
 * Control "_5" is the system status.</li>
 * </ul>
 */
public class UDProxyDevice {

	public static final String CONFIG_URL = "/rest/config";
	public static final String NODES_URL = "/rest/nodes";
	public static final String SERVICE_NAME = "UDIServices";
	public static final String SYSTEM_STATUS_EVENT = "_5";
	/**
	 * The seconds a subscription lasts; it is renewed when half of them have passed.
	 */
	public static final int SUBSCRIPTION_TIMEOUT = 300;

	private static final AtomicInteger instances = new AtomicInteger();

	public final int thisId = instances.incrementAndGet();
	public String uuid = null;
	public final Hashtable<String, UDNode> nodes = new Hashtable<String, UDNode>();
	public final Hashtable<String, UDControl> controls = new Hashtable<String, UDControl>();
	public boolean isOnline = false;
	public boolean isAuthenticated = false;

	private final UDIDeviceStateListenerStd listener;
	private final UDIWebServiceProcessor services = new UDIWebServiceProcessor(SERVICE_NAME, this);
	private String descriptionURL = null;
	private URL urlBase = null;
	private String deviceType = "";
	private String friendlyName = null;
	private String modelNumber = null;
	private String firmwareVersion = null;
	private String appVersion = null;
	private ProductInfo productInfo = null;
	private String controlURL = null;
	private String eventURL = null;

	private boolean resetting = false;
	private int numNotifications = 0;
	private boolean inDiscovery = false;
	private int maxAge = 0;
	private long lastAlive = 0;

	private ServerSocket eventServer = null;
	private int eventPort = -1;
	private volatile String sid = null;
	private Thread renewer = null;

	/**
	 * Reads the description at once. listener, when given, hears the device's events.
	 */
	public UDProxyDevice(String uuid, String descriptionURL, UDIDeviceStateListenerStd listener) {
		this.listener = listener;
		this.uuid = uuid;
		processDescriptionURL(descriptionURL, this);
	}

	/**
	 * An empty proxy, for processDescriptionURL to fill.
	 */
	public UDProxyDevice(UDIDeviceStateListenerStd listener) {
		this.listener = listener;
	}

	public static boolean processDescriptionURL(String url, UDProxyDevice device) {
		return processDescriptionURL(url, device, true);
	}

	/**
	 * Reads the description at url into device; false when it cannot be read. With showErrors
	 * false, a description that cannot be read is not reported.
	 */
	public static boolean processDescriptionURL(String url, UDProxyDevice device, boolean showErrors) {
		try {
			XMLElement root = parse(AbstractHTTPRequest.create(url, null).get());
			XMLElement dev = UDNode.getChild(root, "device");
			String udn = UDNode.getChildContents(dev, "UDN");
			if (udn == null)
				throw new IllegalArgumentException("no UDN");
			URL u = new URL(url);
			String base = UDNode.getChildContents(root, "URLBase");
			if (base == null || base.trim().isEmpty())
				base = new URL(u.getProtocol(), u.getHost(), u.getPort(), "").toString();
			base = base.trim();
			XMLElement service = UDNode.getChild(UDNode.getChild(dev, "serviceList"), "service");
			synchronized (device) {
				device.uuid = udn.trim();
				device.deviceType = UDNode.getChildContents(dev, "deviceType");
				device.friendlyName = UDNode.getChildContents(dev, "friendlyName");
				device.modelNumber = UDNode.getChildContents(dev, "modelNumber");
				device.urlBase = new URL(base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
				device.controlURL = UDNode.getChildContents(service, "controlURL");
				device.eventURL = UDNode.getChildContents(service, "eventSubURL");
				device.descriptionURL = url;
			}
			return true;
		} catch (Exception e) {
			if (showErrors)
				Errors.showError(1050, "description " + url + " (" + e + ")", device);
			return false;
		}
	}

	static XMLElement parse(String xml) throws Exception {
		if (xml == null)
			throw new IllegalStateException("no answer");
		XMLElement e = new XMLElement();
		e.parseString(xml);
		return e;
	}

	/**
	 * A request to the device's URL base; the one way this proxy and its processors reach it.
	 */
	public AbstractHTTPRequest createRequest(String method, String path) {
		boolean https = isUsingSSL();
		String host = urlBase.getHost();
		InetSocketAddress address = new InetSocketAddress(host, UDHTTPUtil.getPort(https, urlBase.getPort()));
		return AbstractHTTPRequest.create(https, host, address, method, path, null);
	}

	String getControlURL() {
		return controlURL;
	}

	/**
	 * Reads the configuration: versions, product and controls. With a listener it also reads the
	 * nodes, groups and folders, hands the groups and folders to the control point, and
	 * subscribes to the device's events.
	 */
	public boolean configure() {
		try {
			XMLElement config = parse(createRequest("GET", CONFIG_URL).get());
			isAuthenticated = true;
			firmwareVersion = UDNode.getChildContents(config, "firmware");
			appVersion = UDNode.getChildContents(config, "app_version");
			XMLElement product = UDNode.getChild(config, "product");
			if (product != null)
				productInfo = new ProductInfo(UDNode.getChildContents(product, "id"), UDNode.getChildContents(product, "desc"));
			XMLElement ctls = UDNode.getChild(config, "controls");
			if (ctls != null) {
				for (Object c : ctls.getChildren()) {
					String name = UDNode.getChildContents((XMLElement) c, "name");
					controls.put(name, new UDControl(name));
				}
			}
			if (listener == null)
				return true;
			readNodes(parse(createRequest("GET", NODES_URL).get()));
			return subscribe();
		} catch (Exception e) {
			isAuthenticated = false;
			return false;
		}
	}

	private void readNodes(XMLElement list) throws Exception {
		UDGroup root = new UDGroup(parse("<group><address>" + UDControlPoint.getRootDeviceGroupAddress(this) + "</address></group>"), this);
		root.name = friendlyName;
		for (Object o : list.getChildren()) {
			XMLElement e = (XMLElement) o;
			UDNode n;
			if (e.getTagName().equals("group")) {
				n = new UDGroup(e, this);
				UDControlPoint.addGroup((UDGroup) n, this);
			} else if (e.getTagName().equals("folder")) {
				n = new UDFolder(e, this);
				UDControlPoint.addFolder((UDFolder) n, this);
			} else {
				n = new UDNode(e, this);
				nodes.put(n.address, n);
				root.addNode(n.address, this);
			}
			n.setNodeFlag((char) e.getProperty("flag", 0), this);
		}
		UDControlPoint.addGroup(root, this);
	}

	/**
	 * Listens for notifications, then subscribes with that callback and keeps the subscription
	 * renewed. A renewal that fails takes the device off line.
	 */
	private synchronized boolean subscribe() throws Exception {
		if (eventServer == null) {
			InetAddress local;
			try (DatagramSocket probe = new DatagramSocket()) {
				probe.connect(InetAddress.getByName(urlBase.getHost()), UDHTTPUtil.getPort(isUsingSSL(), urlBase.getPort()));
				local = probe.getLocalAddress();
			}
			// A port that another program holds stays marked as used.
			for (int port = UDControlPoint.getFreePort(); eventServer == null && port != -1; ) {
				try {
					eventServer = new ServerSocket(port, 50, local);
					eventPort = port;
				} catch (Exception e) {
					port = UDControlPoint.getFreePort();
				}
			}
			if (eventServer == null)
				return false;
			final ServerSocket server = eventServer;
			Thread events = new Thread("UDProxyDevice events " + thisId) {
				public void run() {
					while (!server.isClosed()) {
						try (Socket s = server.accept()) {
							UDHTTPResponse request = UDHTTPUtil.readHTTPResponse(s.getInputStream(), UDProxyDevice.this);
							OutputStream os = s.getOutputStream();
							os.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
							os.flush();
							if (request != null && request.sid != null && request.sid.trim().equals(sid))
								dispatch(parse(request.body));
						} catch (Exception e) {
							if (!server.isClosed())
								e.printStackTrace();
						}
					}
				}
			};
			events.setDaemon(true);
			events.start();
		}
		String callback = "<http://" + eventServer.getInetAddress().getHostAddress() + ":" + eventPort + "/>";
		UDHTTPResponse r = gena("SUBSCRIBE", "CALLBACK: " + callback + "\r\nNT: upnp:event\r\nTIMEOUT: Second-" + SUBSCRIPTION_TIMEOUT + "\r\n");
		if (r == null || !r.opStat || r.sid == null)
			return false;
		sid = r.sid.trim();
		final String subscription = sid;
		renewer = new Thread("UDProxyDevice renewal " + thisId) {
			public void run() {
				try {
					while (true) {
						Thread.sleep(SUBSCRIPTION_TIMEOUT * 500L);
						if (!subscription.equals(sid))
							return;
						UDHTTPResponse renewal = gena("SUBSCRIBE", "SID: " + subscription + "\r\nTIMEOUT: Second-" + SUBSCRIPTION_TIMEOUT + "\r\n");
						if (renewal == null || !renewal.opStat) {
							listener.offLine(UDProxyDevice.this);
							return;
						}
					}
				} catch (InterruptedException e) {
				}
			}
		};
		renewer.setDaemon(true);
		renewer.start();
		return true;
	}

	private UDHTTPResponse gena(String method, String headers) {
		AbstractHTTPRequest request = createRequest(method, eventURL);
		StringBuffer header = request.getHeader(0, false);
		header.append(headers).append("\r\n");
		return request.getServerResponse(header, null, false, this);
	}

	private void dispatch(XMLElement event) {
		String ctl = UDNode.getChildContents(event, "control");
		String action = UDNode.getChildContents(event, "action");
		String node = UDNode.getChildContents(event, "node");
		if (node != null && node.isEmpty())
			node = null;
		if (SYSTEM_STATUS_EVENT.equals(ctl)) {
			listener.systemStatus(this, action);
			return;
		}
		boolean isGroup = node != null && !nodes.containsKey(node) && UDControlPoint.groups != null && UDControlPoint.groups.containsKey(node);
		UDIEventProcessor.Info context = new UDIEventProcessor.Info(event.getProperty("seqnum", -1));
		listener.deviceStateChanged(this, context, ctl, action, node, UDNode.getChild(event, "eventInfo"), isGroup);
	}

	/**
	 * Ends the subscription, closes the listener and gives its port back.
	 */
	public synchronized void Stop() {
		if (sid != null)
			gena("UNSUBSCRIBE", "SID: " + sid + "\r\n");
		sid = null;
		if (renewer != null)
			renewer.interrupt();
		if (eventServer != null) {
			try {
				eventServer.close();
			} catch (Exception e) {
			}
			UDControlPoint.setFreePort(eventPort);
			eventServer = null;
		}
	}

	/**
	 * Marks the device on line, and subscribes again when an earlier subscription was lost.
	 */
	public void onLine() {
		if (listener != null && sid == null && eventServer != null) {
			try {
				subscribe();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isOnline = true;
	}

	/**
	 * Marks the device off line and forgets its subscription.
	 */
	public void offLine() {
		isOnline = false;
		sid = null;
		if (renewer != null)
			renewer.interrupt();
	}

	public void addGroup(String address, String name, char flags) {
		services.submitSimpleRequest("AddGroup", new StringBuffer("<id>" + address + "</id><name>" + escape(name) + "</name><flag>" + (int) flags + "</flag>"));
	}

	public void addFolder(String address, String name) {
		services.submitSimpleRequest("AddFolder", new StringBuffer("<id>" + address + "</id><name>" + escape(name) + "</name>"));
	}

	public void removeGroup(String address) {
		services.submitSimpleRequest("RemoveGroup", new StringBuffer("<id>" + address + "</id>"));
	}

	public void removeFolder(String address) {
		services.submitSimpleRequest("RemoveFolder", new StringBuffer("<id>" + address + "</id>"));
	}

	public void renameGroup(String address, String newName) {
		services.submitSimpleRequest("RenameGroup", new StringBuffer("<id>" + address + "</id><name>" + escape(newName) + "</name>"));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public UDNode getNode(String address) {
		return address == null ? null : nodes.get(address);
	}

	/**
	 * The primary node of the node at address; the node itself when it is one.
	 */
	public UDNode getPrimaryNode(String address) {
		UDNode n = getNode(address);
		if (n == null)
			return null;
		UDNode primary = getNode(n.pnode);
		return primary == null ? n : primary;
	}

	/**
	 * True when the device is reached at an address that is not on this network: not loopback,
	 * site-local or link-local.
	 */
	public boolean isRemotelyAccessed() {
		try {
			InetAddress a = InetAddress.getByName(urlBase.getHost());
			return !(a.isLoopbackAddress() || a.isSiteLocalAddress() || a.isLinkLocalAddress());
		} catch (Exception e) {
			return true;
		}
	}

	public boolean isUsingSSL() {
		return urlBase != null && urlBase.getProtocol().equalsIgnoreCase("https");
	}

	public String getDescriptionURL() {
		return descriptionURL;
	}

	public URL getURLBase() {
		return urlBase;
	}

	public String getDevicetype() {
		return deviceType;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String name) {
		friendlyName = name;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}

	public boolean isResetting() {
		return resetting;
	}

	public void setResetting(boolean resetting) {
		this.resetting = resetting;
	}

	public void setNumNotifications(int numNotifications) {
		this.numNotifications = numNotifications;
	}

	public void setDeviceInDiscovery(boolean inDiscovery) {
		this.inDiscovery = inDiscovery;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	/**
	 * Stamps the time the device was last heard of.
	 */
	public void setLastAlive(String reason) {
		lastAlive = System.currentTimeMillis();
	}

	public long getLastAlive() {
		return lastAlive;
	}
}

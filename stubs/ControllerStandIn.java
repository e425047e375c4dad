/*
 * STAND-IN for a home-automation controller, which we do not have here. It is not the
 * controller: it serves, from the state in its data file (see isy994.xml and eisy.xml), what
 * the finder and the control point ask of one, as UDProxyDevice speaks to it:
 *  - SSDP on the interface of isyfinder.interface: answers to M-SEARCH, ssdp:alive at start and
 *    ssdp:byebye at stop (when ssdp="true");
 *  - mDNS: a _https._tcp service named by the mdns attribute (when it is set);
 *  - HTTP and HTTPS (a self-signed key made at start with keytool): the description at /desc,
 *    /rest/config, /rest/nodes, /rest/emeter/message|price|drlc, SOAP commands at /services,
 *    event subscriptions at /eventing, and POST /event, which sends the posted event to the
 *    subscribers and answers how many it reached;
 *  - the console stand-in (ConsoleStandIn) as a jar under the console's and the dashboard's
 *    file names, at / and at /<type>/<version>/ for cloud launches.
 * Usage: java ControllerStandIn <data file> [attribute=value ...]  (e.g. http=28080)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import nanoxml.XMLElement;

/**
 * Serves what a controller would, on discovery (SSDP, mDNS), REST, SOAP and event subscriptions,
 * all from one XML data file read at construction, whose attributes the attribute=value arguments
 * override. start() opens the servers and sends the announcements, and a shutdown hook calls
 * stop() to send ssdp:byebye and close mDNS. State lives only in memory: soap() edits the parsed
 * tree and send() pushes each change to subscribers as a raw NOTIFY, but nothing is written back
 * to the data file. Only the seven command names in soap() are understood; any other command gets
 * status 500 with an empty envelope.
 */
public class ControllerStandIn {

	static final String SSDP_ADDRESS = "239.255.255.250";
	static final int SSDP_PORT = 1900;
	static final String[] CONSOLE_FILES = { "admin.jar", "dashboard.jar" };

	final XMLElement data = new XMLElement();
	final NetworkInterface ni;
	final String host;
	String urlBase;
	byte[] consoleJar;
	MulticastSocket ssdp;
	JmDNS jmdns;
	/** sid -> [callback URL, expiry in ms, sequence number] */
	final Map<String, Object[]> subscribers = Collections.synchronizedMap(new LinkedHashMap<String, Object[]>());

	public static void main(String[] args) throws Exception {
		ControllerStandIn c = new ControllerStandIn(args);
		c.start();
		System.out.println("ControllerStandIn " + c.attr("name") + " at " + c.urlBase + "/desc");
	}

	ControllerStandIn(String[] args) throws Exception {
		data.parseString(new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8));
		for (int i = 1; i < args.length; i++)
			data.setAttribute(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		String name = System.getProperty("isyfinder.interface");
		ni = name == null ? null : NetworkInterface.getByName(name);
		InetAddress a = InetAddress.getLocalHost();
		for (InetAddress i : ni == null ? Collections.<InetAddress>emptyList() : Collections.list(ni.getInetAddresses()))
			if (i instanceof Inet4Address)
				a = i;
		host = a.getHostAddress();
	}

	String attr(String name) {
		return data.getStringAttribute(name, "");
	}

	XMLElement child(XMLElement e, String tag) {
		for (Object o : e.getChildren())
			if (((XMLElement) o).getName().equals(tag))
				return (XMLElement) o;
		return null;
	}

	void start() throws Exception {
		consoleJar = buildConsoleJar();
		int https = data.getIntAttribute("https", 0);
		int http = data.getIntAttribute("http", 0);
		if (http > 0)
			serve(HttpServer.create(new InetSocketAddress(host, http), 50));
		if (https > 0) {
			HttpsServer s = HttpsServer.create(new InetSocketAddress(host, https), 50);
			s.setHttpsConfigurator(new HttpsConfigurator(makeSSLContext()));
			serve(s);
		}
		urlBase = https > 0 ? "https://" + host + ":" + https : "http://" + host + ":" + http;
		if (attr("ssdp").equals("true")) {
			ssdp = new MulticastSocket(SSDP_PORT);
			if (ni != null)
				ssdp.setNetworkInterface(ni);
			ssdp.joinGroup(new InetSocketAddress(SSDP_ADDRESS, SSDP_PORT), ni);
			Thread t = new Thread(this::answerSearches, "ssdp");
			t.setDaemon(true);
			t.start();
			announce("ssdp:alive");
		}
		if (!attr("mdns").isEmpty()) {
			jmdns = JmDNS.create(InetAddress.getByName(host));
			jmdns.registerService(ServiceInfo.create("_https._tcp.local.", attr("mdns"), https, 0, 0, Map.of("path", "/desc")));
		}
		Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
	}

	void stop() {
		try {
			if (ssdp != null)
				announce("ssdp:byebye");
			if (jmdns != null)
				jmdns.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------------------- SSDP
	String[][] notificationTypes() {
		String uuid = attr("uuid");
		return new String[][] { { "upnp:rootdevice", uuid + "::upnp:rootdevice" }, { uuid, uuid },
				{ attr("type"), uuid + "::" + attr("type") } };
	}

	void announce(String nts) throws Exception {
		for (String[] nt : notificationTypes()) {
			String m = "NOTIFY * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":" + SSDP_PORT + "\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: "
					+ urlBase + "/desc\r\nNT: " + nt[0] + "\r\nNTS: " + nts + "\r\nUSN: " + nt[1] + "\r\n\r\n";
			byte[] b = m.getBytes(StandardCharsets.UTF_8);
			ssdp.send(new DatagramPacket(b, b.length, new InetSocketAddress(SSDP_ADDRESS, SSDP_PORT)));
		}
	}

	void answerSearches() {
		byte[] buf = new byte[4096];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				ssdp.receive(p);
				String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				if (!msg.startsWith("M-SEARCH"))
					continue;
				String st = "";
				for (String line : msg.split("\r\n"))
					if (line.toUpperCase().startsWith("ST:"))
						st = line.substring(3).trim();
				for (String[] nt : notificationTypes()) {
					if (!st.equals(nt[0]) && !(st.equals("ssdp:all") && nt[0].equals("upnp:rootdevice")))
						continue;
					String r = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + urlBase + "/desc\r\nST: " + nt[0]
							+ "\r\nUSN: " + nt[1] + "\r\n\r\n";
					byte[] b = r.getBytes(StandardCharsets.UTF_8);
					ssdp.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	// ----------------------------------------------------------------- HTTP
	SSLContext makeSSLContext() throws Exception {
		File ks = File.createTempFile("standin", ".p12");
		ks.delete();
		ks.deleteOnExit();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=" + host, "-storetype", "PKCS12",
				"-keystore", ks.getPath(), "-storepass", "standin", "-keypass", "standin").inheritIO().start();
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(ks.toPath())) {
			store.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "standin".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	void serve(HttpServer server) {
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				reply(ex, 500, "<error>" + e + "</error>", false);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	void reply(HttpExchange ex, int status, String body, boolean chunked) {
		try {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(status, chunked ? 0 : b.length == 0 ? -1 : b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		} catch (Exception e) {
			ex.close();
		}
	}

	void handle(HttpExchange ex) throws Exception {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.endsWith(".jar")) {
			String file = path.substring(path.lastIndexOf('/') + 1);
			int depth = path.split("/").length - 1;
			if ((depth != 1 && depth != 3) || !(file.equals(CONSOLE_FILES[0]) || file.equals(CONSOLE_FILES[1]))) {
				reply(ex, 404, "", false);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "application/java-archive");
			ex.sendResponseHeaders(200, consoleJar.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(consoleJar);
			}
		} else if (path.equals("/desc")) {
			reply(ex, 200, description(), false);
		} else if (path.equals("/rest/config")) {
			reply(ex, 200, child(data, "configuration").toString(), false);
		} else if (path.equals("/rest/nodes")) {
			reply(ex, 200, child(data, "nodes").toString(), true);
		} else if (path.startsWith("/rest/emeter/")) {
			XMLElement list = child(data, path.substring("/rest/emeter/".length()) + "s");
			reply(ex, list == null ? 404 : 200, list == null ? "" : list.toString(), false);
		} else if (path.equals("/eventing")) {
			subscription(ex, method);
		} else if (path.equals("/event") && method.equals("POST")) {
			XMLElement event = new XMLElement();
			event.parseString(body);
			reply(ex, 200, "<sent>" + send(event) + "</sent>", false);
		} else if (path.equals("/services") && method.equals("POST")) {
			reply(ex, soap(body) ? 200 : 500, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body/></s:Envelope>", false);
		} else {
			reply(ex, 404, "", false);
		}
	}

	String description() {
		return "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><URLBase>" + urlBase + "</URLBase><device><deviceType>" + attr("type")
				+ "</deviceType><friendlyName>" + escape(attr("name")) + "</friendlyName><modelNumber>" + attr("model")
				+ "</modelNumber><UDN>" + attr("uuid") + "</UDN><serviceList><service><serviceType>urn:udi-com:service:UDIServices:1"
				+ "</serviceType><controlURL>/services</controlURL><eventSubURL>/eventing</eventSubURL></service></serviceList></device></root>";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ----------------------------------------------------------------- events
	void subscription(HttpExchange ex, String method) {
		String sid = ex.getRequestHeaders().getFirst("SID");
		String callback = ex.getRequestHeaders().getFirst("CALLBACK");
		int timeout = 1800;
		try {
			timeout = Integer.parseInt(ex.getRequestHeaders().getFirst("TIMEOUT").replace("Second-", "").trim());
		} catch (Exception e) {
		}
		long expiry = System.currentTimeMillis() + timeout * 1000L;
		if (method.equals("SUBSCRIBE") && sid == null && callback != null) {
			sid = "uuid:" + UUID.randomUUID();
			subscribers.put(sid, new Object[] { callback.replace("<", "").replace(">", "").trim(), expiry, 0 });
		} else if (method.equals("SUBSCRIBE") && sid != null && subscribers.containsKey(sid)) {
			subscribers.get(sid)[1] = expiry;
		} else if (method.equals("UNSUBSCRIBE") && sid != null && subscribers.remove(sid) != null) {
			reply(ex, 200, "", false);
			return;
		} else {
			reply(ex, 412, "", false);
			return;
		}
		ex.getResponseHeaders().set("SID", sid);
		ex.getResponseHeaders().set("TIMEOUT", "Second-" + timeout);
		reply(ex, 200, "", false);
	}

	/**
	 * Sends the event to each live subscriber with its next sequence number; a subscriber that
	 * cannot be reached is dropped. Returns how many were reached.
	 */
	synchronized int send(XMLElement event) {
		int sent = 0;
		synchronized (subscribers) {
			for (Iterator<Map.Entry<String, Object[]>> it = subscribers.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, Object[]> s = it.next();
				Object[] sub = s.getValue();
				if ((Long) sub[1] < System.currentTimeMillis()) {
					it.remove();
					continue;
				}
				int seq = (Integer) sub[2];
				sub[2] = seq + 1;
				event.setAttribute("seqnum", Integer.toString(seq));
				event.setAttribute("sid", s.getKey());
				try {
					URL cb = new URL((String) sub[0]);
					byte[] b = event.toString().getBytes(StandardCharsets.UTF_8);
					try (Socket socket = new Socket(cb.getHost(), cb.getPort())) {
						String head = "NOTIFY " + cb.getFile() + " HTTP/1.1\r\nHOST: " + cb.getHost() + ":" + cb.getPort()
								+ "\r\nCONTENT-TYPE: text/xml\r\nCONTENT-LENGTH: " + b.length + "\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: "
								+ s.getKey() + "\r\nSEQ: " + seq + "\r\n\r\n";
						OutputStream os = socket.getOutputStream();
						os.write(head.getBytes(StandardCharsets.UTF_8));
						os.write(b);
						os.flush();
						socket.getInputStream().read();
					}
					sent++;
				} catch (Exception e) {
					it.remove();
				}
			}
		}
		return sent;
	}

	int send(String ctl, String action, String node, String info) throws Exception {
		XMLElement event = new XMLElement();
		event.parseString("<Event><control>" + ctl + "</control><action>" + action + "</action><node>" + node + "</node><eventInfo>"
				+ info + "</eventInfo></Event>");
		return send(event);
	}

	// ----------------------------------------------------------------- SOAP
	/**
	 * Carries out a command: changes the state, then sends the matching event.
	 */
	boolean soap(String body) throws Exception {
		XMLElement envelope = new XMLElement();
		envelope.parseString(body);
		XMLElement cmd = (XMLElement) ((XMLElement) envelope.getChildren().get(0)).getChildren().get(0);
		String name = cmd.getName().substring(cmd.getName().indexOf(':') + 1);
		String id = child(cmd, "id").getContent();
		String newName = child(cmd, "name") == null ? "" : escape(child(cmd, "name").getContent());
		XMLElement nodes = child(data, "nodes");
		XMLElement target = find(nodes, id);
		switch (name) {
		case "AddGroup":
		case "AddFolder":
			String tag = name.equals("AddGroup") ? "group" : "folder";
			String flag = child(cmd, "flag") == null ? "12" : child(cmd, "flag").getContent();
			XMLElement e = new XMLElement();
			e.parseString("<" + tag + " flag=\"" + flag + "\"><address>" + id + "</address><name>" + newName + "</name>"
					+ (tag.equals("group") ? "<members/>" : "") + "</" + tag + ">");
			nodes.addChild(e);
			send("_3", tag.equals("group") ? "GD" : "FD", id, e.toString());
			return true;
		case "RemoveGroup":
		case "RemoveFolder":
			if (target == null)
				return false;
			nodes.removeChild(target);
			send("_3", name.equals("RemoveGroup") ? "GR" : "FR", id, "");
			return true;
		case "RenameGroup":
			if (target != null)
				child(target, "name").setContent(child(cmd, "name").getContent());
			else if (("uuid:" + id).equals(attr("uuid")))
				data.setAttribute("name", child(cmd, "name").getContent());
			else
				return false;
			send("_3", "GN", id, "<newName>" + newName + "</newName>");
			return true;
		case "SEPConfirmMessage":
			return sep("message", id, "confirmed", "true", "3");
		case "SEPDROpt":
			return sep("drlc", id, "opt", cmd.getStringAttribute("opt", "").equals("true") ? "in" : "out", "7");
		default:
			return false;
		}
	}

	boolean sep(String kind, String id, String attribute, String value, String action) throws Exception {
		for (Object o : child(data, kind + "s").getChildren()) {
			XMLElement e = (XMLElement) o;
			if (id.equals(e.getStringAttribute("id"))) {
				e.setAttribute(attribute, value);
				send("_12", action, "", e.toString());
				return true;
			}
		}
		return false;
	}

	XMLElement find(XMLElement nodes, String address) {
		for (Object o : nodes.getChildren()) {
			XMLElement a = child((XMLElement) o, "address");
			if (a != null && address.equals(a.getContent()))
				return (XMLElement) o;
		}
		return null;
	}

	// ----------------------------------------------------------------- console
	/**
	 * A jar of the console stand-in, built from its class file.
	 */
	static byte[] buildConsoleJar() throws Exception {
		Manifest m = new Manifest();
		m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		m.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "ConsoleStandIn");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes, m);
				InputStream in = ControllerStandIn.class.getResourceAsStream("/ConsoleStandIn.class")) {
			jar.putNextEntry(new JarEntry("ConsoleStandIn.class"));
			jar.write(in.readAllBytes());
			jar.closeEntry();
		}
		return bytes.toByteArray();
	}
}

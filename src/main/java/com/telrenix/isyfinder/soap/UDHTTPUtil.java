package com.telrenix.isyfinder.soap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UDHTTPUtil {

	private static final String END_OF_HEADERS = "\r\n\r\n";

	/**
	 * The port to connect to: -1 gives the protocol's default port.
	 */
	public static int getPort(boolean https, int port) {
		if (port == -1)
			return https ? 443 : 80;
		return port;
	}

	/**
	 * Reads one HTTP message: the start line and headers, then the body by its Content-Length, by
	 * chunked transfer (handed on de-chunked), or up to the end of the stream. Returns null when
	 * the headers could not be read.
	 */
	public static UDHTTPResponse readHTTPResponse(InputStream is, Object device) throws IOException {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		int matched = 0;
		while (matched < END_OF_HEADERS.length()) {
			int c = is.read();
			if (c == -1)
				return null;
			ba.write(c);
			matched = (c == END_OF_HEADERS.charAt(matched)) ? matched + 1 : (c == '\r' ? 1 : 0);
		}
		boolean chunked = false;
		int length = -1;
		for (String line : ba.toString("ISO-8859-1").split("\r\n")) {
			String l = line.toLowerCase();
			if (l.startsWith("transfer-encoding:") && l.contains("chunked"))
				chunked = true;
			else if (l.startsWith("content-length:"))
				length = Integer.parseInt(l.substring("content-length:".length()).trim());
		}
		if (chunked) {
			byte[] body = readChunks(is);
			ba.write(body);
			UDHTTPResponse resp = UDHTTPResponse.parse(ba, body.length, device);
			resp.setIsChunked(true);
			return resp;
		}
		if (length >= 0) {
			ba.write(is.readNBytes(length));
			return UDHTTPResponse.parse(ba, null, device);
		}
		byte[] body = is.readAllBytes();
		ba.write(body);
		return UDHTTPResponse.parse(ba, body.length, device);
	}

	private static byte[] readChunks(InputStream is) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		while (true) {
			String sizeLine = readLine(is);
			int ext = sizeLine.indexOf(';');
			int size = Integer.parseInt((ext < 0 ? sizeLine : sizeLine.substring(0, ext)).trim(), 16);
			if (size == 0)
				break;
			body.write(is.readNBytes(size));
			readLine(is);
		}
		while (!readLine(is).isEmpty()) {
			// trailer fields
		}
		return body.toByteArray();
	}

	private static String readLine(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = is.read()) != -1 && c != '\n') {
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * One spelling for the same URL: scheme and host in lower case, the port always given.
	 */
	public static String normalizeURL(String url) throws MalformedURLException {
		URL u = new URL(url);
		String scheme = u.getProtocol().toLowerCase();
		int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
		String file = u.getFile().isEmpty() ? "/" : u.getFile();
		return scheme + "://" + u.getHost().toLowerCase() + ":" + port + file;
	}
}

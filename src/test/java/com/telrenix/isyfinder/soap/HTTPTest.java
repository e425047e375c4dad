/*
 * Checks the HTTP layer. AbstractHTTPRequest is run against the plain http and the https server
 * from StandIns with a get, a chunked read, a 404 and a POST, and a plain https request is made
 * after an SSL control point stops. UDHTTPResponse.parse is run on buffered bytes, and
 * UDHTTPUtil.readHTTPResponse on streams, along with URL normalisation and default ports. Both
 * bases go through the same checks, with isSSL following the URL scheme.
 */
package com.telrenix.isyfinder.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrenix.isyfinder.StandIns;
import com.telrenix.isyfinder.upnp.UDControlPoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * HTTP and HTTPS requests to the stand-ins, and the reading of responses.
 */
public class HTTPTest {

	@Test
	public void getAndPostOverHttpAndHttps() throws Exception {
		for (String base : new String[] { StandIns.isy(), StandIns.eisy() }) {
			AbstractHTTPRequest config = AbstractHTTPRequest.create(base + "/rest/config", null);
			assertEquals(base.startsWith("https"), config.isSSL());
			assertTrue(config.get().startsWith("<configuration>"));

			AbstractHTTPRequest list = AbstractHTTPRequest.create(base + "/rest/nodes", null);
			UDHTTPResponse nodes = list.getServerResponse(list.getHeader(0, true), null, false);
			assertTrue(nodes.isChunked());
			assertTrue(nodes.body.startsWith("<nodes>") && nodes.body.endsWith("</nodes>"));
			// For a chunked reply the reported content length is the length of the joined body.
			assertEquals(nodes.body.length(), nodes.getContentLen());

			AbstractHTTPRequest missing = AbstractHTTPRequest.create(base + "/nothing", null);
			UDHTTPResponse r = missing.getServerResponse(missing.getHeader(0, true), null, false);
			assertEquals(404, r.status);
			// A 404 leaves opStat false, and get returns null instead of a body.
			assertFalse(r.opStat);
			assertNull(AbstractHTTPRequest.create(base + "/nothing", null).get());

			java.net.URL u = new java.net.URL(base);
			byte[] body = "<s:Envelope><s:Body><u:SEPConfirmMessage><id>1</id></u:SEPConfirmMessage></s:Body></s:Envelope>".getBytes();
			AbstractHTTPRequest post = AbstractHTTPRequest.create(config.isSSL(), u.getHost(), new InetSocketAddress(u.getHost(), u.getPort()), "POST", "/services", null);
			// Only the server whose URL holds port 28080 is expected to answer the confirmation
			// with 200; the other answers 500.
			assertEquals(base.contains("28080") ? 200 : 500, post.post(body, false, null).status);
		}
	}

	@Test
	public void httpsWorksAgainAfterAnSSLControlPointStops() throws Exception {
		UDControlPoint.Start();
		UDControlPoint.getInstance().addDevices("uuid:00:21:b9:05:33:44&" + StandIns.eisy() + "/desc", null);
		assertTrue(UDControlPoint.firstDevice.isUsingSSL());
		UDControlPoint.Stop();
		// StandIns.event reaches no subscription, so Stop ended the one made over https; the plain
		// request after it shows that https still works.
		assertEquals("the subscription was ended over https", 0, StandIns.event(StandIns.EISY, "_1", "0", null, ""));
		assertTrue(AbstractHTTPRequest.create(StandIns.EISY + "/rest/config", null).get().startsWith("<configuration>"));
	}

	/**
	 * Writes the text as UTF-8 into a ByteArrayOutputStream, the form parse reads. A null length
	 * lets Content-Length decide, and a number overrides it.
	 */
	static UDHTTPResponse parse(String message, Integer length) {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		ba.writeBytes(message.getBytes(StandardCharsets.UTF_8));
		return UDHTTPResponse.parse(ba, length, null);
	}

	@Test
	public void parseHandlesShortBinaryAndMissingBodies() {
		UDHTTPResponse ok = parse("HTTP/1.1 200 OK\r\nSID: uuid:s1\r\nContent-Length: 5\r\nContent-Type: text/xml\r\n\r\nhello", null);
		assertTrue(ok.opStat);
		assertEquals("hello", ok.body);
		assertEquals("uuid:s1", ok.sid.trim());

		// Content-Length 10 but only 5 body bytes, so parse reports INVALID_CONTENT_LENGTH and
		// keeps no body.
		UDHTTPResponse shortBody = parse("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nhello", null);
		assertEquals(UDHTTPResponse.INVALID_CONTENT_LENGTH, shortBody.status);
		assertNull(shortBody.body);

		// An octet-stream body is kept only as bytes, reached through getBody, and not as text.
		UDHTTPResponse binary = parse("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: 3\r\n\r\nabc", null);
		assertNull(binary.body);
		assertEquals("abc", new String((byte[]) binary.getBody()));

		UDHTTPResponse preset = parse("HTTP/1.1 200 OK\r\nContent-Length: 99\r\n\r\nabc", 3);
		assertEquals("the caller's length wins", "abc", preset.body);

		UDHTTPResponse notFound = parse("HTTP/1.1 404 Not Found\r\nContent-Length: 3\r\n\r\nabc", null);
		assertEquals("headers after a 404 are not read", -1, notFound.getContentLen());
		assertNull(notFound.body);
	}

	@Test
	public void readHTTPResponseReadsEachBodyForm() throws Exception {
		// Chunk sizes are hex, so 4 and 5 give Wiki and pedia; the ;x=1 extension and the trailer
		// after the 0 chunk are skipped.
		UDHTTPResponse chunked = UDHTTPUtil.readHTTPResponse(new ByteArrayInputStream(
				"HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4;x=1\r\nWiki\r\n5\r\npedia\r\n0\r\nTrailer: t\r\n\r\n".getBytes()), null);
		assertEquals("Wikipedia", chunked.body);
		UDHTTPResponse toEnd = UDHTTPUtil.readHTTPResponse(new ByteArrayInputStream("HTTP/1.1 200 OK\r\n\r\nuntil the end".getBytes()), null);
		assertEquals("until the end", toEnd.body);
		// A reply cut off inside the status line yields null.
		assertNull(UDHTTPUtil.readHTTPResponse(new ByteArrayInputStream("HTTP/1.1 200".getBytes()), null));

		// Scheme and host are lowercased and the scheme's default port is added: 80 here and 443
		// for https.
		assertEquals("http://host:80/desc", UDHTTPUtil.normalizeURL("HTTP://Host/desc"));
		assertEquals(UDHTTPUtil.normalizeURL("https://h:443/"), UDHTTPUtil.normalizeURL("https://H"));
		assertEquals(443, UDHTTPUtil.getPort(true, -1));
		assertEquals(8080, UDHTTPUtil.getPort(false, 8080));
	}
}

/*
 * Sends one-shot HTTP/1.1 requests to a host over plain or TLS sockets. The create factories pick
 * the subclass, while this class formats the request line and headers and supplies the convenience
 * entry points. A caller builds the header text with getHeader, then passes it to
 * getServerResponse or post. Those send it, read a UDHTTPResponse, and close the connection unless
 * asked to keep it open. The streams, socket channel and closed flag are fields that a subclass
 * fills during a call and releases in close, so one instance serves one exchange at a time.
 */
package com.telrenix.isyfinder.soap;

import com.telrenix.isyfinder.autoupdate.IUpdaterClient;
import com.telrenix.isyfinder.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.SocketChannel;

public abstract class AbstractHTTPRequest {
	protected String hostName;
	protected InetSocketAddress address;
	protected String method;
    public String url_path;

	protected InputStream is;
	protected OutputStream os;

	protected boolean closed = false;
	protected  ByteArrayOutputStream ba = null;
	protected SocketChannel sc = null;
	private int socketTimeoutMillis = 20000;
	
	/**
	 * Appended verbatim after the Connection line by getHeader, so it must be a complete header
	 * line that ends in CRLF; in the shown code only the create factories set it.
	 */
	protected String credentials = null;

	/**
	 * Static, so one setting applies to every request in the process; subclasses also use it as
	 * the chunk size when writing post bodies.
	 */
	protected static int SEND_BUFFER_SIZE = 2048;
	/**
	 * Call this before a request is sent, because the value is read when sockets are configured
	 * and bodies are chunked, and nothing resets it afterwards.
	 */
	public static void setSendBufferSize (boolean bWriting) {
		if (Constants.isMac())
			SEND_BUFFER_SIZE = 2048;
		else
			SEND_BUFFER_SIZE = bWriting ?  (64*1024) : 2048;
	}
	
	protected AbstractHTTPRequest(String hostName, InetSocketAddress address, String url_path) {
		this.hostName = hostName;
		this.address = address;
		this.method = "GET";
		this.url_path = url_path;
	}
	
	protected AbstractHTTPRequest(String hostName, InetSocketAddress address, String method, String url_path) {
		this.hostName = hostName;
		this.address = address;
		this.method = method;
		this.url_path = url_path;
	}
	
	public int getSocketTimeoutMillis() {
		return socketTimeoutMillis;
	}

	public void setSocketTimeoutMillis(int socketTimeoutMillis) {
		// Zero or negative input restores the 20000 ms default rather than meaning no timeout.
		this.socketTimeoutMillis = socketTimeoutMillis > 0 ? socketTimeoutMillis : 20000;
	}
	
	public String getURL( ) {
		StringBuffer uri = new StringBuffer(getProtocol());
		uri.append(getHostAndPort());
		if ( !url_path.startsWith( "/" ) ) uri.append( '/' );
		uri.append(url_path);
		return uri.toString();
	}
	
	public String getHost( ) {
		if (hostName != null) return hostName;
		
		// else extract it from address - might be not reliable
		String s = address.toString( ).replace( '/', ' ' ).trim( );
		String host=s.substring( 0, s.indexOf( ':' ) );

		int i = host.indexOf( ' ' );
		if ( i > 0 )
			host = host.substring( i + 1 );

		return host;
	}
	
	public int getPort( ) {
		return address.getPort( );
	}
	
	public String getFile() {
		return url_path;
	}

	public StringBuffer getHostAndPort( ) {
		StringBuffer h = new StringBuffer();
		h.append(getHost( ));
		h.append( ':' );
		h.append( getPort( ) );
		return h;
	}

	/**
	 * Content-Length and a UTF-8 text/xml Content-Type are added only when content_len is
	 * positive. requestComplete adds the empty line that ends the header block, so pass false to
	 * append more headers first. E.g. GET of /desc with 0 and true yields GET /desc HTTP/1.1,
	 * Host: h:80 and Connection: close, each ending in CRLF, followed by the empty line.
	 */
	public StringBuffer getHeader(int content_len, boolean requestComplete){
		StringBuffer h= new StringBuffer();
		h.append( this.method);
		h.append( " " );
		h.append( url_path );
		h.append( " HTTP/1.1\r\n" );
		h.append( "Host: " );
		h.append( getHostAndPort( ) );
		h.append( "\r\n" );
		
		h.append("Connection: close");
		
		h.append("\r\n");
		if(credentials!=null)
			h.append(credentials);

		if(content_len> 0){
			h.append( "Content-Length: " );
			h.append( content_len);
			h.append("\r\n");
			h.append("Content-Type: text/xml; charset=\"utf-8\"");
			h.append("\r\n");

		}
		if(requestComplete)
			h.append("\r\n");
		return h; 
	}

	public UDHTTPResponse getServerResponse(StringBuffer header, StringBuffer payload, boolean keepOpen) {
		return getServerResponse(header, payload, keepOpen, null);
	}
	abstract public UDHTTPResponse getServerResponse(StringBuffer header, StringBuffer payload, boolean keepOpen, Object dev);

	/**
	 * Content-Length comes from the byte array length; a null body sends a header with no length
	 * or type fields.
	 */
	public UDHTTPResponse post(byte[] postData, boolean keepOpen, IUpdaterClient updaterClient) {
		if (postData != null) {
				return post(getHeader(postData.length, true), postData, keepOpen, null, updaterClient);
		}
		return post(getHeader(0, true), null, keepOpen, null, updaterClient);
	}
	abstract public UDHTTPResponse post(StringBuffer header, byte[] postData, boolean keepOpen, Object dev, IUpdaterClient updaterClient);

	/**
	 * Returns the body only for status 200; a failed exchange or any other status gives null, and
	 * passing keepOpen false lets the subclass close the connection.
	 */
	public String get() {
		UDHTTPResponse r = getServerResponse(getHeader(0, true), null, false);
		if (r == null)
			return null;
		return (r.opStat) ? r.body : null;
	}
	
	abstract public void close(int statusCode);
	abstract public String getProtocol();
	abstract public Socket getSocket();
	abstract public boolean isSSL();
	
	public static AbstractHTTPRequest create(boolean bHttps, String hostName, InetSocketAddress address, String method, String url_path, String credentials) {
		AbstractHTTPRequest req = bHttps ? 
				new UDHTTPSRequest(hostName, address, method, url_path) : new UDHTTPRequest(hostName, address, method, url_path);
		req.credentials = credentials;
		return req;
	}
	
	public static AbstractHTTPRequest create(boolean bHttps, String hostName, InetSocketAddress address, String url_path, String credentials) {
		AbstractHTTPRequest req = bHttps ? 
				new UDHTTPSRequest(hostName, address, url_path) : new UDHTTPRequest(hostName, address, url_path);
		req.credentials = credentials;
		return req;
	}
	
	/**
	 * Parses a full URL, and a scheme of https in any case selects TLS. UDHTTPUtil.getPort turns
	 * the URL's port, which is -1 when absent, into the port to connect to. getFile keeps the path
	 * and its query as url_path. The InetSocketAddress constructor resolves the host name here. A
	 * malformed URL prints a stack trace and returns null.
	 */
	public static AbstractHTTPRequest create(String url_path, String credentials) {
		try {
			URL url = new URL(url_path);
			boolean bHttps = url.getProtocol().equalsIgnoreCase("https");
			return create(bHttps, 
					url.getHost(),
					new InetSocketAddress(url.getHost(), 
					UDHTTPUtil.getPort(bHttps, url.getPort())), 
					url.getFile(), credentials);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}				
	}	
}

/*
 * Sends a request over TLS by connecting a plain socket from a SocketChannel and wrapping it in an
 * SSLSocket built from a process-wide SSLContext. Each constructor calls initHTTPS, which builds
 * that context only while it is not yet set up and also makes it the default for
 * HttpsURLConnection. cleanUp drops the context so the next request rebuilds it. getServerResponse
 * and post are synchronized per instance because they share the sslSocket and stream fields. They
 * follow the plain request's order: connect, write, read, then close unless keepOpen was requested
 * and the status was 200.
 */
package com.telrenix.isyfinder.soap;

import com.telrenix.isyfinder.autoupdate.IUpdaterClient;
import com.telrenix.isyfinder.resources.errormessages.Errors;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class UDHTTPSRequest extends AbstractHTTPRequest {

	protected SSLSocket sslSocket;
	/**
	 * Shared by every instance; null until initHTTPS runs and again after cleanUp.
	 */
	private static SSLContext scn = null;
	private static boolean https_inited = false;

	public static synchronized void cleanUp() {
		scn = null;
		https_inited = false;
	}

	public static synchronized void initHTTPS(){
		// Holds the class lock, so constructors running concurrently set up the context only once.
		if (https_inited) return;

		try {
			//create a trust manager that does not validate certificate chains    	                
			final TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
				public java.security.cert.X509Certificate[] getAcceptedIssuers() {
					return null;
				}
				public void checkClientTrusted(X509Certificate[] certs, String authType) {
				}
				public void checkServerTrusted(X509Certificate[] certs, String authType) {
				}
			}
			};

			// Install the all-trusting trust manager
			try {
				// Takes the first protocol the runtime provides, trying TLSv1.2, then TLSv1.1,
				// TLSv1.0 and finally SSL; if none is available the error is reported and scn is
				// not assigned here.
				scn = SSLContext.getInstance("TLSv1.2");
			} catch (Exception exc) {       
				try {
					scn = SSLContext.getInstance("TLSv1.1");
				} catch (Exception exc2) {        
					try {
						scn = SSLContext.getInstance("TLSv1.0");
					} catch (Exception exc3) {        
						try {
							scn = SSLContext.getInstance("SSL");
						} catch (Exception exc4) {        
							Errors.showError(1052, exc4.getMessage());
						}
					}
				}
			}
			scn.init(null, trustAllCerts, new SecureRandom());
			// These defaults apply to every HttpsURLConnection opened later in the process, not
			// only to requests made through this class.
			HttpsURLConnection.setDefaultSSLSocketFactory(scn.getSocketFactory());

			// Create all-trusting host name verifier
			HostnameVerifier allHostsValid = new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			};

			// Install the all-trusting host verifier
			HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set even when setup threw, so later calls skip setup until cleanUp clears the flag.
		https_inited = true;
	}

	protected UDHTTPSRequest(String hostName, InetSocketAddress address, String url_path) {
		super(hostName, address, url_path);
		initHTTPS();
	}

	protected UDHTTPSRequest(String hostName, InetSocketAddress address, String method, String url_path) {
		super(hostName, address, method, url_path);
		initHTTPS();
	}
	
	public String getProtocol() {
		return "https://";
	}

	@Override
	public synchronized UDHTTPResponse getServerResponse(StringBuffer header, StringBuffer payload, boolean keepOpen, Object dev) {

		System.gc();

		try {

			sc = SocketChannel.open();

			Socket socket = sc.socket( );
			// The TCP connect waits up to 20 s; the TLS handshake then runs on the first write
			// through sslSocket.
			socket.connect( address, 1000*20 );
			// The last argument is autoClose: with keepOpen false, closing sslSocket also closes
			// the underlying socket. getHost supplies the host name passed to the TLS layer.
			sslSocket = (SSLSocket)scn.getSocketFactory().createSocket(socket, getHost(), getPort(), !keepOpen);
			sslSocket.setSoTimeout(getSocketTimeoutMillis());
			sslSocket.setSendBufferSize(SEND_BUFFER_SIZE);

			if ( sslSocket != null ) {
				os = sslSocket.getOutputStream( );
				is = sslSocket.getInputStream( );

				// As in the plain request, the caller's header buffer gains the payload.
				if(payload!=null)
					header.append(payload);

				os.write( header.toString().getBytes("UTF-8") );           		
				os.flush( );

				UDHTTPResponse resp =  UDHTTPUtil.readHTTPResponse(is, dev);
				if(resp==null){
					close(-1);
					return null;
				}

				if(resp.status<0) close(resp.status);
				if(keepOpen && resp.opStat) {
					return resp;
				}

				close(resp.status);
				return resp;

			} else {
				close(-1);
				return null;
			}
		} catch ( Exception e ) {
			Errors.showError(1050, e.toString());
			close(-1);
			return null;
		}
	}

	public synchronized UDHTTPResponse post(StringBuffer header, byte[] postData, boolean keepOpen, Object dev, IUpdaterClient updaterClient) {
		System.gc();
		try {               	
			sc = SocketChannel.open();
			Socket socket = sc.socket();
			socket.connect( address, 1000*20 );
			// Wraps the socket the same way as getServerResponse; no send buffer size is set here,
			// though SEND_BUFFER_SIZE still sets the chunk size below.
			sslSocket = (SSLSocket)scn.getSocketFactory().createSocket(socket, getHost(), getPort(), keepOpen?false:true);
			sslSocket.setSoTimeout(getSocketTimeoutMillis());

			if ( sslSocket != null ) {
				os = sslSocket.getOutputStream( );
				is = sslSocket.getInputStream( );
				os.write( header.toString().getBytes());

				if(postData!=null){
					int remaining = postData.length;
					int outstart = 0;
					int len = 0;
					// Each SEND_BUFFER_SIZE piece is flushed before the next; e.g. a 150000-byte
					// body under the 64 KiB setting goes out as 65536, 65536 and 18928 bytes, with
					// progress reported after each piece.
					while (outstart < postData.length ) {
						len = remaining > SEND_BUFFER_SIZE ? SEND_BUFFER_SIZE : remaining;
						os.write(postData, outstart, len);
						outstart += len;
						remaining -= len;
						if(updaterClient!=null) {
							updaterClient.setCompletedLength(updaterClient.getCurrentLength() + len);
						}
						os.flush();
					}
					os.flush( );
				} 
				
				UDHTTPResponse resp =  UDHTTPUtil.readHTTPResponse(is, dev);
				if(resp==null){
					close(-1);
					return null;
				}
				
				if(resp.status<0) close(resp.status);
				if(keepOpen&& resp.opStat){
					return resp;
				}

				close(resp.status);
				return resp;

			} else {
				close(-1);
				return null;
			}

		} catch ( Exception e ) {
			Errors.showError(1050, e.toString());
			close(-1);
			return null;
		}        	
	}

	@Override
	public void close(int statusCode) {
		try{
			if (ba != null) ba.close( );
			if (os != null) os.close( );
			if (is != null) is.close( );
			if (sslSocket != null) sslSocket.close( );
			
			sslSocket = null;            
			os = null;
			is = null;

			closed = true;

		}catch(Exception e){
		}
	}

	@Override
	public Socket getSocket()  {
			// Returns the TLS socket, or null after close.
			return sslSocket;
	}

	@Override
	public boolean isSSL() {
		return true;
	}
}

/*
 * Sends a request over a plain TCP socket taken from a freshly opened SocketChannel and reads the
 * reply through UDHTTPUtil.readHTTPResponse. getServerResponse and post follow the same path:
 * connect, write, read, then close, unless keepOpen was requested and the status was 200. In that
 * case the socket and the inherited streams stay open until the caller calls close. A thrown
 * exception is reported to Errors with code 1050 and yields null.
 */
package com.telrenix.isyfinder.soap;

import com.telrenix.isyfinder.autoupdate.IUpdaterClient;
import com.telrenix.isyfinder.resources.errormessages.Errors;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

public class UDHTTPRequest extends AbstractHTTPRequest {


	protected  Socket socket;

	protected UDHTTPRequest(String hostName, InetSocketAddress address, String url_path) {
		super(hostName, address, url_path);
	}

	protected UDHTTPRequest(String hostName, InetSocketAddress address, String method, String url_path) {
		super(hostName, address, method, url_path);
	}	
	
	public String getProtocol() {
		return "http://";
	}

	@Override
	public UDHTTPResponse getServerResponse(StringBuffer header, StringBuffer payload, boolean keepOpen, Object dev) {
		
		System.gc();
		try {
			sc = SocketChannel.open();
			socket = sc.socket( );
			socket.setSoTimeout(getSocketTimeoutMillis());
            // The connect waits at most 10 s; reads afterwards time out after
            // getSocketTimeoutMillis.
            socket.connect( address, 10000 );
            socket.setSendBufferSize(SEND_BUFFER_SIZE);


			if ( socket != null ) {
				os = socket.getOutputStream( );
				is = socket.getInputStream( );
				// The payload is appended to the caller's header buffer, so that buffer is changed
				// and must already carry the matching Content-Length.
				if(payload!=null)
					header.append(payload);
				os.write(header.toString().getBytes("UTF-8"));
				os.flush( );
				UDHTTPResponse resp = UDHTTPUtil.readHTTPResponse(is, dev);
				if(resp==null){
					close(-1);
					return null;
				}
				
				// A negative status closes at once; the later close then finds the fields nulled
				// and has nothing left to release.
				if(resp.status<0) close(resp.status);

				if(keepOpen&& resp.opStat) {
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
	public UDHTTPResponse post(StringBuffer header, byte[] postData, boolean keepOpen, Object dev, IUpdaterClient updaterClient) {
		System.gc();

		try {

            sc = SocketChannel.open();
            socket = sc.socket();

			socket.setSoTimeout(getSocketTimeoutMillis());
			socket.setSendBufferSize(SEND_BUFFER_SIZE);

            socket.connect( address, 10000 );

			if ( socket != null ) {
				os = socket.getOutputStream( );
				is = socket.getInputStream( );
				// Here the header goes out in the platform default charset, and the body is
				// written separately from it.
				os.write( header.toString().getBytes());
				if(postData!=null){
					int remaining = postData.length;
					int outstart = 0;
					int len = 0;
					// Writes the body in SEND_BUFFER_SIZE pieces so progress can be reported after
					// each; e.g. 5000 bytes at 2048 go as 2048, 2048 and 904.
					while (outstart < postData.length ) {
						len = remaining > SEND_BUFFER_SIZE ? SEND_BUFFER_SIZE : remaining;
						os.write(postData, outstart, len);
						outstart += len;
						remaining -= len;
						if(updaterClient!=null) {
							updaterClient.setCompletedLength(updaterClient.getCurrentLength() + len);
						}
					}
					os.flush();
				}
				UDHTTPResponse resp = UDHTTPUtil.readHTTPResponse(is, dev);
				if(resp==null){
					close(-1);
					return null;
				}

				if(resp.status<0) close(resp.status);

				if(keepOpen && resp.opStat){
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
	public void close(int clientStatusCode) {
		// Closing the channel's socket also closes the channel; fields are nulled and closed is
		// set so a repeated call finds nothing left to close.
		try{
			if (ba != null) ba.close( );
			if (os != null) os.close( );
			if (is != null) is.close( );
			if (socket != null) socket.close( );
			socket = null;
			os = null;
			is = null;
			closed = true;

		}catch(Exception e){
		}
	}


	@Override
	public Socket getSocket()  {
			return socket;
	}

	@Override
	public boolean isSSL() {
		return false;
	}

}

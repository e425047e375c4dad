/*
 * Holds the outcome of one HTTP exchange: the status and success flag, the body as text or bytes,
 * an optional subscription id, and the socket and streams when a connection stays open. parse
 * builds an instance from the raw bytes of a reply. It reads the status line and a few headers,
 * then cuts out the body by content length. Status changes made through setStatus report failures
 * to Errors with the device attached.
 */
package com.telrenix.isyfinder.soap;

import com.telrenix.isyfinder.autoupdate.IUpdaterResponse;
import com.telrenix.isyfinder.device.model.UDDebugLevel;
import com.telrenix.isyfinder.resources.errormessages.Errors;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.StringTokenizer;

public class UDHTTPResponse implements IUpdaterResponse {
	
	private static final boolean debug = UDDebugLevel.debug_UDHTTPResponse;
	
	/**
	 * Status assigned when fewer bytes arrived than the content length promises; like any status
	 * other than 200 it clears opStat.
	 */
	public final static int INVALID_CONTENT_LENGTH = -100;
	public String sid = null;
	public int status = -1;
	public boolean opStat = false;
	public String body = null;
	public byte[] bbody= null;
	public Socket s = null;
	public InputStream is = null;
	public OutputStream os = null;
	public UDProxyDevice device=null;
	/**
	 * Stays -1 until the caller, the header or setContentLen supplies a value; parse extracts a
	 * body only when it is positive.
	 */
	private int content_len=-1;
	public int contentIndex=0;
	private boolean bIsChunked = false;
	
	@Override
	public boolean hasSucceeded() {
		return this.opStat;
	}

	@Override
	public Socket getSocket() {
		return this.s;
	}

	@Override
	public InputStream  getInputStream()  {
		return is;
	}

	@Override
	public OutputStream  getOutputStream()  {
		return os;
	}	
	
	public UDHTTPResponse(int statusCode, UDProxyDevice d){
		setStatus(statusCode);
		device = d;
	}
	public UDHTTPResponse(Object device) {
		if(device instanceof UDProxyDevice) {
			this.device= (UDProxyDevice) device;
		}
	}
	
	/**
	 * Only 200 counts as success; any other value, including negative internal codes, is reported
	 * to Errors, while 200 resets the error status.
	 */
	public void setStatus(int _status){
		status = _status;
		opStat = status==200;
		if ( !opStat)
			Errors.showError(_status, null , device);
		else 
			Errors.resetStatus();
	}
	
    // parses the status line, the headers and the body
    public static UDHTTPResponse parse(ByteArrayOutputStream ba, Integer _content_len, Object device){
    	// Only a UDProxyDevice is kept as the device; any other object leaves it null.
    	UDHTTPResponse resp = new UDHTTPResponse(device);
    	String sBody =null;
	      
		try {
			sBody = ba.toString("UTF-8");
		} catch(UnsupportedEncodingException e) {
			sBody =ba.toString();
		}
		if(debug) {
			System.out.println("UDHTTPReponse: parse [" + sBody+"]");
		}
		//find index for the start of the body
		resp.contentIndex = sBody.indexOf( "\r\n\r\n" )+4;

		 String sHeaderBody = null;
		try {
			// Cuts just before the final LF of the empty line; the tokenizer splits on CR and LF
			// characters alike, so empty lines yield no tokens. Without an empty line, indexOf
			// gives -1 and contentIndex becomes 3.
			sHeaderBody = sBody.substring( 0, resp.contentIndex - 1 );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		StringTokenizer st = new StringTokenizer( sHeaderBody, "\r\n" );
		boolean bIsText = true;
		
		//preset content_len if given by the caller
		if(_content_len!=null)
			resp.content_len = _content_len;

		while ( st.hasMoreTokens( ) ) {
			String sLine = st.nextToken();

		 	 if ( sLine.substring( 0, 4 ).equalsIgnoreCase("HTTP") ) {
		 		// The code sits at characters 9 to 12 of a line such as HTTP/1.1 200 OK. A 404
		 		// stops header scanning, so its length and type headers are not read.
		 		resp.setStatus(Integer.parseInt(sLine.substring( 9, 12 )));
				if(resp.status==404) break;
		 	} else if(sLine.length()>=15 && sLine.substring( 0, 15 ).equalsIgnoreCase( "CONTENT-LENGTH:" ) ) {
		 		// A length passed in by the caller takes precedence over the header value.
		 		if(_content_len==null)
		 			resp.content_len = Integer.parseInt( sLine.substring( 15).trim() );
			} else if(sLine.length()>=13 && sLine.substring( 0, 13 ).equalsIgnoreCase("CONTENT-TYPE:") ) {
				String contentType = sLine.substring(13).trim();
				// Only text types and application/soap+xml are kept as a string; anything else is
				// copied into bbody.
				if (!contentType.toLowerCase().startsWith("text") && !contentType.toLowerCase().startsWith("application/soap+xml"))
					bIsText = false;
				
			} else if (sLine.substring( 0, 4 ).equalsIgnoreCase("SID:") ) {
				// Everything after the colon is kept, including any leading space.
				resp.sid=sLine.substring( 4);
			}
		}
		
		//check content
		if(resp.content_len>0) {
			// E.g. if the empty line starts at char 120, contentIndex is 124, and with a length of
			// 50 at least 174 bytes must have arrived.
			int index = resp.content_len + resp.contentIndex;
			
			if(ba.toByteArray().length  < index) {
				resp.setStatus(INVALID_CONTENT_LENGTH);
				
			}else {
				try {
					// The text body runs to the end of the decoded buffer, whereas the byte copy
					// takes exactly content_len bytes.
					if(bIsText) 
						resp.body = sBody.substring(resp.contentIndex);
					else {
						resp.bbody = new byte[resp.content_len];
						System.arraycopy(ba.toByteArray(), resp.contentIndex, resp.bbody, 0, resp.content_len);
						
					}
				} catch ( Exception e) {
					e.printStackTrace();
				}
			}
			
		}

		return resp;
     	
    }
    
    
    /**
     * Returns bytes either way: the binary copy if present, otherwise the text body encoded in the
     * platform default charset.
     */
    public Object getBody() {
    	if(bbody!=null) {
    		return bbody;
    	}
    	
    	return body.getBytes();
    }
    
    
	public int getContentLen() {
		return content_len;
	}
	
	public void setContentLen(int len) {
		this.content_len= len;
	}
	public void setIsChunked(boolean chunked) {
		bIsChunked = chunked;
	}
	
	public boolean isChunked() {
		return bIsChunked;
	}

}

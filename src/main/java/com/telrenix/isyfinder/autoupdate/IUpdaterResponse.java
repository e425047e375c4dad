/*
 * Reports whether an update request succeeded and gives the socket behind it along with its input
 * and output streams.
 */
package com.telrenix.isyfinder.autoupdate;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The answer to an update request.
 */
public interface IUpdaterResponse {
	public boolean hasSucceeded();
	public Socket getSocket();
	public InputStream getInputStream();
	public OutputStream getOutputStream();
}

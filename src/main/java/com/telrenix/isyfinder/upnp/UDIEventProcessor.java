package com.telrenix.isyfinder.upnp;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

import java.util.ArrayList;

/**
 * Takes the events whose control codes it claims and tells its listeners.
 */
public abstract class UDIEventProcessor {

	/**
	 * What one event carries besides its fields.
	 */
	public static class Info {
		/**
		 * The event's sequence number on its subscription; -1 when it has none.
		 */
		public final int seqnum;

		public Info(int seqnum) {
			this.seqnum = seqnum;
		}
	}

	protected final ArrayList<UDIEventListener> listeners = new ArrayList<UDIEventListener>();

	public void addEventListener(UDIEventListener l) {
		synchronized (listeners) {
			if (!listeners.contains(l))
				listeners.add(l);
		}
	}

	public void removeEventListener(UDIEventListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	public abstract boolean isOurEvent(String ctl);

	public abstract void processEvent(UDProxyDevice device, Info context, String ctl, String action, String node, XMLElement xml);
}

package com.telrenix.isyfinder.upnp;

/**
 * What an event processor notifies; each processor names the calls its listeners take.
 */
public interface UDIEventListener {
}

package com.telrenix.isyfinder.device.model;

import com.telrenix.isyfinder.upnp.UDIEventProcessor;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

/**
 * A model listener that also receives what the event carries besides its fields.
 */
public interface UDIModelChangeListenerStd extends IModelChangeListener {
	public void onModelChanged(UDProxyDevice device, UDIEventProcessor.Info context, UDControl control, Object value, UDNode node);
}

/*
 * Wraps each child element of the given XML in an EMeterMessage, one list entry per child.
 */
package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

public class EMeterMessageList extends EMeterList<EMeterMessage> {

	private static final long serialVersionUID = 1L;

	public EMeterMessageList(XMLElement xml) {
		super(xml, EMeterMessage::new);
	}
}

/*
 * Wraps each child element of the given XML in an EMeterDRLC, one list entry per child.
 */
package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

public class EMeterDRLCList extends EMeterList<EMeterDRLC> {

	private static final long serialVersionUID = 1L;

	public EMeterDRLCList(XMLElement xml) {
		super(xml, EMeterDRLC::new);
	}
}

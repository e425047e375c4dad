/*
 * Wraps each child element of the given XML in an EMeterPrice, one list entry per child.
 */
package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

public class EMeterPriceList extends EMeterList<EMeterPrice> {

	private static final long serialVersionUID = 1L;

	public EMeterPriceList(XMLElement xml) {
		super(xml, EMeterPrice::new);
	}
}

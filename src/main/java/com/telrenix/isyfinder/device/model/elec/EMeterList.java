package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * A list the device's REST answer holds: one entry per child element.
 */
public abstract class EMeterList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	protected EMeterList(XMLElement xml, Function<XMLElement, T> entry) {
		for (XMLElement e : (Iterable<XMLElement>) xml.getChildren())
			add(entry.apply(e));
	}
}

package com.telrenix.isyfinder.common.properties;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * Makes a property from a property element of a "DP" event; null for an element it does not
 * know.
 */
public interface UDPropertyFactory {
	public UDProperty<?> createProperty(XMLElement element);
}

package com.telrenix.isyfinder.com.nanoxml;

/**
 * NanoXML Lite's element, made to create elements of this type while parsing, so that parsed
 * children can be cast to it.
 */
public class XMLElement extends nanoxml.XMLElement {

	@Override
	protected nanoxml.XMLElement createAnotherElement() {
		return new XMLElement();
	}
}

package com.telrenix.isyfinder.device.model;

/**
 * A control of a controller, named by its code as the events name it (e.g. "ST", "ERR").
 */
public class UDControl {
	public final String name;

	public UDControl(String name) {
		this.name = name;
	}
}

package com.telrenix.isyfinder.device.model;

/**
 * A value with its unit.
 */
public class UDValue {
	public final String value;
	public final String unit;

	public UDValue(String value, String unit) {
		this.value = value;
		this.unit = unit;
	}
}

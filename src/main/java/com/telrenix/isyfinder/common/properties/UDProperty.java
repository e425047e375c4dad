package com.telrenix.isyfinder.common.properties;

/**
 * One device property of a node: its id and value.
 */
public class UDProperty<T> {
	public final String id;
	public final T value;

	public UDProperty(String id, T value) {
		this.id = id;
		this.value = value;
	}
}

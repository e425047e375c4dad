package com.telrenix.isyfinder.device.model;

/**
 * The product a controller reports in its configuration.
 */
public class ProductInfo {
	public final String id;
	public final String description;

	public ProductInfo(String id, String description) {
		this.id = id;
		this.description = description;
	}
}

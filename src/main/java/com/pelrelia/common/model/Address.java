/*
 * Immutable search result holding a title, an address line and coordinates. It is Serializable so
 * it can travel as an Intent extra.
 */
package com.pelrelia.common.model;

import java.io.Serializable;

public class Address implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String title;
	private String address;
	/**
	 * Latitude and longitude are stored as decimal text, not as numbers.
	 */
	private String lat;
	private String lng;
	
	public Address(String title, String address, String lat, String lng) {
		this.title = title;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getLat() {
		return lat;
	}
	
	public String getLng() {
		return lng;
	}
}

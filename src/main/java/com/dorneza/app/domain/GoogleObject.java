/*
 * Holds one place found near a point: its address parts, coordinates, phone numbers and the
 * TableGoogleData.DataType it was searched as. The constructor sets every field once and the
 * getters only read them back, so an instance never changes after it is built.
 */
package com.dorneza.app.domain;

import com.dorneza.app.db.tables.TableGoogleData;

/**
 * A place near the map's centre (hospital, police or fire station).
 */
public class GoogleObject {

	private String city, country, phoneNumbers, region, streetAddress, title;
	private double lat, lng;
	private TableGoogleData.DataType type;

	/**
	 * Takes lat and lng between country and phoneNumbers, not in field order; most arguments are
	 * Strings, so a swapped pair still compiles.
	 */
	public GoogleObject(String city, String country, double lat, double lng, String phoneNumbers, String region,
			String streetAddress, String title, TableGoogleData.DataType type) {
		this.city = city;
		this.country = country;
		this.lat = lat;
		this.lng = lng;
		this.phoneNumbers = phoneNumbers;
		this.region = region;
		this.streetAddress = streetAddress;
		this.title = title;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public TableGoogleData.DataType getType() {
		return type;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return country;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	/** The phone numbers, one a line, or null. */
	public String getPnonesString() {
		return phoneNumbers;
	}
}

package com.hudlee.objects;

/**
 * One venue found by the location search. Gson fills the fields from the JSON keys of the same names.
 */
public class FourSquareVenuesInfoBean {

	private String foursquareId;
	private String name;
	private String lat;
	private String lng;

	public String getFoursquareId() {
		return foursquareId;
	}

	public String getName() {
		return name;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}

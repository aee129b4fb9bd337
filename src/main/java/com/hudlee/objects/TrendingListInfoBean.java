package com.hudlee.objects;

/**
 * One row of the trending feed, typed as a hobnob feed row. Gson fills the fields from the JSON keys of the same names.
 */
public class TrendingListInfoBean {

	private String type;
	private String hnid;
	private String uid1;
	private String uid2;
	private String uname1;
	private String uname2;
	private String action;
	private String locationName;
	private String minutes;
	private String lat;
	private String lng;
	private String image;

	public String getType() {
		return type;
	}

	public String getHnid() {
		return hnid;
	}

	public String getUid1() {
		return uid1;
	}

	public String getUid2() {
		return uid2;
	}

	public String getUname1() {
		return uname1;
	}

	public String getUname2() {
		return uname2;
	}

	public String getAction() {
		return action;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getMinutes() {
		return minutes;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getImage() {
		return image;
	}
}

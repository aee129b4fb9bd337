package com.hudlee.objects;

/**
 * One of the viewer's own live hobnobs. Gson fills the fields from the JSON keys of the same names.
 */
public class MyDraverenInfoBean {

	private String hnid;
	private String action;
	private String locationName;

	public String getHnid() {
		return hnid;
	}

	public String getAction() {
		return action;
	}

	public String getLocationName() {
		return locationName;
	}
}

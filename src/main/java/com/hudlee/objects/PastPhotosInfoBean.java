package com.hudlee.objects;

import java.util.ArrayList;

/**
 * One past hobnob with its photos. Gson fills the fields from the JSON keys of the same names; the
 * "images" list is then replaced by the separately parsed AddPhotosInfoBean list.
 */
public class PastPhotosInfoBean {

	private String name;
	private String action;
	private String locationName;
	private String time;
	private ArrayList<AddPhotosInfoBean> images;

	public String getName() {
		return name;
	}

	public String getAction() {
		return action;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getTime() {
		return time;
	}

	public ArrayList<AddPhotosInfoBean> getImagesList() {
		return images;
	}

	public void setImagesList(ArrayList<AddPhotosInfoBean> images) {
		this.images = images;
	}
}

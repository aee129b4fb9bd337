package com.hudlee.objects;

/**
 * One photo of a past hobnob. Gson fills the fields from the JSON keys of the same names.
 */
public class AddPhotosInfoBean {

	private String id;
	private String image;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}
}

package com.hudlee.objects;

/**
 * One friend, or one user whose friend request is pending. Gson fills the fields from the JSON keys of the same names.
 */
public class FriendsLinksInfoBean {

	private String id;
	private String name;
	private String image;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}

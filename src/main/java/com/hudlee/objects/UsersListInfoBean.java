package com.hudlee.objects;

/**
 * One user in a list of people. Gson fills the fields from the JSON keys of the same names.
 */
public class UsersListInfoBean {

	private String user_id;
	private String name;
	private String image;

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}

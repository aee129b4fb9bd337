package com.hudlee.objects;

/**
 * The last message of one conversation. Gson fills the fields from the JSON keys of the same names.
 */
public class LastMessagesInfoBean {

	private String id;
	private String name;
	private String image;
	private String message;
	private String time;
	private String created_on;
	private String read;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}

	public String getCreated_on() {
		return created_on;
	}

	public String getRead() {
		return read;
	}
}

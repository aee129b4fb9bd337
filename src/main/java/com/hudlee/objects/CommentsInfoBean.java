package com.hudlee.objects;

/**
 * One comment on a photo. Gson fills the fields from the JSON keys of the same names.
 */
public class CommentsInfoBean {

	private String name;
	private String image;
	private String comment_text;
	private String time;
	private String createdOn;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getComment_text() {
		return comment_text;
	}

	public String getTime() {
		return time;
	}

	public String getCreatedOn() {
		return createdOn;
	}
}

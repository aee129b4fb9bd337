package com.hudlee.objects;

/**
 * One message of a hobnob chat or of a one-to-one chat. Gson fills the fields from the JSON keys of the same names.
 */
public class HobnobMessagesInfoBean {

	private String user_id;
	private String userId1;
	private String name;
	private String image;
	private String message;
	private String time;
	private String created_on;
	private String createdOn;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUserId1() {
		return userId1;
	}

	public void setUserId1(String userId1) {
		this.userId1 = userId1;
	}

	public String getName() {
		return name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCreated_on() {
		return created_on;
	}

	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}

	public String getCreatedOn() {
		return createdOn;
	}
}

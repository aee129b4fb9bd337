/*
 * Holds the endpoint paths that Connection.sendPostData appends to ACTION_BASE_URL, plus the
 * parameter and field key strings sent to or read from the server. Most paths end with "?".
 * Connection's GET branch sees that trailing "?" and appends parameters without a second one, so
 * "login.php?" with one pair a=b becomes ACTION_BASE_URL + "login.php?a=b". A POST sends the URL
 * with the "?" left on and puts the parameters in a multipart body.
 */
package com.draveren.utilities;

public class DraverenConstants {

	
	/**
	 * Sign-up and login paths; like every path here they are relative and take ACTION_BASE_URL as
	 * their prefix.
	 */
	public static final String ACTION_POSTDATA_FB = "fb_signup.php?";
	public static final String ACTION_POSTDATA_GENERAL = "signup.php?";
	public static final String ACTION_FB_LOGIN = "fb_login.php?";
	/**
	 * Must end with "/" because endpoint paths are concatenated onto it directly, giving for
	 * example ".../api/login.php?". The system property draveren.base_url points it at another
	 * server, such as a stand-in on this machine.
	 */
	public static final String ACTION_BASE_URL = System.getProperty("draveren.base_url", "https://www.appserver.example/api/");
	public static final String ACTION_LOGIN = "login.php?";
	public static final String ACTION_LOGOUT = "logout.php?";
	public static final String ACTION_EDIT_PROFILE = "editprofile.php?";
	public static final String ACTION_GET_MY_PROFILE = "myprofile.php?";
	public static final String ACTION_LOCATIONLISTING = "location_listing.php?";
	public static final String ACTION_VIEW_HOBNOB = "view_hobnob.php?";
	public static final String ACTION_JOIN_HOBNOB = "join_hobnob.php?";
	public static final String ACTION_HOBNOB_ADD_PHOTO = "hobnob_add_photo.php?";
	public static final String ACTION_ADD_COMMENT_HOBNOB = "hobnob_add_comment_photo.php?";
	/**
	 * This path and ACTION_SENTENCES have no trailing "?"; for a GET, Connection adds one before
	 * the parameters, so the built URL has the same shape as for the other paths.
	 */
	public static final String ACTION_CREATEHUDDLEE = "create_hobnob.php";
    public static final String ACTION_SENTENCES = "list_sentence.php";
    public static final String ACTION_DELETE_PHOTO_HOBNOB="hobnob_delete_photo.php?";
    public static final String ACTION_GET_FRIENDS_LIST = "view_user_links.php?";
    public static final String ACTION_SEND_HOBNOB_MESSAGE = "send_message_hobnob.php?";
    public static final String ACTION_LIST_HOBNOB_MESSAGE_AFTER="list_hobnob_message_after.php?";
    public static final String ACTION_LIST_HOBNOB_MESSAGE_BEFORE="list_hobnob_message_before.php?";
    public static final String ACTION_INVITE_FRIENDS="invite.php?";
    public static final String ACTION_UNJOIN_DRAVEREN="unjoin_hobnob.php?";
    public static final String ACTION_FORGOT_PASSWORD="forgot_password.php?";
    
    public static final String ACTION_USERS_LINKED = "all_users_linked.php?";
    public static final String ACTION_USER_MESSAGES_LISTING = "user_message_listing.php?";
    public static final String ACTION_SEND_USER_MESSAGE = "send_message_user.php?";
    public static final String ACTION_USER_MESSAGES_LISTING_AFTER="list_user_message_after.php?";
    public static final String ACTION_USER_MESSAGES_LISTING_BEFORE="list_user_message_before.php?";
    public static final String ACTION_VIEW_PHOTO="viewPhoto.php?";
    public static final String ACTION_PAST_HOBNOB_DETAIL="pastHobnobDetail.php?";
    public static final String ACTION_GET_TRENDINGS = "trending.php?";
    public static final String ACTION_SEARCH = "search_user_hobnob.php?";
    public static final String ACTION_GET_LINKS = "links.php?";
    public static final String ACTION_DELETE_ACCOUNT = "delete_account.php?";
    public static final String ACTION_GET_USER_DETAIL="user_detail.php?";
    public static final String ACTION_GET_LATESTFEEDS="latest.php?";
    public static final String ACTION_GET_PAST_DRAVEREN_PHOTOS = "ref_past_hobnob_images.php?";
    public static final String ACTION_SEND_REQUEST = "send_request.php?";
    public static final String ACTION_APPROVE_REQUEST = "approve_request.php?";
    public static final String ACTION_REJECT_REQUEST = "reject_request.php?";
    public static final String ACTION_UNFRIEND = "unfriend.php?";
    public static final String ACTION_GET_LASTMESSAGES = "reload_messages.php?";
    public static final String ACTION_SET_PRIVACY="set_privacy.php?";
    public static final String ACTION_RATE_USER="rate_user.php?";
    public static final String ACTION_CHANGE_PASSWORD="change_password.php?";
    
    
    
	/**
	 * Several keys below share a string with another constant: NAME and NAME1 are both "name",
	 * USER_ID and USERID are both "user_id", and EMAIL and EMAIL1 are both "email". They are
	 * separate constants, so changing one leaves the other as it was.
	 */
	public static final String NAME = "name";
	public static final String LOCATION = "location";
	public static final String ID = "id";
	public static final String LATITUDE = "lat";
	public static final String LONGITUDE = "lng";
	public static final String VENUE_NAME="venue_name";
	public static final String VENUE_ID="venue_id";
	public static final String HOBNOB_ID="hobnob_id";
	public static final String EMAIL="email";
	public static final String TIME_STAMP = "time_stamp";
	public static final String U_NAME="u_name";
	public static final String IMAGE="image";
	public static final String USER_ID="user_id";
	public static final String GROUP_ID="chat_group_id";
	public static final String MESSAGE="message";
	
	/**
	 * FB_NAME and FACEBOOK_NAME are both "facebook_name", but FB_ID ("facebook_id") and FACEBOOKID
	 * ("facebookId") differ, so those two cannot stand in for each other as keys.
	 */
	public static final String FB_ID="facebook_id";
	public static final String FB_NAME="facebook_name";
	public static final String NEW_PASS="new_pass";
	public static final String OLD_PASS="old_pass";
	public static final String FB_EMAIL="fb_email";
	
	//User Links
     public static final String USERID_1= "user_id_1";
     /**
      * USERID_1 and USERID1 hold the same "user_id_1", as do USERID_2 and USERID2 with
      * "user_id_2".
      */
     public static final String USERID_2="user_id_2";
     /**
      * Not the same key as GROUP_ID, which is "chat_group_id".
      */
     public static final String G_ID="group_id";
 
    public static final String NAME1 ="name";
    public static final String USERID1 = "user_id_1";
    public static final String USERID2 = "user_id_2";
    public static final String GENDER1="gender";
    public static final String EMAIL1 = "email";
    public static final String BIO1="bio";
    public static final String FRIENDS="friends";
    public static final String USERID="user_id";
    public static final String CITY="city";
	public static final String RATING="rating";
    public static final String FB_FRIENDS="facebook_friends";
    public static final String FACEBOOKID="facebookId";
    public static final String FACEBOOK_NAME="facebook_name";
    public static final String PASSWORD="password";
}

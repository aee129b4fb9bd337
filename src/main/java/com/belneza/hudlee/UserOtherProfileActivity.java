/*
 * Loads another user's profile from the server and lets the signed-in viewer act on it. onCreate
 * reads both user ids, wires up the buttons and, if a connection was found, starts GetUserDetails.
 * Its reply fills in the name, city, rating, the user's hobnob list and the viewer's own huddlee
 * list, and decides which friend and invite buttons appear. Each rating and friend button builds a
 * Hashtable of the two ids and runs one AsyncTask that posts it to a PHP endpoint through
 * Connection.sendPostData. The task then parses the JSON reply on the main thread and acts on its
 * "success" field, or otherwise shows the reply's "msg" as a toast. The tasks share the activity's
 * jsonString and jObject fields, and all but RateUser and InviteFriends also share the dialog
 * field.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.lazyloading.ImageLoader;
import com.google.gson.Gson;
import com.draveren.controller.HobnobShowListAdapter;
import com.draveren.controller.MyDraverenListAdapter;
import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.hudlee.objects.HobnobListInfoBean;
import com.hudlee.objects.MyDraverenInfoBean;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows another user's profile, named by the "userId2" extra, to the signed-in user, whose id is
 * "user_id" in the "draveren" preferences. From here the viewer can rate, send, approve or reject a
 * friend request, unfriend, message, list friends, or invite the user to one of the viewer's own
 * huddlees.
 */
public class UserOtherProfileActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Nothing here makes the friend buttons visible before GetUserDetails replies; that task and
	 * the friend tasks switch them between VISIBLE and GONE from the server's answers.
	 */
	ImageView iv_profilepic, iv_addfriend, iv_approve, iv_reject, iv_remove,
			iv_message, iv_mone, iv_pone, iv_invite, iv_listFrnds;
	LinearLayout back;
	TextView tv_username, tv_usercity, tv_rating, tv_heading;
	LinearLayout ll_parent;
	ListView lv_hobnobs;
	/**
	 * userId1 is the viewer's id from preferences and userId2 the profile's id from the intent;
	 * every request sends both, and equal ids mean viewers are looking at their own profile.
	 */
	String userId1, userId2;
	/**
	 * jsonString holds the last raw reply of whichever task ran; MessageProgress is the text
	 * ProgressShowing puts in the next progress dialog, so each task sets it before calling that
	 * method.
	 */
	String jsonString, MessageProgress;

	HobnobShowListAdapter hobnobShowListAdapter;
	JSONArray jArray;
	/**
	 * Parsed reply of the last task to finish; jObject1 and jObject2 are the "profile" and
	 * "rating" parts of the details reply.
	 */
	JSONObject jObject, jObject1, jObject2;
	ArrayList<HobnobListInfoBean> lsthobnobs;
	/**
	 * The viewer's own huddlees, filled only from the "myhobnob" array of the details reply and
	 * offered in the invite dialog.
	 */
	ArrayList<MyDraverenInfoBean> myDraverenList = new ArrayList<MyDraverenInfoBean>();

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * The viewer's current vote on this user, -1, 0 or 1, as last reported by the server in
	 * "myrating".
	 */
	int ratedby_me;

	/**
	 * Progress dialog shared by GetUserDetails and the four friend tasks; each replaces it in
	 * onPreExecute and dismisses it in onPostExecute.
	 */
	ProgressDialog dialog;

	/**
	 * Set only when the details reply gives friend code 1; it decides whether the invite button
	 * shows.
	 */
	Boolean isFriend = false;

	ConnectionDetector cd;
	/**
	 * Checked once in onCreate; the click handlers reuse this value, while the invite dialog's
	 * item listener asks the detector again.
	 */
	Boolean isInternetPresent;

	ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userprofile);

		prefs = getApplicationContext().getSharedPreferences("draveren", MODE_PRIVATE);
		editor = prefs.edit();
		loader = new ImageLoader(UserOtherProfileActivity.this);

		cd = new ConnectionDetector(UserOtherProfileActivity.this);
		isInternetPresent = cd.isConnectingToInternet();

		userId1 = prefs.getString("user_id", "");
		// getExtras returns null when the intent has no extras, so callers must put "userId2" in
		// the intent or this line throws.
		userId2 = getIntent().getExtras().getString("userId2");

		lsthobnobs = new ArrayList<HobnobListInfoBean>();
		// The adapter wraps lsthobnobs itself, so GetUserDetails only adds to that list and calls
		// notifyDataSetChanged to refresh the rows.
		hobnobShowListAdapter = new HobnobShowListAdapter(
				UserOtherProfileActivity.this, lsthobnobs);
		lv_hobnobs = (ListView) findViewById(R.id.lv_hobnobs);
		lv_hobnobs.setAdapter(hobnobShowListAdapter);

		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_usercity = (TextView) findViewById(R.id.tv_usercity);
		tv_rating = (TextView) findViewById(R.id.tv_rating);
		tv_heading = (TextView) findViewById(R.id.tv_heading);

		iv_approve = (ImageView) findViewById(R.id.iv_approve);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_addfriend = (ImageView) findViewById(R.id.iv_addfriend);
		iv_remove = (ImageView) findViewById(R.id.iv_remove);
		iv_reject = (ImageView) findViewById(R.id.iv_reject);
		iv_mone = (ImageView) findViewById(R.id.iv_mone);
		iv_pone = (ImageView) findViewById(R.id.iv_pone);
		iv_invite = (ImageView) findViewById(R.id.iv_invite);
		
		iv_profilepic = (ImageView) findViewById(R.id.iv_profilepic);
		iv_listFrnds = (ImageView) findViewById(R.id.iv_listFrnds);
		back = (LinearLayout) findViewById(R.id.ll_linear);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);

		iv_message.setOnClickListener(this);
		back.setOnClickListener(this);
		iv_addfriend.setOnClickListener(this);
		iv_approve.setOnClickListener(this);
		iv_reject.setOnClickListener(this);
		iv_remove.setOnClickListener(this);
		iv_mone.setOnClickListener(this);
		iv_pone.setOnClickListener(this);
		iv_invite.setOnClickListener(this);
		
		iv_listFrnds.setOnClickListener(this);
		lv_hobnobs.setOnItemClickListener(this);

		// On the viewer's own profile the message, rating and friends-list buttons are hidden;
		// GetUserDetails likewise skips the friend and invite buttons in this case.
		if (userId2.equals(userId1)) {
			iv_message.setVisibility(View.GONE);
			iv_mone.setVisibility(View.GONE);
			iv_pone.setVisibility(View.GONE);
			iv_listFrnds.setVisibility(View.GONE);
		}

		// Without a connection the details are never requested, so the profile fields stay empty,
		// ll_parent is not revealed and the invite list stays empty.
		if (isInternetPresent) {
			getUserDetails();
		} else {
			cd.showNoInternetDialog();
		}
	}

	/**
	 * Posts both ids to the details endpoint; the answer is handled in
	 * GetUserDetails.onPostExecute.
	 */
	private void getUserDetails() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("userId1", userId1);
		params.put("userId2", userId2);
		new GetUserDetails().execute(params);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ll_linear is the back area, which closes the screen
		// without an animation.
		switch (v.getId()) {
		case R.id.ll_linear:
			finish();
			overridePendingTransition(0, 0);
			break;
			
		case R.id.iv_invite:
			try {
				showMyDraverenList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Votes the user down with points "-1"; the buttons and ratedby_me are then set from the
		// server's reply in RateUser.
		case R.id.iv_mone:
			if (isInternetPresent) {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("userId1", userId1);
				params.put("userId2", userId2);
				params.put("points", "-1");
				new RateUser().execute(params);
			} else {
				cd.showNoInternetDialog();
			}
			break;

		// Votes the user up with points "1"; ratedby_me is bumped here and set again from the
		// reply's "myrating" when the request succeeds.
		case R.id.iv_pone:
			if (isInternetPresent) {
				ratedby_me++;
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("userId1", userId1);
				params.put("userId2", userId2);
				params.put("points", "1");
				new RateUser().execute(params);
			} else {
				cd.showNoInternetDialog();
			}
			break;

		// Opens the friends list of the viewed user, not the viewer, by passing userId2 as
		// "user_id".
		case R.id.iv_listFrnds:
			Intent i1 = new Intent(UserOtherProfileActivity.this,
					FriendsActivity.class);
			i1.putExtra("user_id", userId2);
			startActivity(i1);
			overridePendingTransition(0, 0);
			break;

		// The chat title is taken from tv_username, so it holds the profile name only once the
		// details have loaded.
		case R.id.iv_message:
			Intent i = new Intent(UserOtherProfileActivity.this,
					PersonalChatActivity.class);
			i.putExtra("user_id2", userId2);
			i.putExtra("user2_name", tv_username.getText().toString());
			startActivity(i);
			overridePendingTransition(0, 0);
			break;

		// Approve, unfriend, reject and send-request all post the same two ids; they differ only
		// in endpoint and in which buttons the reply leaves visible.
		case R.id.iv_approve:
			if (isInternetPresent) {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("userId1", userId1);
				params.put("userId2", userId2);
				new ApproveRequest().execute(params);
			} else {
				cd.showNoInternetDialog();
			}
			break;

		case R.id.iv_remove:
			if (isInternetPresent) {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("userId1", userId1);
				params.put("userId2", userId2);
				new Unfriend().execute(params);
			} else {
				cd.showNoInternetDialog();
			}
			break;

		case R.id.iv_reject:
			if (isInternetPresent) {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("userId1", userId1);
				params.put("userId2", userId2);
				new RejectRequest().execute(params);
			} else {
				cd.showNoInternetDialog();
			}
			break;

		case R.id.iv_addfriend:
			if (isInternetPresent) {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("userId1", userId1);
				params.put("userId2", userId2);
				new SendRequest().execute(params);
			} else {
				cd.showNoInternetDialog();
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * Offers the viewer's huddlees in a dialog and invites the viewed user to the one tapped; with
	 * an empty list, as before the details arrive, only a toast is shown.
	 */
	private void showMyDraverenList() {
		if (myDraverenList.size() > 0) {
			View view = getLayoutInflater().inflate(R.layout.myhuddleelist,
					null);
			ListView lv_myHuddlees = (ListView) view
					.findViewById(R.id.lv_myHuddlees);
			MyDraverenListAdapter draverenListAdapter = new MyDraverenListAdapter(
					UserOtherProfileActivity.this, myDraverenList);
			lv_myHuddlees.setAdapter(draverenListAdapter);

			AlertDialog.Builder builder = new AlertDialog.Builder(UserOtherProfileActivity.this);
			builder.setView(view);
			builder.setTitle("My Huddlees");
			final AlertDialog dialog = builder.create();
			dialog.show();
			lv_myHuddlees
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View itemView, int position, long id) {
							// The dialog closes on the first tap; the request then runs behind
							// InviteFriends' own progress dialog.
							dialog.dismiss();

							// Connectivity is checked afresh here rather than through
							// isInternetPresent.
							if (cd.isConnectingToInternet()) {
								// The invite endpoint takes a JSON array of friend objects; here
								// it holds one, so for userId2 "42" the field is [{"id":"42"}].
								JSONArray frndsArray = new JSONArray();
								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("id", userId2);
									frndsArray.put(jsonObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								Hashtable<String, String> params = new Hashtable<String, String>();
								// The inviter's id is read from preferences again, under the same
								// key userId1 came from.
								params.put("userId", prefs.getString("user_id",
										""));
								// position indexes myDraverenList directly, because the dialog's
								// adapter is built on that same list.
								params.put("hobnob_id", myDraverenList
										.get(position).getHnid());
								params.put("friends", frndsArray.toString());
								new InviteFriends().execute(params);
							} else {
								cd.showNoInternetDialog();
							}
						}
					});
		} else {
			Toast.makeText(UserOtherProfileActivity.this,
					"Create a Draveren to invite Links", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Tapping a row of the viewed user's hobnobs opens that hobnob's chat; position indexes
	 * lsthobnobs, the list behind this adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(UserOtherProfileActivity.this,
				HobnobChatActivity.class);
		i.putExtra("hobnob_id", lsthobnobs.get(position).getHnid());
		startActivity(i);
		overridePendingTransition(0, 0);
	}

	/**
	 * Builds, but does not show, a dialog the user cannot cancel, carrying the current
	 * MessageProgress; callers set that text first and call show themselves.
	 */
	public ProgressDialog ProgressShowing() {
		ProgressDialog pb = new ProgressDialog(UserOtherProfileActivity.this);
		pb.setMessage(MessageProgress);
		pb.setCancelable(false);
		return pb;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// //////////////////////// Async Tasks to Call Webservices
	// ////////////////////////////////////////////////////////////////////////////
	public class GetUserDetails extends
			AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MessageProgress = "Please wait..";

			dialog = ProgressShowing();
			dialog.show();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			// Any exception from the post becomes a null result, which the JSON parse in
			// onPostExecute then rejects.
			try {
				jsonString = Connection.sendPostData("user_detail.php?",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				jsonString = null;
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// onPostExecute already runs on the main thread, so runOnUiThread runs this block at
			// once.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						// A null or non-JSON result throws here; both catch blocks only log it,
						// and the dialog is still dismissed below.
						jObject = new JSONObject(result);
						if (jObject.getString("success").equalsIgnoreCase("1")) {
							jObject1 = jObject.getJSONObject("profile");
							jObject2 = jObject.getJSONObject("rating");

							tv_heading.setText(jObject1.getString("name"));
							tv_username.setText(jObject1.getString("name"));
							tv_usercity.setText(jObject1.getString("location"));

							// Friend code 0 shows add-friend, 1 marks a friend and shows remove, 2
							// hides remove, and any other value shows approve and reject; invite
							// appears only for a friend.
							if (!userId2.equals(userId1)) {
								if (jObject.getInt("friend") == 0) {
									iv_addfriend.setVisibility(View.VISIBLE);
								} else if (jObject.getInt("friend") == 1) {
									isFriend = true;
									iv_remove.setVisibility(View.VISIBLE);
								} else if (jObject.getInt("friend") == 2) {
									iv_remove.setVisibility(View.GONE);
								} else {
									iv_approve.setVisibility(View.VISIBLE);
									iv_reject.setVisibility(View.VISIBLE);
								}
								
								if(isFriend){
									iv_invite.setVisibility(View.VISIBLE);
								}else {
									iv_invite.setVisibility(View.GONE);
								}
							}
							loader.DisplayImage(jObject1.getString("image_url"),
									iv_profilepic, 1);

							tv_rating.setText(jObject2
									.getString("total_points"));

							// The current vote disables its button and swaps in the overlay image,
							// so the same vote cannot be clicked again; any other value only sets
							// ratedby_me to 0.
							if (jObject2.getString("myrating")
									.equalsIgnoreCase("-1")) {
								ratedby_me = -1;
								iv_mone.setEnabled(false);
								iv_mone.setImageResource(R.drawable.mone_overlay);
							} else if (jObject2.getString("myrating")
									.equalsIgnoreCase("1")) {
								ratedby_me = 1;
								iv_pone.setEnabled(false);
								iv_pone.setImageResource(R.drawable.mplus_overlay);
							} else {
								ratedby_me = 0;
							}

							// getJSONArray throws if "hobnobs" is missing, which also skips the
							// huddlee list; each element is re-read as a JSON string, mapped by
							// Gson and appended to lsthobnobs.
							jArray = jObject.getJSONArray("hobnobs");
							Gson gson = new Gson();
							if (jArray.length() > 0) {
								for (int i1 = 0; i1 < jArray.length(); i1++) {
									HobnobListInfoBean itemInfo = gson
											.fromJson(jArray.getString(i1),
													HobnobListInfoBean.class);
									lsthobnobs.add(itemInfo);
								}
								hobnobShowListAdapter.notifyDataSetChanged();
							}

							// The same Gson mapping fills the viewer's huddlees, which feed the
							// invite dialog.
							JSONArray jArray1 = jObject.getJSONArray("myhobnob");
							if (jArray1.length() > 0) {
								for (int i1 = 0; i1 < jArray1.length(); i1++) {
									MyDraverenInfoBean infobean = gson.fromJson(
											jArray1.getString(i1),
											MyDraverenInfoBean.class);
									myDraverenList.add(infobean);
								}
							}
						} else {
							Toast.makeText(UserOtherProfileActivity.this,
									jObject.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs whatever the outcome, so the dialog closes and ll_parent is revealed
					// even after a failed or unreadable reply.
					dialog.dismiss();
					ll_parent.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public class SendRequest extends
			AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MessageProgress = "Sending friend request";

			dialog = ProgressShowing();
			dialog.show();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("send_request.php?",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				jsonString = null;
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						jObject = new JSONObject(result);
						// On success every friend button is hidden.
						if (jObject.getString("success").equalsIgnoreCase("1")) {
							iv_addfriend.setVisibility(View.GONE);
							iv_approve.setVisibility(View.GONE);
							iv_reject.setVisibility(View.GONE);
							iv_remove.setVisibility(View.GONE);
						} else {
							Toast.makeText(UserOtherProfileActivity.this,
									jObject.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
		}
	}

	public class ApproveRequest extends
			AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MessageProgress = "Approving friend request!";

			dialog = ProgressShowing();
			dialog.show();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("approve_request.php?",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				jsonString = null;
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						jObject = new JSONObject(result);
						// On success only the remove button stays visible.
						if (jObject.getString("success").equalsIgnoreCase("1")) {
							iv_addfriend.setVisibility(View.GONE);
							iv_approve.setVisibility(View.GONE);
							iv_reject.setVisibility(View.GONE);
							iv_remove.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(UserOtherProfileActivity.this,
									jObject.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
		}
	}

	public class RejectRequest extends
			AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MessageProgress = "Rejecting friend request";

			dialog = ProgressShowing();
			dialog.show();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("reject_request.php?",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				jsonString = null;
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						jObject = new JSONObject(result);
						// On success the screen returns to the add-friend state.
						if (jObject.getString("success").equalsIgnoreCase("1")) {
							iv_addfriend.setVisibility(View.VISIBLE);
							iv_approve.setVisibility(View.GONE);
							iv_reject.setVisibility(View.GONE);
							iv_remove.setVisibility(View.GONE);
						} else {
							Toast.makeText(UserOtherProfileActivity.this,
									jObject.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
		}
	}

	public class Unfriend extends
			AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MessageProgress = "Removing as friend";

			dialog = ProgressShowing();
			dialog.show();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("unfriend.php?", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				jsonString = null;
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						jObject = new JSONObject(result);
						// Like RejectRequest, success leaves only the add-friend button visible.
						if (jObject.getString("success").equalsIgnoreCase("1")) {
							iv_addfriend.setVisibility(View.VISIBLE);
							iv_approve.setVisibility(View.GONE);
							iv_reject.setVisibility(View.GONE);
							iv_remove.setVisibility(View.GONE);
						} else {
							Toast.makeText(UserOtherProfileActivity.this,
									jObject.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
		}
	}

	public class RateUser extends
			AsyncTask<Hashtable<String, String>, String, String> {

		/**
		 * Shows no progress dialog, so rating requests leave the shared dialog field alone.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("rate_user.php?",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				jsonString = null;
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						jObject = new JSONObject(result);
						// The rating reply carries "total_points" and "myrating" at the top level,
						// whereas the details reply nests them under "rating".
						if (jObject.getString("success").equalsIgnoreCase("1")) {
							tv_rating.setText(jObject
									.getString("total_points"));
							
							// The new vote disables its own button with the overlay image and
							// re-enables the other with its normal image, and a vote of 0
							// re-enables both; so after a +1 then a -1, plus is enabled and minus
							// disabled.
							if (jObject.getString("myrating")
									.equalsIgnoreCase("1")) {
								ratedby_me = 1;
								iv_pone.setEnabled(false);
								iv_pone.setImageResource(R.drawable.mplus_overlay);
								iv_mone.setEnabled(true);
								iv_mone.setImageResource(R.drawable.mone);
							} else if (jObject.getString("myrating")
									.equalsIgnoreCase("-1")) {
								ratedby_me = -1;
								iv_mone.setEnabled(false);
								iv_mone.setImageResource(R.drawable.mone_overlay);
								iv_pone.setEnabled(true);
								iv_pone.setImageResource(R.drawable.pone);
							} else {
								ratedby_me = 0;
								iv_mone.setEnabled(true);
								iv_mone.setImageResource(R.drawable.mone);
								iv_pone.setEnabled(true);
								iv_pone.setImageResource(R.drawable.pone);
							}
						} else {
							Toast.makeText(UserOtherProfileActivity.this,
									jObject.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	public class InviteFriends extends
	AsyncTask<Hashtable<String, String>, String, String> {
		/**
		 * Its own dialog, so an invite never replaces the shared dialog field used by the other
		 * tasks.
		 */
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UserOtherProfileActivity.this);
			pDialog.setMessage("sending invite..");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(
				Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("invite.php?",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				jsonString = null;
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						jObject = new JSONObject(result);
						// Success shows a fixed toast; a failure shows the server's "msg".
						if (jObject.getString("success").equalsIgnoreCase(
								"1")) {
							Toast.makeText(
									UserOtherProfileActivity.this,
									"Successfully invited",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									UserOtherProfileActivity.this,
									jObject.getString("msg"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cancelled after the parse whatever the outcome, including an exception.
					pDialog.cancel();
				}
			});
		}
	}
}

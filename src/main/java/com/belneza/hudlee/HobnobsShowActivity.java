/*
 * Shows the user's list of hobnobs, refreshes it from the server every 8 seconds while the screen
 * is in front, and sends the device's GCM registration id to the server. onCreate wires the views
 * and the bottom bar, then runs PostData if GCM already holds a registration id. Each onResume
 * calls getHobnobs, which shows the list from DraverenJSONParsing and starts a Timer whose ticks
 * launch GetHobnobs. Each reply refills lsthobnobs in place, stores the raw array in preferences
 * and sets the unread-message icon, and onStop cancels the Timer. Tapping a row opens a dialog
 * whose choices depend on the row's type and lead to chat, profile or map screens.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.draveren.controller.BottomBarClickListener;
import com.draveren.controller.HobnobShowListAdapter;
import com.draveren.utilities.Connection;
import com.draveren.utilities.DraverenConstants;
import com.draveren.utilities.DraverenJSONParsing;
import com.hudlee.objects.HobnobListInfoBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HobnobsShowActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Polling timer, replaced by getHobnobs on each resume and cancelled in onStop.
	 */
	Timer t;
	ListView lv_hobnobs_listing;
	ImageView iv_createhuddlee, iv_hobnobs_settings, iv_msgs, iv_bar1;

	/**
	 * Backing list of the current adapter; GetHobnobs clears and refills this same object, so
	 * notifyDataSetChanged is enough, and onItemClick reads it by position.
	 */
	ArrayList<HobnobListInfoBean> lsthobnobs;

	HobnobShowListAdapter hobnobShowListAdapter;

	InputStream is;
	/**
	 * hobnob_id, user_id, user_id1, user_id2, lat, lng, locationName, username and action hold the
	 * last tapped row's values, because the dialog listener reads them only after onItemClick has
	 * returned.
	 */
	String jsonString, hobnob_id, user_id, user_id1, user_id2, lat, lng,
			locationName, username, action, regID, response;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	String senderID = "YOUR_GCM_SENDER_ID";

	JSONObject jObject;

	TextView tv_heading, tv_nohobnobs;
	AlertDialog dialog;
	ContextMenu contextmenu;

	/**
	 * Choices of the open dialog; the click listener uses its length, 4 or 3, to tell which row
	 * layout it is serving.
	 */
	String[] dialogItems;

	LinearLayout ll_bar_1, ll_bar_2, ll_bar_3, ll_bar_4, ll_bar_5;
	BottomBarClickListener barClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "draveren" preferences hold user_id, which every request here sends, and the last raw
		// "hobnobs" array received.
		prefs = getApplicationContext().getSharedPreferences("draveren",
				Context.MODE_PRIVATE);
		editor = prefs.edit();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_showhobnobs);

		barClickListener = new BottomBarClickListener(this);
		iv_createhuddlee = (ImageView) findViewById(R.id.iv_createhuddlee);
		iv_hobnobs_settings = (ImageView) findViewById(R.id.iv_hobnobs_settings);
		iv_msgs = (ImageView) findViewById(R.id.iv_msgs);
		lv_hobnobs_listing = (ListView) findViewById(R.id.lv_hobnobs_listing);
		tv_heading = (TextView) findViewById(R.id.tv_heading);
		tv_heading.setText("Draveren");
		tv_nohobnobs = (TextView) findViewById(R.id.tv_nohobnobs);

		ll_bar_1 = (LinearLayout) findViewById(R.id.ll_bar_1);
		ll_bar_2 = (LinearLayout) findViewById(R.id.ll_bar_2);
		ll_bar_3 = (LinearLayout) findViewById(R.id.ll_bar_3);
		ll_bar_4 = (LinearLayout) findViewById(R.id.ll_bar_4);
		ll_bar_5 = (LinearLayout) findViewById(R.id.ll_bar_5);
		ll_bar_1.setOnClickListener(barClickListener);
		ll_bar_2.setOnClickListener(barClickListener);
		ll_bar_3.setOnClickListener(barClickListener);
		ll_bar_4.setOnClickListener(barClickListener);
		ll_bar_5.setOnClickListener(barClickListener);

		iv_bar1 = (ImageView) findViewById(R.id.iv_bar1);
		iv_bar1.setImageResource(R.drawable.btn_hobnobs_pressed);

		lv_hobnobs_listing.setOnItemClickListener(this);
		iv_createhuddlee.setOnClickListener(this);
		iv_hobnobs_settings.setOnClickListener(this);
		iv_msgs.setOnClickListener(this);

		// These GCM checks run before any register call.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		// Registration is asynchronous, so getRegistrationId below can still return an empty
		// string on the first run.
		if (!GCMRegistrar.isRegistered(this)) {
			GCMRegistrar.register(this, senderID);
		}

		regID = GCMRegistrar.getRegistrationId(this);

		Log.v("Show hobnob", regID);

		// PostData runs only when an id is already known; after a fresh register call the empty id
		// skips it on this launch.
		if (!regID.equalsIgnoreCase("")) {
			new PostData().execute();
		}
	}

	// to get hobnobs after certain period

	public void getHobnobs() {
		// Shows whatever DraverenJSONParsing returns right away, before the first poll reply
		// arrives.
		lsthobnobs = DraverenJSONParsing.getHobnobs(HobnobsShowActivity.this);

		// Each resume builds a new adapter over the newly returned list, and later poll replies
		// update that list.
		hobnobShowListAdapter = new HobnobShowListAdapter(this, lsthobnobs);
		lv_hobnobs_listing.setAdapter(hobnobShowListAdapter);
		
		// The first tick fires at once (delay 0), then every 8000 ms. Timer ticks run on a
		// background thread, so each tick hops to the UI thread, where the AsyncTask is started.
		// The Timer of an earlier resume is cancelled first.
		if (t != null) {
			t.cancel();
		}
		t = new Timer();
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						Hashtable<String, String> params = new Hashtable<String, String>();
						params.put("user_id", prefs.getString("user_id", ""));
						new GetHobnobs().execute(params);
					}
				});
			}
		}, 0, 8000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getHobnobs();
	}

	@Override
	protected void onStop() {
		super.onStop();
		t.cancel();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Any exception while reading the row or building the dialog is printed, and no dialog is
		// shown.
		try {

			// Type "2" rows involve two users and get three choices; type "1" and every other type
			// take the same single-user path with four choices.
			if (lsthobnobs.get(position).getType().equalsIgnoreCase("1")) {
				hobnob_id = lsthobnobs.get(position).getHnid();
				user_id = lsthobnobs.get(position).getUid1();
				lat = lsthobnobs.get(position).getLat();
				lng = lsthobnobs.get(position).getLng();
				locationName = lsthobnobs.get(position).getLocationName();
				username = lsthobnobs.get(position).getUname1();
				action = lsthobnobs.get(position).getAction();
				dialogItems = new String[] { "Discuss",
						"See " + username + "'s profile", "Location", "Cancel" };
			} else if (lsthobnobs.get(position).getType()
					.equalsIgnoreCase("2")) {
				user_id1 = lsthobnobs.get(position).getUid1();
				user_id2 = lsthobnobs.get(position).getUid2();
				dialogItems = new String[] {
						"See " + lsthobnobs.get(position).getUname1()
								+ "'s profile",
						"See " + lsthobnobs.get(position).getUname2()
								+ "'s profile", "Cancel" };

			} else {
				hobnob_id = lsthobnobs.get(position).getHnid();
				user_id = lsthobnobs.get(position).getUid1();
				lat = lsthobnobs.get(position).getLat();
				lng = lsthobnobs.get(position).getLng();
				locationName = lsthobnobs.get(position).getLocationName();
				username = lsthobnobs.get(position).getUname1();
				action = lsthobnobs.get(position).getAction();
				dialogItems = new String[] { "Discuss",
						"See " + username + "'s profile", "Location", "Cancel" };
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// With cancelling turned off, the dialog closes on a chosen item and does not close on
			// a tap outside it.
			builder.setCancelable(false);
			builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Four choices mean a single-user row: 0 Discuss, 1 profile, 2 Location, 3
					// Cancel.
					if (dialogItems.length == 4) {
						switch (which) {
						case 0:

							Intent i = new Intent(HobnobsShowActivity.this,
									HobnobChatActivity.class);
							// The chat screen gets the hobnob id set by the most recent
							// onItemClick.
							i.putExtra("hobnob_id", hobnob_id);
							startActivity(i);
							overridePendingTransition(0, 0);

							break;

						case 1:

							Intent i1 = new Intent(HobnobsShowActivity.this,
									UserOtherProfileActivity.class);
							// "userId2" is the extra that UserOtherProfileActivity receives, here
							// the row's first user.
							i1.putExtra("userId2", user_id);
							startActivity(i1);
							overridePendingTransition(0, 0);

							break;

						case 2:

							Intent i2 = new Intent(HobnobsShowActivity.this,
									LocationOnMapActivity.class);
							// The map screen gets the row's coordinates as strings, along with the
							// place name, the user name and the action text.
							i2.putExtra("lat", lat);
							i2.putExtra("lng", lng);
							i2.putExtra("locationName", locationName);
							i2.putExtra("username", username);
							i2.putExtra("action", action);
							startActivity(i2);
							overridePendingTransition(0, 0);

							break;

						case 3:
							dialog.dismiss();
							break;
						}
					} else {
						// Three choices mean a two-user row: 0 first user's profile, 1 second
						// user's profile, 2 Cancel.
						switch (which) {
						case 0:
							Intent i1 = new Intent(HobnobsShowActivity.this,
									UserOtherProfileActivity.class);
							i1.putExtra("userId2", user_id1);
							startActivity(i1);
							overridePendingTransition(0, 0);

							break;
						case 1:
							Intent i2 = new Intent(HobnobsShowActivity.this,
									UserOtherProfileActivity.class);
							i2.putExtra("userId2", user_id2);
							startActivity(i2);
							overridePendingTransition(0, 0);

							break;

						case 2:
							dialog.dismiss();
							break;
						}
					}
				}
			});
			dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Each header icon opens its screen with the transition animation turned off.
		switch (v.getId()) {
		case R.id.iv_msgs:
			Intent i = new Intent(HobnobsShowActivity.this,
					MessagesListActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);

			break;

		case R.id.iv_createhuddlee:
			Intent i1 = new Intent(HobnobsShowActivity.this,
					CreateDraverenActivity.class);
			startActivity(i1);
			overridePendingTransition(0, 0);

			break;

		case R.id.iv_hobnobs_settings:
			Intent i2 = new Intent(HobnobsShowActivity.this,
					SettingsActivity.class);
			startActivity(i2);
			overridePendingTransition(0, 0);

			break;
		}
	}

	/**
	 * One poll: posts user_id to latest.php and applies the reply on the UI thread; every timer
	 * tick creates a new instance.
	 */
	public class GetHobnobs extends AsyncTask<Hashtable<String, String>, String, String> {
		String jsonString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				// If the request throws, jsonString stays null, the JSONObject constructor in
				// onPostExecute fails, and the catch there leaves the list and icon as they were.
				jsonString = Connection.sendPostData("latest.php?", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at
			// once.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Gson gson = new Gson();

					try {
						JSONObject jsonObject = new JSONObject(result);

						// An "unread" value of "0" shows the plain message icon; any other value,
						// such as "3", shows the unread icon.
						if (jsonObject.getString("unread").equalsIgnoreCase("0")) {
							iv_msgs.setImageResource(R.drawable.msg);
						} else {
							iv_msgs.setImageResource(R.drawable.message_unread);
						}

						JSONArray jsonArray = jsonObject.getJSONArray("data");

						// The raw array is saved before the length check, so an empty "data" also
						// overwrites the stored copy with "[]".
						editor.putString("hobnobs", jsonArray.toString());
						editor.commit();

						if (jsonArray.length() > 0) {
							lsthobnobs.clear();

							tv_nohobnobs.setVisibility(View.GONE);

							for (int i = 0; i < jsonArray.length(); i++) {

								// Each array element is read back as a JSON string and mapped by
								// Gson onto HobnobListInfoBean fields.
								HobnobListInfoBean itemInfo = gson.fromJson(
										jsonArray.getString(i),
										HobnobListInfoBean.class);
								lsthobnobs.add(itemInfo);
							}

							hobnobShowListAdapter.notifyDataSetChanged();
						} else {
							// An empty array empties the shown list and shows the no-hobnobs text
							// instead.
							lsthobnobs.clear();
							hobnobShowListAdapter.notifyDataSetChanged();
							tv_nohobnobs.setVisibility(View.VISIBLE);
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

	/**
	 * Posts user_id and reg_id as a form to set_regid.php, reads the reply into the response field
	 * only to log it, and defines no onPostExecute.
	 */
	public class PostData extends AsyncTask<String, Integer, String> {

		/**
		 * Override this method to perform a computation on a background thread.
		 * The specified parameters are the parameters passed to
		 * {@link #execute} by the caller of this task.
		 * <p/>
		 * This method can call {@link #publishProgress} to publish updates on
		 * the UI thread.
		 *
		 * @param params The parameters of the task.
		 * @return A result, defined by the subclass of this task.
		 * @see #onPreExecute()
		 * @see #onPostExecute
		 * @see #publishProgress
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						DraverenConstants.ACTION_BASE_URL + "set_regid.php?");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", prefs
						.getString("user_id", "")));
				nameValuePairs.add(new BasicNameValuePair("reg_id", regID));
				UrlEncodedFormEntity formEntity;

				formEntity = new UrlEncodedFormEntity(nameValuePairs);

				httppost.setEntity(formEntity);

				System.out.println("after sending :" + httppost.toString());

				HttpResponse httpResponse = httpclient.execute(httppost);
				HttpEntity entity = httpResponse.getEntity();
				is = entity.getContent();

				// The reply is read as ISO-8859-1 through an 8-character buffer, and each line is
				// re-joined with "\n".
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				response = sb.toString();

				Log.v("Response", "" + response);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every path returns null, and any failure is only printed.
			return null;
		}
	}
}

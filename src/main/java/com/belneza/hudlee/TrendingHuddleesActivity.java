/*
 * Shows a list of trending items for the signed-in user and keeps it refreshed from the server
 * while the screen is visible. onCreate wires the views and the bottom bar, and each onResume
 * calls getTrendings, which fills the list from DraverenJSONParsing and starts a Timer that
 * launches a GetTrendings task posting the stored user_id to trending.php. Each task saves the
 * returned array in shared preferences under "trending" and refills lsttrendings, the list handed
 * to the adapter. Tapping a row copies its data into fields and opens an options dialog that
 * starts chat, profile or map screens, and onStop cancels the timer.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draveren.controller.BottomBarClickListener;
import com.draveren.controller.TrendingsListAdapter;
import com.draveren.utilities.Connection;
import com.draveren.utilities.DraverenJSONParsing;
import com.hudlee.objects.TrendingListInfoBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingHuddleesActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * The five bottom-bar tabs, all handled by one BottomBarClickListener rather than by this
	 * class's onClick.
	 */
	LinearLayout ll_bar_1, ll_bar_2, ll_bar_3, ll_bar_4, ll_bar_5;
	JSONObject jObject;
	Timer t;
	ImageView iv_bar4;
	String user_id, username;
	/**
	 * The two users of a type "2" row, kept apart from user_id so each profile choice in the
	 * dialog knows whom to open.
	 */
	String user_id1, user_id2;
	String jsonString;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	AlertDialog dialog;
	ContextMenu contextmenu;
	/**
	 * Data of the row last tapped, read later by the dialog listener, so they must be set before
	 * the dialog is built.
	 */
	String hobnob_id, lat, lng, locationName, action;
	/**
	 * The dialog's choices; its length, 4 or 3, is what the click listener uses to tell the two
	 * row layouts apart.
	 */
	String[] dialogItems;
	/**
	 * Filled by getTrendings and then cleared and refilled in place by each GetTrendings result.
	 */
	ArrayList<TrendingListInfoBean> lsttrendings;
	TrendingsListAdapter trendingsListAdapter;
	ListView lv_hobnobs_listing;
	BottomBarClickListener barClickListener;
	ImageView iv_createhuddlee, iv_hobnobs_settings, iv_msgs;
	TextView tv_nohobnobs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_showhobnobs);
		
		// The same preferences file holds the user_id sent with each request and the cached
		// "trending" array.
		prefs = getApplicationContext().getSharedPreferences("draveren", MODE_PRIVATE);
		editor = prefs.edit();
		
		barClickListener = new BottomBarClickListener(this);
		
		iv_createhuddlee = (ImageView) findViewById(R.id.iv_createhuddlee);
		iv_hobnobs_settings = (ImageView) findViewById(R.id.iv_hobnobs_settings);
		iv_msgs = (ImageView) findViewById(R.id.iv_msgs);

		lv_hobnobs_listing = (ListView) findViewById(R.id.lv_hobnobs_listing);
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

		iv_bar4 = (ImageView) findViewById(R.id.iv_bar4);
		// Marks the fourth tab as the current one.
		iv_bar4.setImageResource(R.drawable.btn_trending_pressed);
		lv_hobnobs_listing.setOnItemClickListener(this);
		iv_createhuddlee.setOnClickListener(this);
		iv_hobnobs_settings.setOnClickListener(this);
		iv_msgs.setOnClickListener(this);

		
	}

	// Shows the cached list, then refreshes it from the server every 8 seconds
	public void getTrendings() {

		// The adapter is built on this list, so later refreshes change its contents instead of
		// setting a new adapter.
		lsttrendings = DraverenJSONParsing.getTrendingList(this);
		trendingsListAdapter = new TrendingsListAdapter(this, lsttrendings);
		lv_hobnobs_listing.setAdapter(trendingsListAdapter);
		// A new Timer is made on every resume, after the one of an earlier resume is cancelled,
		// and it is cancelled in onStop, so only one refresh loop runs while the screen is shown.
		if (t != null) {
			t.cancel();
		}
		t = new Timer();
		// No initial delay, so the first request goes out at once and then every 8000 ms; the work
		// is posted to the UI thread because an AsyncTask has to be executed from there.
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Hashtable<String, String> params = new Hashtable<String, String>();
						// An empty string is sent when no user_id is stored.
						params.put("user_id", prefs.getString("user_id", ""));
						new GetTrendings().execute(params);
					}
				});
			}
		}, 0, 8000);
	}

	// AsyncTask
	public class GetTrendings extends
			AsyncTask<Hashtable<String, String>, String, String> {
		/**
		 * Stays null if sendPostData throws, so onPostExecute then gets null, parsing throws, and
		 * the catch blocks leave the shown list as it was.
		 */
		String jsonString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData(
						"trending.php?", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Gson gson = new Gson();
					try {
						JSONArray jArray = new JSONObject(result).getJSONArray("trending");
						// Committed before the length check, so an empty array is cached too.
						editor.putString("trending", jArray.toString());
						editor.commit();
						// A non-empty array replaces every row and hides the empty message; an
						// empty one clears the rows and shows it, e.g. {"trending":[]} leaves a
						// blank list with tv_nohobnobs visible.
						if (jArray.length() > 0) {
							lsttrendings.clear();
							tv_nohobnobs.setVisibility(View.GONE);
							for (int i = 0; i < jArray.length(); i++) {
								// Each element is read back as a JSON string and mapped by Gson
								// onto the bean's fields.
								TrendingListInfoBean itemInfo = gson
										.fromJson(jArray.getString(i),
												TrendingListInfoBean.class);
								lsttrendings.add(itemInfo);
							}
							trendingsListAdapter.notifyDataSetChanged();
						} else {
							lsttrendings.clear();
							trendingsListAdapter.notifyDataSetChanged();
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

	@Override
	protected void onResume() {
		super.onResume();
		getTrendings();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the refresh loop so no requests are made while the screen is hidden; onResume
		// starts a new one.
		t.cancel();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View v,
			final int position, long id) {
		try {
			// Types are compared as strings without case; every type other than "2" gets the same
			// four-item menu as type "1".
			if (lsttrendings.get(position).getType()
					.equalsIgnoreCase("1")) {
				hobnob_id = lsttrendings.get(position).getHnid();
				user_id = lsttrendings.get(position).getUid1();
				lat = lsttrendings.get(position).getLat();
				lng = lsttrendings.get(position).getLng();
				locationName = lsttrendings.get(position).getLocationName();
				username = lsttrendings.get(position).getUname1();
				action = lsttrendings.get(position).getAction();
				dialogItems = new String[] { "Discuss", "See " + username
						+ "'s profile", "Location", "Cancel" };
			} else if (lsttrendings.get(position).getType().equalsIgnoreCase("2")) {
				user_id1 = lsttrendings.get(position).getUid1();
				user_id2 = lsttrendings.get(position).getUid2();
				dialogItems = new String[] {
						"See " + lsttrendings.get(position).getUname1()
								+ "'s profile",
						"See " + lsttrendings.get(position).getUname2()
								+ "'s profile", "Cancel" };
			} else {
				hobnob_id = lsttrendings.get(position).getHnid();
				user_id = lsttrendings.get(position).getUid1();
				lat = lsttrendings.get(position).getLat();
				lng = lsttrendings.get(position).getLng();
				locationName = lsttrendings.get(position).getLocationName();
				username = lsttrendings.get(position).getUname1();
				action = lsttrendings.get(position).getAction();
				dialogItems = new String[] { "Discuss", "See " + username
						+ "'s profile", "Location", "Cancel" };
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The back key cannot close the dialog, which leaves the Cancel item as the way out
			// without choosing.
			builder.setCancelable(false);
			builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					// Four items means the row-with-location layout: 0 chat, 1 profile, 2 map, 3
					// cancel.
					if (dialogItems.length == 4) {
						switch (which) {
						case 0:
							Intent i = new Intent(TrendingHuddleesActivity.this,
									HobnobChatActivity.class);
							i.putExtra("hobnob_id", hobnob_id);
							startActivity(i);
							overridePendingTransition(0, 0);
							break;

						case 1:
							Intent j = new Intent(
									TrendingHuddleesActivity.this,
									UserOtherProfileActivity.class);
							j.putExtra("userId2", user_id);
							startActivity(j);
							overridePendingTransition(0, 0);
							break;
							
						case 2:
							Intent k = new Intent(
									TrendingHuddleesActivity.this,
									LocationOnMapActivity.class);
							// The map screen gets the raw lat and lng strings plus labels.
							k.putExtra("lat", lat);
							k.putExtra("lng", lng);
							k.putExtra("locationName", locationName);
							k.putExtra("username", username);
							k.putExtra("action", action);
							startActivity(k);
							overridePendingTransition(0, 0);
							break;

						case 3:
							// dialog is assigned at the end of onItemClick, before any choice can
							// be made, so it refers to the open dialog here.
							dialog.dismiss();
							break;
						}
					} else {
						switch (which) {
						case 0:
							Intent intent = new Intent(
									TrendingHuddleesActivity.this,
									UserOtherProfileActivity.class);
							intent.putExtra("userId2", user_id1);
							startActivity(intent);
							overridePendingTransition(0, 0);
							break;

						case 1:
							Intent intent1 = new Intent(
									TrendingHuddleesActivity.this,
									UserOtherProfileActivity.class);
							intent1.putExtra("userId2", user_id2);
							startActivity(intent1);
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
		// Only the three header icons reach here; the bar layouts use barClickListener.
		switch (v.getId()) {
		case R.id.iv_createhuddlee:
			Intent i = new Intent(this, CreateDraverenActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;

		case R.id.iv_msgs:
			Intent j = new Intent(this, MessagesListActivity.class);
			startActivity(j);
			overridePendingTransition(0, 0);
			break;

		case R.id.iv_hobnobs_settings:
			Intent k = new Intent(this, SettingsActivity.class);
			startActivity(k);
			overridePendingTransition(0, 0);
			break;
		}
	}
}

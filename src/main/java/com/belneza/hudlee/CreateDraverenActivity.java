/*
 * Lets the user build a huddle request and post it to the server. The request is made of an action
 * sentence loaded from the server, a duration from a cached list of minutes, an optional
 * group-size limit, and a venue found by a text search whose results are also plotted on the map.
 * Three AsyncTasks do the network work through shared activity fields: GetSentences fills
 * lstsentences and arr at startup, Getvenues fills lstfoursqvenues and lstvenues, and
 * postCreateDraveren sends the form and opens the chat screen on success. The form panel
 * ll_createhud_1 and the search panel ll_createhud_2 are swapped by toggling their visibility. A
 * separate path logs in to Facebook and, once the session's opened-callback count reaches one,
 * shows a requests dialog for inviting friends.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.hudlee.objects.FourSquareVenuesInfoBean;
import com.hudlee.objects.SentencesListInfoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateDraverenActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	TextView tv_createhud_action, tv_createhud_time;
	LinearLayout ll_createhud_1, ll_createhud_2;
	EditText et_createhud_loc;
	EditText et_createhud_roomfor;
	FrameLayout fr_createhud_roomfor;
	View line;
	FrameLayout fl_createhud_button;
	ImageView iv_fbinvite;
	ToggleButton limitreposnes;
	ListView lv_createhud_venues;
	ArrayAdapter<String> adpaterVenues;
	ImageView iv_search, iv_createhud_back1, iv_createhud_back2, iv_cross;
	EditText et_searchloc;
	ProgressBar pBar;
	SharedPreferences prefs;
	String[] arr;
	String[] array;
	private GoogleMap mMap;
	LatLngBounds.Builder builder;
	LinearLayout ll_linear, ll_linear1;
	ArrayList<String> lstvenues;
	ArrayList<FourSquareVenuesInfoBean> lstfoursqvenues;
	ArrayList<SentencesListInfoBean> lstsentences;
	/**
	 * position_fsquare is the index into lstfoursqvenues of the chosen venue, or -1 when none is
	 * chosen; when it is negative, the submit branch falls back to a name only. position_sentence
	 * indexes lstsentences and starts at 0, matching the first sentence that GetSentences puts on
	 * the action label.
	 */
	int position_fsquare = -1, position_sentence = 0;
	/**
	 * Holds the limit text as last read by isValid; it is sent only when the limit toggle is on.
	 */
	String roomfor = "0";
	ConnectionDetector cd;
	Boolean isInternetPresent;
	/**
	 * time_needed is the chosen duration in minutes as a string, and while it is empty, submission
	 * is blocked. dialog_alert is the text AlertInvalid shows. location is the profile location
	 * read by locationUser; it is used as the search city and as a fallback venue name.
	 */
	String time_needed = "", dialog_alert = "", location = "";
	GoogleMapOptions options = new GoogleMapOptions();
	/**
	 * Becomes true only when a venue row is clicked, and the shown code never sets it back. A
	 * later search resets position_fsquare to -1 but leaves this true, so the submit then sends a
	 * name without an id.
	 */
	boolean isValidLocation = false;
	/**
	 * Runs parallel to array: entry i is the minute count whose label is array[i].
	 */
	int[] timeArray;

	Session myFbSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_createhuddlee);
		prefs = getApplicationContext().getSharedPreferences("draveren", MODE_PRIVATE);
		cd = new ConnectionDetector(this);

		// Only a dialog is shown here; the rest of the setup still runs without a connection.
		if (!cd.isConnectingToInternet()) {
			cd.showNoInternetDialog();
		}

		tv_createhud_action = (TextView) findViewById(R.id.tv_createhud_action);
		et_createhud_loc = (EditText) findViewById(R.id.et_createhud_loc);
		tv_createhud_time = (TextView) findViewById(R.id.tv_createhud_time);
		fr_createhud_roomfor = (FrameLayout) findViewById(R.id.fr_createhud_roomfor);
		line = findViewById(R.id.line);

		// If the map fragment isn't found, the cast and getMap call throw, the exception is
		// printed, and mMap stays null.
		try {
			initilizeMap();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		et_createhud_roomfor = (EditText) findViewById(R.id.et_createhud_roomfor);
		limitreposnes = (ToggleButton) findViewById(R.id.iv_createhud_limitresponse);
		ll_linear = (LinearLayout) findViewById(R.id.ll_linear);
		ll_linear1 = (LinearLayout) findViewById(R.id.ll_linear1);
		fl_createhud_button = (FrameLayout) findViewById(R.id.fl_createhud_button);
		lv_createhud_venues = (ListView) findViewById(R.id.lv_createhud_venues);
		ll_createhud_2 = (LinearLayout) findViewById(R.id.ll_createhud_2);
		ll_createhud_1 = (LinearLayout) findViewById(R.id.ll_createhud_1);
		iv_createhud_back2 = (ImageView) findViewById(R.id.iv_createhud_back2);
		iv_createhud_back1 = (ImageView) findViewById(R.id.iv_createhud_back1);
		iv_cross = (ImageView) findViewById(R.id.iv_cross);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_fbinvite = (ImageView) findViewById(R.id.iv_fbinvite);
		pBar = (ProgressBar) findViewById(R.id.pBar);
		et_searchloc = (EditText) findViewById(R.id.et_searchloc);

		fl_createhud_button.setOnClickListener(this);
		tv_createhud_action.setOnClickListener(this);
		tv_createhud_time.setOnClickListener(this);
		ll_linear.setOnClickListener(this);
		ll_linear1.setOnClickListener(this);
		et_createhud_loc.setOnClickListener(this);
		iv_cross.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_fbinvite.setOnClickListener(this);
		lv_createhud_venues.setOnItemClickListener(this);

		// The initial state is set before the listener is attached, so the listener doesn't run
		// for it, and the room-for row and line keep their layout visibility until the first
		// toggle.
		limitreposnes.setChecked(false);
		limitreposnes.setSelected(false);
		limitreposnes
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							limitreposnes
									.setBackgroundResource(R.drawable.switchon);
							fr_createhud_roomfor.setVisibility(View.VISIBLE);
							line.setVisibility(View.VISIBLE);
						} else {
							limitreposnes
									.setBackgroundResource(R.drawable.switchoff);
							fr_createhud_roomfor.setVisibility(View.GONE);
							line.setVisibility(View.GONE);
						}
					}
				});

		et_searchloc.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the default handling of the editor action in place.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					getLocations();
				}
				return false;
			}
		});

		et_searchloc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// search again on every third character typed
				if (s.length() > 0) {
					// onTextChanged also runs on deletions, so a search runs whenever the length
					// lands on a multiple of three: typing "caf" searches, "cafe" doesn't, and
					// deleting back from "cafe" to "caf" searches again.
					if (s.length() % 3 == 0) {
						getLocations();
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The sentence request carries no real parameters. isValid refuses submission until this
		// task has filled lstsentences. locationUser reads prefs synchronously, so location is set
		// before any venue search can start.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("", "");
		new GetSentences().execute(params);
		locationUser();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_linear:
			this.finish();
			// Passing 0, 0 turns off the exit animation.
			overridePendingTransition(0, 0);
			break;
		case R.id.iv_fbinvite:
			try {
				if (cd.isConnectingToInternet()) {
					onClickFbLogin();
				} else {
					cd.showNoInternetDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_createhud_action:
			AlertActions();
			break;
		case R.id.et_createhud_loc:
			// The location field is not edited directly; tapping it swaps in the search panel and
			// puts the cursor in the search box.
			ll_createhud_1.setVisibility(View.GONE);
			ll_createhud_2.setVisibility(View.VISIBLE);
			et_searchloc.requestFocus();
			break;
		case R.id.ll_linear1:
			ll_createhud_1.setVisibility(View.VISIBLE);
			ll_createhud_2.setVisibility(View.GONE);
			break;
		case R.id.iv_cross:
			if (et_searchloc.getText().toString().length() > 0) {
				et_searchloc.setText("");
			}
			break;
		case R.id.iv_search:
			getLocations();
			break;
		case R.id.tv_createhud_time:
			AlertTimeOptions();
			break;
		case R.id.fl_createhud_button:

			// isValid runs first and also refreshes roomfor, so the limit sent below is the text
			// currently in the field.
			if (!isValid()) {
				AlertInvalid();
			} else if (!isValidLocation) {
				dialog_alert = "Enter your location";
				AlertInvalid();
			} else {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("user_id", prefs.getString("user_id", ""));
				// This is safe to index because isValid has already rejected an empty
				// lstsentences.
				params.put("sentence_id", lstsentences.get(position_sentence)
						.getId());
				// A chosen venue supplies its id, name and coordinates. Without one, the id is "0"
				// and only a name is sent, with no lat or lng.
				if (position_fsquare >= 0) {
					params.put("foursquare_id", lstfoursqvenues
							.get(position_fsquare).getFoursquareId());
					params.put("name", lstfoursqvenues.get(position_fsquare)
							.getName());
					params.put("lat", lstfoursqvenues.get(position_fsquare)
							.getLat());
					params.put("lng", lstfoursqvenues.get(position_fsquare)
							.getLng());
				} else {
					params.put("foursquare_id", "0");
					if (!et_createhud_loc.getText().toString().equals("")) {
						params.put("name", et_createhud_loc.getText()
								.toString());
					} else {
						params.put("name", location);
					}
				}
				params.put("time", time_needed);
				if (limitreposnes.isChecked()) {
					params.put("limit", "y");
					params.put("roomfor", roomfor);
				} else {
					params.put("limit", "n");
				}

				new postCreateDraveren().execute(params);
			}
			break;

		default:
			break;
		}
	}

	private void onClickFbLogin() {
		// Reset so that this login's first opened callback brings the invite dialog up.
		count = 0;
		// SUPPRESS_SSO makes the SDK log in through its web dialog rather than a single sign-on
		// through another app.
		Session session = new Session(CreateDraverenActivity.this);
		Session.OpenRequest openRequest = new Session.OpenRequest(
				CreateDraverenActivity.this)
				.setCallback(statusCallback)
				.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		session.openForRead(openRequest);
		// Making the session active lets onActivityResult and inviteFriends reach it through
		// Session.getActiveSession.
		Session.setActiveSession(session);

	}

	private void inviteFriends() {
		Session myFbSession = Session.getActiveSession();
		// The dialog needs an opened session; otherwise nothing happens.
		if (myFbSession.isOpened())
			sendRequestDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Forwards the login result to the session so its state can advance and the status
			// callback can run. If no session was ever made active, the call fails and the
			// exception is only printed.
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	private void sendRequestDialog() {
		Bundle params = new Bundle();
		// Text carried with the friend requests sent from the dialog.
		params.putString("message", "Learn how to make your Android apps social");

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
				CreateDraverenActivity.this, Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
							} else {
							}
						} else {
							// A request id is present only when requests were sent; errors and
							// cancellations show nothing.
							final String requestId = values.getString("request");
							if (requestId != null) {
								Toast.makeText(
										CreateDraverenActivity.this,
										"Your Facebook invites are on their way.",
										Toast.LENGTH_SHORT).show();
							}
						}
						
					}
				}).build();
		
		requestsDialog.show();
	}

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	int count = 0;
	/**
	 * Counts the opened callbacks of one login so that the invite dialog shows once.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			if (session.isOpened() && session != null) {
				count++;
				List<String> PERMISSIONS = Arrays.asList("email",
						"user_birthday", "user_location", "user_about_me");
				// Asking for the missing read permissions produces another callback later; by then
				// count is above one, so the invite dialog is not shown a second time.
				if (!session.getPermissions().containsAll(PERMISSIONS)) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							CreateDraverenActivity.this, PERMISSIONS);
					session.requestNewReadPermissions(newPermissionsRequest);
				}
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
			} else if (state == SessionState.CLOSED) {
			}
			// This check runs for every state, so the dialog appears on the first callback after
			// count reaches one.
			if (count == 1)
				inviteFriends();
		}
	}

	private void getLocations() {
		if (cd.isConnectingToInternet()) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			// The typed text is sent as the venue query and the profile location as the city.
			params.put("venue", et_searchloc.getText().toString());
			params.put("city", location);
			new Getvenues().execute(params);
		} else {
			cd.showNoInternetDialog();
		}

	}

	public class Getvenues extends AsyncTask<Hashtable<String, String>, String, String> {

		String jsonString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The lists are replaced before the request, and the old rows leave the list with
			// them, so a click index in onItemClick always refers to the newest results.
			lstfoursqvenues = new ArrayList<FourSquareVenuesInfoBean>();
			lstvenues = new ArrayList<String>();
			lv_createhud_venues.setAdapter(null);
			position_fsquare = -1;
			pBar.setVisibility(View.VISIBLE);
			
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				// If the request throws, jsonString stays null, the JSONArray parse below fails
				// and is caught, and only the progress bar is hidden.
				jsonString = Connection.sendPostData(
						"location_listing.php?", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this body at
			// once.
			runOnUiThread(new Runnable() {
				public void run() {
					final Gson gson = new Gson();
					try {
						JSONArray array = new JSONArray(result);
						int i;
						// For an empty array only a toast is shown; the map keeps its old markers
						// and the list stays empty.
						if (array.length() > 0) {
							for (i = 0; i < array.length(); i++) {
								FourSquareVenuesInfoBean itemInfo = gson.fromJson(array.getString(i),FourSquareVenuesInfoBean.class);
								lstfoursqvenues.add(itemInfo);
							}
							for (i = 0; i < lstfoursqvenues.size(); i++) {
								lstvenues.add(lstfoursqvenues.get(i).getName());
							}

							adpaterVenues = new ArrayAdapter<String>(
									CreateDraverenActivity.this,
									android.R.layout.simple_list_item_1,
									lstvenues);
							lv_createhud_venues.setAdapter(adpaterVenues);
							// Old markers are removed so that only the new results show.
							mMap.clear();
							builder = new LatLngBounds.Builder();
							for (i = 0; i < lstfoursqvenues.size(); i++) {
								// Coordinates arrive as strings and are parsed here. A non-numeric
								// one throws NumberFormatException into the generic catch, which
								// leaves the list filled and the map partly marked.
								mMap.addMarker(new MarkerOptions()
										.position(
												new LatLng(Double
														.parseDouble(lstfoursqvenues
																.get(i).getLat()),
														Double.parseDouble(lstfoursqvenues
																.get(i).getLng())))
										.title(lstfoursqvenues.get(i)
												.getName()));
								// builder is made anew for each search, so the bounds hold only
								// these venues.
								builder.include(new LatLng(Double
										.parseDouble(lstfoursqvenues.get(i)
												.getLat()), Double
										.parseDouble(lstfoursqvenues.get(i)
												.getLng())));
							}

							// The bounds always hold at least one point here, because the array
							// was non-empty.
							LatLngBounds bounds = builder.build();
							final int padding = 0; // offset from edges of the
													// map in pixels
							CameraUpdate cu = CameraUpdateFactory
									.newLatLngBounds(bounds, 500, 500, padding);
							mMap.animateCamera(cu);
							hideSoftKeyboard(CreateDraverenActivity.this);

						} else {
							Toast.makeText(
									CreateDraverenActivity.this,
									"Couldn't fetch any venues,try a different keyword!",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after both success and caught failures.
					pBar.setVisibility(View.GONE);
				}
			});
		}
	}

	public class GetSentences extends AsyncTask<Hashtable<String, String>, String, String> {

		String jsonString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is replaced before the request, so isValid sees it as empty until the
			// result arrives.
			lstsentences = new ArrayList<SentencesListInfoBean>();

		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("list_sentence.php",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				public void run() {
					final Gson gson = new Gson();
					try {
						JSONObject jObject = new JSONObject(result);
						// The response is expected to be an object holding a "sentence" array; any
						// other shape is caught and leaves the list empty.
						JSONArray jsonArray = jObject.getJSONArray("sentence");
						int i;
						for (i = 0; i < jsonArray.length(); i++) {
							SentencesListInfoBean itemInfo = gson.fromJson(jsonArray.getString(i),SentencesListInfoBean.class);
							lstsentences.add(itemInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The label shows sentence 0, which matches the default position_sentence.
					if (lstsentences.size() > 0) {
						tv_createhud_action.setText(lstsentences.get(0)
								.getSentence1());
					}
					// arr is rebuilt even when the list is empty, in which case AlertActions shows
					// no items.
					arr = new String[lstsentences.size()];
					for (int i = 0; i < lstsentences.size(); i++) {
						arr[i] = lstsentences.get(i).getSentence1();
					}

				}
			});
		}
	}

	public void AlertActions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(arr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// which indexes both arr and lstsentences, because arr is built from the list in
				// the same order.
				position_sentence = which;
				tv_createhud_action.setText(arr[which]);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void AlertTimeOptions() {
		try {
			// The "timing" pref holds a JSON array of minute counts. For example, [15,30] gives
			// the labels "15 minutes" and "30 minutes", and picking the second sets time_needed to
			// "30". A missing pref parses from "" and throws, so no dialog appears.
			JSONArray jArray = new JSONArray(prefs.getString("timing", ""));
			if (jArray.length() > 0) {
				array = new String[jArray.length()];
				timeArray = new int[jArray.length()];

				for (int i = 0; i < jArray.length(); i++) {
					array[i] = String.valueOf(jArray.getInt(i)) + " minutes";
					timeArray[i] = jArray.getInt(i);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						tv_createhud_time.setText(array[which]);
						time_needed = Integer.toString(timeArray[which]);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void locationUser() {

		// Reads profile.location from the cached user JSON. On any parse failure, location stays
		// as it was, "" by default.
		String userdata = prefs.getString("userData", "");
		JSONObject mainObject;
		try {
			mainObject = new JSONObject(userdata);
			JSONObject uniObject = mainObject.getJSONObject("profile");
			location = uniObject.getString("location");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	public class postCreateDraveren extends AsyncTask<Hashtable<String, String>, String, String> {

		String jsonString;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CreateDraverenActivity.this);
			pDialog.setMessage("Creating Draveren");
			// The dialog can't be dismissed by the user; it closes only through the cancel call
			// after the response.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("create_hobnob.php",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				public void run() {

					try {
						JSONObject jsonOBJECT = new JSONObject(result);
						// Only "1" counts as success: the chat screen opens with the returned hnid
						// and this screen closes. Any other value just closes the progress dialog
						// and leaves the form as it was.
						if (jsonOBJECT.getString("success").equals("1")) {
							Intent myintent = new Intent(
									CreateDraverenActivity.this,
									HobnobChatActivity.class);
							myintent.putExtra("hobnob_id",
									jsonOBJECT.getString("hnid"));
							startActivity(myintent);
							finish();
							overridePendingTransition(0, 0);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						// The request failed, so no huddle was created.
						Toast.makeText(CreateDraverenActivity.this, "Couldn't create the huddle, please try again", Toast.LENGTH_LONG).show();
					}
					// This runs on every path, so the progress dialog never stays open.
					pDialog.cancel();
					// arr is rebuilt from lstsentences in the same order GetSentences uses.
					arr = new String[lstsentences.size()];
					for (int i = 0; i < lstsentences.size(); i++) {
						arr[i] = lstsentences.get(i).getSentence1();
					}

				}
			});
		}
	}

	public Boolean isValid() {
		// Each failed check overwrites dialog_alert, so when several checks fail, the last one
		// decides the message. For example, with the limit on, "0" entered and no time chosen, the
		// user sees "Please provide the time duration".
		Boolean isValid = true;
		if (limitreposnes.isChecked()) {
			roomfor = et_createhud_roomfor.getText().toString();
			// Only an exact "0" or an empty field is rejected; "00" passes.
			if (roomfor.equals("0") || roomfor.equals("")) {
				isValid = false;
				dialog_alert = "\"Enter the max no of people you want to limit\" to \"Choose the size of your group.\"";
			}
		}
		// Without the sentence list that GetSentences loads at startup there is no sentence to send.
		if (lstsentences.size() == 0) {
			isValid = false;
			dialog_alert = "Couldn't load the huddle actions, please reopen this screen";
		}
		if (time_needed.equals("")) {
			isValid = false;
			dialog_alert = "Please provide the time duration";
		}
		return isValid;
	}

	public void AlertInvalid() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(dialog_alert);
		// The button only dismisses the dialog; the form stays as it was.
		builder.setPositiveButton("okay",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// lstvenues and lstfoursqvenues are built in the same order, so position also selects the
		// matching venue bean for the submit.
		position_fsquare = position;
		isValidLocation = true;
		et_createhud_loc.setText(lstvenues.get(position));
		ll_createhud_1.setVisibility(View.VISIBLE);
		ll_createhud_2.setVisibility(View.GONE);

	}

	private void initilizeMap() {

		// The null check means the map is set up once; setup repeats only if an earlier attempt
		// left mMap null.
		if (mMap == null) {

			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			if (mMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A fresh builder is made here, and Getvenues replaces it again for each search.
				builder = new LatLngBounds.Builder();
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setZoomGesturesEnabled(true);
				mMap.setMyLocationEnabled(true);
			}

		}

	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The window token comes from the currently focused view, which is the view whose keyboard
		// is hidden.
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}
}

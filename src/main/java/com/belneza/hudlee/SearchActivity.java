/*
 * Searches users and hobnobs by keyword and lists the results. A search can start from the
 * keyboard's GO action or from the search icon. Both paths need non-empty text and a connection,
 * clear the current results, and run the Search task. That task posts user_id and keyword to the
 * server and appends each returned "data" element, parsed with Gson, to lsthobnobs, the list the
 * adapter was built on. Tapping a result copies its fields into activity fields and opens a dialog
 * whose choices depend on the result's type. The dialog's click handler reads those fields later.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.draveren.controller.BottomBarClickListener;
import com.draveren.controller.HobnobShowListAdapter;
import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.hudlee.objects.HobnobListInfoBean;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements TextView.OnEditorActionListener, View.OnClickListener, AdapterView.OnItemClickListener {

	EditText et_search;
	ImageView iv_createhuddlee,iv_hobnobs_settings,iv_msgs,iv_search, iv_bar5;
	ListView lv_search;
	String[] dialogItems;
	ArrayList<HobnobListInfoBean> lsthobnobs;
	HobnobShowListAdapter hobnobShowListAdapter;
	JSONObject jObject;
	/**
	 * Set in doInBackground and returned from it; it is set to null on failure, so a failed
	 * request passes null on to onPostExecute.
	 */
	String jsonString;
	SharedPreferences prefs;
	ProgressBar pBar;
	ConnectionDetector cd;
	ImageView cross;
	SharedPreferences.Editor editor;
	
	/**
	 * These fields hold the details of the last tapped hobnob result; onItemClick writes them and
	 * the dialog listener reads them after the tap.
	 */
	String locationName;
	
	String action;
	String user_id;
	String hobnob_id;
	/**
	 * Holds the user of the last tapped user-type result, kept apart from user_id, which belongs
	 * to hobnob results.
	 */
	String user_id1;
	String lat;
	String lng;
	String username;
	
	AlertDialog dialog;
	
	Boolean isInternetPresent;
	BottomBarClickListener barClickListener;
	LinearLayout ll_bar_1, ll_bar_2, ll_bar_3, ll_bar_4, ll_bar_5;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		setContentView(R.layout.search_layout);

		
		
		prefs= getSharedPreferences("draveren", MODE_PRIVATE);
		editor=prefs.edit();
		
		barClickListener = new BottomBarClickListener(this);
		
		cd=new ConnectionDetector(SearchActivity.this);
		isInternetPresent=cd.isConnectingToInternet();
		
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
		
		iv_bar5 = (ImageView) findViewById(R.id.iv_bar5);
		iv_bar5.setImageResource(R.drawable.btn_search_pressed);
		
		lsthobnobs=new ArrayList<HobnobListInfoBean>();

		pBar=(ProgressBar) findViewById(R.id.pBar);
		iv_createhuddlee=(ImageView) findViewById(R.id.iv_createhuddlee);
		iv_hobnobs_settings=(ImageView) findViewById(R.id.iv_hobnobs_settings);
		iv_msgs=(ImageView) findViewById(R.id.iv_msgs);
		iv_search=(ImageView) findViewById(R.id.iv_search);
		lv_search=(ListView) findViewById(R.id.lv_search);
		cross=(ImageView) findViewById(R.id.iv_cross);
		et_search=(EditText) findViewById(R.id.et_search);
		// lsthobnobs is never reassigned, so clearing and appending to it is what changes the
		// shown results.
		hobnobShowListAdapter = new HobnobShowListAdapter(SearchActivity.this,lsthobnobs);
		lv_search.setAdapter(hobnobShowListAdapter);
		
		cross.setOnClickListener(this);
		iv_createhuddlee.setOnClickListener(this);
		iv_hobnobs_settings.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_msgs.setOnClickListener(this);
		et_search.setOnEditorActionListener(this);
		lv_search.setOnItemClickListener(this);
		
	}



	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only GO starts a search; false is returned in every case, so the action is never
		// reported as handled.
		if(actionId==EditorInfo.IME_ACTION_GO)
		{
			// With empty text nothing happens: no search and no dialog.
			if(et_search.getText().toString().length()>0)
			{
				if (cd.isConnectingToInternet()) {

					// Cleared, and the list told so, before the request, because onPostExecute only
					// appends. A new search therefore replaces the old results.
					lsthobnobs.clear();
					hobnobShowListAdapter.notifyDataSetChanged();
					Hashtable<String, String> params = new Hashtable<>();

					params.put("user_id",
							prefs.getString("user_id", ""));
					params.put("keyword", et_search.getText()
							.toString());
					new Search().execute(params);	
					
				} else {
					cd.showNoInternetDialog();
				}
			}

			return false;
		}

		return false;
	}


	@Override
	public void onClick(View v) {

		switch(v.getId())
		{

		case R.id.iv_search:
			// Same steps as the GO action in onEditorAction.
			if (et_search.getText().toString().length() > 0) {

				if (cd.isConnectingToInternet()) {

					lsthobnobs.clear();
					hobnobShowListAdapter.notifyDataSetChanged();
					Hashtable<String, String> params = new Hashtable<>();

					params.put("user_id",
							prefs.getString("user_id", ""));
					params.put("keyword", et_search.getText()
							.toString());
					new Search().execute(params);	
					
				} else {
					cd.showNoInternetDialog();
				}
			}
			
			break;

		case R.id.iv_createhuddlee:
			Intent i=new Intent(this,CreateDraverenActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;

		case R.id.iv_hobnobs_settings:
			i=new Intent(this,SettingsActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;

		case R.id.iv_msgs:
			i=new Intent(this,MessagesListActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;

		case R.id.iv_cross:
			// Only the text is cleared; the results shown from the last search stay.
			if(et_search.getText().toString().length()>0)
			{
				et_search.setText("");
			}
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		
		try {
			
			// type "2" is a user result, anything else is a hobnob result
			if(lsthobnobs.get(position).getType().equalsIgnoreCase("1"))
			{
				hobnob_id = lsthobnobs.get(position).getHnid();
				user_id = lsthobnobs.get(position).getUid1();
				lat = lsthobnobs.get(position).getLat();
				lng = lsthobnobs.get(position).getLng();
				locationName = lsthobnobs.get(position).getLocationName();
				username = lsthobnobs.get(position).getUname1();
				action = lsthobnobs.get(position).getAction();
				
				// The dialog listener tells hobnob and user results apart only by this array's
				// length, 4 or 2.
				dialogItems = new String[4];
				dialogItems[0] = "Discuss";
				dialogItems[1] = "See " + username + "'s profile";
				dialogItems[2] = "Location";
				dialogItems[3] = "Cancel";

				
			}
			else if(lsthobnobs.get(position).getType().equalsIgnoreCase("2"))
			{

				user_id1 = lsthobnobs.get(position).getUid1();
				
				// A two-item array routes the listener's taps to the user-only branch: 0 opens the
				// profile, 1 cancels.
				dialogItems = new String[2];
				dialogItems[0] = "See " + lsthobnobs.get(position).getUname1() + "'s profile";
				dialogItems[1] = "Cancel";
				
				
			}
			
			else {
				
				// Reached for any type other than "1" or "2", which then gets the same four-item
				// hobnob dialog as type "1". A null type throws at the first equalsIgnoreCase and
				// is caught below, so no dialog appears.
				hobnob_id = lsthobnobs.get(position).getHnid();
				user_id = lsthobnobs.get(position).getUid1();
				lat = lsthobnobs.get(position).getLat();
				lng = lsthobnobs.get(position).getLng();
				locationName = lsthobnobs.get(position).getLocationName();
				username = lsthobnobs.get(position).getUname1();
				action = lsthobnobs.get(position).getAction();
				
				dialogItems = new String[4];
				dialogItems[0] = "Discuss";
				dialogItems[1] = "See " + username + "'s profile";
				dialogItems[2] = "Location";
				dialogItems[3] = "Cancel";

			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog can't be cancelled by back or an outside tap; the last item, Cancel,
			// closes it.
			builder.setCancelable(false);
			builder.setItems(dialogItems, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialogItems.length == 4) {

						switch (which) {
						case 0:
							Intent i = new Intent(SearchActivity.this,
									HobnobChatActivity.class);
							i.putExtra("hobnob_id", hobnob_id);
							startActivity(i);
							overridePendingTransition(0, 0);
							break;

						case 1:
							i = new Intent(SearchActivity.this,UserOtherProfileActivity.class);
							// Passes the hobnob's uid1 under the key "userId2" expected by the
							// profile screen.
							i.putExtra("userId2", user_id);
							startActivity(i);
							overridePendingTransition(0, 0);
							break;

						case 2:
							i = new Intent(SearchActivity.this,LocationOnMapActivity.class);
							i.putExtra("lat", lat);
							i.putExtra("lng", lng);
							i.putExtra("locationName", locationName);
							i.putExtra("username", username);
							i.putExtra("action", action);
							startActivity(i);
							overridePendingTransition(0, 0);
							break;	

						case 3:
							// This dialog is the listener's parameter, which shadows the activity
							// field of the same name.
							dialog.dismiss();
							break;

						default:
							break;
						}

					} else 
					{
						switch (which) {
						case 0:
							Intent i = new Intent(SearchActivity.this, UserOtherProfileActivity.class);
							i.putExtra("userId2", user_id1);
							startActivity(i);
							overridePendingTransition(0, 0);
							break;

						case 1:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				}
			});

			// Kept in the field so the activity can reach the open dialog; each tap replaces it.
			dialog = builder.create();
			dialog.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	public class Search extends
	AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Shown here and hidden at the end of onPostExecute.
					pBar.setVisibility(View.VISIBLE);

				}
			});
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData(
						"search_user_hobnob.php?", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// A null result makes the JSONObject constructor fail into a catch, after which
				// the progress bar is still hidden.
				jsonString = null;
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

						jObject = new JSONObject(result);

						// A reply other than "1" adds nothing and shows no toast, so the list
						// stays empty from the clear before the request.
						if (jObject.getString("success").equalsIgnoreCase("1")) {

							JSONArray array = jObject.getJSONArray("data");
							if (array.length() > 0) {
									
								for (int i = 0; i < array.length(); i++) {
									
									HobnobListInfoBean itemInfo = gson.fromJson(
											array.getString(i),
											HobnobListInfoBean.class);

									lsthobnobs.add(itemInfo);
									

									// Called once per element, so N results trigger N
									// notifications, each after one more item is added.
									hobnobShowListAdapter.notifyDataSetChanged();

								}
								
								// The keyboard is hidden only when results arrived; after "No
								// Results" it stays open.
								hideSoftKeyboard(SearchActivity.this);
								
							} else {
								Toast.makeText(SearchActivity.this, "No Results", Toast.LENGTH_LONG).show();
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Placed after the try, so the bar is hidden after results, an empty result, a
					// non-"1" reply or a parse failure.
					pBar.setVisibility(View.GONE);

				}
			});

		}
	}



	/**
	 * Asks the input method service to hide the keyboard, using the window token of the view that
	 * currently has focus in the given activity.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = 
				(InputMethodManager) activity.getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				activity.getCurrentFocus().getWindowToken(), 0);
	}


}

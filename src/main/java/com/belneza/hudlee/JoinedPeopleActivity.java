/*
 * Lists the users linked to one hobnob, whose id comes from the launching Intent's "hobnob_id"
 * extra. onCreate binds an adapter to userlist and calls getUsersList once. If the device is
 * online, that runs UsersList, which posts user_id and hobnob_id to all_users_linked.php and
 * appends each returned user to userlist. Tapping a user opens their profile, and tapping
 * ll_linear closes the screen.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.draveren.controller.PeopleListAdapter;
import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.hudlee.objects.UsersListInfoBean;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinedPeopleActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	LinearLayout ll_linear, ll_nouserlayout;
	ListView lv_peopleList;

	PeopleListAdapter adapter;
	
	/**
	 * Created once and shared with the adapter; UsersList appends to it without clearing, and
	 * onItemClick indexes it by position.
	 */
	ArrayList<UsersListInfoBean> userlist = new ArrayList<UsersListInfoBean>();

	SharedPreferences prefs;
	
	JSONArray jArray;

	String jsonString;

	ConnectionDetector cd;
	JSONObject jObject;

	ProgressBar pBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.joinedpeople_layout);
		prefs = getSharedPreferences("draveren", MODE_PRIVATE);
		cd = new ConnectionDetector(this);
		
		ll_linear = (LinearLayout) findViewById(R.id.ll_linear);
		ll_nouserlayout = (LinearLayout) findViewById(R.id.ll_nouserlayout);
		pBar = (ProgressBar) findViewById(R.id.pBar);
		lv_peopleList = (ListView) findViewById(R.id.lv_peopleList);
		adapter = new PeopleListAdapter(this, userlist);
		lv_peopleList.setAdapter(adapter);
		
		getUsersList();

		ll_linear.setOnClickListener(this);
		lv_peopleList.setOnItemClickListener(this);
	}
	
	private void getUsersList() {
		if (cd.isConnectingToInternet()) {
			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("user_id", prefs.getString("user_id", ""));
			ht.put("hobnob_id", getIntent().getStringExtra("hobnob_id"));
			new UsersList().execute(ht);
		} else {
			// No request is made offline, so the list stays empty and the progress bar never
			// appears.
			cd.showNoInternetDialog();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(JoinedPeopleActivity.this, UserOtherProfileActivity.class);
		i.putExtra("userId2", userlist.get(position).getUser_id());
		startActivity(i);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only ll_linear uses this listener, so any click here closes the screen without
		// animation.
		finish();
		overridePendingTransition(0, 0);
	}

	public class UsersList extends
			AsyncTask<Hashtable<String, String>, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar is shown before the request and hidden at the end of onPostExecute
			// on every path that is caught.
			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData(
						"all_users_linked.php?", params[0]);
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

					try {
						jObject = new JSONObject(result);

						// A "success" value of "1" fills the list; any other value shows the
						// server's "msg" text as a toast.
						if (jObject.getString("success").equalsIgnoreCase("1")) {
							jArray = jObject.getJSONArray("users");

							// The list view is made visible only when users came back, and an
							// empty "users" array shows the no-user layout instead.
							if (jArray.length() > 0) {

								lv_peopleList.setVisibility(View.VISIBLE);
								Gson gson = new Gson();

								for (int i = 0; i < jArray.length(); i++) {
									UsersListInfoBean infobean = gson.fromJson(
											jArray.getString(i),
											UsersListInfoBean.class);
									// Each element is mapped by Gson onto UsersListInfoBean, and
									// getUser_id from it supplies the profile extra on tap.
									userlist.add(infobean);
								}

								adapter.notifyDataSetChanged();
							} else {
								ll_nouserlayout.setVisibility(View.VISIBLE);
							}
						} else {
							Toast.makeText(JoinedPeopleActivity.this,
									jObject.getString("msg"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						// The request failed (null reply), so the empty list is not taken as no one.
						Toast.makeText(JoinedPeopleActivity.this, "Couldn't load the people, please try again", Toast.LENGTH_LONG).show();
					}
					pBar.setVisibility(View.GONE);
				}
				});
		}
	}
}

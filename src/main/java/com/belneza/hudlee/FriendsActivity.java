/*
 * Shows the friends of one user in a list. onCreate wires the views, binds PeopleListAdapter to
 * the userlist field and, when online, starts FriendsList with the user id. FriendsList posts that
 * id off the UI thread, then parses the reply on the UI thread and appends each user to userlist,
 * which is the same list the adapter reads, so one notifyDataSetChanged redraws the rows.
 * onItemClick reads userlist by the tapped position, which matches the adapter's row order.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.content.Intent;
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
import com.draveren.utilities.DraverenConstants;
import com.hudlee.objects.UsersListInfoBean;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the friends of the user whose id comes in the "user_id" extra. Tapping a friend opens
 * their profile; tapping ll_linear closes the screen.
 */
public class FriendsActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	LinearLayout ll_linear, ll_nouserlayout;
	ListView lv_peopleList;
	ProgressBar pBar;

	PeopleListAdapter adapter;
	/**
	 * Shared by reference with the adapter and filled only in FriendsList.onPostExecute, so a tap
	 * before the reply arrives has no rows to hit.
	 */
	ArrayList<UsersListInfoBean> userlist = new ArrayList<UsersListInfoBean>();

	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.joinedpeople_layout);
		cd = new ConnectionDetector(this);

		ll_linear = (LinearLayout) findViewById(R.id.ll_linear);
		ll_nouserlayout = (LinearLayout) findViewById(R.id.ll_nouserlayout);
		pBar = (ProgressBar) findViewById(R.id.pBar);
		lv_peopleList = (ListView) findViewById(R.id.lv_peopleList);
		adapter = new PeopleListAdapter(this, userlist);
		lv_peopleList.setAdapter(adapter);

		if (cd.isConnectingToInternet()) {
			Hashtable<String, String> ht = new Hashtable<String, String>();
			// Hashtable rejects null values, so the "user_id" extra must be present or put throws
			// NullPointerException before any request starts.
			ht.put("user_id", getIntent().getStringExtra("user_id"));
			new FriendsList().execute(ht);
		} else {
			cd.showNoInternetDialog();
		}

		ll_linear.setOnClickListener(this);
		lv_peopleList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(FriendsActivity.this, UserOtherProfileActivity.class);
		i.putExtra("userId2", userlist.get(position).getUser_id());
		startActivity(i);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(0, 0);
	}

	public class FriendsList extends AsyncTask<Hashtable<String, String>, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			// On any exception the empty string is returned, and onPostExecute's JSONObject
			// constructor rejects it with a JSONException, so a failed request only hides the
			// progress bar.
			String jsonString = "";
			try {
				jsonString = Connection.sendPostData(DraverenConstants.ACTION_GET_FRIENDS_LIST, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			try {
				JSONObject jObject = new JSONObject(result);
				// Success "1" with an empty users array shows the no-user layout instead of rows;
				// any other success value shows the server's msg as a toast.
				if (jObject.getString("success").equalsIgnoreCase("1")) {
					JSONArray jArray = jObject.getJSONArray("users");
					if (jArray.length() > 0) {
						Gson gson = new Gson();
						for (int i = 0; i < jArray.length(); i++) {
							userlist.add(gson.fromJson(jArray.getString(i), UsersListInfoBean.class));
						}
						adapter.notifyDataSetChanged();
					} else {
						ll_nouserlayout.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(FriendsActivity.this, jObject.getString("msg"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Placed after the try so the bar hides on every path, including parse failures.
			pBar.setVisibility(View.GONE);
		}
	}
}

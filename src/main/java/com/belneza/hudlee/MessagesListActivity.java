/*
 * Shows the user's recent conversations, read from a JSON array string cached in shared
 * preferences under "lastMsgs", and keeps that list current by polling reload_messages.php while
 * the screen is visible. Each GetLastMessages reply stores the server's "messages" in that cache,
 * then getRecentMsgs rebuilds the list from the cache. Unless onStop has set isActivityStopped,
 * the reply also sends the next request at once, with no delay. isRequestRunning stops onResume
 * from starting a second chain while one is live. Tapping a row opens PersonalChatActivity for
 * that partner; the back area closes the screen.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.draveren.controller.LastMessagesListAdapter;
import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.hudlee.objects.LastMessagesInfoBean;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	ArrayList<LastMessagesInfoBean> lastMsgsList = new ArrayList<LastMessagesInfoBean>();
	
	ListView lv_msgsList;
	LinearLayout ll_back, ll_noMsg;
	LastMessagesListAdapter adapter;
	
	ConnectionDetector cd;
	
	boolean isActivityStopped = false;
	/**
	 * True from just before execute until the reply is handled on the UI thread.
	 */
	boolean isRequestRunning = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msgslist_layout);
		
		prefs = getSharedPreferences("draveren", MODE_PRIVATE);
		editor = prefs.edit();
		cd = new ConnectionDetector(this);
		lv_msgsList = (ListView) findViewById(R.id.lv_msgList);
		ll_back = (LinearLayout) findViewById(R.id.ll_linear);
		ll_noMsg = (LinearLayout) findViewById(R.id.ll_noMsg);
		// The adapter is backed by lastMsgsList itself, so getRecentMsgs refills that same list in
		// place and then notifies; the list must never be reassigned.
		adapter = new LastMessagesListAdapter(this, lastMsgsList);
		lv_msgsList.setAdapter(adapter);
		// Shows whatever was cached on an earlier visit before any network reply arrives.
		getRecentMsgs();
		
		ll_back.setOnClickListener(this);
		lv_msgsList.setOnItemClickListener(this);
	}
	
	private void getRecentMsgs() {
		// With no cache yet, the default "" skips everything and both views keep their layout
		// visibility. A parse failure leaves the previous rows on screen.
		if(!prefs.getString("lastMsgs", "").equalsIgnoreCase("")) {
			try {
				JSONArray jArray = new JSONArray(prefs.getString("lastMsgs", ""));
				if(jArray.length() > 0) {
					// Cleared before refilling so that repeated polls replace rows instead of
					// duplicating them.
					lastMsgsList.clear();
					ll_noMsg.setVisibility(View.GONE);
					lv_msgsList.setVisibility(View.VISIBLE);
					Gson gson = new Gson();
					for (int i = 0; i < jArray.length(); i++) {
						// Each array element is re-serialised to a string and mapped to a bean by
						// Gson.
						LastMessagesInfoBean infoBean = gson.fromJson(jArray.getString(i), LastMessagesInfoBean.class);
						lastMsgsList.add(infoBean);
					}
					adapter.notifyDataSetChanged();
				} else {
					ll_noMsg.setVisibility(View.VISIBLE);
					lv_msgsList.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isActivityStopped = false;
		// Starts the poll chain; each reply schedules the next request in onPostExecute. A request
		// still in flight from before onStop carries the chain on instead.
		if(!isRequestRunning) {
			getMessagesList();
		}
	}
	
	private void getMessagesList() {
		// When offline nothing is sent and isRequestRunning stays false, so polling stops until
		// the next onResume.
		if(cd.isConnectingToInternet()) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("user_id", prefs.getString("user_id", ""));
			
			GetLastMessages getMessages = new GetLastMessages();
			isRequestRunning = true;
			getMessages.execute(params);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActivityStopped = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
			Intent i = new Intent(this, PersonalChatActivity.class);
			// position indexes lastMsgsList directly, which matches the rows because the adapter
			// shows that same list.
			i.putExtra("user_id2", lastMsgsList.get(position).getId());
			i.putExtra("user2_name", lastMsgsList.get(position).getName());
			startActivity(i);
			overridePendingTransition(0, 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public class GetLastMessages extends AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			String jsonString = "";
			try {
				// On any failure the empty string is returned; the JSONObject parse in
				// onPostExecute rejects it, so the cached list is shown again and polling carries
				// on.
				jsonString = Connection.sendPostData("reload_messages.php?",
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

				@Override
				public void run() {
					// Cleared before parsing so that the flag is reset even when the reply is
					// malformed.
					isRequestRunning = false;
					try {
						JSONObject jObject = new JSONObject(result);
						// A "success" of "1" replaces the whole cache with the new "messages"
						// array; any other value shows the server's "msg" and keeps the old cache.
						if(jObject.getString("success").equalsIgnoreCase("1")) {
							editor.putString("lastMsgs", jObject.getString("messages"));
							editor.commit();
						} else {
							Toast.makeText(
									MessagesListActivity.this,
									jObject.getString("msg"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs on success and on failure alike.
					getRecentMsgs();
					if(!isActivityStopped) {
						getMessagesList();
					}
				}
			});
		}
	}
}

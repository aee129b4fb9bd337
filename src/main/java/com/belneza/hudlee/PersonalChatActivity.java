/*
 * Runs a one-to-one chat between the user id stored in the "draveren" preferences and the user id
 * passed in the launching intent. GetLatestUserMessages loads the first page and stores the
 * server's "timeStampUser". From then on a timer started in onResume polls GetUserMessagesAfter
 * every five seconds for messages newer than that timestamp. Typed messages appear at once and are
 * queued in msgQueue, then posted one at a time by SendUserMessages. The boolean flags keep polls
 * and sends from overlapping, and each reply moves the timestamp forward. LoadEarlierMessages puts
 * older pages of up to 30 rows in front of the list.
 */
package com.belneza.hudlee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.draveren.controller.PersonalChatListAdapter;
import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.draveren.utilities.DraverenApplicationGlobal;
import com.hudlee.objects.HobnobMessagesInfoBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalChatActivity extends Activity implements OnClickListener{

	LinearLayout back_layout;
	EditText message; 
	ImageView iv_send_msg;
	Button loadEarlierMsgs;
	String et_msg;
	PersonalChatListAdapter adapter;
	SimpleDateFormat sdf;
	ListView lv_hobnobs_listing;
	ArrayList<HobnobMessagesInfoBean> hobnobMsgsList=null;
	JSONObject jObject;
	JSONArray jArray;
	String jsonString, timezone, user_id1, user_id2;
	ProgressBar pBar;
	Timer t;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	ConnectionDetector cd;
	Boolean isInternetPresent;
	TextView tv_name;
	/**
	 * Texts waiting to be posted, oldest first. The head is the one being sent or the next to
	 * send, and it is removed only in SendUserMessages.onPostExecute.
	 */
	ArrayList<String> msgQueue = new ArrayList<String>();
	// The rows added on click for the queued messages, in the same order as msgQueue.
	ArrayList<HobnobMessagesInfoBean> msgQueueRows = new ArrayList<HobnobMessagesInfoBean>();
	/**
	 * Set to true by the first send's onPreExecute. It stays true while queued sends chain and
	 * turns false only when the queue is empty after a reply.
	 */
	Boolean sendMsgServiceRunning = false;
	Boolean getMsgsServiceRunning = false;
	/**
	 * Starts true and becomes false once the initial listing's reply is handled. Until then the
	 * timer does not poll.
	 */
	Boolean getMsgsListingRunning = true;
	/**
	 * numberOfMessages holds the size of the last non-empty page from the initial or
	 * earlier-messages load. A value of 30 is read as a full page, so older messages may still
	 * exist.
	 */
	int index,numberOfMessages = 0;
	View header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personalchat_layout);
		
		// This store is shared with the rest of the app: user_id, timeStampUser, and the
		// inSingleChat/user_id_2 pair that marks which chat is in front.
		prefs = getSharedPreferences("draveren", Context.MODE_PRIVATE);
		editor = prefs.edit();
		DraverenApplicationGlobal.setGMT();
		timezone = DraverenApplicationGlobal.getGMT();
		
		
		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();
		back_layout= (LinearLayout)findViewById(R.id.ll_linear);
		
		user_id1 = prefs.getString("user_id", "");
		// The launching intent must carry extras with "user_id2" and "user2_name"; getExtras() is
		// read here, in onResume and for the title.
		user_id2 = getIntent().getExtras().getString("user_id2");
		lv_hobnobs_listing=(ListView)findViewById(R.id.lv_hobnobs_listing);
		lv_hobnobs_listing.setDivider(null);
		lv_hobnobs_listing.setDividerHeight(0);
		
		hobnobMsgsList=new ArrayList<HobnobMessagesInfoBean>();
		header = getLayoutInflater().inflate(R.layout.header_layout, null);
		loadEarlierMsgs=(Button)header.findViewById(R.id.bt_loadEarlierMsgs);
		// Adding the header before setAdapter lets the list accept it again later, in
		// GetLatestUserMessages; older Android versions reject addHeaderView once an adapter is set
		// without a header. It is removed at once so it stays hidden until a full page of messages
		// has loaded.
		lv_hobnobs_listing.addHeaderView(header);
		adapter=new PersonalChatListAdapter(PersonalChatActivity.this, hobnobMsgsList);
		lv_hobnobs_listing.setAdapter(adapter);
		lv_hobnobs_listing.removeHeaderView(header);
		adapter.notifyDataSetChanged();
		
		loadEarlierMsgs.setOnClickListener(this);
		
		pBar = (ProgressBar)findViewById(R.id.pBar);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_name.setText(getIntent().getExtras().getString("user2_name"));
		message=(EditText)findViewById(R.id.et_chat);
		iv_send_msg=(ImageView)findViewById(R.id.iv_send_msg);
		
		iv_send_msg.setOnClickListener(this);
		back_layout.setOnClickListener(this);
		
		// When offline only the dialog is shown. isInternetPresent stays false, so a later timer
		// tick can send the initial listing once a connection appears.
		if (getMsgsListingRunning) {
			if (isInternetPresent) {
				getUserMessages();
			} else {
				cd.showNoInternetDialog();
			}
		}
	}
	
	// get latest user messages
		private void getUserMessages() {

			// The first request sends no timestamp. The time_stamp in its reply is what later
			// polls and sends build on.
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("userId1", user_id1);
			params.put("userId2", user_id2);
			params.put("timezone", timezone);
			new GetLatestUserMessages().execute(params);
		}

	// get user messages listing
	private void getUserMessagesList() {

		if (cd.isConnectingToInternet()) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("userId1", user_id1);
			params.put("userId2", user_id2);
			// "00:00:00" is used only if no reply has stored a timestamp yet.
			params.put("time_stamp",prefs.getString("timeStampUser", "00:00:00"));
			params.put("timezone", timezone);

			new GetUserMessagesAfter().execute(params);
		}
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(PersonalChatActivity.this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Polling stops while the screen is hidden, and onResume starts a new timer. The
		// preference flags tell the rest of the app that this chat is no longer open.
		t.cancel();
		editor.putString("inSingleChat", "false");
		editor.putString("user_id_2", "");
		editor.commit();
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onClick(View view) {
		switch(view.getId()){
		
		case R.id.ll_linear:
			finish();
			overridePendingTransition(0, 0);
			break;
			
		case R.id.iv_send_msg:
			
			// Empty input is ignored, so nothing is shown or queued.
			if(message.getText().toString().length()>0)
			{
				et_msg=message.getText().toString();
				message.setText("");
				
				Calendar c = Calendar.getInstance();
				sdf = new SimpleDateFormat("MMM dd yyyy"); 
				
				String created_on = sdf.format(c.getTime());
				
				// A pattern like "h:mm a" gives a label such as "3:07 PM" for the row shown right
				// away.
				sdf = new SimpleDateFormat("h:mm a"); 
				String time = sdf.format(c.getTime());
				
				// This row is shown before the server confirms it. It is matched by identity
				// through msgQueueRows so a failed send can remove exactly this row.
				HobnobMessagesInfoBean hobnobMsg = new HobnobMessagesInfoBean();
				hobnobMsg.setMessage(et_msg);
				hobnobMsg.setTime(time);
				hobnobMsg.setUserId1(user_id1);
				hobnobMsg.setImage("NoImage.jpeg");
				hobnobMsg.setCreated_on(created_on);
				hobnobMsgsList.add(hobnobMsg);
				adapter.notifyDataSetChanged(); 
				lv_hobnobs_listing.setSelection(hobnobMsgsList.size()-1);
				
				msgQueue.add(et_msg);
				msgQueueRows.add(hobnobMsg);
				// sendMsgServiceRunning is set in onPreExecute, which runs inside execute() on
				// this thread. A second click while a send or a poll is in flight therefore only
				// queues its text; the poll's reply starts the send.
				if(!sendMsgServiceRunning && !getMsgsServiceRunning) {
					sendUserMessage(msgQueue.get(0));
				}
			}
			
			break;
			
		case R.id.bt_loadEarlierMsgs:
			loadEarlierMessages();
			break;

		}							
	}
	
	
	// send user messages
	private void sendUserMessage(String msg) {

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("userId1", user_id1);
		params.put("userId2", user_id2);
		params.put("message", msg);
		// Unlike the poll, the fallback here is an empty string.
		params.put("time_stamp", prefs.getString("timeStampUser", ""));
		params.put("timezone", timezone);

		new SendUserMessages().execute(params);
	}
	
	
	// Load earlier messages
	private void loadEarlierMessages() {
		// Earlier messages are only requested after a full page of 30. The header button is only
		// attached in that case.
		if (numberOfMessages == 30) {
			if (cd.isConnectingToInternet()) {

				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("userId1", user_id1);
				params.put("userId2", user_id2);
				// The oldest row's created-on value marks the boundary. The list is not empty
				// here, because numberOfMessages reaches 30 only after a load added rows.
				params.put("time_stamp", hobnobMsgsList.get(0).getCreatedOn());
				params.put("timezone", timezone);

				new LoadEarlierMessages().execute(params);

			} else
				cd.showNoInternetDialog();
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		editor.putString("inSingleChat", "true");
		editor.putString("user_id_2", getIntent().getExtras().getString("user_id2"));
		editor.commit();

		// poll for new messages every 5 seconds; a timer left from an earlier resume is stopped first
		if (t != null) {
			t.cancel();
		}
		t = new Timer();
		// The first tick runs at once (delay 0). Timer runs on its own thread, so each tick hops
		// to the UI thread and the flags and list are only touched there.
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Polling waits until the initial listing has finished, and skips a tick while
						// a poll or a send is in flight, so no two fetches ask from the same
						// timestamp and add the same messages twice.
						if (!getMsgsListingRunning && !getMsgsServiceRunning && !sendMsgServiceRunning){
							getUserMessagesList();
						} else if (getMsgsListingRunning && !isInternetPresent && cd.isConnectingToInternet()) {
							// The chat was opened offline, so the initial listing is sent now.
							isInternetPresent = true;
							getUserMessages();
						}
					}
				});

			}
		}, 0L, 5000L);
	}
	

	public class GetUserMessagesAfter extends AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getMsgsServiceRunning = true;
		}
		
		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				// Any exception leaves a null result. onPostExecute then fails to parse it, the
				// error is caught, and the flag is still cleared.
				jsonString = Connection.sendPostData("list_user_message_after.php?",params[0]);

			} catch (Exception e) {
				e.printStackTrace();
				jsonString = null;
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			// onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
			// once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {

						Gson gson = new Gson();
						jObject = new JSONObject(result);
						if (jObject.getString("success").equalsIgnoreCase("1")) {
							// Saving the reply's time_stamp moves the window forward, so the next
							// poll asks only for newer messages.
							editor.putString("timeStampUser", jObject.getString("time_stamp"));
							editor.commit();
							jArray = jObject.getJSONArray("messages");
							if (jArray.length() > 0){
								for(int i=0;i<jArray.length();i++){
									HobnobMessagesInfoBean hobnobMsgs=gson.fromJson(jArray.getString(i), 
											HobnobMessagesInfoBean.class);
									hobnobMsgsList.add(hobnobMsgs);
									adapter.notifyDataSetChanged();
								}
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The flag is cleared even after a parse failure. Any text queued while the
					// poll ran is then sent from here, since onClick skipped it.
					getMsgsServiceRunning = false;
					if (msgQueue.size() > 0 && !sendMsgServiceRunning) {
						sendUserMessage(msgQueue.get(0));
					}
				}
			});

		}
	}

	public class GetLatestUserMessages extends AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pBar.setVisibility(View.VISIBLE);

		}
		
		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("user_message_listing.php?",params[0]);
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
				@Override
				public void run() {

				try {
					
					Gson gson=new Gson();
					jObject = new JSONObject(result);
					if (jObject.getString("success").equalsIgnoreCase("1")) {
						editor.putString("timeStampUser", jObject.getString("time_stamp"));
						editor.commit();
						jArray = jObject.getJSONArray("messages");
						if (jArray.length() > 0) {
							// An empty reply leaves numberOfMessages at 0, so the header is not
							// shown.
							numberOfMessages = jArray.length();
							for(int i=0;i<jArray.length();i++){
								HobnobMessagesInfoBean hobnobMsgs=gson.fromJson(jArray.getString(i), HobnobMessagesInfoBean.class);
								hobnobMsgsList.add(hobnobMsgs);
								adapter.notifyDataSetChanged();
							}
						}	
					
					// Exactly 30 rows is taken as a full page, so the "load earlier" header is
					// attached above the list.
					if(numberOfMessages==30) {
							lv_hobnobs_listing.addHeaderView(header);
							adapter.notifyDataSetChanged();
						} 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Runs even when parsing failed, so the polling set up in onResume starts after the
				// first load in every case.
				getMsgsListingRunning = false;
				pBar.setVisibility(View.GONE);
				}
			});
		}
	}

	public class SendUserMessages extends AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sendMsgServiceRunning = true;
		}
		@Override
		protected String doInBackground(Hashtable<String, String>... params) {

			try {

				jsonString = Connection.sendPostData("send_message_user.php?",params[0]);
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
				@Override
				public void run() {
					try {
					
					Gson gson=new Gson();
					jObject = new JSONObject(result);
					// On success the server's rows are appended, and the row added on click stays
					// in the list as well.
					if (jObject.getString("success").equalsIgnoreCase("1")) {
						editor.putString("timeStampUser", jObject.getString("time_stamp"));
						editor.commit();
						jArray = jObject.getJSONArray("messages");
						if (jArray.length() > 0){
							for(int i=0;i<jArray.length();i++){
								HobnobMessagesInfoBean hobnobMsgs=gson.fromJson(jArray.getString(i), HobnobMessagesInfoBean.class);
								hobnobMsgsList.add(hobnobMsgs);
								adapter.notifyDataSetChanged();
							}
							
						}
					} else {
						// A refusal from the server shows its "msg" text.
						Toast.makeText(PersonalChatActivity.this, jObject.getString("msg"), Toast.LENGTH_LONG).show();
						// Drops the copy of this message added in onClick.
						hobnobMsgsList.remove(msgQueueRows.get(0));
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					// The request failed, so the message was not sent.
					Toast.makeText(PersonalChatActivity.this, "Message not sent", Toast.LENGTH_LONG).show();
					hobnobMsgsList.remove(msgQueueRows.get(0));
					adapter.notifyDataSetChanged();
				}
					
				// The head is dropped whatever the result, so a failed message is not retried.
				if(msgQueue.size() > 0) {
					msgQueue.remove(0);
					msgQueueRows.remove(0);
				}
				
				// Sends chain one after another until the queue empties. sendMsgServiceRunning
				// stays true the whole time, so timer polls are skipped until the last reply.
				if(msgQueue.size() > 0) {
					sendUserMessage(msgQueue.get(0));
				} else {
					sendMsgServiceRunning = false;
				}
			
				}
			});

		}
	}
	
	public class LoadEarlierMessages extends AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button is disabled while the request runs so it can't start a second request for
			// the same page.
			loadEarlierMsgs.setEnabled(false);
			loadEarlierMsgs.setText("Loading..");
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("list_user_message_before.php?",params[0]);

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
				@Override
				public void run() {

					try {
						
						Gson gson=new Gson();
						jObject = new JSONObject(result);
						// The "success" field is not read here. A reply without "messages" throws
						// and leaves the list unchanged.
						jArray = jObject.getJSONArray("messages");
						// The pixel offset of the first visible child is taken before rows are
						// added in front. This lets the view be put back where the reader was.
						int top = 0;
						View v = lv_hobnobs_listing.getChildAt(0);
						if(v != null) {
							top = v.getTop();
						}
						if (jArray.length() > 0) {
							numberOfMessages = jArray.length();
							// Going from last to first and inserting each at index 0 keeps the
							// server's order. For example, a reply [a, b, c] is inserted as c,
							// then b, then a, giving [a, b, c, …old rows].
							for(int i=(jArray.length()-1);i>=0;i--){
								HobnobMessagesInfoBean hobnobMsgs=gson.fromJson(jArray.getString(i), HobnobMessagesInfoBean.class);
								hobnobMsgsList.add(0,hobnobMsgs);
									
							}
							
							adapter.notifyDataSetChanged();
							// keep the previously visible message in place
							index= jArray.length()  ;
							// index is the number of rows added in front. With the saved top
							// offset, the list stays near the rows that were on screen instead of
							// jumping to the start.
							lv_hobnobs_listing.setSelectionFromTop(index, top);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadEarlierMsgs.setText("LOAD EARLIER MESSAGES");
					loadEarlierMsgs.setEnabled(true);
					
					// Fewer than 30 rows means the start of the history was reached, so the header
					// is removed. A failed or empty reply leaves numberOfMessages at its earlier
					// value, so the header stays.
					if(numberOfMessages<30) {
						lv_hobnobs_listing.removeHeaderView(header);
						adapter.notifyDataSetChanged();
					}
					
				}
			});

		}
	}
}

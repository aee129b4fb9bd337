/*
 * Shows the chat for one hobnob. It loads the hobnob's details and first page of messages, then
 * polls for newer messages every five seconds. Typed messages are sent one at a time through a
 * queue, and older pages can be added at the top on request. Every network call runs in an
 * AsyncTask subclass whose reply is parsed on the UI thread and added to hobnobMsgsList, the list
 * behind the adapter. The flags isGettingMessagesList, getMsgsServiceRunning and
 * sendMsgServiceRunning set the order: polling waits for the details reply, and a poll and a send
 * are never in flight together. The stored "timeStampHobnob" preference is replaced by each
 * successful details, poll or send reply and goes out with the next poll or send.
 */
package com.belneza.hudlee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.lazyloading.ImageLoader;
import com.google.gson.Gson;
import com.draveren.controller.HobnobMessagesListAdapter;
import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.draveren.utilities.DraverenApplicationGlobal;
import com.draveren.utilities.DraverenJSONParsing;
import com.hudlee.objects.FriendsLinksInfoBean;
import com.hudlee.objects.HobnobMessagesInfoBean;
import com.loopj.android.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class HobnobChatActivity extends Activity implements View.OnClickListener {

	LinearLayout back_layout,ll_joinInviteBar;
	TextView tv_rowhobnob_action,tv_rowhobnob_location,tv_rowhobnobs_txt,tv_rowhobnobs_time,tv_chat_join,tv_chat_invite;
	ImageView iv_send_msg,iv_peoplelist,iv_share,iv_showLocation;
	
	SmartImageView iv_rowhobnob_image;
	
	EditText message;
	/**
	 * hobnob_id comes from the launching Intent. username, locationName, action, lat and lng are
	 * filled from the details reply and then used by the map screen and the share text; before
	 * that reply they are null.
	 */
	String user_id,et_msg,hobnob_id,username,locationName,action,lat,lng;
	
	/**
	 * Backs the adapter, oldest message first: details and poll and send replies append at the
	 * end, clicks append a local row, and older pages are inserted at index 0.
	 */
	ArrayList<HobnobMessagesInfoBean> hobnobMsgsList;
	ListView lv_hobnobs_listing;
	HobnobMessagesListAdapter adapter;
	/**
	 * Reloaded each time the invite dialog opens; the indexes checked in that dialog point into
	 * this list.
	 */
	ArrayList<FriendsLinksInfoBean> lstfriends;
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	ConnectionDetector cd;
	/**
	 * Checked only once, in onCreate, and read only by getHobnobData; the other actions check
	 * again through cd.
	 */
	Boolean isInternetPresent;
	String timezone;
	ImageLoader loader;
	
	/**
	 * Shared scratch objects for parsing; each task's onPostExecute overwrites them, so they are
	 * only valid inside the handler that just set them.
	 */
	JSONObject jObject,jObject1;
	JSONArray jArray;
	SimpleDateFormat sdf;
	/**
	 * Written by every task's background step and returned at once, so each onPostExecute works
	 * from its own returned value, not from this field.
	 */
	String jsonString;
	
	ProgressBar pBar;
	
	AlertDialog dialog;
	
	/**
	 * frndsName holds the dialog labels in lstfriends order, and frndsArray holds one {"id": ...}
	 * object per checked friend.
	 */
	String[] frndsName;
	JSONArray frndsArray;
	
	/**
	 * Holds the "load earlier" button; it stays attached to the list only while the last page
	 * fetched was a full 30 messages.
	 */
	View header;
	View line;
	
	Button loadEarlierMsgs;
	
	/**
	 * Size of the last non-empty page from the details reply or LoadEarlierMessages; 30 means a
	 * full page, so older messages may exist.
	 */
	int numberOfMessages;
	
	/**
	 * Texts waiting to be sent, oldest first; the head is the one being sent or the next to go,
	 * and it leaves the queue only after its reply is handled.
	 */
	ArrayList<String> msgQueue = new ArrayList<String>();
	// The rows added on click for the queued messages, in the same order as msgQueue.
	ArrayList<HobnobMessagesInfoBean> msgQueueRows = new ArrayList<HobnobMessagesInfoBean>();
	/**
	 * sendMsgServiceRunning stays true from the first send's onPreExecute until the queue is
	 * empty, across chained sends; getMsgsServiceRunning is true only while one poll is in flight.
	 */
	Boolean sendMsgServiceRunning=false;
	Boolean getMsgsServiceRunning=false;
	
	/**
	 * Set after the first details reply is handled, whether it succeeded or not; it turns on the
	 * timer polling and blocks a second details load.
	 */
	Boolean isGettingMessagesList=false;
	
	/**
	 * Polling timer; a new one is made in each onResume and cancelled in onStop.
	 */
	Timer t;
	
	/**
	 * List position passed to setSelectionFromTop after older messages are inserted.
	 */
	int index;

	/**
	 * Builds the views, wires every click to onClick and starts the details load. Polling does not
	 * start here but in onResume, and it waits for that load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the window has already been
		// set up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_huddleechat);
		
		prefs = getSharedPreferences("draveren", MODE_PRIVATE);
		editor = prefs.edit();
		
		loader = new ImageLoader(HobnobChatActivity.this);
		
		cd = new ConnectionDetector(HobnobChatActivity.this);
		isInternetPresent = cd.isConnectingToInternet();
		
		// setGMT runs first so that getGMT returns the device zone, which goes with each details,
		// poll and send request.
		DraverenApplicationGlobal.setGMT();
		timezone = DraverenApplicationGlobal.getGMT();
		
		back_layout = (LinearLayout)findViewById(R.id.ll_linear);
		
		user_id = prefs.getString("user_id", "");
		// The launching Intent has to carry a "hobnob_id" extra; every request below sends it.
		hobnob_id=getIntent().getExtras().getString("hobnob_id");
		
		lv_hobnobs_listing=(ListView)findViewById(R.id.lv_hobnobs_listing);
		
		lv_hobnobs_listing.setDivider(null);
		lv_hobnobs_listing.setDividerHeight(0);
		
		hobnobMsgsList=new ArrayList<HobnobMessagesInfoBean>();
		header = getLayoutInflater().inflate(R.layout.header_layout, null);
		loadEarlierMsgs = (Button) header.findViewById(R.id.bt_loadEarlierMsgs);
		// The header is added before setAdapter so the list can show it later, then removed until needed
		lv_hobnobs_listing.addHeaderView(header);
		adapter=new HobnobMessagesListAdapter(HobnobChatActivity.this,hobnobMsgsList);
		lv_hobnobs_listing.setAdapter(adapter);
		lv_hobnobs_listing.removeHeaderView(header);
		adapter.notifyDataSetChanged();
		loadEarlierMsgs.setOnClickListener(this);
		
		line = findViewById(R.id.line);
		
		pBar=(ProgressBar)findViewById(R.id.pBar);
		
		tv_rowhobnob_action = (TextView)findViewById(R.id.tv_rowhobnob_action);
		tv_rowhobnob_location = (TextView)findViewById(R.id.tv_rowhobnob_location);
		tv_rowhobnobs_txt = (TextView)findViewById(R.id.tv_rowhobnobs_txt);
		tv_rowhobnobs_time = (TextView)findViewById(R.id.tv_rowhobnobs_time);
		tv_chat_join = (TextView)findViewById(R.id.tv_chat_join);
		tv_chat_invite = (TextView)findViewById(R.id.tv_chat_invite);
		
		message=(EditText)findViewById(R.id.et_chat);
		iv_send_msg=(ImageView)findViewById(R.id.iv_send_msg);
		iv_peoplelist=(ImageView)findViewById(R.id.iv_peoplelist);
		
		iv_rowhobnob_image = (SmartImageView)findViewById(R.id.iv_rowhobnob_image);
		// Kept hidden until a successful details reply shows it, together with the share and
		// location icons.
		iv_rowhobnob_image.setVisibility(View.GONE);
		
		iv_share = (ImageView)findViewById(R.id.iv_shareDraveren);
		iv_showLocation = (ImageView)findViewById(R.id.iv_showLocation);
		
		ll_joinInviteBar = (LinearLayout)findViewById(R.id.ll_joinInviteBar);
		
		iv_send_msg.setOnClickListener(this);
		back_layout.setOnClickListener(this);
		tv_chat_invite.setOnClickListener(this);
		tv_chat_join.setOnClickListener(this);
		iv_peoplelist.setOnClickListener(this);
		iv_showLocation.setOnClickListener(this);
		tv_rowhobnob_location.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		
		// Loads once; getHobnobData does nothing after isGettingMessagesList is set.
		getHobnobData();
		
	}

	/**
	 * Builds the details request from the user, the hobnob and the zone, but only before the first
	 * details reply. If there was no connection when onCreate ran, it shows the blocking offline
	 * dialog instead.
	 */
	private void getHobnobData() {
		if(!isGettingMessagesList){
			if (isInternetPresent) {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("user_id", user_id);
				params.put("hobnob_id", hobnob_id);
				params.put("timezone", timezone);
				new GetHobnobDetails().execute(params);
			}
			else{
				showAlert();
			}
		}
	}
		
	/**
	 * The dialog cannot be cancelled, and its only button closes the activity, because without the
	 * details load the chat has nothing to show.
	 */
	private void showAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Draveren Offline");
		alertDialog.setMessage("Please enable an internet connection !");
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.show();

	}
	
	/**
	 * Runs one poll. It asks for messages after the stored "timeStampHobnob" and falls back to
	 * "00:00:00" if none was stored. When offline the tick is skipped without a message, and the
	 * next tick tries again.
	 */
	private void getGroupMessagesList() {
		if (cd.isConnectingToInternet()) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("user_id", user_id);
			params.put("hobnob_id", hobnob_id);
			params.put("time_stamp", prefs.getString("timeStampHobnob","00:00:00"));
			params.put("timezone", timezone);
			new GetHobnobMessages().execute(params);
		}
	}
	
	/**
	 * Shows a message with an OK button that only closes the dialog.
	 */
	void alert(String mess) {
		AlertDialog.Builder bld = new AlertDialog.Builder(HobnobChatActivity.this);
		bld.setMessage(mess);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	
	/**
	 * Stops polling while the activity is not visible; onResume starts a fresh timer.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		t.cancel();
	}

	/**
	 * Sends each click on a wired view to its action, using the view id.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ll_linear:
			finish();
			overridePendingTransition(0, 0);
			break;
			
		case R.id.iv_peoplelist:
			Intent i = new Intent(HobnobChatActivity.this,JoinedPeopleActivity.class);
			i.putExtra("hobnob_id", hobnob_id);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;
			
		case R.id.tv_chat_join:
			// The button's current label picks the request: "UNJOIN" leaves and anything else
			// joins. The join and unjoin replies change the label, so the next click does the
			// opposite.
			if(tv_chat_join.getText().toString().equalsIgnoreCase("UNJOIN")){
				if (cd.isConnectingToInternet()) {
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("user_id", user_id);
					params.put("hobnob_id", hobnob_id);
					new UnjoinHobnob().execute(params);
				}
				else{
					cd.showNoInternetDialog();
				}
			}
			else{
				if (cd.isConnectingToInternet()) {
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("user_id", user_id);
					params.put("hobnob_id", hobnob_id);
					new JoinHobnob().execute(params);
				}
				else{
					cd.showNoInternetDialog();
				}
			}
			break;
			
		case R.id.tv_chat_invite:
			showFrndsList();
			break;

		case R.id.iv_send_msg:

			// An empty field does nothing: no local row and no request.
			if (message.getText().toString().length() > 0) {

				et_msg = message.getText().toString();
				message.setText("");
				
				// Both strings come from one Calendar reading in the device's locale and zone, and
				// they fill only the local row shown until replies arrive.
				Calendar c = Calendar.getInstance();
				sdf = new SimpleDateFormat("MMM dd yyyy");
				String created_on = sdf.format(c.getTime());
				
				sdf = new SimpleDateFormat("h:mm a");
				String time = sdf.format(c.getTime());
				
				// Show the message locally right away; it is queued for sending below
				HobnobMessagesInfoBean hobnobMsg = new HobnobMessagesInfoBean();
				hobnobMsg.setMessage(et_msg);
				hobnobMsg.setTime(time);
				hobnobMsg.setUser_id(user_id);
				hobnobMsg.setImage("NoImage.jpeg");
				hobnobMsg.setCreated_on(created_on);
				
				hobnobMsgsList.add(hobnobMsg);
				
				adapter.notifyDataSetChanged();
				// Scrolls to the new last row so the sender sees it at once.
				lv_hobnobs_listing.setSelection(hobnobMsgsList.size()-1);
				
				msgQueue.add(et_msg);
				msgQueueRows.add(hobnobMsg);
				
				// Only the head of the queue is sent from here. Later messages are sent one at a
				// time from SendGroupMessages.onPostExecute, so sends never overlap; while a poll
				// is in flight, its reply starts the send.
				if(!sendMsgServiceRunning && !getMsgsServiceRunning){
					sendHobnobMessage(msgQueue.get(0));
				}
				
			}
			break;
			
		case R.id.bt_loadEarlierMsgs:
			loadEarlierMessages();
			break;
			
		case R.id.tv_rowhobnob_location:
			// This case and iv_showLocation pass the same extras, so both open the same map view
			// of the hobnob's place.
			Intent loc = new Intent(this,LocationOnMapActivity.class);
			loc.putExtra("lat", lat);
			loc.putExtra("lng", lng);
			loc.putExtra("locationName", locationName);
			loc.putExtra("username", username);
			loc.putExtra("action", action);
			startActivity(loc);
			overridePendingTransition(0, 0);
			break;
			
		case R.id.iv_showLocation:
			Intent loc1 = new Intent(this,LocationOnMapActivity.class);
			loc1.putExtra("lat", lat);
			loc1.putExtra("lng", lng);
			loc1.putExtra("locationName", locationName);
			loc1.putExtra("username", username);
			loc1.putExtra("action", action);
			startActivity(loc1);
			overridePendingTransition(0, 0);
			break;
			
		case R.id.iv_shareDraveren:
			shareDraveren();
			break;
			
		default:
			break;
		}

	}

	/**
	 * Builds a plain-text message around the hobnob's location name and lets the user pick the app
	 * through the system chooser. If the details reply has not set locationName, the text contains
	 * "null".
	 */
	private void shareDraveren() {
		final String shareBody = "Let's draveren at " + locationName +"\n via http://www.chatapp.example/";

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share Using :"));
	}
	
	/**
	 * Opens a multi-select dialog of friends and, on OK, sends one invite request listing the ids
	 * of every checked friend. selectedItems keeps the checked indexes in the order they were
	 * ticked. For example, ticking 2, then 0, then unticking 2 leaves [0]. With nothing checked,
	 * OK only closes the dialog.
	 */
	private void showFrndsList() {
		
		lstfriends = DraverenJSONParsing.getFriendsLinks(HobnobChatActivity.this);

		if(lstfriends.size()>0){
			
			frndsName = new String[lstfriends.size()];
			for(int i=0;i<lstfriends.size();i++){
				frndsName[i]=lstfriends.get(i).getName();
			}
			
			final ArrayList<Integer> selectedItems=new ArrayList<Integer>();
			AlertDialog.Builder builder = new AlertDialog.Builder(HobnobChatActivity.this);
			builder.setTitle("Select Friends To Invite");
			builder.setCancelable(false);
			builder.setMultiChoiceItems(frndsName, null,new DialogInterface.OnMultiChoiceClickListener() {
			       public void onClick(DialogInterface dialog, int indexSelected,boolean isChecked) {
			           if (isChecked) {
			               selectedItems.add(indexSelected);
			           } else if (selectedItems.contains(indexSelected)) {
			               // Integer.valueOf makes this remove the matching value; remove(int)
			               // would remove by position and could take out the wrong entry or go out
			               // of range.
			               selectedItems.remove(Integer.valueOf(indexSelected));
			           }
			       }
			   })
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(selectedItems.size()>0){
						frndsArray = new JSONArray();
				           for(int i=0;i<selectedItems.size();i++){
				        	   JSONObject jsonObject;
							try {
								jsonObject = new JSONObject();
								// selectedItems.get(i) is unboxed to an index into lstfriends, so
								// the id is taken from the friend whose label was checked.
								jsonObject.put("id", lstfriends.get(selectedItems.get(i)).getId());
								frndsArray.put(jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
				           }
				           Hashtable<String, String> params = new Hashtable<String, String>();
							params.put("userId", user_id);
							params.put("hobnob_id", hobnob_id);
							params.put("friends", frndsArray.toString());
							new InviteFriends().execute(params);
					}
				}
					})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
				}
					});

			dialog = builder.create();
			dialog.show();
			
		}
		else{
			// With no friends there is nothing to choose, so no dialog opens.
			Toast.makeText(HobnobChatActivity.this, "Friend list is empty", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts one message. The stored time stamp goes with it, here falling back to "" rather than
	 * the poll's "00:00:00". It is called only when no send is in flight: from a click, after a
	 * poll, or from the previous send's reply.
	 */
	private void sendHobnobMessage(String msg) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("user_id", user_id);
		params.put("hobnob_id", hobnob_id);
		params.put("message", msg);
		params.put("time_stamp", prefs.getString("timeStampHobnob", ""));
		params.put("timezone", timezone);
		new SendGroupMessages().execute(params);
	}
	
	/**
	 * Asks for messages older than the oldest loaded one, using its created-on value as the time
	 * stamp. Because it needs a full page of 30, hobnobMsgsList is not empty when get(0) runs.
	 */
	private void loadEarlierMessages() {
		// A full page of 30 messages means there may be older ones on the server
		if(numberOfMessages==30){
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("hobnob_id", hobnob_id);
			params.put("time_stamp", hobnobMsgsList.get(0).getCreatedOn());
			params.put("timezone", timezone);
			new LoadEarlierMessages().execute(params);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// scheduleAtFixedRate with delay 0 fires the first tick at once and then one every 5000
		// ms. The TimerTask runs on the timer's own thread, so each tick moves to the UI thread
		// before it touches the flags or the views.
		super.onResume();
		// Poll for new messages every 5 seconds once the hobnob details are loaded; a timer left
		// from an earlier resume is stopped first
		if(t != null){
			t.cancel();
		}
		t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    	// Until the first details load finishes, the timer ticks do nothing, so
                    	// polling never runs ahead of the initial page. A tick is also skipped while
                    	// a poll or a send is in flight, so no two fetches ask from the same timestamp.
                    	if(isGettingMessagesList && !getMsgsServiceRunning && !sendMsgServiceRunning){
                    		getGroupMessagesList();
                    	}
                    }
                });

            }
        }, 0, 5000);
	}
	
	/**
	 * Loads the hobnob's header data and its first page of messages, sets up the join and invite
	 * bar, and finally lets polling start.
	 */
	public class GetHobnobDetails extends AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stays visible until onPostExecute hides it, whatever the outcome.
			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("view_hobnob.php?",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request gives an empty reply, which fails to parse, not an earlier one.
				jsonString = "";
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
						
						Gson gson = new Gson();
						
						if(jObject.getString("success").equalsIgnoreCase("1")){
							
							iv_showLocation.setVisibility(View.VISIBLE);
							iv_rowhobnob_image.setVisibility(View.VISIBLE);
							iv_share.setVisibility(View.VISIBLE);
							
							// Saved before any other parsing, so the first poll asks only for
							// messages after this page.
							editor.putString("timeStampHobnob", jObject.getString("time_stamp"));
							editor.commit();
							
							jObject1 = jObject.getJSONObject("hobnob_data");
							
							// Isfriend "1" shows join and invite, with mystatus "1" meaning
							// already joined, so the label reads UNJOIN. Isfriend "0" when this
							// user is uid1 shows only INVITE and hides the join button and its
							// separator. Every other case hides the bar.
							if(jObject1.getString("Isfriend").equalsIgnoreCase("1")){
								ll_joinInviteBar.setVisibility(View.VISIBLE);
								if(jObject1.getString("mystatus").equalsIgnoreCase("1")){
									tv_chat_invite.setText("INVITE");
									tv_chat_join.setText("UNJOIN");
								}
								else{
									tv_chat_join.setText("JOIN");
									tv_chat_invite.setText("INVITE");
								}
							}
							else if(jObject1.getString("Isfriend").equalsIgnoreCase("0") && prefs.getString("user_id", "").equalsIgnoreCase(jObject1.getString("uid1"))){
								ll_joinInviteBar.setVisibility(View.VISIBLE);
								tv_chat_join.setVisibility(View.GONE);
								line.setVisibility(View.GONE);
								tv_chat_invite.setVisibility(View.VISIBLE);
								tv_chat_invite.setText("INVITE");
							}
							else{
								ll_joinInviteBar.setVisibility(View.GONE);
							}
							
							if(!jObject1.getString("image").equalsIgnoreCase("")){
								loader.DisplayImage(jObject1.getString("image"), iv_rowhobnob_image,1);
							}
							// Hobnob types "1" and "3" limit the action and location texts to 9
							// ems each; other types keep the layout's widths.
							if(jObject1.getString("type").equalsIgnoreCase("1")||jObject1.getString("type").equalsIgnoreCase("3")){
								tv_rowhobnob_action.setEms(9);
								tv_rowhobnob_location.setEms(9);
							}
							tv_rowhobnobs_time.setVisibility(View.VISIBLE);
							tv_rowhobnobs_txt.setVisibility(View.VISIBLE);
							tv_rowhobnobs_txt.setText(jObject1.getString("minutes"));
							action= jObject1.getString("action");
							username= jObject1.getString("uname1");
							locationName= jObject1.getString("locationName");
							lat= jObject1.getString("lat"); 
							lng= jObject1.getString("lng");
							tv_rowhobnob_action.setText(jObject1.getString("uname1")+" "+jObject1.getString("action"));
							tv_rowhobnob_location.setText(jObject1.getString("locationName"));
							
							HobnobMessagesInfoBean hobnobMsgs;
							
							// Messages are appended in reply order. An empty array leaves
							// numberOfMessages at its old value, which is 0 on the first load, so
							// no header is added.
							jArray = jObject.getJSONArray("messages");
							if(jArray.length()>0){
								numberOfMessages = jArray.length();
								for(int i=0;i<jArray.length();i++){
									hobnobMsgs = gson.fromJson(jArray.getString(i), HobnobMessagesInfoBean.class);
									hobnobMsgsList.add(hobnobMsgs);
									adapter.notifyDataSetChanged();
								}
							}
							// Exactly 30 messages means a full first page, so the "load earlier"
							// header is attached to the list.
							if(numberOfMessages == 30){
								lv_hobnobs_listing.addHeaderView(header);
								adapter.notifyDataSetChanged();
							}
							
						}
						else{
							Toast.makeText(HobnobChatActivity.this, jObject.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Set even when the reply failed, so polling starts anyway and getHobnobData
					// will not load again.
					isGettingMessagesList=true;
					pBar.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Polls for messages newer than the stored time stamp and adds them. It also ends the hobnob's
	 * chat when no minutes are left, and it starts any send that waited for it.
	 */
	public class GetHobnobMessages extends AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set in onPreExecute on the UI thread, so the flag is raised before execute returns;
			// a click or tick handled afterwards sees it.
			getMsgsServiceRunning=true;
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("list_hobnob_message_after.php?",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request gives an empty reply, which fails to parse, not an earlier one.
				jsonString = "";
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
						
						Gson gson = new Gson();
						
						jObject = new JSONObject(result);
						if(jObject.getString("success").equalsIgnoreCase("1")){
							
							jObject1 = jObject.getJSONObject("time");
							// The hobnob has expired, so the chat is closed
							if(Integer.parseInt(jObject1.getString("minutes"))<=0){
								finish();
								overridePendingTransition(0, 0);
							}
							else{
								// The new time stamp is stored before the messages are added, so
								// the next poll or send starts from this reply's point.
								editor.putString("timeStampHobnob", jObject.getString("time_stamp"));
								editor.commit();
								tv_rowhobnobs_txt.setText(jObject1.getString("minutes"));
								
								jArray = jObject.getJSONArray("messages");
								HobnobMessagesInfoBean hobnobMsgs;
								if(jArray.length()>0){
									for(int i=0;i<jArray.length();i++){
										hobnobMsgs = gson.fromJson(jArray.getString(i), HobnobMessagesInfoBean.class);
										hobnobMsgsList.add(hobnobMsgs);
										adapter.notifyDataSetChanged();
									}
								
								}
								
							}
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Cleared whatever the reply was. Any message typed during the poll was held
					// back on click, so its send starts here.
					getMsgsServiceRunning=false;
					if(msgQueue.size()>0 && !sendMsgServiceRunning){
						sendHobnobMessage(msgQueue.get(0));
					}
				}
			});
		}
	}
		
	/**
	 * Sends the head of msgQueue. Its reply either adds the server's new messages or removes the
	 * local row added on click. Then the head is dropped and the next queued message is sent.
	 */
	public class SendGroupMessages extends AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stays true through a chain of sends; only the last reply in the chain clears it,
			// which keeps timer ticks and clicks from starting requests in between.
			sendMsgServiceRunning=true;
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData(
						"send_message_hobnob.php?", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request gives an empty reply, which fails to parse, not an earlier one.
				jsonString = "";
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
						
						Gson gson = new Gson();
						
						jObject = new JSONObject(result);
						// On success the local row stays, and the reply's messages and new time
						// stamp are taken in just as a poll's are.
						if(jObject.getString("success").equalsIgnoreCase("1")){
							
							editor.putString("timeStampHobnob", jObject.getString("time_stamp"));
							editor.commit();
							
							HobnobMessagesInfoBean hobnobMsgs;
							jArray = jObject.getJSONArray("messages");
							if(jArray.length()>0){
								for(int i=0;i<jArray.length();i++){
									hobnobMsgs = gson.fromJson(jArray.getString(i), HobnobMessagesInfoBean.class);
									hobnobMsgsList.add(hobnobMsgs);
									adapter.notifyDataSetChanged();
								}
							
							}
						}
						else{
							Toast.makeText(HobnobChatActivity.this, jObject.getString("msg"), Toast.LENGTH_LONG).show();
							// The send was rejected, so the local copy added on click is removed.
							hobnobMsgsList.remove(msgQueueRows.get(0));
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// The request failed, so the message was not sent.
						Toast.makeText(HobnobChatActivity.this, "Message not sent", Toast.LENGTH_LONG).show();
						hobnobMsgsList.remove(msgQueueRows.get(0));
						adapter.notifyDataSetChanged();
					}
					// Drop the sent message and send the next queued one, if any
					if(msgQueue.size()>0){
						msgQueue.remove(0);
						msgQueueRows.remove(0);
					}
					
					if(msgQueue.size()>0){
						sendHobnobMessage(msgQueue.get(0));
					}
					else{
						sendMsgServiceRunning=false;
					}
					 
				}
			});
		}
	}

	/**
	 * Sends the invite request built in the friends dialog and shows the outcome as a toast. A
	 * reply that fails to parse shows nothing.
	 */
	public class InviteFriends extends AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("invite.php?",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request gives an empty reply, which fails to parse, not an earlier one.
				jsonString = "";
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
						if(jObject.getString("success").equalsIgnoreCase("1")){
							Toast.makeText(HobnobChatActivity.this, "Successfully invited", Toast.LENGTH_LONG).show();
						}
						else{
							Toast.makeText(HobnobChatActivity.this, jObject.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Leaves the hobnob behind a progress dialog that cannot be cancelled, so no second join or
	 * unjoin can be tapped until the reply arrives.
	 */
	public class UnjoinHobnob extends AsyncTask<Hashtable<String, String>, String, String> {
		
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(HobnobChatActivity.this);
			pDialog.setMessage("Leaving Draveren..");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("unjoin_hobnob.php?",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request gives an empty reply, which fails to parse, not an earlier one.
				jsonString = "";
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
						if(jObject.getString("success").equalsIgnoreCase("1")){
							// Only a successful reply changes the label; it now reads JOIN, so the
							// next tap joins.
							tv_chat_join.setText("JOIN");
						}
						else{
							Toast.makeText(HobnobChatActivity.this, jObject.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Closed on every path, including a reply that failed to parse, so the screen
					// is never left blocked.
					pDialog.cancel();
				}
			});
		}
	}
	
	/**
	 * Joins the hobnob; the mirror of UnjoinHobnob. On success the label turns to UNJOIN, and on
	 * every path the dialog closes.
	 */
	public class JoinHobnob extends AsyncTask<Hashtable<String, String>, String, String> {
		
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(HobnobChatActivity.this);
			pDialog.setMessage("Joining Draveren..");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("join_hobnob.php?",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request gives an empty reply, which fails to parse, not an earlier one.
				jsonString = "";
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
						if(jObject.getString("success").equalsIgnoreCase("1")){
							tv_chat_join.setText("UNJOIN");
						}
						else{
							Toast.makeText(HobnobChatActivity.this, jObject.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					pDialog.cancel();
				}
			});
		}
	}
	
	/**
	 * Inserts a page of older messages above the loaded ones while keeping the visible rows in
	 * place, and removes the header once a short page shows the start has been reached.
	 */
	public class LoadEarlierMessages extends AsyncTask<Hashtable<String, String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled so repeated taps cannot start overlapping loads that ask from the same
			// oldest time stamp.
			loadEarlierMsgs.setEnabled(false);
			loadEarlierMsgs.setText("Loading..");
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			try {
				jsonString = Connection.sendPostData("list_hobnob_message_before.php?",
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request gives an empty reply, which fails to parse, not an earlier one.
				jsonString = "";
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					int top=0;
					
					try {
						Gson gson = new Gson();
						jObject = new JSONObject(result);
						HobnobMessagesInfoBean hobnobMsgs;
						jArray = jObject.getJSONArray("messages");
						// The top offset of the first visible child is read before the list
						// changes; setSelectionFromTop reuses it so the view does not jump.
						View v = lv_hobnobs_listing.getChildAt(0);
						top = (v == null) ? 0 : v.getTop();
						if(jArray.length()>0){
							numberOfMessages = jArray.length();
							// Walking the reply backwards while inserting at 0 keeps its order.
							// For a reply [m1, m2, m3], inserting m3, then m2, then m1 gives m1,
							// m2, m3 ahead of the old first message.
							for(int i=jArray.length()-1;i>=0;i--){
								hobnobMsgs = gson.fromJson(jArray.getString(i), HobnobMessagesInfoBean.class);
								hobnobMsgsList.add(0,hobnobMsgs);
							}
							adapter.notifyDataSetChanged();
							
							// Keep the previously visible message in place after prepending
							index = jArray.length() ;
							
							lv_hobnobs_listing.setSelectionFromTop(index, top);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					loadEarlierMsgs.setText("LOAD EARLIER MESSAGES");
					loadEarlierMsgs.setEnabled(true);
					// A page under 30 means nothing older is left, so the header goes. After a
					// parse failure numberOfMessages is unchanged, so the button stays for another
					// try.
					if(numberOfMessages<30){
						lv_hobnobs_listing.removeHeaderView(header);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

}

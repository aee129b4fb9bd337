/*
 * Shows the user's profile and two groups of huddlees, loaded once from myprofile.php. onCreate
 * builds an expandable list whose two headers map to lstLiveHuddlees and lstPastHuddlees, then
 * GetUserDetails starts GetMyHuddlees. That task shows a blocking progress dialog and posts the
 * stored user_id. When "success" is "1", it fills the header views and appends the "hobnobs" and
 * "past_hobnobs" arrays to the two lists before notifying the adapter. Tapping a child opens
 * HobnobChatActivity or PostPhotosActivity with its hobnob id.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneza.lazyloading.ImageLoader;
import com.google.gson.Gson;
import com.draveren.controller.ProfileListAdapter;
import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.hudlee.objects.HobnobListInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends Activity implements View.OnClickListener, ExpandableListView.OnChildClickListener{
	
	ImageView iv_userPic;
	TextView tv_username, tv_city, tv_rating;
	ExpandableListView lv_myHuddlees;
	LinearLayout ll_back;
	
	/**
	 * Header strings double as the keys of listDataChild; the map holds the very list objects
	 * filled later, so the adapter sees rows appended to them.
	 */
	List<String> listDataHeader = new ArrayList<String>();
	HashMap<String, List<HobnobListInfoBean>> listDataChild = new HashMap<String, List<HobnobListInfoBean>>();
	ProfileListAdapter adapter;
	
	ArrayList<HobnobListInfoBean> lstLiveHuddlees = new ArrayList<HobnobListInfoBean>();
	ArrayList<HobnobListInfoBean> lstPastHuddlees = new ArrayList<HobnobListInfoBean>();
	
	ConnectionDetector cd;
	SharedPreferences prefs;
	
	ImageLoader loader;
	/**
	 * Kept in a field so that onDestroy can reach its progress dialog.
	 */
	GetMyHuddlees getUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_profile_layout);
		cd = new ConnectionDetector(this);
		prefs = getSharedPreferences("draveren", MODE_PRIVATE);
		loader = new ImageLoader(this);
		
		iv_userPic = (ImageView) findViewById(R.id.iv_profilepic);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_city = (TextView) findViewById(R.id.tv_usercity);
		tv_rating = (TextView) findViewById(R.id.tv_rating);
		ll_back = (LinearLayout) findViewById(R.id.ll_linear);
		lv_myHuddlees = (ExpandableListView) findViewById(R.id.lv_myHuddlees);
		// Must run before GetUserDetails, because the reply calls notifyDataSetChanged on the
		// adapter built here.
		setList();
		GetUserDetails();

		ll_back.setOnClickListener(this);
		lv_myHuddlees.setOnChildClickListener(this);
	}
	
	private void setList() {
		listDataHeader.add("Active Huddlees");
		listDataHeader.add("Past Huddlees");
		
		// Keyed by header text, so two identical headers would collapse into one map entry.
		listDataChild.put(listDataHeader.get(0), lstLiveHuddlees);
		listDataChild.put(listDataHeader.get(1), lstPastHuddlees);
		
		adapter = new ProfileListAdapter(this, listDataHeader, listDataChild);
		lv_myHuddlees.setAdapter(adapter);
		// Both groups start expanded and stay empty until the reply arrives.
		lv_myHuddlees.expandGroup(0);
		lv_myHuddlees.expandGroup(1);
	}
	
	private void GetUserDetails() {
		if(cd.isConnectingToInternet()) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("user_id", prefs.getString("user_id", ""));
			
			getUser = new GetMyHuddlees();
			getUser.execute(params);
		} else {
			// Offline, only the dialog is shown; nothing retries, and the lists stay empty.
			cd.showNoInternetDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running, e.g. across a rotation, must not leave its dialog on this window.
		if(getUser != null) {
			getUser.pDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Only ll_linear registers this listener, so it is the only case.
		switch(v.getId()) {
			
		case R.id.ll_linear:
			finish();
			overridePendingTransition(0, 0);
			break;
			
		}
	}
	
	public class GetMyHuddlees extends AsyncTask<Hashtable<String, String>, String, String> {
		
		/**
		 * Created in onPreExecute, so it is set on the UI thread as soon as execute is called.
		 */
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MyProfileActivity.this);
			pDialog.setMessage("Loading..");
			// Not cancelable, so the screen stays blocked until the cancel at the end of
			// onPostExecute.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			String jsonString = "";
			try {
				// On failure "" is returned; the parse below then throws, and the dialog is still
				// closed.
				jsonString = Connection.sendPostData("myprofile.php?" , params[0]);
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
						JSONObject jObject = new JSONObject(result);
						if(jObject.getString("success").equalsIgnoreCase("1")) {
							JSONObject jObject1= jObject.getJSONObject("profile");
							// Shows the userprofilepic drawable as a placeholder until ImageLoader
							// fetches image_url.
							loader.DisplayImage(jObject1.getString("image_url"), iv_userPic, R.drawable.userprofilepic);
							tv_username.setText(jObject1.getString("name"));
							tv_city.setText(jObject1.getString("location"));
							tv_rating.setText(jObject1.getString("rating"));

							// Both arrays are read before either list is filled. If "past_hobnobs"
							// is missing, neither list gets rows, although the name, city and
							// rating have already been set.
							JSONArray jArray1 = jObject.getJSONArray("hobnobs");
							JSONArray jArray2 = jObject.getJSONArray("past_hobnobs");
							if(jArray1.length() > 0) {
								for (int i = 0; i < jArray1.length(); i++) {
									HobnobListInfoBean infobean = gson.fromJson(jArray1.getString(i), HobnobListInfoBean.class);
									// Appended without clearing, which relies on the task running
									// once per onCreate while the lists are still empty.
									lstLiveHuddlees.add(infobean);
								}
							}
							
							if(jArray2.length() > 0) {
								for (int i = 0; i < jArray2.length(); i++) {
									HobnobListInfoBean infobean = gson.fromJson(jArray2.getString(i), HobnobListInfoBean.class);
									lstPastHuddlees.add(infobean);
								}
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch(Exception e) {
						e.printStackTrace();
					}
					// Placed after both catch blocks so that the dialog closes on failures and on
					// replies whose "success" is not "1".
					pDialog.cancel();
				}
			});
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Group 0 opens the live chat for the draveren; the past group opens its photo screen
		// instead.
		if(groupPosition == 0) {
			// childPosition indexes the list that backs group 0, in the order the server sent it.
			Intent i = new Intent(this, HobnobChatActivity.class);
			i.putExtra("hobnob_id", lstLiveHuddlees.get(childPosition).getHnid());
			startActivity(i);
			overridePendingTransition(0, 0);
		}
		else {
			Intent i = new Intent(this, PostPhotosActivity.class);
			i.putExtra("hobnob_id", lstPastHuddlees.get(childPosition).getHnid());
			startActivity(i);
			overridePendingTransition(0, 0);
		}
		// Returning false leaves the click unconsumed.
		return false;
	}
}

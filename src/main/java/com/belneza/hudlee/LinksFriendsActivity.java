/*
 * Shows the user's links in an expandable list with two groups, pending requests and friends.
 * onCreate wires the views and the group headers. Each onResume calls getLinks, which seeds both
 * groups, binds the adapter and starts a Timer that every 8 seconds starts a GetLinks task on the
 * UI thread. GetLinks posts the stored user id to links.php, saves the returned friends and
 * pending arrays in shared preferences, refills the shared lists in place and asks the adapter to
 * redraw. onStop cancels the Timer, tapping a child opens that user's profile, and the three top
 * icons open other screens.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.draveren.controller.BottomBarClickListener;
import com.draveren.controller.LinksFriendsShowAdapter;
import com.draveren.utilities.Connection;
import com.draveren.utilities.DraverenJSONParsing;
import com.hudlee.objects.FriendsLinksInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinksFriendsActivity extends Activity implements View.OnClickListener, ExpandableListView.OnChildClickListener{

	ImageView iv_createhuddlee,iv_hobnobs_settings,iv_msgs,iv_bar2;
	ExpandableListView lv_links_listing;
	BottomBarClickListener barClickListener;
	/**
	 * Timer that drives the polling; getLinks replaces it on each resume.
	 */
	Timer t;
	LinearLayout ll_bar_1,ll_bar_2,ll_bar_3,ll_bar_4,ll_bar_5;
	List<String> listDataHeader  = new ArrayList<String>();
	/**
	 * Maps each header title to the list shown under it. GetLinks changes this map and the two
	 * lists below in place instead of building new ones.
	 */
	HashMap<String,List<FriendsLinksInfoBean>> listDataChild = new HashMap<String,List<FriendsLinksInfoBean>>();
	LinksFriendsShowAdapter FriendsAdapter;
	/**
	 * The same list objects that getLinks puts into listDataChild, so filling them in GetLinks
	 * changes what the adapter shows.
	 */
	ArrayList<FriendsLinksInfoBean> lstfriends = new ArrayList<FriendsLinksInfoBean>();
	ArrayList<FriendsLinksInfoBean> lstPending = new ArrayList<FriendsLinksInfoBean>();
	/**
	 * Both point at the "draveren" preferences file: prefs gives the user_id sent on each poll,
	 * and editor stores the latest friends and pending JSON.
	 */
	SharedPreferences prefs; SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_linksshow);
		prefs = getSharedPreferences("draveren", MODE_PRIVATE);
		editor = prefs.edit();
		barClickListener = new BottomBarClickListener(this);
		iv_createhuddlee = (ImageView) findViewById(R.id.iv_createhuddlee);
		iv_hobnobs_settings = (ImageView) findViewById(R.id.iv_hobnobs_settings);
		iv_msgs = (ImageView) findViewById(R.id.iv_msgs);
		lv_links_listing = (ExpandableListView) findViewById(R.id.lv_links_listing);

		ll_bar_1 = (LinearLayout)findViewById(R.id.ll_bar_1);
    	ll_bar_2 = (LinearLayout)findViewById(R.id.ll_bar_2);
    	ll_bar_3 = (LinearLayout)findViewById(R.id.ll_bar_3);
    	ll_bar_4 = (LinearLayout)findViewById(R.id.ll_bar_4);
    	ll_bar_5 = (LinearLayout)findViewById(R.id.ll_bar_5);

    	ll_bar_1.setOnClickListener(barClickListener);
    	ll_bar_2.setOnClickListener(barClickListener);
    	ll_bar_3.setOnClickListener(barClickListener);
    	ll_bar_4.setOnClickListener(barClickListener);
    	ll_bar_5.setOnClickListener(barClickListener);

    	iv_bar2 = (ImageView)findViewById(R.id.iv_bar2);
    	// Shows the second bottom-bar item in its pressed state to mark this screen as the current
    	// one.
    	iv_bar2.setImageResource(R.drawable.btn_links_pressed);
    	
    	// Keep this order. Index 0 must be "Pending Requests" and index 1 "Friends", because
    	// getLinks, onChildClick and GetLinks look groups up by these positions.
    	listDataHeader.add("Pending Requests");
		listDataHeader.add("Friends");
		
		lv_links_listing.setOnChildClickListener(this);
		iv_createhuddlee.setOnClickListener(this);
		iv_hobnobs_settings.setOnClickListener(this);
		iv_msgs.setOnClickListener(this);
	}

	/**
	 * Runs on every onResume. It first fills both groups from DraverenJSONParsing, then starts
	 * polling the server.
	 */
	public void getLinks() 
	{
	
		try
		{
		
			// The cached lists become the fields that GetLinks keeps when a group comes back empty.
			lstfriends = DraverenJSONParsing.getFriendsLinks(this);
			lstPending = DraverenJSONParsing.getPendingRequest(this);
			
			// Keys are the header strings, so the header at a group position finds that group's
			// children.
			listDataChild.put(listDataHeader.get(0), lstPending);
			listDataChild.put(listDataHeader.get(1), lstfriends);
			FriendsAdapter = new LinksFriendsShowAdapter(this,listDataHeader,listDataChild);
			lv_links_listing.setAdapter(FriendsAdapter);
			
			
			// Both groups start expanded, so pending requests and friends are visible without a
			// tap.
			lv_links_listing.expandGroup(0);
			lv_links_listing.expandGroup(1);
				
			// refresh the links from the server every 8 seconds, once the Timer of an earlier resume
			// is cancelled
			if (t != null)
			{
				t.cancel();
			}
			t = new Timer();
			// A delay of 0 makes the first fetch run at once, and later runs follow every 8000 ms.
			// The Timer runs on its own thread, so each tick hands the work to the main thread,
			// where the AsyncTask is created and started.
			t.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run() 
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run() 
						{
							Hashtable<String, String> params = new Hashtable<String, String>();
							// Sends an empty userId if no user_id has been stored.
							params.put("userId", prefs.getString("user_id", ""));
							// A new GetLinks is made on each tick because an AsyncTask instance
							// can be executed only once.
							new GetLinks().execute(params);
						}
					});
				}
			}, 0, 8000);
		}
		catch(Exception e)
		{
			// An exception here is only printed; if it comes before the Timer is made, no polling
			// starts until the next resume.
			e.printStackTrace();
		}
	}

	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		getLinks();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops the polling started in getLinks. A cancelled Timer cannot take new tasks, so
		// getLinks creates a fresh Timer on each resume.
		t.cancel();
	}
	
	@Override
	public void onClick(View v) 
	{
		// Clicks from any other view id fall through and do nothing.
		switch(v.getId())
		{
			case R.id.iv_createhuddlee:
						Intent i = new Intent(LinksFriendsActivity.this, CreateDraverenActivity.class);
						startActivity(i);
						overridePendingTransition(0,0);
						break;
			case R.id.iv_msgs:
						Intent i2 = new Intent(LinksFriendsActivity.this, MessagesListActivity.class);
						startActivity(i2);
						overridePendingTransition(0,0);
						break;
			case R.id.iv_hobnobs_settings:
						Intent i3 = new Intent(LinksFriendsActivity.this, SettingsActivity.class);
						startActivity(i3);
						overridePendingTransition(0,0);
						break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) 
	{
		try
		{						
			Intent i = new Intent(LinksFriendsActivity.this, UserOtherProfileActivity.class);
			// groupPosition 0 gives the pending list and 1 the friends list. For example, the
			// third row under Friends sends lstfriends.get(2).getId() as "userId2".
			i.putExtra("userId2",listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).getId());
			startActivity(i);
			overridePendingTransition(0,0);
		}													
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Returning false reports that the click was not consumed.
		return false;
	}
	
	public class GetLinks extends AsyncTask<Hashtable<String, String>, String, String> 
	{
		String jsonString;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params)
		{
			try
			{
				// If the request throws, jsonString keeps its null default and null is what
				// onPostExecute receives.
				jsonString = Connection.sendPostData("links.php?",params[0]);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) 
		{
			super.onPostExecute(result);

			// onPostExecute already runs on the main thread, so runOnUiThread runs this block at
			// once.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Gson gson = new Gson();
					try
					{
						JSONObject object = new JSONObject(result);
						// Only a "success" value of "1" changes anything. Any other value, a
						// missing key or a result that cannot be parsed leaves the list as it was,
						// since the exceptions are caught below.
						if (object.getString("success").equals("1"))
						{
							JSONArray array = object.getJSONArray("friends");
							JSONArray jArray = object.getJSONArray("pending");
							
								// Both arrays are saved whatever their length, even when the lists
								// below are left unchanged.
								editor.putString("links", array.toString());
								editor.putString("pending", jArray.toString());
								editor.commit();
								
								// An empty array leaves the earlier list in place. For example,
								// friends [] with pending [a] keeps the old friends and replaces
								// pending with [a].
								if(array.length() > 0)
								{
									lstfriends.clear();
									// The map is emptied here, but both keys are put back below
									// before the redraw.
									listDataChild.clear();
									for(int i = 0 ; i < array.length() ; i++)
									{
										// Gson reads each element's JSON text into one bean.
										FriendsLinksInfoBean itemInfo = gson.fromJson(array.getString(i), FriendsLinksInfoBean.class);
										lstfriends.add(itemInfo);
									}
								}

								if(jArray.length() > 0)
								{
									lstPending.clear();
									listDataChild.clear();
									for(int i = 0 ; i < jArray.length() ; i++)
									{
										FriendsLinksInfoBean itemInfo = gson.fromJson(jArray.getString(i), FriendsLinksInfoBean.class);
										lstPending.add(itemInfo);
									}
								}

								if (lstfriends.size() == 0 && lstPending.size() == 0)
								{
									lstfriends.clear();
									lstPending.clear();
									listDataChild.clear();
								}

								// Puts both lists back after any clear above, so the adapter
								// always finds both groups.
								listDataChild.put(listDataHeader.get(0), lstPending);
								listDataChild.put(listDataHeader.get(1), lstfriends);

								// FriendsAdapter was built in getLinks over this same
								// listDataChild, so a redraw is enough.
								FriendsAdapter.notifyDataSetChanged();
						}
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
}

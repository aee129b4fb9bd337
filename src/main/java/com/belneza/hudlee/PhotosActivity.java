/*
 * Shows a pull-to-refresh list of past photo items, each holding its own list of images. getData
 * fills photosList from DraverenJSONParsing.getPastPhotos and builds the PhotosAdapter on that
 * same list object, so later changes clear or append to that list and then notify the adapter.
 * Pulling down requests the newest page with an empty time and replaces the list. Pulling up sends
 * the time of the last item and appends the page it gets back. The upDown field carries which pull
 * started the request through to onPostExecute.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.draveren.controller.BottomBarClickListener;
import com.draveren.controller.PhotosAdapter;
import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.draveren.utilities.DraverenJSONParsing;
import com.hudlee.objects.AddPhotosInfoBean;
import com.hudlee.objects.PastPhotosInfoBean;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosActivity extends Activity implements View.OnClickListener{

	ImageView iv_creatDraveren,iv_settings,iv_addPhotos,iv_msgs;
	PullToRefreshListView lv_photos;
	ArrayList<PastPhotosInfoBean> photosList = new ArrayList<PastPhotosInfoBean>();
	SharedPreferences prefs;
	PhotosAdapter adapter;
	BottomBarClickListener barClickListener;
	// 0 = pull-down refresh (replaces the list), 1 = pull-up (appends older items)
	int upDown;
	LinearLayout ll_bar_1, ll_bar_2, ll_bar_3, ll_bar_4, ll_bar_5;
	ImageView iv_bar3;
	ConnectionDetector cd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photos_layout);
		
		prefs = getSharedPreferences("draveren", MODE_PRIVATE);
		
		cd = new ConnectionDetector(this);
		
		barClickListener = new BottomBarClickListener(this);
		
		iv_creatDraveren=(ImageView) findViewById(R.id.iv_createhuddlee);
		iv_settings=(ImageView) findViewById(R.id.iv_hobnobs_settings);
		iv_addPhotos=(ImageView) findViewById(R.id.iv_addPhotos);
		iv_msgs=(ImageView) findViewById(R.id.iv_msgs);
		lv_photos=(PullToRefreshListView) findViewById(R.id.lv_photos);
		// BOTH enables both pull directions, which the OnRefreshListener2 in setList handles in
		// its two separate callbacks.
		lv_photos.setMode(PullToRefreshBase.Mode.BOTH);
		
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
		
		iv_bar3 = (ImageView) findViewById(R.id.iv_bar3);
		// Marks the photos tab of the shared bottom bar as the selected one; the bar clicks
		// themselves go to BottomBarClickListener.
		iv_bar3.setImageResource(R.drawable.btn_photos_pressed);
		
		// Creates the adapter before any refresh can start, since addToPhotosList calls
		// notifyDataSetChanged on it.
		getData();
		
		iv_creatDraveren.setOnClickListener(this);
		iv_settings.setOnClickListener(this);
		iv_addPhotos.setOnClickListener(this);
		iv_msgs.setOnClickListener(this);
		
		setList();
	}

	private void getData() {

		photosList=DraverenJSONParsing.getPastPhotos(this);
		
		// The adapter gets this exact list object, so clear() and add() on photosList change what
		// the list view shows.
		adapter=new PhotosAdapter(this,photosList);
		lv_photos.setAdapter(adapter);
		
	}

	private void setList() {
		
		lv_photos.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = "last updated "
						+ DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
				
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Without a connection the spinner is stopped here, because no RequestPhotos would
				// run to call onRefreshComplete.
				if(cd.isConnectingToInternet())
				{
					upDown=0;
					
				Hashtable<String, String> params=new Hashtable<>();
				params.put("user_id", prefs.getString("user_id", ""));
				// An empty time asks for the newest page rather than one before a given item.
				params.put("time", "");
				new RequestPhotos().execute(params);
				}
				else
					lv_photos.onRefreshComplete();
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = "last updated "
						+ DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
				
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if(cd.isConnectingToInternet())
				{
					upDown=1;
					
				Hashtable<String, String> params=new Hashtable<>();
				params.put("user_id", prefs.getString("user_id", ""));
				// page from the time of the last loaded item
				if(photosList.size()>0)
					params.put("time", photosList.get(photosList.size()-1).getTime());
				else
					params.put("time", "");

				new RequestPhotos().execute(params);
				}
				else
					lv_photos.onRefreshComplete();
				
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.iv_createhuddlee:
			Intent i=new Intent(this,CreateDraverenActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;
			
		case R.id.iv_hobnobs_settings:
			Intent i1=new Intent(this,SettingsActivity.class);
			startActivity(i1);
			overridePendingTransition(0, 0);
			break;
			
		case R.id.iv_addPhotos:
			Intent i2=new Intent(this,MyProfileActivity.class);
			startActivity(i2);
			overridePendingTransition(0, 0);
			break;
			
		case R.id.iv_msgs:
			Intent i3=new Intent(this,MessagesListActivity.class);
			startActivity(i3);
			overridePendingTransition(0, 0);
			break;
			
		}
		
	}
	
	public class RequestPhotos extends
	AsyncTask<Hashtable<String, String>, String, String> {

/**
 * Stays null if sendPostData throws, and the parsing in onPostExecute then falls into one of its
 * catch blocks.
 */
String jsonString;

@Override
protected void onPreExecute() {
	super.onPreExecute();

}

@Override
protected String doInBackground(Hashtable<String, String>... params) {
	try {
		// Runs off the UI thread; params[0] is the single table passed to execute.
		jsonString = Connection.sendPostData("ref_past_hobnob_images.php?",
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
			try{
			JSONObject jObject=new JSONObject(result);

			// Any value other than "1" leaves the list and the cache as they were.
			if(jObject.getString("success").equalsIgnoreCase("1"))
			{
				JSONArray jArray = jObject.getJSONArray("past_hobnob_images");
				
				// Only a pull-down result is cached, and it is written even when the array is
				// empty, so the stored copy is always the newest page, never appended older pages.
				if(upDown==0)
					prefs.edit().putString("past_hobnob_images", jArray.toString()).commit();
				
				// An empty page keeps the current items, so a pull-down that returns nothing does
				// not blank the list, and a pull-up past the end adds nothing.
				if(jArray.length()>0)
				{
					if(upDown==0)
						photosList.clear();
					addToPhotosList(jArray);
				}

			}
			

		}catch(JSONException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
			
			// Sits after the try, so the spinner stops after success, a non-"1" reply or
			// unparsable JSON alike.
			lv_photos.onRefreshComplete();
		}

	});

}

}
	
	/**
	 * Each element is parsed whole into a PastPhotosInfoBean, and its "images" array is parsed
	 * element by element into AddPhotosInfoBean objects that are then attached to it. For example,
	 * a page of 3 items holding 2, 0 and 5 images appends 3 beans carrying 2, 0 and 5 images. If
	 * an element has no "images" array, the JSONException stops the loop at that element, and the
	 * items already appended stay in the list.
	 */
	protected void addToPhotosList(JSONArray jArray) {
		Gson gson = new Gson();
		try {
			

					for (int i = 0; i < jArray.length(); i++) {
						
						ArrayList<AddPhotosInfoBean> lstImages = new ArrayList<>();
						JSONArray jArray1 = jArray.getJSONObject(i).getJSONArray("images");
						PastPhotosInfoBean itemInfo = gson.fromJson(jArray.getString(i),
								PastPhotosInfoBean.class);
						
						for(int j=0; j < jArray1.length(); j++)
						{
							AddPhotosInfoBean infoBean = gson.fromJson(jArray1.getString(j),
									AddPhotosInfoBean.class);
							lstImages.add(infoBean);
						}
						
						itemInfo.setImagesList(lstImages);
						photosList.add(itemInfo);
					}

						// A single notification after the whole page has been appended.
						adapter.notifyDataSetChanged();
					
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}

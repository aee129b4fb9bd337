/*
 * Shows one photo's comments: onCreate reads the photo_id extra and calls getData, which, when
 * online, starts a ViewPhoto task that posts photo_id and a timezone to the viewPhoto endpoint. On
 * a "success" of "1", the reply's photo.locationName becomes the heading, and each element of the
 * comments array is parsed by Gson into a CommentsInfoBean and appended to commentsList. A
 * CommentsAdapter is then built from that list, the photo's image value sized to the screen width,
 * and the photo id. After any reply, the parent layout is shown and the progress dialog is closed,
 * whatever the outcome.
 */
package com.belneza.hudlee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.draveren.controller.CommentsAdapter;
import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.draveren.utilities.DraverenApplicationGlobal;
import com.hudlee.objects.CommentsInfoBean;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends Activity implements OnClickListener{
	
	ConnectionDetector cd;
	SharedPreferences prefs;
	
	CommentsAdapter adapter;
	/**
	 * Created once with the activity and only ever appended to, so the adapter receives every bean
	 * parsed into it.
	 */
	ArrayList<CommentsInfoBean> commentsList = new ArrayList<CommentsInfoBean>();
	
	ListView lv_comments;
	TextView tv_heading;
	LinearLayout ll_parent,ll_linear;
	
	/**
	 * Stays "" when the intent carries no photo_id extra, and the request is still sent with that
	 * empty id.
	 */
	String photo_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comments_layout);
		
		cd=new ConnectionDetector(this);
		prefs = getSharedPreferences("draveren", MODE_PRIVATE); 
		
		// Runs before getData, the step that puts getGMT() into the request as the timezone.
		DraverenApplicationGlobal.setGMT();
		
		lv_comments = (ListView) findViewById(R.id.lv_comments);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		ll_linear = (LinearLayout) findViewById(R.id.ll_linear);
		tv_heading = (TextView) findViewById(R.id.tv_name);
		
		if (getIntent().getStringExtra("photo_id") != null) 
		{
			photo_id = getIntent().getStringExtra("photo_id");
		}
		
		getData();
		ll_linear.setOnClickListener(this);
	}

	private void getData() {
		// Without a connection no task starts; only the no-internet dialog appears, and ll_parent
		// keeps the visibility the layout gives it.
		if (cd.isConnectingToInternet()) 
		{
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("photo_id", photo_id);
			params.put("timezone", DraverenApplicationGlobal.getGMT());
			
			new ViewPhoto().execute(params);
		}
		else
		{
			cd.showNoInternetDialog();
		}
	}
	
	public class ViewPhoto extends AsyncTask<Hashtable<String, String>, String, String>
	{
		ProgressDialog pDialog;
		/**
		 * Belongs to this task instance, so if the request throws it is never assigned and null is
		 * returned.
		 */
		String jsonString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CommentsActivity.this);
			pDialog.setMessage("Loading..");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {

			try 
			{
				jsonString = Connection.sendPostData("viewPhoto.php?",params[0]);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result){
			super.onPostExecute(result);
			
			runOnUiThread(new Runnable() {
		            public void run() {
		            	
		            	
					try {
						JSONObject jObject = new JSONObject(result);
						if(jObject.getString("success").equalsIgnoreCase("1"))
						{
							JSONObject jObject1 = jObject.getJSONObject("photo");
							tv_heading.setText(jObject1.getString("locationName"));
							
							JSONArray jArray = jObject.getJSONArray("comments");
							// An empty comments array skips parsing but still builds the adapter,
							// so the photo is shown with no comments.
							if(jArray.length()>0)
							{
								Gson gson = new Gson();
								// Each element is read back as JSON text with getString and mapped
								// by Gson onto CommentsInfoBean fields, keeping the server's
								// order.
								for(int i=0;i<jArray.length();i++)
								{
									CommentsInfoBean infobean = gson.fromJson(jArray.getString(i), CommentsInfoBean.class);
									commentsList.add(infobean);
								}
							}
							
							// The screen width in pixels is appended as a w parameter; for
							// example, a 720-pixel-wide display adds "&w=720" to the photo's image
							// value.
							adapter = new CommentsAdapter(CommentsActivity.this, commentsList, jObject1.getString("image")+"&w="+getScreenWidth(), photo_id);
							lv_comments.setAdapter(adapter);
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						// The request failed (null reply), so say so over the empty content.
						Toast.makeText(CommentsActivity.this, "Couldn't load the photo, please try again", Toast.LENGTH_LONG).show();
					}
					
					pDialog.cancel();
					// Runs after every outcome, including failures, so the content area becomes
					// visible even when nothing loaded.
					ll_parent.setVisibility(View.VISIBLE);
		            }
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_linear:
			finish();
			overridePendingTransition(0, 0);
			break;

		default:
			break;
		}
	}
	
	/**
	 * NewApi is suppressed because Display.getSize exists only from API 13 (HONEYCOMB_MR2), and
	 * the version check keeps older devices on getWidth; both paths return the default display's
	 * width in pixels.
	 */
	@SuppressLint("NewApi")
	private int getScreenWidth()
	{
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int width = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) 
		{
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} 
		else 
		{
			width = display.getWidth(); // deprecated
		}
		
		return width;
	}
}

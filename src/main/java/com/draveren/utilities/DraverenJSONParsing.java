/*
 * Rebuilds lists of beans from JSON arrays cached as strings in the app's "draveren" preferences
 * file. Each getter looks up the file through the application context, reads one key, walks the
 * array in order and maps each element onto a bean with Gson. A parse error ends the walk early,
 * and the getter returns whatever it had collected up to that point. The photo-history getter also
 * decodes each element's nested "images" array into its own list.
 */
package com.draveren.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.hudlee.objects.AddPhotosInfoBean;
import com.hudlee.objects.FriendsLinksInfoBean;
import com.hudlee.objects.HobnobListInfoBean;
import com.hudlee.objects.PastPhotosInfoBean;
import com.hudlee.objects.TrendingListInfoBean;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Reads JSON arrays cached under keys of the "draveren" preferences file and turns each element
 * into a bean with Gson. Every getter returns a list and never null.
 */
public class DraverenJSONParsing {

	/**
	 * Every getter reassigns this before reading it, so no call depends on an earlier call having
	 * set it.
	 */
	static SharedPreferences prefs;
	 
	
	public static ArrayList<HobnobListInfoBean> getHobnobs(Activity context)
	{	
		prefs = context.getApplicationContext().getSharedPreferences("draveren", Context.MODE_PRIVATE);
		ArrayList<HobnobListInfoBean> lsthobnobs = new ArrayList<HobnobListInfoBean>();
		Gson gson = new Gson();
		try {
	        // A missing key yields the default, which cannot be parsed as an array, so the catch
	        // below returns an empty list. An element that fails later in the loop keeps the items
	        // added before it.
	        JSONArray jsonArray = new JSONArray(prefs.getString("hobnobs", ""));	        
	        for (int i = 0; i < jsonArray.length(); i++) {
	        	// getString gives the element's JSON text, which Gson then maps onto the bean's
	        	// fields.
	        	HobnobListInfoBean itemInfo = gson.fromJson(jsonArray.getString(i),HobnobListInfoBean.class);
	        	lsthobnobs.add(itemInfo);
	        }
		} 
		catch (Exception e) {}
	
		return lsthobnobs;
    }
	
	public static ArrayList<FriendsLinksInfoBean> getFriendsLinks(Activity context)
	{		
		ArrayList<FriendsLinksInfoBean> lstfriends = new ArrayList<FriendsLinksInfoBean>();
		prefs = context.getApplicationContext().getSharedPreferences("draveren", Context.MODE_PRIVATE);
		Gson gson = new Gson();
		try {
	        JSONArray jsonArray = new JSONArray(prefs.getString("links", ""));	        
	        for (int i = 0; i < jsonArray.length(); i++) {
	        	FriendsLinksInfoBean itemInfo = gson.fromJson(jsonArray.getString(i),FriendsLinksInfoBean.class);
	        	lstfriends.add(itemInfo);
	        }
		} 
		catch (Exception e) {}
	
		return lstfriends;
    }
	
	public static ArrayList<FriendsLinksInfoBean> getPendingRequest(Activity context)
	{	
		ArrayList<FriendsLinksInfoBean> lstfriends = new ArrayList<FriendsLinksInfoBean>();
		prefs = context.getApplicationContext().getSharedPreferences("draveren", Context.MODE_PRIVATE);
		Gson gson = new Gson();
		try {
	        // Pending requests use the same link bean type but are stored under their own key.
	        JSONArray jsonArray = new JSONArray(prefs.getString("pending", ""));	        
	        for (int i = 0; i < jsonArray.length(); i++) {
	        	FriendsLinksInfoBean itemInfo = gson.fromJson(jsonArray.getString(i),FriendsLinksInfoBean.class);
	        	lstfriends.add(itemInfo);
	        }
		} 
		catch (Exception e) {}
	
		return lstfriends;
    }
	
	public static ArrayList<TrendingListInfoBean> getTrendingList(Activity context)
	{		
		ArrayList<TrendingListInfoBean> lsttrends = new ArrayList<TrendingListInfoBean>();
		prefs = context.getApplicationContext().getSharedPreferences("draveren", Context.MODE_PRIVATE);
		Gson gson = new Gson();
		try {
	        JSONArray jsonArray = new JSONArray(prefs.getString("trending", ""));	        
	        for (int i = 0; i < jsonArray.length(); i++) {
	        	TrendingListInfoBean itemInfo = gson.fromJson(jsonArray.getString(i),TrendingListInfoBean.class);
	        	lsttrends.add(itemInfo);
	        }
		} 
		catch (Exception e) {}
	
		return lsttrends;
    }
	
	public static ArrayList<PastPhotosInfoBean> getPastPhotos(Activity context)
	{	
		prefs = context.getApplicationContext().getSharedPreferences("draveren", Context.MODE_PRIVATE);
		ArrayList<PastPhotosInfoBean> lstPhotos = new ArrayList<PastPhotosInfoBean>();
		Gson gson = new Gson();
		try {
	        JSONArray jsonArray = new JSONArray(prefs.getString("past_hobnob_images", ""));	        
	        for (int i = 0; i < jsonArray.length(); i++) {
	        	ArrayList<AddPhotosInfoBean> lstImages = new ArrayList<AddPhotosInfoBean>();        			
    			// This is read before the bean is built. An element without an "images" array
    			// throws here, so that element and every later one are dropped.
    			JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray("images");
    				    			
        		// Gson maps the whole element onto the bean, and the image list is then built
        		// separately from jArray.
        		PastPhotosInfoBean itemInfo = gson.fromJson(jsonArray.getString(i),PastPhotosInfoBean.class);
        		
        		for(int j = 0 ; j < jArray.length() ; j++){        			
        			AddPhotosInfoBean infoBean = gson.fromJson(jArray.getString(j),AddPhotosInfoBean.class);
        			lstImages.add(infoBean);
        		}
        		// The images decoded above are attached before the bean is added, so each bean in
        		// the result carries its own list.
        		itemInfo.setImagesList(lstImages);        		
	        	lstPhotos.add(itemInfo);
	        }
		} 
		catch (Exception e) {e.printStackTrace();}
	
		return lstPhotos;
    }
}

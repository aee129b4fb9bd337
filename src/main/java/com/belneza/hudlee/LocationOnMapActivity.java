/*
 * Shows one place from the intent extras on a Google map. The heading and a sentence made from
 * "username", "action" and "locationName" are set, then a marker is placed at lat/lng and the
 * camera zooms to it. City and country come from reverse geocoding on a background thread and are
 * written into the marker snippet once known. initilizeMap has to run before showLocationOnMap
 * because that method adds to mMap. The back area closes the screen, and the directions icon opens
 * a maps route to the same point if the Google Maps package is installed, or else shows a dialog.
 */
package com.belneza.hudlee;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationOnMapActivity extends FragmentActivity implements View.OnClickListener
{
	private GoogleMap mMap;
	Marker locationMarker;
	LinearLayout ll_back;
	ImageView iv_directions;
	TextView tv_location,tv_heading;
	/**
	 * lat and lng hold the extras as text; cityname and countryname start empty and are filled by
	 * the geocoding thread.
	 */
	String cityname="",countryname="",lat="",lng="";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locationonmap);	
		
		ll_back = (LinearLayout) findViewById(R.id.ll_linear);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_heading = (TextView) findViewById(R.id.tv_heading);
		iv_directions = (ImageView) findViewById(R.id.iv_directions);
		
		// An exception in either step is printed, and the click listeners below are still set.
		try
		{
			initilizeMap();
			showLocationOnMap();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		ll_back.setOnClickListener(this);
		iv_directions.setOnClickListener(this);
	}
	private void showLocationOnMap()
	{
		if(!getIntent().getStringExtra("lat").equalsIgnoreCase(null) && !getIntent().getStringExtra("lng").equalsIgnoreCase(null))
		{
			tv_heading.setText(getIntent().getStringExtra("locationName"));
			// With username U, action A and locationName L, the line reads "U A L".
			tv_location.setText(getIntent().getStringExtra("username")+" "+getIntent().getStringExtra("action")+" "+getIntent().getStringExtra("locationName"));
			// The marker and camera move happen only when both coordinates are non-empty;
			// otherwise only the two texts are shown.
			if(!getIntent().getStringExtra("lat").equalsIgnoreCase("") && !getIntent().getStringExtra("lng").equalsIgnoreCase(""))
			{
				lat = getIntent().getStringExtra("lat");
				lng = getIntent().getStringExtra("lng");
			
			// reverse geocode the city and country in the background
			Thread t = new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
					try
					{
						// Asks for at most one result. An empty list makes get(0) throw, which is
						// caught below, so both names stay empty.
						List<Address> listAddresses = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
						Address addres = listAddresses.get(0);
						if(addres.getLocality() != null)
						{
							cityname = addres.getLocality();
						}
						if(addres.getCountryName() != null)
						{
							countryname = addres.getCountryName();
						}
					}
					catch (IOException e) 
					{
						e.printStackTrace();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// The marker is placed before the address is known, so its snippet is set
					// here, on the UI thread, once the city and country are in.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// If neither name was found, the snippet reads ", ".
							locationMarker.setSnippet(cityname + ", " + countryname);
						}
					});
				}
			});
			t.start();
			
			// The snippet uses whatever the thread has set so far, and the main-thread callback
			// above replaces it when geocoding ends.
			MarkerOptions marker = new MarkerOptions().position(new LatLng(Double.parseDouble(lat),Double.parseDouble(lng))).title(getIntent().getStringExtra("locationName"))
            .snippet(cityname + ", " + countryname);
			locationMarker = mMap.addMarker(marker);
			// Zoom level 14 centred on the marker, with an animated move.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
			}
		}
	}
	/**
	 * function to load map. If map is not created it will create it for you
	 * */
	private void initilizeMap()
	{
		// Builds the map only once; later calls reuse mMap.
		if (mMap == null)
		{
			// getMap can return null when the map cannot be made, which is the case the toast
			// below reports.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

			// check if map is created successfully or not
			if (mMap == null)
			{
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setZoomGesturesEnabled(true);
				// Turns on the map's own-location layer.
				mMap.setMyLocationEnabled(true);
			}
		}
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.ll_linear:
						finish();
						// Passing 0 for both animations closes the screen without a transition.
						overridePendingTransition(0,0);
						break;
						
			case R.id.iv_directions:
						try
						{
							PackageManager pm = getPackageManager();
				                boolean app_installed = false;
				                try{
				                    // getPackageInfo throws when the package is not installed,
				                    // which the catch turns into app_installed = false.
				                    pm.getPackageInfo("com.google.android.apps.maps", 0);
				                    app_installed = true;
				                }
				                catch (Exception e) 
				                {    
				                	e.printStackTrace();
				                    app_installed = false;
				                }
				                if (app_installed) 
				                {
				                    // The destination is "lat,lng" from the extras, e.g. lat 12.5
				                    // and lng 77.6 give daddr=12.5,77.6. Both are empty strings if
				                    // no marker was placed.
				                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/?daddr="+lat+","+lng));
				    		  		 startActivity(myIntent);
				                } 
				                else 
				                {                    
				                	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
									alertDialogBuilder.setIcon(R.drawable.ic_launcher);
									alertDialogBuilder.setTitle("Google Maps Not Found");
									// The dialog cannot be cancelled, so only the Okay button
									// closes it.
									alertDialogBuilder.setMessage("You don't have google maps installed.")
									.setCancelable(false)
									.setNeutralButton("Okay",new DialogInterface.OnClickListener() 
										{
											public void onClick(DialogInterface dialog,int id)
											{
												dialog.dismiss();
											}
										});
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
				                }
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						break;
						
		}
	}

}

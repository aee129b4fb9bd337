// Stand-in for Google Maps' GoogleMap (a map renderer that can't be had here): nothing is drawn,
// but the markers added and the camera's target are kept, so a run can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public final List<Marker> markers = new ArrayList<Marker>();
	public LatLng cameraTarget;
	private final UiSettings uiSettings = new UiSettings();

	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
	}
}

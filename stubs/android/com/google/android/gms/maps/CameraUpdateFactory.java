// Stand-in for Google Maps' CameraUpdateFactory (a map renderer that can't be had here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2));
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng);
	}
}

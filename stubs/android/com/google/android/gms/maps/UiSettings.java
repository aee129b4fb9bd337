// Stand-in for Google Maps' UiSettings (a map renderer that can't be had here).
package com.google.android.gms.maps;

public class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}

// Stand-in for Google Maps' Marker (a map renderer that can't be had here).
package com.google.android.gms.maps.model;

public class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public void setSnippet(String snippet) {
		options.snippet = snippet;
	}
}

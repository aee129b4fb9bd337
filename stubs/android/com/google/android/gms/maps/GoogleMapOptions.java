// Stand-in for Google Maps' GoogleMapOptions (a map renderer that can't be had here).
package com.google.android.gms.maps;

public class GoogleMapOptions {
}

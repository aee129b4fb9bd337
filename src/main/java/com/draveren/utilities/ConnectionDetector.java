/*
 * Checks network state through ConnectivityManager and shows a blocking offline alert. Both use
 * the context given at construction, which callers pass as their activity.
 */
package com.draveren.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, and shows the offline alert when it has none.
 */
public class ConnectionDetector {

	private Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
		return false;
	}

	public void showNoInternetDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);
		alertDialog.setTitle("Draveren Offline");
		// Not cancelable, so only Ok dismisses it; its listener does nothing beyond the dialog
		// closing.
		alertDialog.setCancelable(false);
		alertDialog.setMessage("Please enable an internet connection !");
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}});
		alertDialog.show();
	}
}

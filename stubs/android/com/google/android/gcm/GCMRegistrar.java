// Stand-in for Google Cloud Messaging's GCMRegistrar (no push server can be had here): register
// makes an id on the device and keeps it, so getRegistrationId returns it from then on.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString("regId", "device-" + UUID.randomUUID()).commit();
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}
}

package com.draveren.utilities;

import java.util.TimeZone;

/**
 * Holds the device's offset from UTC as the server reads it, for example "GMT+05:30". setGMT must
 * run before getGMT.
 */
public class DraverenApplicationGlobal {

	static String gmt = "GMT+00:00";

	public static void setGMT() {
		int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		gmt = String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	public static String getGMT() {
		return gmt;
	}
}

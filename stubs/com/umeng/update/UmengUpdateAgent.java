/*
 * Stand-in for the Umeng update service, which no registry serves: it keeps the two calls that
 * MainActivity makes at start and always finds no update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Checks for a newer version of the app; this stand-in never has one to offer. */
	public static void update(Context context) {
	}
}

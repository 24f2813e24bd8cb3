/*
 * Reads and writes the printer's settings in the private preferences file printer_prefs, one key
 * per setting.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Printer settings, kept in their own preferences file.
 */
public class PrefMng {

	private static final String PREF_NAME = "printer_prefs";
	private static final String KEY_DEVICE_ADDR = "device_addr";
	private static final String KEY_BOLD_PRINTING = "bold_printing";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void saveDeviceAddr(Context context, String addr) {
		// apply updates the in-memory values at once and writes the file in the background, so
		// reads in this process see the address right away.
		getPreferences(context).edit().putString(KEY_DEVICE_ADDR, addr).apply();
	}

	/**
	 * False unless set.
	 */
	public static boolean getBoldPrinting(Context context) {
		return getPreferences(context).getBoolean(KEY_BOLD_PRINTING, false);
	}
}

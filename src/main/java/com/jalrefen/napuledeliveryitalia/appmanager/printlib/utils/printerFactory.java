package com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils;

import android.content.Context;

import com.jalrefen.napuledeliveryitalia.appmanager.printlib.IPrintToPrinter;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.WCharMapperCT41;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.WCharMapperCT43CustomFont;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.WoosimPrnMng;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.printerWordMng;

/**
 * Builds the printing objects for the one printer model the app supports.
 */
public class printerFactory {

	public static printerWordMng createPaperMng(Context context) {
		return new printerWordMng();
	}

	/**
	 * The character mapper used for every printed line.
	 */
	public static WCharMapperCT41 getActiveCharMapper(Context context) {
		return new WCharMapperCT43CustomFont();
	}

	/**
	 * Connects to the printer with the given MAC address (or reuses the open connection) and
	 * prints the content of iptp once connected.
	 */
	public static WoosimPrnMng createPrnMng(Context context, String macAddress, IPrintToPrinter iptp) {
		return new WoosimPrnMng(context, macAddress, iptp);
	}
}

/*
 * Stand-in for the Woosim printer SDK, which is not served by any registry. It has only the members
 * the app calls: the ESC/POS commands to reset the printer (ESC @) and to set the alignment (ESC a n).
 */
package com.woosim.printer;

public class WoosimCmd {

	/** ESC @: clears the print buffer and resets the printer modes: 1B 40. */
	public static byte[] initPrinter() {
		return new byte[] { 0x1B, 0x40 };
	}

	/** ESC a n: 0 left, 1 centre, 2 right: 1B 61 n. */
	public static byte[] setTextAlign(int align) {
		return new byte[] { 0x1B, 0x61, (byte) align };
	}
}

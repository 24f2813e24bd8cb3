package com.jalrefen.napuledeliveryitalia.appmanager.printlib;

/**
 * Text helpers for the receipt paper. The receipt is laid out on 48 columns (OrderReceiptPrinter
 * pads labels to 36 characters and adds "  " + a 5-character amount + " Euro").
 */
public class printerWordMng {

	private static final int LINE_COLUMNS = 48;

	/**
	 * A separator line as wide as the receipt: 48 '-' characters.
	 */
	public String getHorizontalUnderline() {
		StringBuilder line = new StringBuilder(LINE_COLUMNS);
		for (int i = 0; i < LINE_COLUMNS; i++) {
			line.append('-');
		}
		return line.toString();
	}
}

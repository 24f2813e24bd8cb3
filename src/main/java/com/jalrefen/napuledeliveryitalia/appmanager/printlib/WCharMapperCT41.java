package com.jalrefen.napuledeliveryitalia.appmanager.printlib;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps text to the byte codes the printer prints, one code per character, using code page 858
 * (PC858, "Multilingual Latin I + Euro", the same as PC850 with € at 0xD5). The printer must have
 * that character table selected (ESC t n; WoosimPrnMng sends no table command).
 * ASCII (0x00-0x7F) is sent as is, every other character of the code page gets its code (for
 * example à 0x85, è 0x8A, é 0x82, ì 0x8D, ò 0x95, ù 0x97, € 0xD5), typographic quotes and dashes
 * that the code page lacks are sent as their ASCII look-alikes (’ as '), and anything else as '?'.
 */
public class WCharMapperCT41 {

	/** The characters of codes 0x80 to 0xFF of code page 858, in order. */
	private static final String CP858_HIGH =
			"ÇüéâäàåçêëèïîìÄÅ" +
			"ÉæÆôöòûùÿÖÜø£Ø×ƒ" +
			"áíóúñÑªº¿®¬½¼¡«»" +
			"░▒▓│┤ÁÂÀ©╣║╗╝¢¥┐" +
			"└┴┬├─┼ãÃ╚╔╩╦╠═╬¤" +
			"ðÐÊËÈ€ÍÎÏ┘┌█▄¦Ì▀" +
			"ÓßÔÒõÕµþÞÚÛÙýÝ¯´" +
			"\u00AD±‗¾¶§÷¸°¨·¹³²■\u00A0";

	private static final HashMap<Integer, Integer> CODES = new HashMap<Integer, Integer>();

	static {
		for (int i = 0; i < CP858_HIGH.length(); i++) {
			CODES.put((int) CP858_HIGH.charAt(i), 0x80 + i);
		}
		// not in the code page: their ASCII look-alikes
		CODES.put(0x2018, (int) '\''); // ‘
		CODES.put(0x2019, (int) '\''); // ’
		CODES.put(0x201A, (int) '\''); // ‚
		CODES.put(0x2032, (int) '\''); // ′
		CODES.put(0x201C, (int) '"'); // “
		CODES.put(0x201D, (int) '"'); // ”
		CODES.put(0x201E, (int) '"'); // „
		CODES.put(0x2033, (int) '"'); // ″
		CODES.put(0x2010, (int) '-'); // ‐
		CODES.put(0x2013, (int) '-'); // –
		CODES.put(0x2014, (int) '-'); // —
	}

	public WCharMapperCT41() {
	}

	/**
	 * One code (0-255) for each character of str, e.g. "Fedeltà €" gives
	 * 46 65 64 65 6C 74 85 20 D5.
	 */
	public ArrayList<Integer> getCodes(String str) {
		ArrayList<Integer> codes = new ArrayList<Integer>(str.length());
		int i = 0;
		while (i < str.length()) {
			int cp = str.codePointAt(i);
			i += Character.charCount(cp);
			if (cp < 0x80) {
				codes.add(cp);
			} else {
				Integer code = CODES.get(cp);
				codes.add(code != null ? code : (int) '?');
			}
		}
		return codes;
	}
}

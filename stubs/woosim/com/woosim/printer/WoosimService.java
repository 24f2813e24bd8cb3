/*
 * Stand-in for the Woosim printer SDK, which is not served by any registry. It has only the members
 * the app calls: it reads the bytes the printer sends back and hands each magnetic card (MSR) track
 * it finds in them to the handler as message what=100 (obj: the track bytes, start and end
 * sentinels included; arg1: their count). A track is framed as on ISO/IEC 7811 cards: it starts with
 * '%' (track 1) or ';' (tracks 2 and 3) and ends with '?'. Other bytes (printer status) are dropped.
 * A track may arrive split across several reads.
 */
package com.woosim.printer;

import android.os.Handler;

import java.io.ByteArrayOutputStream;

public class WoosimService {

	/** The handler message what for a card track. */
	private static final int MESSAGE_MSR = 100;

	private final Handler mHandler;
	private final ByteArrayOutputStream mTrack = new ByteArrayOutputStream();
	private boolean mInTrack = false;

	public WoosimService(Handler handler) {
		mHandler = handler;
	}

	/** Takes the first len bytes of data, as read from the printer. */
	public void processRcvData(byte[] data, int len) {
		for (int i = 0; i < len; i++) {
			byte b = data[i];
			if (!mInTrack) {
				if (b == '%' || b == ';') {
					mInTrack = true;
					mTrack.reset();
					mTrack.write(b);
				}
			} else {
				mTrack.write(b);
				if (b == '?') {
					mInTrack = false;
					byte[] track = mTrack.toByteArray();
					mHandler.obtainMessage(MESSAGE_MSR, track.length, -1, track).sendToTarget();
				}
			}
		}
	}
}

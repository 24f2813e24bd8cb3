/*
 * Drives a Bluetooth Woosim printer at one device address. The constructor starts or reuses the
 * static BluetoothPrintService and connects it. Once the link is up, either at once or when the
 * handler gets MESSAGE_DEVICE_NAME, it calls IPrintToPrinter.printContent with this manager. That
 * callback builds output with printStr, printStrWithFont or printNewLine, which only append to the
 * instance buffer; printSucc then sends the whole buffer in one write. printTable and printBitmap
 * send straight away instead, and a MESSAGE_TOAST from the service tears everything down through
 * releaseAllocatoins.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.printlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils.PrefMng;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils.Utils;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils.printerFactory;
import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimService;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class WoosimPrnMng {
	/**
	 * Static, like mPrintService, so one connection serves every manager; each new manager hands
	 * them its own handler, so their reports reach the manager created last.
	 */
	private static WoosimService mWoosim = null;
	protected Context contx;
	private BluetoothDevice device;
	
	public static final String DEVICE_NAME = "device_name";
	public static final int MESSAGE_DEVICE_NAME = 1;
	private String mDeviceAddr = "";
	private IPrintToPrinter mPrintToPrinter;
	
	private static BluetoothPrintService mPrintService = null;
	public static final int MESSAGE_READ = 3;
	public static final int MESSAGE_TOAST = 2;
	public static final int NORMAL_FONT = 1;
	public static final int MEDIUM_FONT = 2;
	public static final int LARGE_FONT = 3;
	public static final int BOLD_FONT = 4;
	public static final String TOAST = "toast";
	
	public WoosimPrnMng (Context context, String devAddr, IPrintToPrinter iptp) {
		mDeviceAddr = devAddr;
		contx = context;
		mPrintToPrinter = iptp;
		PrefMng.saveDeviceAddr(contx, "");
		BluetoothAdapter mBluetoothAdapter =  BluetoothAdapter.getDefaultAdapter();
		device =  mBluetoothAdapter.getRemoteDevice(mDeviceAddr);
		// Replaced on every construction; its only use here is to take MESSAGE_READ data.
		mWoosim = new WoosimService(mHandler);
		
		// A reused service gets this manager's handler, so its connection events trigger this
		// instance's printInfo.
		if (mPrintService == null) {
			mPrintService = new BluetoothPrintService(contx, mHandler);
		} else {
			mPrintService.setHandler(contx, mHandler);
		}
		
		// These are separate ifs, not else-if, so a service just started from STATE_NONE still
		// goes on to connect if start() leaves it in STATE_LISTEN; an already connected service
		// prints at once without reconnecting.
		if(mPrintService.getState() == BluetoothPrintService.STATE_NONE) {
			mPrintService.start();
		}
		if (mPrintService.getState() == BluetoothPrintService.STATE_LISTEN) {
			mPrintService.connect(device, false);
		} 
		else if (mPrintService.getState() == BluetoothPrintService.STATE_CONNECTED) {
			printInfo();
		}
	}
	
	/**
	 * r.run() runs on the calling thread, so this busy-waits until the service reports STATE_NONE.
	 * It then clears the static field, so the next constructor builds a fresh service.
	 */
	public void releaseAllocatoins() {
		if (mPrintService != null) {
			Runnable r = new Runnable() {
				public void run() {
					mPrintService.stop();
					while (mPrintService.getState() != BluetoothPrintService.STATE_NONE);
					mPrintService = null;
				}
			};
			r.run();
		}
		mWoosim = null;
	}
	
	/**
	 * The final 1 lands in the font parameter, which simplePrintStr uses as the alignment byte;
	 * printStr always applies MEDIUM_FONT style.
	 */
	public void printLinStr(String str) {
		printStr(str, PrefMng.getBoldPrinting(contx), false, 1, 1);
	}
	
	
	public void printStrWithFont(String str, boolean emphasize, boolean doubleHigh, int align,int font, int styleF){
		
		// For example, "a\nb" with a "\n" separator becomes two buffered lines, each ended by
		// 0x0A.
		String[] righe = str.split(getSysLineSeparator());
		for( String s : righe ){
			System.out.println(s +"=====================================");
			simplePrintStr(emphasize, doubleHigh, align, font, s, styleF);
		}
	}
	
	public void printStr(String str, boolean emphasize, boolean doubleHigh, int align,int font){
		
		String[] righe = str.split(getSysLineSeparator());
		for( String s : righe ){
			System.out.println(s +"=====================================");
			simplePrintStr(emphasize, doubleHigh, align, font, s, MEDIUM_FONT);
		}
		
	}
	//BOLD_FONT=4
	protected void simplePrintStr(boolean emphasize, boolean doubleHigh, int align,int font,String str, int styleF){
		
		// Each code from the active mapper is appended as a single byte, followed by 0x0A; nothing
		// is sent until printSucc.
		ArrayList<Integer> toTx = printerFactory.getActiveCharMapper(contx).getCodes(str);
		byte[] fontSetting = new byte[]{0x1B, 0x21, 0x00};
		byte[] fontLarge = new byte[]{0x1B, 0x21, 0x20};
		byte[] fontNormal = new byte[]{0x1B, 0x21, 0x01};
		byte[] fontBold = new byte[]{0x1B, 0x21, 0x08};
		// A styleF outside the four constants appends no style command, so the printer keeps
		// whatever mode it last had.
		switch(styleF){
			case NORMAL_FONT:
				buffer.append(fontNormal, 0, fontNormal.length);
				break;
			case MEDIUM_FONT:
				buffer.append(fontSetting, 0, fontSetting.length);
				break;
			case LARGE_FONT:
				buffer.append(fontLarge, 0, fontLarge.length);
				break;
			case BOLD_FONT:
				buffer.append(fontBold, 0, fontBold.length);
				break;	
		}
		
		// the alignment command takes the fourth argument
		byte[] alignCmd = {0x1B, 0x61,  (byte)font};
		buffer.append(alignCmd, 0, alignCmd.length);
		
		for (Integer s : toTx)
			buffer.append(s);
		buffer.append(0x0A);
	}
	
	public void printNewLine() {
		// Appends the mapped codes of "\n" plus 0x0A, with alignment byte 2 and NORMAL_FONT style.
		simplePrintStr(false, false, 1, 2, "\n", NORMAL_FONT);
	}
	
	public static String getSysLineSeparator() {
		return System.getProperty("line.separator");
	}
	
	public void sendData(byte[] arg_byte) {
		// When not connected, the data is dropped after a toast; empty arrays are skipped without
		// a write.
		if (mPrintService.getState() != BluetoothPrintService.STATE_CONNECTED) {
			Toast.makeText(contx, R.string.not_connected, Toast.LENGTH_LONG).show();
			return;
		}
		if (arg_byte.length > 0) {
			mPrintService.write(arg_byte);
		}
	}
	/**
	 * Collects every simplePrintStr call; nothing in this class clears it, so printSucc sends
	 * everything appended since construction.
	 */
	ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
	
	public boolean printSucc() {
		// Returns false without sending when not connected; sendData repeats the connection check.
		if (mPrintService.getState() == BluetoothPrintService.STATE_CONNECTED) {
			byte[] prnt = buffer.toByteArray();
			sendData(prnt);
			return true;
		}
		return false;
	}
	
	
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes not listed are ignored; 100 only shows a toast.
			switch (msg.what) {
			case MESSAGE_TOAST:
				releaseAllocatoins();
				break;
			case MESSAGE_READ:
				// arg1 carries the number of valid bytes in the array.
				mWoosim.processRcvData((byte[]) msg.obj, msg.arg1);
				break;
			case MESSAGE_DEVICE_NAME:
				String deviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(contx, contx.getString(R.string.connected) + deviceName, Toast.LENGTH_SHORT).show();
				printInfo();
				break;
			case 100:
				Toast.makeText(contx, "MSR message", Toast.LENGTH_SHORT).show();
				break;
			}
			return;
		}
	};
	
	public String getDeviceAddr() {
		return mDeviceAddr;
	}
	
	private void printInfo() {
		mPrintToPrinter.printContent(this);
	}

	public void printTable(ByteArrayBuffer byteArrayBuffer) {
		// Sends the init command and the caller's buffer as two writes, bypassing the instance
		// buffer.
		byte[] outMsg = WoosimCmd.initPrinter();
		sendData(outMsg);
		
		outMsg = byteArrayBuffer.toByteArray();
		sendData(outMsg);		
	}
	public void printBitmap(int id_img) {
		try {
			Bitmap selImg = BitmapFactory.decodeResource(contx.getResources(), id_img);
			if(selImg != null){
			
				byte[] sendData = Utils.decodeBitmap(selImg);
		        byte[] aline = WoosimCmd.setTextAlign(1);
		        
		        // This local buffer shadows the field, so the bitmap bytes are sent at once and
		        // are not mixed into buffered text.
		        ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
		        buffer.append(aline, 0, aline.length);
		        buffer.append(sendData, 0, sendData.length);
				
				sendData(buffer.toByteArray());
			}
			else {
				// decodeResource gives null when the resource can't be decoded; this is logged and
				// nothing is sent.
				Log.e("Print Photo error", "the file isn't exists");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("PrintTools", "the file isn't exists");
		}
		
	}
	
	
}

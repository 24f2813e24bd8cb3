package com.jalrefen.napuledeliveryitalia.appmanager.printlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalrefen.napuledeliveryitalia.appmanager.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth serial (SPP) client for the printer. connect runs on a thread of its own; once connected,
 * another thread reads what the printer sends. Everything is reported to the handler with the
 * message codes of WoosimPrnMng: MESSAGE_DEVICE_NAME (Bundle DEVICE_NAME) when connected,
 * MESSAGE_TOAST (Bundle TOAST) when connecting fails or the connection is lost, MESSAGE_READ (obj the
 * bytes read, arg1 their count) for data from the printer.
 * States: 0 none, 1 listen (started, nothing open), 2 connecting, 3 connected.
 */
public class BluetoothPrintService {
	private static final String TAG = "BluetoothPrintService";

	/** The Serial Port Profile service. */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	static final int STATE_NONE = 0;
	static final int STATE_LISTEN = 1;
	static final int STATE_CONNECTING = 2;
	static final int STATE_CONNECTED = 3;

	private Context mContext;
	private volatile Handler mHandler;
	private final BluetoothAdapter mAdapter;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothPrintService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
	}

	/**
	 * From now on everything is reported to handler, with the texts of context.
	 */
	public synchronized void setHandler(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Closes whatever is open and waits for a connect: state 1.
	 */
	public synchronized void start() {
		cancelThreads();
		mState = STATE_LISTEN;
	}

	/**
	 * Drops any connection and connects to device in the background: state 2, then 3 and
	 * MESSAGE_DEVICE_NAME, or MESSAGE_TOAST and back to state 1.
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		cancelThreads();
		mConnectThread = new ConnectThread(device, secure);
		mState = STATE_CONNECTING;
		mConnectThread.start();
	}

	/**
	 * Closes everything: state 0.
	 */
	public synchronized void stop() {
		cancelThreads();
		mState = STATE_NONE;
	}

	/**
	 * Writes out to the printer on the calling thread; does nothing unless connected.
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void connected(ConnectThread from, BluetoothSocket socket, InputStream in,
			OutputStream out, BluetoothDevice device) {
		// stop or a newer connect came first: this socket is no longer wanted
		if (mConnectThread != from) {
			closeSocket(socket);
			return;
		}
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket, in, out);
		mState = STATE_CONNECTED;
		mConnectedThread.start();

		Message msg = mHandler.obtainMessage(WoosimPrnMng.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(WoosimPrnMng.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private synchronized void connectionFailed(ConnectThread from) {
		if (mConnectThread != from)
			return;
		mConnectThread = null;
		mState = STATE_LISTEN;
		sendToast(mContext.getString(R.string.printer_connect_failed));
	}

	private synchronized void connectionLost(ConnectedThread from) {
		if (mConnectedThread != from)
			return;
		mConnectedThread = null;
		mState = STATE_LISTEN;
		sendToast(mContext.getString(R.string.printer_connection_lost));
	}

	private void sendToast(String text) {
		Message msg = mHandler.obtainMessage(WoosimPrnMng.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(WoosimPrnMng.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private static void closeSocket(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private volatile BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		@Override
		public void run() {
			BluetoothSocket socket;
			try {
				if (mSecure)
					socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				else
					socket = mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			} catch (IOException e) {
				Log.e(TAG, "socket create failed", e);
				connectionFailed(this);
				return;
			}
			mSocket = socket;
			// discovery slows the connection down
			mAdapter.cancelDiscovery();
			InputStream in;
			OutputStream out;
			try {
				socket.connect();
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				closeSocket(socket);
				connectionFailed(this);
				return;
			}
			connected(this, socket, in, out, mDevice);
		}

		void cancel() {
			BluetoothSocket socket = mSocket;
			if (socket != null)
				closeSocket(socket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private final InputStream mInStream;
		private final OutputStream mOutStream;

		ConnectedThread(BluetoothSocket socket, InputStream in, OutputStream out) {
			mSocket = socket;
			mInStream = in;
			mOutStream = out;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			while (true) {
				int bytes;
				try {
					bytes = mInStream.read(buffer);
				} catch (IOException e) {
					connectionLost(this);
					break;
				}
				if (bytes < 0) {
					connectionLost(this);
					break;
				}
				byte[] data = new byte[bytes];
				System.arraycopy(buffer, 0, data, 0, bytes);
				mHandler.obtainMessage(WoosimPrnMng.MESSAGE_READ, bytes, -1, data).sendToTarget();
			}
		}

		void write(byte[] out) {
			try {
				mOutStream.write(out);
				mOutStream.flush();
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			closeSocket(mSocket);
		}
	}
}

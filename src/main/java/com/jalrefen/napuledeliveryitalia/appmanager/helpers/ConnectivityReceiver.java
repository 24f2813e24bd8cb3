/*
 * Broadcast receiver that re-checks the connection on each broadcast and forwards the result to
 * one static listener; isConnected lets code poll the same check without a broadcast.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;

/**
 * Tells the listener set through MyAndroidApp.setConnectivityListener whenever the connection changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * A single static slot: a new listener replaces the last one, and while it is null updates are
     * dropped.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is queried afresh, not taken from the intent.
        boolean isConnected = CommonUtils.isConnectingToInternet(context);
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public static boolean isConnected() {
        return CommonUtils.isConnectingToInternet(MyAndroidApp.getInstance());
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}

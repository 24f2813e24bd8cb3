/*
 * Turns every broadcast this receiver gets into a fresh broadcast with action
 * APP_NOTIFICATION_COMES, dropping the incoming intent's action and extras, so listeners for that
 * action are told.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;

public class MessageBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent msgIntent) {
        Intent intent1 = new Intent(Constant.APP_NOTIFICATION_COMES);
        context.sendBroadcast(intent1);
    }
}

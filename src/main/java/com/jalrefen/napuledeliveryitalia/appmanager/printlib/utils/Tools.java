/*
 * Checks whether Bluetooth is usable now, telling the user by toast when it is not and, if it is
 * only switched off, asking the system to enable it.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalrefen.napuledeliveryitalia.appmanager.R;

public class Tools
{
    public static boolean isBlueToothOn(Context c) {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth support.
        if (bt == null) {
            Toast.makeText(c, c.getString(R.string.bluetooth_not_available), Toast.LENGTH_LONG).show();
            return false;
        } else if (!bt.isEnabled()) {
            Toast.makeText(c, c.getString(R.string.turnon_bluetooth), Toast.LENGTH_LONG).show();
            // This only opens the enable prompt; false is still returned, so callers must check
            // again later.
            c.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return false;
        } else
            return true;

    }
}

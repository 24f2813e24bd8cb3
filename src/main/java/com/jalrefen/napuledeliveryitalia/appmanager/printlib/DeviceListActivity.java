/*
 * Shows one row per paired Bluetooth device and hands the tapped row's address back to the caller
 * as the activity result. The rows and mAddresses are filled in the same loop, so a list position
 * indexes both.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.printlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrefen.napuledeliveryitalia.appmanager.R;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices by name and address. A tap returns RESULT_OK with the chosen
 * device's MAC address ("AA:BB:CC:DD:EE:FF") in EXTRA_DEVICE_ADDRESS; Back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends AppCompatActivity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private final ArrayList<String> mAddresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set first so that leaving by Back, with no tap, reports RESULT_CANCELED; a tap replaces
		// it with RESULT_OK.
		setResult(RESULT_CANCELED);

		ArrayList<String> rows = new ArrayList<String>();
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			rows.add(device.getName() + "\n" + device.getAddress());
			mAddresses.add(device.getAddress());
		}

		TextView title = (TextView) findViewById(R.id.title_paired_devices);
		// No bonded devices gives an empty list titled none_paired.
		title.setText(rows.isEmpty() ? R.string.none_paired : R.string.title_paired_devices);

		ListView list = (ListView) findViewById(R.id.paired_devices);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes rows, which backs the adapter, and mAddresses at the same
				// index: the second row gives the second bonded device's address.
				intent.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}

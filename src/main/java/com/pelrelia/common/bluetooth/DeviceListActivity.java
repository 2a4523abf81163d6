/*
 * Builds one text row per bonded device from the Bluetooth adapter. When a row is tapped, it
 * recovers the address by parsing that row's text back and returns it under EXTRA_DEVICE_ADDRESS.
 */
package com.pelrelia.common.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelia.common.browser.R;

import java.util.Set;

/**
 * 已配对蓝牙设备列表，选中一个设备后返回它的地址
 */
public class DeviceListActivity extends Activity {

	/**
	 * Intent extra key under which the caller reads the chosen address.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);

		ArrayAdapter<String> pairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevices);

		Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		if (devices.size() > 0) {
			for (BluetoothDevice device : devices) {
				// Each row is the name, a newline, then the address, and the click handler depends
				// on this format.
				pairedDevices.add(device.getName() + "\n" + device.getAddress());
			}
			// The listener is attached only when real devices are listed, so the no-device row
			// does nothing on tap. The field is already set at this point because instance
			// initialisers run before onCreate.
			pairedListView.setOnItemClickListener(mDeviceClickListener);
		} else {
			pairedDevices.add(getString(R.string.no_device));
		}
	}

	// 点击设备：返回它的地址
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String info = ((TextView) v).getText().toString();
			// Takes everything after the last newline, so "Printer\n00:11:22:33:44:55" gives
			// "00:11:22:33:44:55", even when the name itself contains a newline.
			String address = info.substring(info.lastIndexOf('\n') + 1);

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}

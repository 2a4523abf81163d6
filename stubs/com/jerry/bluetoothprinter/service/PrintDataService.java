// Stand-in for the Bluetooth printer library's PrintDataService: an SPP (RFCOMM) connection to the printer at an
// address through the platform BluetoothAdapter; text goes out as GBK bytes. Written from the app's calls only.
package com.jerry.bluetoothprinter.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class PrintDataService {

	private static final String TAG = "PrintDataService";
	// 串口 (SPP) 服务
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private String mAddress;
	private BluetoothSocket mSocket = null;

	public PrintDataService(Context context, String address) {
		mAddress = address;
	}

	public void connect() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
		try {
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			mSocket = socket;
		} catch (IOException e) {
			Log.e(TAG, "connect " + mAddress + " failed", e);
		}
	}

	/** 未连接时不发送 */
	public void send(String text) {
		if (mSocket == null) {
			return;
		}
		try {
			mSocket.getOutputStream().write(text.getBytes("GBK"));
		} catch (IOException e) {
			Log.e(TAG, "send failed", e);
		}
	}
}

/*
 * Sends raw printer command bytes through an output stream, gated on the connection state held in
 * mState.
 */
package com.pelrelia.common.bluetooth;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 蓝牙打印连接：状态与已连接socket的输出流
 */
public class BluetoothService {

	// 0 未连接，3 已连接
	private int mState = 0;
	private OutputStream mOutStream = null;

	public BluetoothService(Context context, Handler handler) {
	}

	public int getState() {
		return mState;
	}

	// 写入已连接的socket
	public void write(byte[] out) {
		// Writes are dropped silently unless the state is 3, and an IOException is only printed,
		// so callers get no failure signal.
		if (mState != 3) {
			return;
		}
		try {
			mOutStream.write(out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 居中：ESC a 1
	public void printCenter() {
		write(new byte[] { 0x1b, 0x61, 0x01 });
	}
}

// Stand-in for the Bluetooth printer library's BluetoothAction: the app only declares a field of this type.
package com.jerry.bluetoothprinter.action;

public class BluetoothAction {
}

package com.pelrelia.common.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.pelrelia.common.browser.R;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceListActivityTest {

	@Test
	public void pickingADeviceReturnsItsAddress() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> devices = new LinkedHashSet<BluetoothDevice>();
		devices.add(adapter.getRemoteDevice("00:11:22:33:44:55"));
		devices.add(adapter.getRemoteDevice("66:77:88:99:AA:BB"));
		shadowOf(adapter).setBondedDevices(devices);

		Activity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.paired_devices);
		assertEquals(2, list.getCount());
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("66:77:88:99:AA:BB",
				shadow.getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}
}

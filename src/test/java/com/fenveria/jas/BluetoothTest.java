package com.fenveria.jas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenveria.jas.utils.ly.BluetoothUtils;
import com.fenveria.jas.utils.ly.MessageUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** Jobs 10 to 13: the mode switch, the Bluetooth link, the host's replies, the waiting screen. */
public class BluetoothTest extends AppTest {

	private MainActivity main;
	private HomeActivity home;
	private View mode;
	private BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;

	@Before
	public void openHome() {
		addHost("Home", "13800000001", "1234");
		main = startMain();
		home = tab(main, "home");
		mode = tagged(home, "dx");
	}

	/** Taps the mode button and picks dx (SMS) or ly (Bluetooth) in AlertActivity. */
	private void choose(String tag) {
		mode.performClick();
		AlertActivity alert = startNext(home, AlertActivity.class).get();
		tagged(alert, tag).performClick();
		assertTrue(alert.isFinishing());
		home.onActivityResult(1, Activity.RESULT_OK, shadowOf(alert).getResultIntent());
	}

	/** Bluetooth mode, a scan that finds the host, and the link to it. */
	private DeviceListActivity connect() {
		choose("ly");
		DeviceListActivity devices = startNext(home, DeviceListActivity.class).visible().get();
		idle();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("HOST-BLE");
		characteristic = new BluetoothGattCharacteristic(BluetoothUtils.CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		final BluetoothGattService service = new BluetoothGattService(BluetoothUtils.SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(characteristic);
		shadowOf(device).setGattConnectionInterceptor(g -> shadowOf(g).addDiscoverableService(service));
		ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
		scan.onScanResult(0, new ScanResult(device, null, -50, 0));
		scan.onScanResult(0, new ScanResult(device, null, -40, 0));
		idle();

		ListView list = devices.findViewById(R.id.deviceList);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(devices.isFinishing());
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		idle();
		return devices;
	}

	private String written() {
		return new String(shadowOf(gatt).getLatestWrittenBytes());
	}

	@Test
	public void modeSwitchChangesTheButtonAndItsLabel() {
		choose("dx");
		assertEquals("ly", mode.getTag());
		assertEquals(R.drawable.ly2dx, MainScreenTest.background(mode));
		assertEquals(home.getString(R.string.ly2dx), ((TextView) mode).getText().toString());
		assertEquals(home.getString(R.string.ly2sms_ok), ShadowToast.getTextOfLatestToast());
		choose("ly");
		assertEquals("dx", mode.getTag());
		assertEquals(R.drawable.dx2ly, MainScreenTest.background(mode));
		assertEquals(home.getString(R.string.dx2ly), ((TextView) mode).getText().toString());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// Closed with the back key, the scan window opens again on message 1.
		ActivityController<DeviceListActivity> devices = startNext(home, DeviceListActivity.class);
		devices.get().onBackPressed();
		assertTrue(devices.get().isFinishing());
		devices.pause().stop().destroy();
		home.mHandler.sendEmptyMessage(1);
		idle();
		startNext(home, DeviceListActivity.class);
	}

	@Test
	public void devicesFoundAreListedAndPickingOneConnectsAndQueries() {
		DeviceListActivity devices = connect();
		View row = ((ListView) devices.findViewById(R.id.deviceList)).getChildAt(0);
		assertEquals("SECURE", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		assertEquals("00:11:22:33:44:55", ((TextView) row.findViewById(R.id.device_address)).getText().toString());
		assertEquals(home.getString(R.string.sms2ly_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("1234+B0", written());
		startNext(home, LoadingActivity.class);

		home.findViewById(R.id.bt_zjbf).performClick();
		assertEquals("1234+A1", written());
		startNext(home, LoadingActivity.class);
		assertEquals(null, started());
	}

	@Test
	public void replyFrameIsToastedAndHighlightsTheArmedButton() {
		connect();
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic,
				new byte[] { (byte) 0xAA, 0x00, 0x0B, 0, 0, 0, 0, 0, 0, 0x2B, 0x41, 0x31 });
		idle();
		assertEquals("AA 00 0B 00 00 00 00 00 00 2B 41 31", MessageUtils.mcuToApp());
		assertEquals(home.getString(R.string.ly_yes), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.main_bt_zjbf2, MainScreenTest.background(home.findViewById(R.id.bt_zjbf)));
		assertEquals(R.drawable.main_bt_cf, MainScreenTest.background(home.findViewById(R.id.bt_cf)));
	}

	@Test
	public void waitingScreenClosesOnTheReplyOrAfter30Seconds() {
		connect();
		Intent waiting = started();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, waiting).setup().get();
		assertFalse(loading.isFinishing());
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, "OK".getBytes());
		idle();
		assertTrue(loading.isFinishing());
		assertEquals(0, MessageUtils.loadingState);

		home.findViewById(R.id.bt_cf).performClick();
		loading = Robolectric.buildActivity(LoadingActivity.class, started()).setup().get();
		ShadowLooper.idleMainLooper(29, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(loading.isFinishing());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void smsModeDropsTheLinkAndCommandsGoBySmsAgain() {
		connect();
		started();
		choose("dx");
		assertTrue(shadowOf(gatt).isClosed());
		assertFalse(MessageUtils.mBluetoothUtils.isConnected);
		home.findViewById(R.id.bt_cf).performClick();
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("1234+A0", sms.getStringExtra("sms_body"));
	}

	@Test
	public void string2UnicodeGivesFourHexDigitsACharacter() {
		assertEquals("9632533A0041", MessageUtils.string2Unicode("防区A"));
	}
}

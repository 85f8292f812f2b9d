package com.fenveria.jas.utils.ly;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

import com.fenveria.jas.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth LE link to the alarm host: scanning, connecting and the serial characteristic.
 * Messages to HomeActivity's handler: 10 or 11 to start scanning, 4 when the link is ready, 6 when
 * bytes arrive, 12 when the connection fails or drops. scanHand gets 16 and 17 when scanning starts
 * and stops, and 15 with "name###address" for each device found.
 */
public class BluetoothUtils {

	/** The serial service of the host's BLE module and its data characteristic. */
	public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public boolean isConnected = false;
	public BluetoothAdapter mBleAdapter;
	public Handler scanHand;

	Context context;
	/** The bytes of the last notification from the host. */
	byte[] received;

	private Handler handler;
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mCharacteristic;

	public BluetoothUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Takes the adapter and asks HomeActivity to start scanning: 10 turns the adapter on first.
	 */
	public void initialize() {
		mBleAdapter = BluetoothAdapter.getDefaultAdapter();
		// Positions in the device list screen are positions in this list.
		devices.clear();
		handler.sendEmptyMessage(mBleAdapter != null && mBleAdapter.isEnabled() ? 11 : 10);
	}

	public void scanBleDevice(boolean enable) {
		BluetoothLeScanner scanner = mBleAdapter == null ? null : mBleAdapter.getBluetoothLeScanner();
		if (scanner == null) {
			return;
		}
		if (enable) {
			scanner.startScan(scanCallback);
		} else {
			scanner.stopScan(scanCallback);
		}
		// The device list ignores messages without an obj.
		if (scanHand != null) {
			scanHand.obtainMessage(enable ? 16 : 17, "").sendToTarget();
		}
	}

	/**
	 * Connects to the device at that position of the scan list; a null callback means this
	 * class's own.
	 */
	public void onSelected(int position, BluetoothGattCallback callback) {
		if (mGatt != null) {
			mGatt.close();
		}
		mCharacteristic = null;
		mGatt = devices.get(position).connectGatt(context, false, callback != null ? callback : gattCallback);
	}

	public String getDeviceName() {
		return mGatt == null ? "" : mGatt.getDevice().getName();
	}

	/**
	 * Drops the link, so that commands go by SMS again.
	 */
	public void checkGattConnected() {
		if (mGatt != null) {
			mGatt.disconnect();
			mGatt.close();
			mGatt = null;
		}
		mCharacteristic = null;
		isConnected = false;
	}

	boolean write(byte[] data) {
		if (mGatt == null || mCharacteristic == null) {
			return false;
		}
		mCharacteristic.setValue(data);
		return mGatt.writeCharacteristic(mCharacteristic);
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			if (!devices.contains(device)) {
				devices.add(device);
				if (scanHand != null) {
					scanHand.obtainMessage(15, device.getName() + "###" + device.getAddress()).sendToTarget();
				}
			}
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else {
				checkGattConnected();
				handler.sendEmptyMessage(12);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			mCharacteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
			if (status != BluetoothGatt.GATT_SUCCESS || mCharacteristic == null) {
				checkGattConnected();
				handler.sendEmptyMessage(12);
				return;
			}
			gatt.setCharacteristicNotification(mCharacteristic, true);
			BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
			isConnected = true;
			handler.sendEmptyMessage(4);
			// Closes the device list if it is still open.
			if (MainActivity.handlers != null && MainActivity.handlers[4] != null) {
				MainActivity.handlers[4].sendEmptyMessage(5);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			received = value;
			handler.sendEmptyMessage(6);
			// The reply ends the waiting screen.
			if (MainActivity.handlers != null && MainActivity.handlers[5] != null) {
				MainActivity.handlers[5].sendEmptyMessage(0);
			}
		}

		/** Before Android 13 only this form is called. */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
		}
	};
}

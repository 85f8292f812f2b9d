package com.fenveria.jas.utils.ly;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenveria.jas.LoadingActivity;

/**
 * Commands to the alarm host over Bluetooth and its replies. mBluetoothUtils stays null until
 * HomeActivity switches to Bluetooth mode.
 */
public class MessageUtils {

	public static BluetoothUtils mBluetoothUtils = null;
	/** 1 while a command sent over Bluetooth waits for its reply; LoadingActivity closes at 0. */
	public static int loadingState = 0;

	public static void init(Context context, Handler handler) {
		if (mBluetoothUtils != null) {
			mBluetoothUtils.checkGattConnected();
		}
		mBluetoothUtils = new BluetoothUtils(context, handler);
	}

	/**
	 * Writes head and data, e.g. "" and "1234+A1", to the host and shows the waiting screen until
	 * its reply.
	 */
	public static boolean appToMcu(String head, String data) {
		boolean isok = mBluetoothUtils != null && mBluetoothUtils.write((head + data).getBytes());
		if (isok) {
			loadingState = 1;
			Context context = mBluetoothUtils.context;
			context.startActivity(new Intent(context, LoadingActivity.class));
		}
		return isok;
	}

	/**
	 * The last bytes from the host as upper-case hex pairs separated by spaces, e.g. "AA 00 0B";
	 * null before any reply.
	 */
	public static String mcuToApp() {
		if (mBluetoothUtils == null || mBluetoothUtils.received == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : mBluetoothUtils.received) {
			sb.append(String.format("%02X ", b));
		}
		return sb.toString().trim();
	}

	/**
	 * Each character as its four hex digits, e.g. "防区" gives "9632533A".
	 */
	public static String string2Unicode(String string) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < string.length(); i++) {
			sb.append(String.format("%04X", (int) string.charAt(i)));
		}
		return sb.toString();
	}
}

/*
 * Main control screen that sends numbered host commands through CmdServiceImpl when its buttons
 * are pressed and shows replies decoded from hex frames. Bluetooth work is driven by mHandler:
 * initLY passes it to MessageUtils.init, and its message codes open the scan window, start scans,
 * report the connection or hand data to showReadData. A mode view switches between "dx" and "ly"
 * tags. A "dx" choice from AlertActivity sets isSelectSMS, while any other returned choice runs
 * initLY again.
 */
package com.fenveria.jas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenveria.jas.service.CmdServiceImpl;
import com.fenveria.jas.utils.ly.MessageUtils;

public class HomeActivity extends Activity implements View.OnClickListener {
	/**
	 * While true, onClick sends no command for any button.
	 */
	public static boolean leftMenuIsOpen = false;
	/**
	 * Set just before DeviceListActivity starts and cleared by that screen as it closes, so
	 * message 1 and initLY never open a second scan window.
	 */
	public static boolean isShowScanWindow = false;

	private View dxly;
	private TextView dxlytext;
	private CmdServiceImpl cmdServiceImpl = null;
	/**
	 * When true, message 18 does not run initLY.
	 */
	private boolean isSelectSMS = false;
	private String mDeviceName = "";

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// No scan window opens while one is already showing or while the helper reports a
				// connection.
				if(!isShowScanWindow &&!MessageUtils.mBluetoothUtils.isConnected){
					isShowScanWindow = true;
					Intent i = new Intent(HomeActivity.this, DeviceListActivity.class);
					startActivityForResult(i, 0);
				}
				break;
			case 4: {// 蓝牙连接完成命令发送
				Toast.makeText(HomeActivity.this, R.string.sms2ly_ok, Toast.LENGTH_SHORT).show();
				// The device name is read once the connection completes, and then command 4 is
				// sent.
				mDeviceName = MessageUtils.mBluetoothUtils.getDeviceName();
				Log.e("11", "连接完成" + mDeviceName);
				cmdServiceImpl.sendHostCMD(4);
				break;
			}
			case 6:
				showReadData(MessageUtils.mcuToApp());
				break;
			case 10:
				// Turns the adapter on and scans only if the helper has an adapter.
				if (MessageUtils.mBluetoothUtils.mBleAdapter != null) {
					MessageUtils.mBluetoothUtils.mBleAdapter.enable();
					MessageUtils.mBluetoothUtils.scanBleDevice(true);
				}
				break;
			case 11:
				MessageUtils.mBluetoothUtils.scanBleDevice(true);
				break;
			case 12:
				Toast.makeText(HomeActivity.this, R.string.sms2ly_no, Toast.LENGTH_SHORT).show();
				break;
			case 18:
				if(!isSelectSMS){
					initLY();
				}
				break;
			case 99:
				exitApp();
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared command sender used by onClick and by message 4.
		cmdServiceImpl = CmdServiceImpl.getInstance();
		setContentView(R.layout.home);
		findViewById(R.id.bt_ljbf).setOnClickListener(this);
		findViewById(R.id.bt_zjbf).setOnClickListener(this);
		findViewById(R.id.bt_cf).setOnClickListener(this);
		findViewById(R.id.bt_hjzj).setOnClickListener(this);
		// The mode view is its own label.
		dxlytext = (TextView) getWindow().getDecorView().findViewWithTag("dx");
	}

	/**
	 * Switches the tag between "dx" and "ly" and swaps the background and label together, so the
	 * tag always matches the picture shown.
	 */
	public void dx2lyClick(View v) {
		String tag = v.getTag().toString();
		if ("dx".equals(tag)) {
			v.setBackgroundResource(R.drawable.ly2dx);
			v.setTag("ly");
			dxlytext.setText(R.string.ly2dx);
		} else {
			v.setBackgroundResource(R.drawable.dx2ly);
			v.setTag("dx");
			dxlytext.setText(R.string.dx2ly);
		}
	}

	public void showAlert(View v) {
		// Kept so that onActivityResult can update this view. showAlert must run before a "finish"
		// result arrives, because dxly is otherwise null.
		this.dxly = v;
		Intent intent = new Intent();
		intent.setClass(this, AlertActivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked. Any result carrying a string "finish" extra is handled, and
		// results without one, such as the device name from DeviceListActivity, are ignored.
		if(data != null){
			String ty = data.getStringExtra("finish");
			if(ty!=null){
				// Example: "dx" sets isSelectSMS and asks the helper to check the GATT link, while
				// any other value clears the flag and runs initLY.
				if("dx".equals(ty)){
					isSelectSMS=true;
					dxly.setBackgroundResource(R.drawable.ly2dx);
					dxly.setTag("ly");
					dxlytext.setText(R.string.ly2dx);
					if(MessageUtils.mBluetoothUtils!=null){
						MessageUtils.mBluetoothUtils.checkGattConnected();
					}
					Toast.makeText(this, R.string.ly2sms_ok, Toast.LENGTH_SHORT).show();
				}else{
					isSelectSMS=false;
					dxly.setBackgroundResource(R.drawable.dx2ly);
					dxly.setTag("dx");
					dxlytext.setText(R.string.dx2ly);
					initLY();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!leftMenuIsOpen) {
			Button t = (Button) v;
			if (t != null && t.getTag() != null) {
				String tag = t.getTag().toString();
				// Tags map to host commands as follows: ljbf 2, zjbf 1, cf 3 and hjzj 5. Any other
				// tag sends nothing.
				if (tag.equals("ljbf")) {
					cmdServiceImpl.sendHostCMD(2);
				} else if (tag.equals("zjbf")) {
					cmdServiceImpl.sendHostCMD(1);
				} else if (tag.equals("cf")) {
					cmdServiceImpl.sendHostCMD(3);
				} else if (tag.equals("hjzj")) {
					cmdServiceImpl.sendHostCMD(5);
				}
			}
		}

	}

	public void initLY() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			// When enable() returns false and the adapter is still off, the system enable request
			// is shown.
			if (!bluetoothAdapter.enable()) {
				if (!bluetoothAdapter.isEnabled()) {
					Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(mIntent, 1);
				}
			}
		}
		// Runs even when Bluetooth is off or absent, so mHandler is passed to MessageUtils.init in
		// every case.
		MessageUtils.init(this,mHandler);
		if (!isShowScanWindow){
			isShowScanWindow = true;
			Intent i = new Intent(HomeActivity.this, DeviceListActivity.class);
			startActivityForResult(i, 0);
		}
	}

	private void showReadData(String msg) {
		if (msg != null) {
			try {
				// Replies of 18 characters or fewer are shown as they are.
				if (msg.length() > 18) {
					String v = msg.replace(" ", "");
					while (v.startsWith("AA") && v.length() > 18) {
						// A frame starts with "AA", and chars 2 to 5 hold a hex length. The text
						// is the hex from index 18 through index length+12. For length 000B (11),
						// chars 18 to 23 give three bytes, and the next frame starts at index 41
						// (11+30).
						int length = Integer.parseInt(v.substring(2, 6), 16);
						if (v.length() < length)  return;
						if(length+12<18) return;
						String s = v.substring(18, length + 12+1);
						String n = toStringHex(s);
						showMsg(n);

						if (v.length() <= (length + 12)+18) return;
						v = v.substring((length + 12)+18);
					}

				} else {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void showMsg(String data) {
		String ok = "+A0;+A1;+A2;+B0;+B1;+B2;";
		String no ="+LF;+GF;+NF;+OF;+MF;+KF;+JF;+IF;+HF;+GF;+FF;+EF;+DF;+CF;+BF;+AF;";
		// Matching looks for data plus ";" as a substring, so an empty reply counts as a failure
		// because ";" appears in the list.
		if (no.contains(data + ";")) {
			Toast.makeText(this, R.string.ly_no, Toast.LENGTH_SHORT).show();
		} else {
			// Codes in ok also highlight a button, while any other reply that is not a failure
			// only shows the success toast.
			if (ok.contains(data + ";")) {
				setBtnBg(data);
			}
			Toast.makeText(this, R.string.ly_yes, Toast.LENGTH_SHORT).show();
		}
	}

	private boolean setBtnBg(String data) {
		// All three buttons are reset first, so at most one stays highlighted. For example, "+B1"
		// leaves only zjbf highlighted, and "+A0" highlights cf.
		findViewById(R.id.bt_cf).setBackgroundResource(R.drawable.main_bt_cf);
		findViewById(R.id.bt_zjbf).setBackgroundResource(R.drawable.main_bt_zjbf);
		findViewById(R.id.bt_ljbf).setBackgroundResource(R.drawable.main_bt_ljbf);
		boolean isok=false;
		if(data.endsWith("A0")||data.contains("+B0")){
			findViewById(R.id.bt_cf).setBackgroundResource(R.drawable.main_bt_cf2);
			isok=true;
		}else if(data.endsWith("A1")||data.contains("+B1")){
			findViewById(R.id.bt_zjbf).setBackgroundResource(R.drawable.main_bt_zjbf2);
			isok=true;
		}else if(data.endsWith("A2")||data.contains("+B2")){
			findViewById(R.id.bt_ljbf).setBackgroundResource(R.drawable.main_bt_ljbf2);
			isok=true;
		}
		return isok;
	}

	public static String toStringHex(String s) {
		// An odd trailing character is dropped: for "414", one byte is built from "41" and the
		// final "4" is ignored. A pair that fails to parse leaves a zero byte.
		byte[] baKeyword = new byte[s.length() / 2];
		for (int i = 0; i < baKeyword.length; i++) {
			try {
				baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			s = new String(baKeyword, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return s;
	}

	private void exitApp() {
    	// Same exit path as the other screens: a GATT check, the static isExit flag, and the
    	// "finish" extra set to 1.
    	if(MessageUtils.mBluetoothUtils!=null){
   		 MessageUtils.mBluetoothUtils.checkGattConnected();
   	 }
		HostListActivity.isExit = true;
		Intent intent = new Intent();
		intent.putExtra("finish", 1);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	private void exit() {
		new AlertDialog.Builder(this).setTitle(R.string.alert_title).setIcon(R.drawable.xw).setMessage(R.string.alert_exit).setNegativeButton(R.string.alert_btn2,	null)
				.setPositiveButton(R.string.alert_btn1,	new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								exitApp();
							}
				}).show();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Back never reaches the system here; a press opens the confirmation dialog once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					exit();
				}
				result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

}

/*
 * Dialog-style screen that lists devices found by a scan in MessageUtils.mBluetoothUtils and
 * returns the chosen one to its caller. The scanner reaches it through the scanHand handler set in
 * onCreate, whose message codes start or stop an animated title, add a "name###address" entry, or
 * close the window. A second handler in MainActivity.handlers[4] can also close it. Picking a row
 * stops the scan, passes the position to onSelected and returns the device name with RESULT_OK.
 */
package com.fenveria.jas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenveria.jas.utils.ly.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class DeviceListActivity extends Activity {

	/**
	 * Backing list of the adapter. Rows change on screen by clearing or adding here and then
	 * calling notifyDataSetChanged.
	 */
	public ArrayList<HashMap<String, Object>> deviceListData = new ArrayList<HashMap<String, Object>>();

	private ListView list;
	private SimpleAdapter listSA;
	private TextView title;
	
	private int TIME= 500;
	Handler handler = new Handler();
	// 指定任务执行的时间
	Runnable runnable = new Runnable() {//定义Runnable

	// Re-posts itself before touching the title, so it keeps ticking every TIME ms until
	// removeCallbacks. Each tick adds one dot, so after three ticks the title ends in "...".
	public void run() {
		try {
		handler.postDelayed(this, TIME);
		String tv=title.getText().toString();
		title.setText(tv+".");
		} catch (Exception e) {
		e.printStackTrace(); 
		Log.e("scan",e.getMessage());
		} 
		}  
	};  
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the dialog open when the user taps outside it.
		this.setFinishOnTouchOutside(false);
		// The custom title feature must be requested before setContentView, and the titlebar
		// layout is set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.device_list);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		title = (TextView) findViewById(R.id.title_center_text);
		title.setGravity(Gravity.LEFT);
		title.setText(R.string.qd_title);
		
		
		MessageUtils.mBluetoothUtils.scanHand=new Handler(){
			public void handleMessage(Message msg) {
				// Messages with a null obj are dropped for every code, including the close and
				// animation codes.
				if (msg.obj != null) {
					if (msg.what == 14) {
						HomeActivity.isShowScanWindow = false;
						finish();
					} else if (msg.what == 16) {
						// Code 16 starts the dot animation, and code 17 stops it and restores the
						// plain title.
						handler.postDelayed(runnable, TIME);
					} else if (msg.what == 17) {
						handler.removeCallbacks(runnable);
						title.setText(R.string.qd_title);
					}else if (msg.what == 15) {
						addToList(msg.obj.toString());
					}
				}  
			};
		};
		MainActivity.handlers[4]=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 5) {
					HomeActivity.isShowScanWindow = false;
					finish();
				}
			}
		};
		initList();
		
		// Both handlers are already in place when initialize() runs.
		MessageUtils.mBluetoothUtils.initialize();
	}

	/**
	 * However the dialog closes, the dot animation stops and HomeActivity may open another scan
	 * window.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		HomeActivity.isShowScanWindow = false;
		super.onDestroy();
	}
	
	/**
	 * The first call builds the adapter and the click listener; later calls only empty the list.
	 */
	private void initList() {
		if (listSA != null) {
			getDataList();
		} else {
			list = (ListView) findViewById(R.id.deviceList);
			listSA = new SimpleAdapter(this, deviceListData, R.layout.device_list_item, new String[] {
							"deviceName", "deviceAddress" }, new int[] {
							R.id.device_name, R.id.device_address });
			list.setAdapter(listSA);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					HashMap<String, Object> map = deviceListData.get(position);
					
					// Marking the link connected means HomeActivity's message 1 will not reopen
					// this window afterwards.
					MessageUtils.mBluetoothUtils.isConnected = true;
					MessageUtils.mBluetoothUtils.scanBleDevice(false);
					
					MessageUtils.mBluetoothUtils.onSelected(position, null);
					
					Intent i = new Intent(DeviceListActivity.this,
							MainActivity.class);
					Bundle b = new Bundle();
					b.putString("deviceName", map.get("deviceName").toString());
					i.putExtras(b);
					setResult(RESULT_OK, i);
					HomeActivity.isShowScanWindow = false;
					finish();
				}
			});
			getDataList();
		}
	}

	private void getDataList() {
		deviceListData.clear();
		listSA.notifyDataSetChanged();
	}

	// 增加设备到列表视图中
	private void addToList(String msg) {
		// msg must hold at least one "###", because vs[1] is read. For example, "BLE-1###00:11" is
		// listed with name "SECURE" and address "00:11".
		String[] vs=msg.split("###");
		HashMap<String, Object> data = new HashMap<String, Object>();
		if(vs[0]!=null&&(vs[0].contains("BLE")||vs[0].contains("SPS"))){
			vs[0]="SECURE";
		}
		data.put("deviceName", vs[0]);
		data.put("deviceAddress", vs[1]);
		deviceListData.add(data);
		listSA.notifyDataSetChanged();
	}

}

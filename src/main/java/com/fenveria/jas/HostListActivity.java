/*
 * Shows the stored hosts in a swipe list and lets the user add, select, edit or delete them.
 * getDataList copies HostServiceImpl.getHosts() into maps for the adapter, so list positions match
 * the service's host indices. The left title toggles edit mode. In edit mode the bottom button
 * deletes the selected host and a row tap opens HostActivity to edit it. Otherwise the button
 * opens HostActivity to add a host and a row tap opens MainActivity. Child results either reload
 * the list or, when "finish" is 1 or isExit is set, close this activity with the same flag.
 */
package com.fenveria.jas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.fenveria.jas.bean.HostBean;
import com.fenveria.jas.service.HostServiceImpl;
import com.fenveria.jas.utils.HostListAdapter;
import com.fenveria.jas.utils.ly.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车主列表界面
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class HostListActivity extends Activity {
	/**
	 * Set by HostActivity.exitApp and checked in onActivityResult. It is reset in onCreate.
	 */
	public static boolean isExit = false;
	/**
	 * Edit mode of this list. It is separate from HostActivity.isEdit, which this class sets
	 * before launching HostActivity.
	 */
	public static boolean isEdit = false;
	/**
	 * The host handed to HostActivity for editing. It is taken from the service list at the tapped
	 * position.
	 */
	public static HostBean editHost = null;
	
	private SwipeListView list;
	private Button btn;
	private TextView left;
	private HostListAdapter adapter;// 自定义适配器
	/**
	 * Each map holds id, hostImg, hostname and issel, in the same order as getHosts(), so an index
	 * here is also a service host index.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();// 有关数据的集合

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared before setup, so an exit flag left from an earlier run does not close the list
		// straight away.
		isExit = false;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.host_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		// 获取按钮
		left = (TextView) findViewById(R.id.title_left_text);
		TextView center = (TextView) findViewById(R.id.title_center_text);
		TextView right = (TextView) findViewById(R.id.title_right_text);
		// 按钮设为相应图标与字样
		left.setText(R.string.topbar_leftTitle_edit);
		center.setText(R.string.topbar_nullTitle);
		right.setText(R.string.topbar_nullTitle);
		// 获取底部按钮
		btn = (Button) findViewById(R.id.host_list_btn);

		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isEdit) {
					// The selected index comes from the service. A negative or out-of-range value
					// makes the button do nothing.
					int index = HostServiceImpl.getInstance().getSelectHostIndex();
					if (index >= 0 && listData.size() > index) {
						String id = listData.get(index).get("id").toString();
						if (HostServiceImpl.getInstance().delete(id)) {
							list.deleteItem(list.getChildAt(index));
							listData.remove(index);
							adapter.notifyDataSetChanged();
						}
						// After a delete the selection moves to the first row. For example,
						// deleting index 2 of four hosts leaves three and selects index 0. An
						// empty list leaves edit mode instead.
						if (listData.size()>0) {
							HostServiceImpl.getInstance().selectHost(0);
							listData.get(0).put("issel", 1);
							View view = list.getChildAt(0);
							if (view!=null) {
								view.findViewById(R.id.host_list_select).setVisibility(View.VISIBLE);
							}
						}else{
							btn.setText(R.string.host_add);
							showDelete(false);
							left.setText(R.string.topbar_leftTitle_edit);
						}
					}
				}else{
					HostActivity.isEdit = false;
					Intent intent = new Intent();
					intent.setClass(HostListActivity.this, HostActivity.class);
					// Request code 4. The result comes back to onActivityResult, which reloads the
					// list.
					startActivityForResult(intent, 4);
					overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
				}
			}
		});

		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles edit mode and swaps the button and title labels to match.
				if (isEdit) {
					btn.setText(R.string.host_add);
					showDelete(false);
					left.setText(R.string.topbar_leftTitle_edit);
				}else{
					btn.setText(R.string.host_delete);
					showDelete(true);
					left.setText(R.string.topbar_rightTitle);
				}

			}
		});
		
		initList();
	}

	/**
	 * Only flips the mode flag. Callers set the labels themselves.
	 */
	private void showDelete(boolean isShow) {
		isEdit = isShow;
	}

	private void initList() {
		// After the first call the adapter and listeners already exist, so only the data is
		// reloaded.
		if (adapter!=null) {
			getDataList();
			return;
		}
		
		list = (SwipeListView) findViewById(R.id.hostList);
		adapter = new HostListAdapter(this,
				listData, list.getRightViewWidth());
		adapter.setOnRightItemClickListener(new HostListAdapter.onRightItemClickListener() {
			public void onRightItemClick(View v, int position) {
				String id = listData.get(position).get("id").toString();
				if (HostServiceImpl.getInstance().delete(id)) {
					list.deleteItem(list.getChildAt(position));
					listData.remove(position);
					adapter.notifyDataSetChanged();
					// When the last host is gone, clicking the left title toggles the mode through
					// its own handler.
					if (listData.size()==0) {
						left.performClick();
					}
				}
			}
		});
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				View v = list.getChildAt(position);
				if (v!=null) {
					// Read before selectHost so the old row's marker can be hidden. The marker is
					// only changed on rows that are currently laid out.
					int index = HostServiceImpl.getInstance().getSelectHostIndex();
					v.findViewById(R.id.host_list_select).setVisibility(View.VISIBLE);
					// Tapping a different row moves the selection, hides the marker on the
					// previously selected row if it is laid out, and opens the row.
					if (index != position) {
						HostServiceImpl.getInstance().selectHost(position);
						if (index>=0) {
							v = list.getChildAt(index);
							if (v!=null) {
								v.findViewById(R.id.host_list_select).setVisibility(View.INVISIBLE);
							}
						}
						if (isEdit) {
							// The position indexes getHosts() directly, relying on the same order
							// as listData.
							editHost = HostServiceImpl.getInstance().getHosts().get(position);
							HostActivity.isEdit = true;
							Intent intent = new Intent();
							intent.setClass(HostListActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
							// Request 111 edits in HostActivity, and request 222 below opens
							// MainActivity. Both results reach onActivityResult.
							startActivityForResult(new Intent(HostListActivity.this, HostActivity.class), 111);
						} else {
							HostActivity.isEdit = false;
							Intent intent = new Intent();
							intent.setClass(HostListActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
							startActivityForResult(new Intent(HostListActivity.this, MainActivity.class), 222);
						}
					}else{
						// Tapping the row that is already selected leaves the selection as it is
						// and only opens the matching screen.
						if (isEdit) {
							editHost = HostServiceImpl.getInstance().getHosts().get(position);
							HostActivity.isEdit = true;
							Intent intent = new Intent();
							intent.setClass(HostListActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
							startActivityForResult(new Intent(HostListActivity.this, HostActivity.class), 111);
						}else{
							HostActivity.isEdit = false;
							Intent intent = new Intent();
							intent.setClass(HostListActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
							startActivityForResult(new Intent(HostListActivity.this, MainActivity.class), 222);
						}
					}
				}
			}
		});
		
		getDataList();
	}

	private void getDataList() {
		// The list is cleared and the adapter notified before reloading, so the adapter never sees
		// a half-built list.
		listData.clear();
		adapter.notifyDataSetChanged();
		// setContext is applied before getHosts, as in HostActivity.
		List<HostBean> list = HostServiceImpl.getInstance().setContext(this).getHosts();
		for (HostBean bean : list) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", bean.getId());
			map.put("hostImg", bean.getImgPath());
			map.put("hostname", bean.getHostName());
			map.put("issel", bean.getIssel());
			listData.add(map);
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// A child that exited passes "finish" as 1, and this activity passes the same signal
			// on to its own caller.
			int fi = data.getExtras().getInt("finish", 0);
			if (fi == 1) {
				exitApp();
				return;
			}
		}
		
		// isExit covers a child that set the static flag without the extra reaching here.
		// Otherwise every return reloads the list.
		if (isExit) {
			exitApp();
		} else {
			getDataList();
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void exitApp() {
		if (MessageUtils.mBluetoothUtils!=null) {
			MessageUtils.mBluetoothUtils.checkGattConnected();
		}
		
		Intent intent = new Intent();
		// Uses the same "finish" extra that onActivityResult here and in HostActivity checks.
		intent.putExtra("finish", 1);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	private void exit() {
		new AlertDialog.Builder(HostListActivity.this)
				.setTitle(R.string.alert_title)
				.setIcon(R.drawable.xw)
				.setMessage(R.string.alert_exit)
				.setNegativeButton(R.string.alert_btn2, null)
				.setPositiveButton(R.string.alert_btn1,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitApp();
					}
				}).show();
	}

	/**
	 * 拦截返回键，弹出退出确认框
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				exit();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}

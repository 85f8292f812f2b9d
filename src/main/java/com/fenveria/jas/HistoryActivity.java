/*
 * Shows stored history records from HostManager in an accordion list where at most one row is
 * expanded at a time to show its five detail fields. The records are loaded once in onCreate and
 * are not reloaded while this screen is open. The adapter's currentItem is the only view state:
 * tapping a row header toggles it and rebinds the rows. The left title text closes the screen,
 * while Back asks to exit the app.
 */
package com.fenveria.jas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenveria.jas.bean.HistoryBean;
import com.fenveria.jas.manager.HostManager;
import com.fenveria.jas.utils.ly.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends Activity {
	private HistoryAdapter historyAdapter;
	/**
	 * The adapter reads this field directly, so its size is the row count.
	 */
	private List<HistoryBean> myList = new ArrayList<HistoryBean>();
	private LayoutInflater inflater = null;
	private HostManager hostManager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.history_list);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		
		TextView left=(TextView)this.findViewById(R.id.title_left_text);
		TextView center=(TextView)this.findViewById(R.id.title_center_text);
		left.setText(R.string.topbar_leftTitle_back);
		center.setText(R.string.topbar_nullTitle);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				finish();
			}
		});
		
		((TextView)findViewById(R.id.view_title)).setText(R.string.setting19);
		
		ListView list = (ListView) findViewById(R.id.draggable_list);
		hostManager = new HostManager(this);
		// Loaded once here with arguments 0 and 200. The adapter is created afterwards, so its
		// first getCount already sees these records.
		myList = hostManager.getHistory(0, 200);
		inflater = LayoutInflater.from(this);
		historyAdapter = new HistoryAdapter();
		list.setAdapter(historyAdapter);
	}
	
	private class HistoryAdapter extends BaseAdapter {
		/**
		 * Index of the expanded row, or -1 when every row is collapsed.
		 */
		private int currentItem = -1;

		public int getCount() {
			return myList.size();
		}

		public Object getItem(int i) {
			return myList.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			// A fresh holder is made on each call but kept only when a new row is inflated.
			// Recycled rows use the holder already stored in their tag.
			MyTag tag = new MyTag();
			HistoryBean data = myList.get(position);
			if (view == null) {
				view = inflater.inflate(R.layout.history_item, parent, false);
				tag.llt = ((RelativeLayout) view.findViewById(R.id.history_items));
				tag.xh = ((TextView) view.findViewById(R.id.history_xh));
				tag.sj = ((TextView) view.findViewById(R.id.history_sj));
				tag.type = ((TextView) view.findViewById(R.id.history_type));
				tag.ll = ((LinearLayout) view.findViewById(R.id.item2));
				tag.items[0] = ((TextView)view.findViewById(R.id.item_1));
				tag.items[1] = ((TextView)view.findViewById(R.id.item_2));
				tag.items[2] = ((TextView)view.findViewById(R.id.item_3));
				tag.items[3] = ((TextView)view.findViewById(R.id.item_4));
				tag.items[4] = ((TextView)view.findViewById(R.id.item_5));
				view.setTag(tag);
			} else {
				tag = (MyTag) view.getTag();
			}
			// The header view carries its row index, because recycled views move between positions
			// and the click listener reads the index back from this tag.
			tag.llt.setTag(Integer.valueOf(position));
			// Only the current row shows its detail block.
			if (currentItem == position)
				tag.ll.setVisibility(View.VISIBLE);
			else
				tag.ll.setVisibility(View.GONE);

			tag.xh.setText(data.xh);
			tag.sj.setText(data.sj);
			tag.type.setText(data.type);
			// Copies all five detail texts, so every HistoryBean must have at least five entries
			// in items.
			for (int i = 0,j=tag.items.length; i <j; i++) {
					tag.items[i].setText(data.items[i]);
			}
			tag.llt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// Example: with row 2 expanded, tapping row 2 sets currentItem to -1 and
					// collapses it, while tapping row 4 moves the expansion there.
					// notifyDataSetChanged then rebinds the rows so their visibility updates.
					int tag = ((Integer) view.getTag()).intValue();
					if (tag == currentItem)
						currentItem = -1;
					else
						currentItem = tag;
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}

	/**
	 * View holder for one history row, filled once when the row is inflated.
	 */
	private class MyTag {
		private LinearLayout ll;
		private RelativeLayout llt;
		private TextView sj;
		private TextView type;
		private TextView[] items = new TextView[5];
		private TextView xh;
		
	}
	private void exitApp() {
    	// The GATT check runs only when the shared Bluetooth helper exists.
    	if(MessageUtils.mBluetoothUtils!=null){
   		 MessageUtils.mBluetoothUtils.checkGattConnected();
   	 }
		// The exit request is left in the static HostListActivity.isExit and is also returned as
		// the "finish" extra with value 1.
		HostListActivity.isExit = true;
		Intent intent = new Intent();
		intent.putExtra("finish", 1);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	private void exit() {
		// Cancel only dismisses the dialog, and only the confirm button calls exitApp.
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
		// Back is consumed on both down and up so the system never closes the screen. The dialog
		// opens only on ACTION_DOWN, so one press shows it once.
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

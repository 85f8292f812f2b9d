/*
 * Shows eight switch rows whose views tv1 to tv8 are gathered in order in onCreate; clicking a
 * row's switch toggles it, restyles the switch and its row, and sends a command for that row. Each
 * switch keeps its state in its tag as "row" or "row,state", and each row view keeps 1 or 0 as its
 * tag, which sendAllCmd joins into one message. The back key asks before exiting with the finish=1
 * result.
 */
package com.fenveria.jas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenveria.jas.manager.CmdManager;
import com.fenveria.jas.service.CmdServiceImpl;
import com.fenveria.jas.utils.ly.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class ManagerActivity extends Activity {

	/**
	 * Order matters: position i is row i+1 in managerRowOnClick and sendAllCmd.
	 */
	private int[] ids = new int[] { R.id.tv1, R.id.tv2,R.id.tv3, R.id.tv4,R.id.tv5, R.id.tv6,R.id.tv7, R.id.tv8 } ;
	
	private List<TextView> tvlist=new ArrayList<TextView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager);
		for (int i:ids) {
			tvlist.add((TextView)findViewById(i));
		}
	}
	
	//切换开关状态并发送对应指令，xml里的tag值和界面所显示的文字关联
	public void managerRowOnClick(View v) {	
		TextView t=(TextView)v;
		String []tag = t.getTag().toString().split(",");
		// The tag's row number is 1-based, and tvlist follows the order of ids, so 3 selects
		// R.id.tv3. A tag that is not a number makes parseInt throw.
		int n=Integer.parseInt(tag[0])-1;
		TextView tv=tvlist.get(n);
		boolean isopen=false;
		// A tag with no state or with state 0 counts as off, so the click turns it on; state 1
		// turns it off. Example: tag "3" becomes "3,1", then "3,0" on the next click.
		if(tag.length == 1 || (tag.length == 2 && tag[1].equals("0") )) {
			isopen=true;
			tv.setTag(1);
			tv.setBackgroundResource( R.drawable.manager_open);	
			t.setTag(tag[0]+",1");
			t.setBackgroundResource(R.drawable.manager_on);
			t.setText(" on         ");
		}else {
			tv.setBackgroundResource( R.drawable.manager_close);	
			tv.setTag(0);
			t.setTag(tag[0]+",0");
			t.setBackgroundResource(R.drawable.manager_off);
			t.setText("         off ");
		}
		// The number is sent 1-based again, the same as in the tag.
		CmdServiceImpl.getInstance().sendManagerCMD(n+1, isopen);
	}
	
	//只发送指令，不改变指令状态
	public void sendAllCmd()  {
		StringBuffer sb= new StringBuffer();
		for (int i = 0; i < tvlist.size(); i++) {
			// Example: row 1 on and row 2 off give "+C11+C20", each row number followed by its
			// view's tag.
			sb.append("+C"+(i+1)+tvlist.get(i).getTag().toString());
		}
		CmdManager.getInstance().setContext(this).sendMessage(sb.toString());
	}
	
	/**
	 * Finishes with finish=1 after setting HostListActivity.isExit, so the caller can end too.
	 */
	private void exitApp() {
		
		//先断开连接
		if (MessageUtils.mBluetoothUtils!=null) {
		MessageUtils.mBluetoothUtils.checkGattConnected(); //如果没有连接上，手机未关闭蓝牙时候会有问题
		}
		HostListActivity.isExit = true;
		Intent intent=new Intent(); 
        intent.putExtra("finish", 1); 
        // 设置结果，并进行传送     
        this.setResult(RESULT_OK, intent); 
		this.finish();
	}

	/**
	 * Only the positive button exits; the negative one just closes the dialog.
	 */
	private void exit() {
		new AlertDialog.Builder(this).setTitle(R.string.alert_title).setIcon(R.drawable.xw)
				.setMessage(R.string.alert_exit).setNegativeButton(R.string.alert_btn2, null)
				.setPositiveButton(R.string.alert_btn1, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						exitApp();
					}
				}).show();
	}

	/**
	 * 按返回键弹出退出确认框
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;

		// Both down and up events of the back key are consumed, but only the down event opens the
		// dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				exit();
			}

			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}

		return flag;
	}

	
}

/*
 * Serves as a settings menu: each menu button opens SettingViewActivity for a result, with the
 * button's tag as the view type. When that screen returns a "finish" extra of 1, this activity
 * also exits and passes the same flag back to its own caller. The back key asks for confirmation
 * before exiting.
 */
package com.fenveria.jas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenveria.jas.utils.ly.MessageUtils;

public class SettingCenterActivity extends Activity {
	/**
	 * Remembers the last clicked button so its highlight can be cleared when the child screen
	 * returns.
	 */
	private LinearLayout selectBtn=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
	}

	public void settingButtonOnClick(View v){
		selectBtn=(LinearLayout)v;
		selectBtn.setBackgroundResource(R.drawable.setting_select_bg);
		// The tag must hold a decimal integer such as "2", or parseInt throws.
		int type=Integer.parseInt(v.getTag().toString());
		Intent intent=new Intent();
		intent.setClass(this, SettingViewActivity.class);
		intent.putExtra("viewType", type);
		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(data!=null&&data.getExtras().getInt("finish", 0)==1){
			exitApp();
		}else{
			if(selectBtn!=null){
				// Any result without the finish flag only restores the normal background.
				selectBtn.setBackgroundResource(R.drawable.setting_bg);
			}
		}
		
	}
	private void exitApp(){
		if(MessageUtils.mBluetoothUtils!=null){
			MessageUtils.mBluetoothUtils.checkGattConnected();
		}
		HostListActivity.isExit=true;
		Intent intent=new Intent();
		// Returns finish=1 so a caller that checks it as this class does can close as well.
		intent.putExtra("finish", 1);
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}
	private void exit() {

    	new AlertDialog.Builder(this)
    	.setTitle(R.string.alert_title)
    	.setIcon(R.drawable.xw)
    	.setMessage(R.string.alert_exit)
    	.setNegativeButton(R.string.alert_btn2,null)
    	.setPositiveButton(R.string.alert_btn1, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int which) {
    			exitApp();
    		}
    	}).show();
    }
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// The back key is consumed on both down and up, but the dialog opens only on down, so
			// each press shows it once.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				exit();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
    
}

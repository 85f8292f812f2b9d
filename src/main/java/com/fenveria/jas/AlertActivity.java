/*
 * Shows a choice screen whose buttons send their tag string back to the caller as the "finish"
 * extra. It also turns the back key into an exit confirmation dialog. Confirming the dialog sets
 * HostListActivity.isExit and returns a result.
 */
package com.fenveria.jas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class AlertActivity extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.alert);
	}
	
	/**
	 * Each button wired to this handler needs a tag. Its text becomes the result, which
	 * HomeActivity reads either as "dx" or as any other value.
	 */
	public void btnClick(View v){
		String ty = v.getTag().toString();
		Intent intent = new Intent();
		intent.putExtra("finish", ty);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	private void exitApp() {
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
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Back is consumed on both down and up, and the dialog opens on the down event only.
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

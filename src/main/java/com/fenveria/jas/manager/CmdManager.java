/*
 * Sends a command string to the selected host, prefixed by that host's password. It uses the
 * Bluetooth link in MessageUtils when it is connected and otherwise opens the SMS app addressed to
 * the host's phone. A single shared instance keeps the Context used for toasts and activity
 * starts, so setContext must be called before sendMessage or callHost.
 */
package com.fenveria.jas.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import com.fenveria.jas.R;
import com.fenveria.jas.service.HostServiceImpl;
import com.fenveria.jas.utils.ly.MessageUtils;

/**
 * 
 * 指令管理类
 *
 */
public class CmdManager {

	private static final CmdManager single = new CmdManager();
	public Context context;

	public CmdManager setContext(Context context) {
		this.context = context;
		return this;
	}

	/**
	 * 发送指令
	 */
	public boolean sendMessage(String cmds) {
		boolean isok = false;

		String hostPwd = HostServiceImpl.getInstance().getHost().getHostPwd();
		
		// The password goes directly in front of the command: password 1234 and command +A1 give
		// 1234+A1.
		String message = hostPwd + cmds;
		
		try {
			if (null != MessageUtils.mBluetoothUtils && MessageUtils.mBluetoothUtils.isConnected) {

				isok = MessageUtils.appToMcu("", message);

			} else {

				// On this path isok becomes true once the SMS screen is requested; the user still
				// has to send the message there.
				doSendSMSTo(context, HostServiceImpl.getInstance().getHost().getPhone(), message);

				// 提示用户信息发送成功
				Toast.makeText(context, R.string.send_msg_ok, Toast.LENGTH_SHORT).show();

				isok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			Toast.makeText(context, "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return isok;
	}

	private CmdManager() {

	}

	public static void main(String[] args) {

	}

	public static CmdManager getInstance() {
		return single;
	}
	
	/**
	 * 发送短信
	 * @param context
	 * @param phone 要发生短信的号码
	 * @param content 短信的内容
	 */
	public void doSendSMSTo(Context context, String phone, String content){ 

		// A number that fails the global-number check is skipped without any message to the user.
		if(PhoneNumberUtils.isGlobalPhoneNumber(phone)){ 

			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)); 

			intent.putExtra("sms_body", content);

			context.startActivity(intent); 

		} 

	} 
	
	/**
	 * 拨打电话
	 */
	public void callHost() {

		try {
			// 跳转到电话拨打页面
			Intent intent = new Intent();
			// ACTION_CALL places the call directly instead of showing the dialer; a failure such
			// as a SecurityException from a missing call permission is shown in a toast.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + HostServiceImpl.getInstance().getHost().getPhone()));
			context.startActivity(intent);

		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.home_hjzj_msg) + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
	
}

/*
 * Shows one of nine settings panels, picked by the "viewType" intent extra, and sends that panel's
 * values when the title bar's right button is pressed; each send method checks its fields and
 * passes a command to CmdServiceImpl, or to CmdManager and HostServiceImpl for the password.
 * Toggle buttons keep their state in their view tag as "state,kind[,index]" text. openOrClose
 * flips the clicked toggle and switches its partner off, so each pair acts like a radio pair. The
 * send methods read only the first character of those tags. The back key asks for confirmation and
 * then exits the whole app.
 */
package com.fenveria.jas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenveria.jas.bean.HostBean;
import com.fenveria.jas.manager.CmdManager;
import com.fenveria.jas.service.CmdServiceImpl;
import com.fenveria.jas.service.HostServiceImpl;
import com.fenveria.jas.utils.ly.MessageUtils;

public class SettingViewActivity extends Activity {
	
	/**
	 * Index into titleids and viewids that picks the panel and the send action; onCreate always
	 * overwrites this default.
	 */
	private int viewType = 1;
	
	/**
	 * Parallel arrays: entry i is row i+1's number field, its code-1 toggle and its code-2 toggle,
	 * which sendDhdx and openOrClose read together.
	 */
	private int dhhms[] = {R.id.dh_1,R.id.dh_2,R.id.dh_3,R.id.dh_4,R.id.dh_5};
	private int dhids[] = {R.id.bt_dh1,R.id.bt_dh2,R.id.bt_dh3,R.id.bt_dh4,R.id.bt_dh5};
	private int dxids[] = {R.id.bt_dx1,R.id.bt_dx2,R.id.bt_dx3,R.id.bt_dx4,R.id.bt_dx5};
	
	/**
	 * Both arrays are indexed by viewType, so only 0 to 8 shows a titled panel.
	 */
	private int titleids[] = {R.string.setting10,R.string.setting11,
			R.string.setting12,R.string.setting13,R.string.setting14,
			R.string.setting15,R.string.setting16,R.string.setting17,R.string.setting18};
	
	private int viewids[] = {R.id.setting10,R.id.setting11,R.id.setting12,R.id.setting13,
			R.id.setting14,R.id.setting15,R.id.setting16,R.id.setting17,R.id.setting18};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView and filled in after it, or the
		// framework rejects it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
           
		setContentView(R.layout.settingview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		TextView leftBtn = (TextView) this.findViewById(R.id.title_left_text);
		TextView textView = (TextView) this.findViewById(R.id.title_center_text);
		TextView rightBtn = (TextView) this.findViewById(R.id.title_right_text);
		leftBtn.setText(R.string.topbar_leftTitle_back);
		textView.setText(R.string.topbar_nullTitle);
		rightBtn.setText(R.string.topbar_rightTitle);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topRightFinish();
			}
		});
		
		// A missing extra gives -2, so init shows no panel and the right button only finishes.
		viewType = getIntent().getIntExtra("viewType", -2);
		init();
		
		if(viewType == 3) {
			// Only the zone panel keeps its alarm pair and message field in step with the zone
			// number as it is typed.
			final EditText fqht = (EditText) this.findViewById(R.id.fq_h);
			final EditText fq_msg = (EditText) this.findViewById(R.id.fq_msg);
			
			fqht.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						if(s.toString().length() > 0) {
							int fqh = -1;
							try {
								fqh = Integer.parseInt(s.toString().trim());
							} catch (Exception e) {
								// Clearing the field fires this watcher again with empty text,
								// which the length check skips.
								fqht.setText("");
								return;
							}
							// Zones below 6 can't take an alarm choice, so both alarm toggles are
							// forced off, to match openOrClose refusing them there.
							if(fqh < 6) {
								View vg = findViewById(R.id.fq_bjg);
								View vk = findViewById(R.id.fq_bjk);
								vg.setTag("0,bj");
								vk.setTag("0,bj");
								vg.setBackgroundResource(R.drawable.settingview_off);
								vk.setBackgroundResource(R.drawable.settingview_off);
							}
							// Zone 0 takes no message text, so the message field can't be focused;
							// any other number makes it editable again.
							fq_msg.setFocusable(fqh != 0);
							fq_msg.setFocusableInTouchMode(fqh != 0);
						}
					} catch (Exception e) {
						fqht.setText("");
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
		}
	}
	
	/**
	 * Only cases 6, 7 and the default close the screen here; the send methods leave it open, and
	 * updatePwd closes it only on success.
	 */
	private void topRightFinish() {
		try {
			switch (viewType) {
			case 0:
				sendYjdhhmsz();
				break;
			case 1:
				sendDhdx();
				break;
			case 2:
				sendDxts();
				break;
			case 3:
				sendFqsx();
				break;
			case 4:
				sendVoiceManager();
				break;
			case 5:
				sendSystemDelay();
				break;
			case 6:
				finish();
				break;
			case 7:
				finish();
				break;
			case 8:
				updatePwd(null);
				break;

			default:
				finish();
				break;
			}
		} catch (Exception e) {
			// Any exception from a send method is shown as a toast and closes the screen.
			Toast.makeText(SettingViewActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	private void init() {
		
		TextView t = (TextView) findViewById(R.id.view_title);
		// Guards the array lookups so an out-of-range viewType leaves every panel hidden.
		if(viewType >=0 && viewType < viewids.length && viewType < titleids.length) {
			t.setText(titleids[viewType]);
			((LinearLayout) findViewById(viewids[viewType])).setVisibility(View.VISIBLE);
		}
		
		if(viewType == 7) {
			TextView tv = (TextView) findViewById(R.id.gy_msg);
			String msg = tv.getText().toString();
			String v = "Code:" + getVersionCode() + " Name:" + getVersionName();
			// Replaces the literal ":### " in the about text, so with code 3 and name "1.2" it
			// reads "Code:3 Name:1.2".
			tv.setText(msg.replace(":### ", v));
		}
	}
	
	/**
	 * 获取当前程序的版本号
	 */
	public int getVersionCode() {
		// Returns 0 when the package can't be found.
		int versionCode = 0;
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 获取当前程序的版本名
	 */
	public String getVersionName() {
		// Returns an empty string when the package can't be found.
		String versionName = "";
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	//点击方法
	public void openOrClose(View v) {
		
		// The tag is captured before setBg flips it; for "0,nz,1" the kind is "nz".
		final String tag = v.getTag().toString(); // 0,nz,1
		String vv[] = tag.split(",");
		String t = vv[1];
		
		// Alarm toggles respond only for zone numbers 6 to 15; an empty field leaves -1, so the
		// click is ignored.
		if(t.equals("bj")) {
			EditText fqht = (EditText) this.findViewById(R.id.fq_h);
			int fqh = -1;
			if(fqht.getText().toString().length() > 0) {
				try {
					fqh = Integer.parseInt(fqht.getText().toString().trim());
				} catch (Exception e) {
					fqht.setText("");
					return;
				}
			}
			if(fqh < 6 || fqh > 15) {
				return;
			}
		}
		
		// Flip the clicked toggle first, then switch its partner off below.
		setBg(v);
		
		if(t.equals("wz")) {
			if(v.getId() == R.id.sy_wzlbg) {
				setViewbg(findViewById(R.id.sy_wzlbk),tag);
			} else {
				setViewbg(findViewById(R.id.sy_wzlbg),tag);
			}
		} else if(t.equals("nz")) {
			if(v.getId() == R.id.sy_nzlbg) {
				setViewbg(findViewById(R.id.sy_nzlbk),tag);
			} else {
				setViewbg(findViewById(R.id.sy_nzlbg),tag);
			}
		} else if(t.equals("sc")) {
			if(v.getId() == R.id.fq_scg) {
				setViewbg(findViewById(R.id.fq_sck),tag);
			} else {
				setViewbg(findViewById(R.id.fq_scg),tag);
			}
		} else if(t.equals("bj")) {
			if(v.getId() == R.id.fq_bjg) {
				setViewbg(findViewById(R.id.fq_bjk),tag);
			} else {
				setViewbg(findViewById(R.id.fq_bjg),tag);
			}
		} else if(t.equals("jld")) {
			if(v.getId() == R.id.dx_jldg) {
				setViewbg(findViewById(R.id.dx_jldk),tag);
			} else {
				setViewbg(findViewById(R.id.dx_jldg),tag);
			}
		} else if(t.equals("bcf")) {
			if(v.getId() == R.id.dx_bcfg) {
				setViewbg(findViewById(R.id.dx_bcfk),tag);
			} else {
				setViewbg(findViewById(R.id.dx_bcfg),tag);
			}
		} else if(t.equals("dh")) {
			// The third tag part is a 1-based row, so "dh" in row 3 turns off dxids[2], and the
			// reverse for "dx".
			int n = Integer.parseInt(vv[2]) - 1;
			View view = findViewById(dxids[n]);
			setViewbg(view,view.getTag().toString());
		} else if(t.equals("dx")) {
			int n = Integer.parseInt(vv[2]) - 1;
			View view = findViewById(dhids[n]);
			setViewbg(view,view.getTag().toString());
		}
	}
	
	/**
	 * Switches a view off: it sets the off drawable for its kind and writes "0" plus the given
	 * tag's text after its first character.
	 */
	private void setViewbg(View v,String tag) {
		String type = tag.split(",")[1];
		if(type.equals("dx")) {
			v.setBackgroundResource(R.drawable.dx1);
		} else if(type.equals("dh")) {
			v.setBackgroundResource(R.drawable.dh1);
		} else {
			v.setBackgroundResource(R.drawable.settingview_off);
		}
		
		// Callers pass the clicked view's pre-flip tag for paired toggles, so the partner takes on
		// that suffix; for rows they pass the partner's own tag.
		v.setTag("0" + tag.substring(1));
	}
	
	/**
	 * Flips a toggle: "0,dh,2" becomes "1,dh,2" with the dh drawable, and any "1" tag goes back to
	 * "0" with the off drawable.
	 */
	private void setBg(View tv) {
		String tag = tv.getTag().toString();
		String vv[] = tag.split(",");
		if(vv[0].equals("1")) {
			if(vv[1].equals("dx")) {
				tv.setBackgroundResource(R.drawable.dx1);
			} else if(vv[1].equals("dh")) {
				tv.setBackgroundResource(R.drawable.dh1);
			} else {
				tv.setBackgroundResource(R.drawable.settingview_off);
			}
			
			tv.setTag("0" + tag.substring(1));
		} else {
			if(vv[1].equals("dx")) {
				tv.setBackgroundResource(R.drawable.dx);
			} else if(vv[1].equals("dh")) {
				tv.setBackgroundResource(R.drawable.dh);
			} else {
				tv.setBackgroundResource(R.drawable.settingview_on);
			}
			
			tv.setTag("1" + tag.substring(1));
		}
	}
	
	//设置一键呼救号码
	public void sendYjdhhmsz() {
		
		EditText e = (EditText) this.findViewById(R.id.system_yjdhhm);
		StringBuffer sb = new StringBuffer(e.getText().toString());
		// The number is sent as typed; only an empty field is refused.
		if(sb.length() > 0) {
			CmdServiceImpl.getInstance().sendYjdhhmsz(sb.toString());
		} else {
			Toast.makeText(this, R.string.setting_input_phone_msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	//设置电话电信
	public void sendDhdx() {
		StringBuffer sb = new StringBuffer();
		try {
			
			// Each filled row adds "+D", the row number, the type digit and the number, so row 1
			// on type 1 with "123" gives "+D11123".
			for (int i = 0; i < dhhms.length; i++) {
				EditText v = (EditText) this.findViewById(dhhms[i]);
				
				if(v.getText().length() > 0) {
					
					sb.append("+D" + (i+1));
					// When both toggles are on, the type-1 toggle wins.
					if(findViewById(dhids[i]).getTag().toString().startsWith("1")) {
						sb.append("1");// 1 电话
					} else if(findViewById(dxids[i]).getTag().toString().startsWith("1")){
						sb.append("2");// 2 电信
					} else {
						Toast.makeText(this, R.string.setting_input_state_msg, Toast.LENGTH_SHORT).show();
						// One filled row with neither toggle on aborts the whole send, including
						// rows already built.
						return;
					}
					sb.append(v.getText().toString());
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.setting_input_phone_msg, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// When every row is empty, nothing is sent and no message is shown.
		if(sb.length() > 0) {
			CmdServiceImpl.getInstance().sendDhdx(sb.toString());
		}
		
	}
	
	//电信提示
	public void sendDxts() {
		EditText dh = (EditText) findViewById(R.id.dx_dh);
		String dhhm = dh.getText().toString();
		if(dhhm.length() == 0) {
			Toast.makeText(this, R.string.setting_input_phone, Toast.LENGTH_SHORT).show();
		} else {
			
			View vg = findViewById(R.id.dx_bcfg);//防拆报警：
			View vk = findViewById(R.id.dx_bcfk);
			String v1 = "";
			// Each pair gives "0" when the g toggle is on and "1" when the k toggle is on, with k
			// checked last so it wins; neither gives "", which is sent as is.
			if(vg.getTag().toString().startsWith("1")) {
				v1 = "0";
			}
			if(vk.getTag().toString().startsWith("1")) {
				v1 = "1";
			}
			
			vg = findViewById(R.id.dx_jldg);//开机提示：
			vk = findViewById(R.id.dx_jldk);
			String v2 = "";
			if(vg.getTag().toString().startsWith("1")) {
				v2 = "0";
			}
			if(vk.getTag().toString().startsWith("1")) {
				v2 = "1";
			}
			
			CmdServiceImpl.getInstance().sendDxts(dhhm, v1, v2);
		}
	}
	
	//设置防区属性
	public void sendFqsx() {
		EditText fqht = (EditText) this.findViewById(R.id.fq_h);
		int fqh = -1;
		// An empty field leaves -1, which the range check below rejects, so only 0 to 15 gets
		// through.
		if(fqht.getText().toString().length() > 0) {
			try {
				fqh = Integer.parseInt(fqht.getText().toString().trim());
			} catch (Exception e) {
				fqht.setText("");
				Toast.makeText(this, R.string.setting_input_fqh, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(fqh < 0 || fqh > 15) {
			Toast.makeText(this, R.string.setting_input_fqh, Toast.LENGTH_SHORT).show();
			return;
		}
		
		View vg = findViewById(R.id.fq_bjg);//报警
		View vk = findViewById(R.id.fq_bjk);
		String v1 = "";
		if(vg.getTag().toString().startsWith("1")) {
			v1 = "0";
		}
		if(vk.getTag().toString().startsWith("1")) {
			v1 = "1";
		}
		
		// Zones 6 and above need an alarm choice; lower zones may send an empty one.
		if((v1.length() == 0)&&fqh > 5) {
			Toast.makeText(this, R.string.setting_fqbj, Toast.LENGTH_SHORT).show();
			return;
		}
		
		vg = findViewById(R.id.fq_scg);//类型
		vk = findViewById(R.id.fq_sck);
		String v2 = "";
		if(vg.getTag().toString().startsWith("1")) {
			v2 = "0";
		}
		if(vk.getTag().toString().startsWith("1")) {
			v2 = "1";
		}
		
		// The type pair, unlike the alarm pair, must always have a choice.
		if(v2.length() == 0) {
			Toast.makeText(this, R.string.setting_scfq, Toast.LENGTH_SHORT).show();
			return;
		}
		
		final EditText msg = (EditText) findViewById(R.id.fq_msg);//提示文字
		// Zone 0 carries no text, so any leftover message is cleared before the checks and the
		// send.
		if(fqh == 0) {
			msg.setText("");
		}
		// Without an alarm choice and with type "0", message text is required, except for zone 0,
		// which takes none.
		if((v1.length() == 0)&&v2.equals("0")&&fqh != 0&&msg.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.setting_fqts, Toast.LENGTH_SHORT).show();
			return;
		}

		String msgd = msg.getText().toString();
		//处理中文信息
		if(MessageUtils.mBluetoothUtils != null && MessageUtils.mBluetoothUtils.isConnected) {
			// Only while the Bluetooth link is connected is the text converted with string2Unicode
			// and upper-cased; otherwise it goes as typed.
			msgd = MessageUtils.string2Unicode(msgd).toUpperCase();
		}
		
		CmdServiceImpl.getInstance().sendFqsx(fqh, v1, v2, msgd);
	}
	
	//语音管理
	public void sendVoiceManager() {
		
		View vg = findViewById(R.id.sy_nzlbg);
		View vk = findViewById(R.id.sy_nzlbk);
		String nz = "";
		// Each pair maps to a two-digit code, "10"/"11" and "20"/"21"; with neither toggle on, an
		// empty string is sent.
		if(vg.getTag().toString().startsWith("1")) {
			nz = "10";
		}
		if(vk.getTag().toString().startsWith("1")) {
			nz = "11";
		}

		vg = findViewById(R.id.sy_wzlbg);
		vk = findViewById(R.id.sy_wzlbk);
		String wz = "";
		if(vg.getTag().toString().startsWith("1")) {
			wz = "20";
		}
		if(vk.getTag().toString().startsWith("1")) {
			wz = "21";
		}
		
		EditText tm = (EditText) findViewById(R.id.sy_time);//时间
		// The time text is sent as typed, unchecked.
		CmdServiceImpl.getInstance().sendVoiceManager(nz, wz,tm.getText().toString());
	}
	
	//系统维护
	public void sendSystemDelay() {
		EditText bf = (EditText) findViewById(R.id.system_yc_bf);//布防延时
		EditText bj = (EditText) findViewById(R.id.system_yc_bj);//报警延时
		
		int time1 = 0;
		int time2 = 0;
		try {
			// An empty field becomes -1, so both empty sends (-1, -1); non-numeric text shows the
			// delay message.
			String bfv = "-1";
			if(bf.getText().length() > 0) {
				bfv = bf.getText().toString();
			}
			String bjv = "-1";
			if(bj.getText().length() > 0) {
				bjv = bj.getText().toString();
			}
			time1 = Integer.parseInt(bfv);
			time2 = Integer.parseInt(bjv);
		} catch(Exception e) {
			Toast.makeText(this, R.string.setting_bfyc_v, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Only values of 60 or more are refused; negative ones pass.
		if(time1 >= 60 || time2 >= 60) {
			Toast.makeText(this, R.string.setting_bfyc_v, Toast.LENGTH_SHORT).show();
			return;
		}
		
		CmdServiceImpl.getInstance().sendSystemDelay(time1, time2);
	}
	
	public void sendResetSystem(View v) {
		
		// A view tagged "1" confirms the reset, which leaves the screen open; any other tag just
		// closes it.
		if(v.getTag().toString().equals("1")) {
			// 确定
			CmdServiceImpl.getInstance().sendResetSystem();
		} else {
			finish();
		}
	}
	
	public void updatePwd(View v) {
		EditText p1 = (EditText) this.findViewById(R.id.newpwd);
		EditText p2 = (EditText) this.findViewById(R.id.newpwd2);
		// The new password must be exactly 4 characters and match the second field.
		if(p1.getText().toString().length() == 4) {
			if(p1.getText().toString().equals(p2.getText().toString())) {
				
				HostBean hb = HostServiceImpl.getInstance().getHost();
				if(hb != null) {
					String pwd = p1.getText().toString();
					// "1234" is sent as "+N11234"; the host record is updated and saved only if
					// the send succeeds.
					if(CmdManager.getInstance().sendMessage("+N1" + pwd)) {
						// The bean is changed before the save result is known.
						hb.setHostPwd(p1.getText().toString());
						if(HostServiceImpl.getInstance().updatePwd(hb)) {
							finish();
							return;
						}
					}
				}
				// Reached when there is no host, the send fails, or the save fails.
				Toast.makeText(this, R.string.updatepwd_error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.updatepwd_error2, Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			Toast.makeText(this, R.string.add_error1, Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	private void exitApp() {
		if(MessageUtils.mBluetoothUtils != null) {
			// Runs the Bluetooth helper's connection check before flagging the exit.
			MessageUtils.mBluetoothUtils.checkGattConnected();
		}
		//结束应用程序
		HostListActivity.isExit = true;
		Intent intent=new Intent();
		intent.putExtra("finish",1);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	private void exit() {
		// "Cancel" just closes the dialog; the positive button exits the app.
		new AlertDialog.Builder(this)
		.setTitle(R.string.alert_title)
		.setIcon(R.drawable.xw)
		.setMessage(R.string.alert_exit)
		.setNegativeButton(R.string.alert_btn2, null)
		.setPositiveButton(R.string.alert_btn1,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				exitApp();
			}
		}).show();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean b;
		// Back is consumed on both key down and key up, but the dialog opens only on key down, so
		// one press shows one dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				exit();
			}
			b = true;
		} else {
			b = super.dispatchKeyEvent(event);
		}
		return b;
	}
}

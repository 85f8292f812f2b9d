/*
 * Builds the text commands for the selected host, sends them through CmdManager and records them
 * in the history table through HostManager. setContext must be called before any send, because it
 * passes the Context to the shared CmdManager and creates the HostManager used for history.
 * sendHostCMD and sendManagerCMD log history whether or not the send succeeded. sendYjdhhmsz,
 * sendDhdx, sendDxts, sendFqsx, sendVoiceManager and sendSystemDelay log only on success, and
 * sendResetSystem deletes the current host's history instead.
 */
package com.fenveria.jas.service;

import android.content.Context;
import android.widget.Toast;

import com.fenveria.jas.R;
import com.fenveria.jas.manager.CmdManager;
import com.fenveria.jas.manager.HostManager;

/**
 * 
 * -指令业务类说明-
 *
 */
public class CmdServiceImpl {

	private Context context;
	private CmdManager cmdManager = CmdManager.getInstance();
	private HostManager hostManager;

	private static final CmdServiceImpl single = new CmdServiceImpl();

	private CmdServiceImpl() {

	}

	/**
	 * 设置上下文并创建数据操作对象
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		cmdManager.setContext(context);
		this.context = context;
		this.hostManager = new HostManager(context);
	}

	/**
	 * 主机相关指令操作
	 * @param line 1 +A1，2 +A2，3 +A0，4 查询 +B0，5 拨打主机电话
	 */
	public void sendHostCMD(int line) {
		boolean isok = false;
		// A line outside 1 to 5 sends and logs nothing, but if it is below 5 isok stays false and
		// the send-error toast still appears.
		switch (line) {
		case 1:
			isok = cmdManager.sendMessage("+A1");
			hostManager.insertHistory(context.getResources().getString(R.string.home_zjbf)
					, new String[]{context.getResources().getString(R.string.home_zjbf) + "\t"});
			break;
		case 2:
			isok = cmdManager.sendMessage("+A2");
			hostManager.insertHistory(context.getResources().getString(R.string.home_ljbf)
					, new String[]{context.getResources().getString(R.string.home_ljbf) + "\t"});
			break;
		case 3:
			isok = cmdManager.sendMessage("+A0");
			hostManager.insertHistory(context.getResources().getString(R.string.home_cf)
					, new String[]{context.getResources().getString(R.string.home_cf) + "\t"});
			break;
		case 4:
			isok = cmdManager.sendMessage("+B0");
			hostManager.insertHistory(context.getResources().getString(R.string.query)
					, new String[]{context.getResources().getString(R.string.query) + "\t"});
			break;
		case 5:
			// 拨打主机电话
			cmdManager.callHost();
			hostManager.insertHistory(context.getResources().getString(R.string.home_hjzj)
					, new String[]{context.getResources().getString(R.string.home_hjzj)
							+ "\t"+HostServiceImpl.getInstance().getHost().getPhone()});
			break;
		}
		
		// Case 5 dials instead of sending, so only lines below 5 report a failed send.
		if(line < 5 && !isok){
			Toast.makeText(cmdManager.context, R.string.send_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 主机管理指令操作
	 * 
	 * @param line 序号
	 * @param isOpen 是否选中
	 * @return
	 */
	public boolean sendManagerCMD(int line, boolean isOpen) {
		boolean isok = cmdManager.sendMessage("+C"+line+(isOpen?1:0));
		
		if(!isok)
			Toast.makeText(cmdManager.context, R.string.send_error, Toast.LENGTH_SHORT).show();
		
		hostManager.insertHistory(context.getResources().getString(R.string.manager_title)
				, new String[]{context.getResources().getString(R.string.manager_title)
						+ "\t" + line + "\t" + (isOpen?context.getResources().getString(R.string.setting_on):context.getResources().getString(R.string.setting_off))});
		
		return isok;
	}

	/**
	 * 设置电话号码
	 * @param dhhm
	 * @return
	 */
	public boolean sendYjdhhmsz(String dhhm){
		boolean bool = cmdManager.sendMessage("+P"+dhhm);
		
		if(bool){
			String[] values = new String[]{context.getResources().getString(R.string.setting_phone) 
					+ "\t"+dhhm};
			
			hostManager.insertHistory(context.getResources().getString(R.string.setting10), values);
		}
		return bool;
	}
	
	/**
	 * 设置报警电话短信发送设备
	 * @param msg
	 * @return
	 */
	public boolean sendDhdx(String msg){
		
		boolean bool = cmdManager.sendMessage(msg);

		if(bool){
			// msg is split on +D into groups. For example, "+D11+D20" gives "", "11" and "20", and
			// the leading empty part is skipped by starting at 1. The second character of each
			// group picks the label: '1' picks the call label and anything else the SMS label.
			// Each group therefore needs at least two characters, or charAt throws.
			String[] values = msg.split("\\+D");
			
			String[] vals = new String[values.length-1];
			for (int i = 1; i < values.length; i++) {
				if(values[i].charAt(1) == '1'){
					vals[i-1] = context.getResources().getString(R.string.setting_phone)+":"+values[i] + "\t" + context.getResources().getString(R.string.setting_dh);
				}else{
					vals[i-1] = context.getResources().getString(R.string.setting_phone)+":"+values[i] + "\t" + context.getResources().getString(R.string.setting_dx);
				}
			}
			
			hostManager.insertHistory(context.getResources().getString(R.string.setting11), vals);
			
		}
		
		return bool;
	}
	
	public boolean sendDxts(String dhhm, String bcf, String jld){
		
		// The order is +E, then the optional +F1 and +F2 parts: phone 123 with jld "5" and an
		// empty bcf sends +E123+F15.
		StringBuilder sb = new StringBuilder("+E"+dhhm);
		
		if(jld.length() > 0){
			sb.append("+F1"+jld);
		}
		
		if(bcf.length() > 0){
			sb.append("+F2"+bcf);
		}
		
		boolean bool = cmdManager.sendMessage(sb.toString());

		if(bool){
			String[] values = new String[]{
					context.getResources().getString(R.string.setting_input_phone)+"\t"+dhhm
					, context.getResources().getString(R.string.setting_input_bcf)+"\t"+bcf
					, context.getResources().getString(R.string.setting_input_jld)+"\t"+jld};
			hostManager.insertHistory(context.getResources().getString(R.string.setting12), values);
		}
		
		return bool;
	}
	
	public boolean sendFqsx(int fqh, String bjycs, String isyc, String ddmsg){
		// 防区号不足两位时补零
		String chanel = "" + fqh;
		if(fqh < 10){
			chanel = "0"+fqh;
		}
		String message="";
		
		if(bjycs.length() > 0){
			message += "+L"+chanel+bjycs;
		}
		
		if(isyc.equals("1")){
			message += "+K"+chanel;
		}
		
		// With channel 00 and isyc "1", any +L part is replaced by just +K00, though a +M part can
		// still follow. For example, fqh 0, bjycs "3", isyc "1" and empty ddmsg send +K00, while
		// fqh 5 with the same values sends +L053+K05. If every part is empty, only the password is
		// sent.
		if("00".equals(chanel) && isyc.equals("1")){
			message = "+K"+chanel;
		}
		
		if(ddmsg.length() > 0){
			message += "+M"+chanel+ddmsg;
		}
		
		boolean bool = cmdManager.sendMessage(message);
		
		if(bool){
			
			String[] values = new String[]{context.getResources().getString(R.string.setting_fqh)+"\t"+fqh
					, context.getResources().getString(R.string.setting_fqbj)+"\t"+bjycs
					, context.getResources().getString(R.string.setting_scfq)+"\t"+isyc
					, context.getResources().getString(R.string.setting_fqmsg)+"\t"+ddmsg};
			hostManager.insertHistory(context.getResources().getString(R.string.setting13), values);
		}
		return bool;
	}
	
	/**
	 * 设置内置喇叭、外置喇叭及 +J 参数
	 * @param nz 内置喇叭
	 * @param wz 外置喇叭
	 * @param time +J 参数
	 * @return
	 */
	public boolean sendVoiceManager(String nz, String wz, String time){
		StringBuilder message = new StringBuilder();
		
		if(nz.length() > 0){// 内置喇叭
			message.append("+I"+nz);
		}
		
		if(wz.length() > 0){// 外置喇叭
			message.append("+I"+wz);
		}
		
		if(time.length() > 0){// 不足两位时补零
			if(time.length() < 2){
				time = "0"+time;
			}
			
			message.append("+J"+time);
		}
		
		boolean bool = cmdManager.sendMessage(message.toString());
		
		if(bool){
			String[] values = new String[]{context.getResources().getString(R.string.setting_nzlb)+"\t"+nz+"  "+time
					, context.getResources().getString(R.string.setting_wzlb)+"\t"+wz+"  "+time };
			hostManager.insertHistory(context.getResources().getString(R.string.setting14), values);
		}
		
		return bool;
	}
	
	public boolean sendSystemDelay(int bfspz, int bjspz){
		
		StringBuilder message = new StringBuilder();
		
		// A negative value leaves its part out: bfspz 30 and bjspz -1 send +G30, yet the history
		// still records -1.
		if(bfspz >= 0){
			message.append("+G"+bfspz);
		}
		
		if(bjspz >= 0){
			message.append("+H"+bjspz);
		}
		
		boolean bool = cmdManager.sendMessage(message.toString());
		
		if(bool){
			String[] values = new String[]{context.getResources().getString(R.string.setting_bfyc)+"\t"+bfspz
					, context.getResources().getString(R.string.setting_bjyc)+"\t"+bjspz };
			hostManager.insertHistory(context.getResources().getString(R.string.setting15), values);
		}
		
		return bool;
	}
	
	public boolean sendResetSystem(){
		boolean bool = cmdManager.sendMessage("+O1");
		
		// Only rows tagged with the current host's phone are deleted; rows stored with no phone
		// remain.
		if(bool)
			hostManager.delHistory();
		
		return bool;
	}

	public static CmdServiceImpl getInstance() {
		return single;
	}
	
}

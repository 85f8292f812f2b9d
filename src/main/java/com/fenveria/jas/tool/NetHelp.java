package com.fenveria.jas.tool;

import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * One static socket is shared by the whole app, and each reply goes to whichever handler was set
 * last.
 */
public class NetHelp {

	private static Socket socket;
	private static DataInputStream input;
	private static DataOutputStream out;
	private static Handler handler = null;
	public static String IP_addr = "192.168.1.73";
	public static int Port = 8885;
	
	private static String hostName = "android";
	private static String macAddr = "11-22-33-44-55-66";
	
	/**
	 * 初始化操作连接
	 * @param ipaddr
	 * @param port
	 * @param hl
	 */
	public synchronized static void init(String ipaddr,int port,Handler hl){
		handler = hl;
		// A connection opens only when none exists or the last one closed; otherwise the caller
		// gets YES at once.
		if(socket==null||socket.isClosed()){
			IP_addr = ipaddr;
			Port = port;
			// The socket is opened off the calling thread because Android forbids network access
			// on the main thread. The result comes back as a Message whose obj is YES or NO.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						System.out.println("启动。。。。");
						socket = new Socket(IP_addr,Port);
						input = new DataInputStream(socket.getInputStream());
				        out = new DataOutputStream(socket.getOutputStream());
				        System.out.println("启动成功。。。");
				        if(handler!=null){
							Message msg = new Message();
							msg.obj = "YES";
							handler.sendMessage(msg);
						}
				        new Thread(new Runnable() {
							public void run() {
								readMsg();
							}
						}).start();
					}catch (Exception e) {
						e.printStackTrace();
						if(handler!=null){
							Message msg = new Message();
							msg.obj = "NO";
							handler.sendMessage(msg);
						}
					}
				}
			}).start();
		}else{
			Message msg = new Message();
			msg.obj = "YES";
			handler.sendMessage(msg);
			System.out.println("已经初始化了，无需初始化！");
		}
	}
	
	/**
	 * 发送数据
	 * @param func 功能号
	 * @param parms 参数
	 * @param hl 返回回调
	 * @return 是否发送成功
	 */
	public static boolean sendMsg(String func,String[] parms,Handler hl){
		// Example: func "A" with parms {"x"} gives "[A]android###11-22-33-44-55-66###x" (34
		// chars), sent as "[length=34]" followed by that text. The count leaves out the prefix.
		StringBuffer data = new StringBuffer("["+func+"]"+hostName+"###"+macAddr);
		for(String p:parms){
			data.append("###"+p);
		}
		String msg = "[length="+data.length()+"]"+data.toString();
		try {
			// The handler is swapped before writing so the reply to this request reaches hl.
			synchronized (NetHelp.class) {
				handler = hl;
			}
			if(out!=null){
				byte[] dt = msg.getBytes();
				out.write(dt);
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 读取数据
	 */
	private static  void readMsg(){
		try {
			System.err.println("开始监听数据。。。。");
			StringBuffer data = new StringBuffer();
			int length;
			String msg;
			while(true){
				length = 0;
				data.delete(0, data.length());
				do{
					byte[] buffer = new byte[8192];
					
					// End of stream means the server closed the connection.
					if(input.read(buffer) < 0){
						throw new EOFException();
					}
					msg = new String(buffer,"GB2312").trim();
					
					// The length is taken only from the first chunk of a message. It leaves out the
					// prefix, so the prefix is added; reading then continues until the gathered
					// text reaches it.
					if(length == 0 && msg.startsWith("[length=")){
						length = Integer.valueOf(msg.substring(msg.indexOf("[length=")+8, msg.indexOf("]"))) + msg.indexOf("]") + 1;
					}
					
					data.append(msg);
					
					
				}while(data.length()<length);
				
				synchronized (NetHelp.class) {
					if(handler!=null){
						Message msg1 = Message.obtain();
						msg1.obj = data.toString();
						handler.sendMessage(msg1);
						// Cleared after one delivery, so each sendMsg gets at most one reply, and
						// later data is dropped until the next call.
						handler = null;
					}
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// A dead connection is closed, so the next init opens a new one.
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}

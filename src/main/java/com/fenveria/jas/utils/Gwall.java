/*
 * Static UI helpers for the app: a toast that replaces the one before it, alert and confirm
 * dialogs, a vertical layout of white text lines for a location and optional barcode details, a
 * single spinner dialog, and trimming of trailing zeros from number strings. Every alert and
 * confirm shortcut fills in default titles or button texts and hands off to one of the three full
 * alert forms. The toast and the progress dialog are held in static fields shared by all callers,
 * so each new one closes the last.
 */
package com.fenveria.jas.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenveria.jas.R;

@SuppressLint("ShowToast")
public class Gwall {
	
	private static ProgressDialog progressDialog;
	private static Toast mToast;
	
	/**
	 * Cancelling the toast still held in mToast makes the new text replace the old at once instead
	 * of waiting behind it.
	 */
	public static void showToast(Context ctx,String txt){
		if(mToast != null){
			mToast.cancel();
		}
		mToast = Toast.makeText(ctx, txt, Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	/**
	 * A true flag picks the long duration; otherwise it acts like the two-argument form.
	 */
	public static void showToast(Context ctx,String txt, boolean is){
		if(mToast != null){
			mToast.cancel();
		}
		mToast = Toast.makeText(ctx, txt, is?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
		mToast.show();
	}
	/**
	 * The first button always goes in the negative slot; a positive button is added only when
	 * btnTxt2 is non-null. Because the dialog is not cancelable, back and outside touches don't
	 * close it, so a button must.
	 */
	public static void alert(Context ctx,String tiltle,String msg,String btnTxt1,String btnTxt2,DialogInterface.OnClickListener ocl,DialogInterface.OnClickListener ocl2){
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx)
		.setIcon(R.drawable.xw)
		.setTitle(tiltle)
		.setMessage(msg)
		.setCancelable(false)
		.setNegativeButton(btnTxt1, ocl);
		if(btnTxt2!=null){
			adb.setPositiveButton(btnTxt2, ocl2);
		}
		adb.show();
	}
	
	public static void alert(Context ctx,int tiltle,int msg,int btnTxt1,int btnTxt2,DialogInterface.OnClickListener ocl,DialogInterface.OnClickListener ocl2){
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx)
		.setIcon(R.drawable.xw)
		.setTitle(tiltle)
		.setMessage(msg)
		.setCancelable(false)
		.setNegativeButton(btnTxt1, ocl);
		// -1 marks that no second button is wanted.
		if(btnTxt2!=-1){
			adb.setPositiveButton(btnTxt2, ocl2);
		}
		adb.show();
	}
	
	/**
	 * Takes title and buttons as resource ids but the message as ready text.
	 */
	public static void alert(Context ctx,int tiltle,String msg,int btnTxt1,int btnTxt2,DialogInterface.OnClickListener ocl,DialogInterface.OnClickListener ocl2){
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx)
		.setIcon(R.drawable.xw)
		.setTitle(tiltle)
		.setMessage(msg)
		.setCancelable(false)
		.setNegativeButton(btnTxt1, ocl);
		if(btnTxt2!=-1){
			adb.setPositiveButton(btnTxt2, ocl2);
		}
		adb.show();
	}
	
	public static void alert(Context ctx,int msg){
		// Only one button, with no listener, so it just closes the dialog.
		Gwall.alert(ctx, R.string.alert_title, msg, R.string.alert_btn1, -1, null, null);
	}
	public static void alert(Context ctx,String msg){
		Gwall.alert(ctx, "提示", msg, "确定", null, null, null);
	}
	
	public static void alert(Context ctx,String title,String msg){
		Gwall.alert(ctx, title, msg, "确定", null, null, null);
	}
	
	public static void alert(Context ctx,String tiltle,String msg,String btnTxt1,DialogInterface.OnClickListener ocl){
		Gwall.alert(ctx, tiltle, msg, btnTxt1, null, ocl, null);
	}
	
	public static void alert(Context ctx,String msg,DialogInterface.OnClickListener ocl){
		Gwall.alert(ctx, "提示", msg, "确定", null, ocl, null);
	}
	
	public static void confirm(Context ctx,String title,String msg,DialogInterface.OnClickListener ocl,DialogInterface.OnClickListener ocl2){
		// ocl belongs to the first button, 确定, and ocl2 to the second, 取消.
		Gwall.alert(ctx, title, msg, "确定", "取消", ocl, ocl2);
	}
	
	public static void confirm(Context ctx,String msg,String b1,String b2,DialogInterface.OnClickListener ocl,DialogInterface.OnClickListener ocl2){
		Gwall.alert(ctx, "询问", msg, b1, b2, ocl, ocl2);
	}
	/**
	 * 生成出库，入库提示视图
	 * @param whid 库位
	 * @param inco 条码
	 * @param kh 款号
	 * @param ys  颜色
	 * @param cm 尺码
	 * @return 提示视图
	 */
	public static LinearLayout getTextLayout(Context ctx,String whid,String inco,String kh,String ys,String cm){
		StringBuffer sb = new StringBuffer();
		StringBuffer sb1;
		// whid must be non-null; each hyphen gets a space on both sides, so "A-01-3" shows as "A -
		// 01 - 3".
		int len = whid.length();
		for(int i=0;i<len;i++){
			char c = whid.charAt(i);
			if(c=='-'){
				sb.append(" - ");
			}else{
				sb.append(c);
			}
		}
		whid = sb.toString();
		String i1;
		if(inco!=null){
			len = inco.length();
			sb1 = new StringBuffer();
			for(int i=0;i<len;i++){
				// Two spaces go before every fourth character after the first, grouping in fours:
				// "12345678" becomes "1234  5678".
				i1 = (i!=0&&i%4==0)?"  ":"";
				sb1.append(i1+inco.charAt(i));
			}
			inco = sb1.toString();
		}
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.setGravity(Gravity.LEFT);
		layout.setLayoutParams(lps);
		// One params object with 20-pixel side and 10-pixel top and bottom margins is shared by
		// all the text lines.
		LinearLayout.LayoutParams bps = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		bps.setMargins(20, 10, 20, 10);
		TextView whidTV = new TextView(ctx);
		whidTV.setGravity(Gravity.LEFT);
		whidTV.setTextSize(26);
		whidTV.setText("库位: "+whid);
		whidTV.setTextColor(Color.WHITE);
		whidTV.setLayoutParams(bps);
		layout.addView(whidTV);
		// Without inco only the location line is shown, and kh, ys and cm are not used.
		if(inco!=null){
			TextView incoTV = new TextView(ctx);
			TextView khTV = new TextView(ctx);
			TextView ysTV = new TextView(ctx);
			TextView cmTV = new TextView(ctx);
			incoTV.setGravity(Gravity.LEFT);
			incoTV.setTextSize(26);
			incoTV.setText("条码: "+inco);
			incoTV.setTextColor(Color.WHITE);
			incoTV.setLayoutParams(bps);
			khTV.setText("款号: "+kh);
			khTV.setTextSize(26);
			khTV.setTextColor(Color.WHITE);
			khTV.setLayoutParams(bps);
			ysTV.setText("颜色: "+ys);
			ysTV.setTextSize(26);
			ysTV.setTextColor(Color.WHITE);
			ysTV.setLayoutParams(bps);
			cmTV.setText("尺码: "+cm);
			cmTV.setTextSize(26);
			cmTV.setTextColor(Color.WHITE);
			cmTV.setLayoutParams(bps);
			layout.addView(incoTV);
			layout.addView(khTV);
			layout.addView(ysTV);
			layout.addView(cmTV);
		}
		return layout;
	}
	
	/**
	 * 加载滚动条
	 * @param ctx 上下文
	 * @param msg 提示语
	 */
	public static void loadding(Context ctx,String msg){
		// Closing first keeps just one loading dialog on screen through the shared field.
		closeLoading();
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(msg);
		progressDialog.show();
		
	}
	/**
	 * 关闭滚动条
	 */
	public static void closeLoading() {
        if (progressDialog != null) {
        	progressDialog.dismiss();
        }
	}
	/**
	 * 去掉double和float中末尾多余的0
	 */
	public static String subZeroAndDot(String s){  
        // Only text with a dot after its first character is trimmed, so "100" keeps its zeros,
        // "12.500" becomes "12.5" and "3.00" becomes "3".
        if(s.indexOf(".") > 0){  
            s = s.replaceAll("0+?$", "");//去掉多余的0  
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉  
        }  
        return s;  
    }
}

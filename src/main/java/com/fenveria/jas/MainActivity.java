/*
 * Runs the main screen: a TabHost with home, manager and setting pages switched by a bottom
 * RadioGroup, a hidden action bar with a custom three-label view, and a side drawer whose open
 * state is copied into HomeActivity.leftMenuIsOpen. onCreate must run first, because it sets the
 * static mHost, radioGroup and handlers that setSelectIndex and the radio listener use. A radio
 * change sets the tab, records NOW, moves the button highlight and may send a host command or
 * start another app. Drawer items start child screens for a result, and a result carrying finish=1
 * makes this activity finish the same way.
 */
package com.fenveria.jas;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenveria.jas.bean.HostBean;
import com.fenveria.jas.service.CmdServiceImpl;
import com.fenveria.jas.service.HostServiceImpl;
import com.fenveria.jas.utils.CircleImg;
import com.fenveria.jas.utils.FileUtil;
import com.fenveria.jas.utils.ly.MessageUtils;

@SuppressLint("ShowToast")
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	public MainActivity() {

	}
	
	/**
	 * Six slots are allocated in onCreate and stay null there; volatile covers only the array
	 * reference, not writes to its elements.
	 */
	public static volatile Handler[] handlers;// 数据通讯
	public static Handler viewHandler;// 界面通讯 ,到主页面

	public static final int HOME = 0;
	public static final int MANAGER = 1;
	public static final int SETING = 2;
	public static final int QUERY = 3;

	private static RadioGroup radioGroup;//界面用户可见的查询菜单

	/**
	 * Holds the last handled checkedId, a view id after the first change, so checking the same
	 * button again is ignored.
	 */
	private static int selectIndex = HOME;//选择查询的卡片
	/**
	 * Tab constant of the shown page; onCreate also uses it as the RadioGroup child position to
	 * click.
	 */
	public static int NOW = selectIndex; //卡片页面
	private static TabHost mHost = null;//控制卡片的切换

	private ActionBar actionBar; //系统的操作条
	
	private CmdServiceImpl cmdServiceImpl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static fields outlive the activity object, so both are reset before the first click is
		// simulated.
		selectIndex = HOME;
		NOW = HOME;
		setContentView(R.layout.main);
		
		cmdServiceImpl=CmdServiceImpl.getInstance();
		cmdServiceImpl.setContext(this);

		handlers = new Handler[6];//初始化handlers数组，（用来处理数据）

		mHost = this.getTabHost();
		// The order of addTab fixes the indices that setCurrentTab uses: home 0, manager 1,
		// setting 2.
		mHost.addTab(mHost.newTabSpec("home").setIndicator("home").setContent(new Intent(this, HomeActivity.class)));

		mHost.addTab(mHost.newTabSpec("manager").setIndicator("manager")
				.setContent(new Intent(this, ManagerActivity.class)));

		mHost.addTab(mHost.newTabSpec("setting").setIndicator("setting")
				.setContent(new Intent(this, SettingCenterActivity.class)));

		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(this);
		// Clicking child NOW (0 after the reset) fires onCheckedChanged, which selects the home
		// tab and highlights its button; the listener must be set before this.
		radioGroup.getChildAt(NOW).performClick();

		initActionBar();// 初始化控制条
		initDrawerLayout();// 初始化侧边挡板

		avatarImg = (CircleImg) findViewById(R.id.avatarImg);
		avatarImg2 = (CircleImg) findViewById(R.id.avatarImg2);
		
		
		// Both avatars show the current host's image only if one exists and its path loads as a
		// bitmap; otherwise the layout's images remain.
		HostBean hb=HostServiceImpl.getInstance().getHost();
		if (hb!=null) {
			Bitmap photo=FileUtil.getLoacalBitmap(hb.getImgPath());
			if (photo!=null) {	
				Drawable drawable= new BitmapDrawable(null, photo);
				avatarImg.setImageDrawable(drawable);
				avatarImg2.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * Picks the drawer action by the view's tag; an unknown tag does nothing, and a view without a
	 * tag throws on toString.
	 */
	public void leftOnclick(View view) {
		Intent intent=null;
		String tag =view.getTag().toString(); 
		if (tag.equals("showHistory")) {
			intent = new Intent();
			intent.setClass(this, HistoryActivity.class);
			startActivityForResult(intent, 1);
			this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		}else if (tag.equals("updatepwd")) {
			intent = new Intent();
			intent.setClass(this, SettingViewActivity.class);
			intent.putExtra("viewType", 8);
			startActivityForResult(intent, 2);
			this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		}else if (tag.equals("showGuanyu")) {
			intent = new Intent();
			intent.setClass(this, SettingViewActivity.class);
			intent.putExtra("viewType", 7);
			startActivityForResult(intent, 1);
			this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		}else if (tag.equals("changeUser")) {
			intent = new Intent();
			intent.setClass(this, HostListActivity.class);
			intent.putExtra("showType", 1);
			startActivityForResult(intent, 3);
			this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			// Cleared here directly as well as by the drawer's close callback.
			HomeActivity.leftMenuIsOpen=false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A child that ends with finish=1 makes this activity end with finish=1 too, so the signal
		// passes up to its own caller. Any other return reloads the avatars, since the host or its
		// image may have changed.
		if (data!=null&&data.getExtras().getInt("finish", 0)==1) {
			exitApp();
		}else {
			super.onActivityResult(requestCode, resultCode, data);
			HostBean hb=HostServiceImpl.getInstance().getHost();
			if (hb!=null) {
				Bitmap photo=FileUtil.getLoacalBitmap(hb.getImgPath());
				if (photo!=null) {	
					Drawable drawable= new BitmapDrawable(null, photo);
					avatarImg.setImageDrawable(drawable);
					avatarImg2.setImageDrawable(drawable);
				}
			}
			
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (selectIndex == -1) {
			selectIndex = checkedId;
		} else {
			if (selectIndex == checkedId) {
				return;
			} else {
				selectIndex = checkedId;
			}
		}
		// index still holds the previous button's child position here, so this clears the old
		// highlight before the switch picks a new one.
		group.getChildAt(index).setBackgroundResource(R.drawable.main_btn2);
		
        // index is the button's child position in the group, not the tab: manager gives MANAGER*2
        // = 2, setting gives SETING*2-1 = 3, query 4, and radio_sxt 1.
        switch (checkedId)  {  
        case R.id.radio_home:  
    		mHost.setCurrentTab(0);
    		NOW=HOME;
    		index=HOME*2 ;
            break;  
        case R.id.radio_manager:  
    		mHost.setCurrentTab(1);
    		NOW=MANAGER;
    		index=MANAGER*2 ;
            break;  
	    case R.id.radio_setting:  
			mHost.setCurrentTab(2);
			NOW=SETING;
			index=SETING*2 -1;
	        break;    
	    case R.id.radio_query:  
			mHost.setCurrentTab(3);
			NOW=QUERY;
			index=4 ;
			// Command 4 is sent each time this button is checked; clickN=1 makes the next
			// queryFunction call skip its own send.
			cmdServiceImpl.sendHostCMD(4);
			//默认会触发一次点击事件
			if (clickN==0) {
				clickN=1;
			}
	        break;
	    // Leaves the tab and NOW unchanged; it only moves the highlight to child 1 and opens the
	    // other app.
	    case R.id.radio_sxt:  
			index=1 ;
			doStartApplicationWithPackageName();
	        break;
        default:
            break;  
        }
		// Highlights the child at the new index; an unmatched id leaves index as it was, so the
		// old highlight comes back.
		group.getChildAt(index).setBackgroundResource(R.drawable.main_btn1);
	}

	/**
	 * Child position of the highlighted button; 0 at start, the home button.
	 */
	private int index = 0;
	
	/**
	 * Set to 1 when the query button is checked; queryFunction resets it to 0 on every call.
	 */
	int clickN=0;
	//查询功能，点击返回
	public void queryFunction(View v) {
		// Example: checking query sends command 4 and sets clickN=1; the next queryFunction call
		// only resets it, and a later one sends 4 again.
		if (clickN==1) {
			clickN=0;
		}else {
			cmdServiceImpl.sendHostCMD(4);
			clickN=0;
		}
	}

	/**
	 * Relabels the RadioButton with this view id; an id that is not found is ignored.
	 */
	public void setButtonLable(int id, String lable) {
		RadioButton radioButton = (RadioButton) findViewById(id);
		if (radioButton != null) {
			radioButton.setText(lable);
		}
	}
	
	/**
	 * A radioIndex other than -1 clicks that RadioGroup child and so runs onCheckedChanged; -1
	 * changes the tab and NOW directly, without touching the highlight or selectIndex. Needs
	 * onCreate to have set radioGroup and mHost.
	 */
	public static void setSelectIndex(int radioIndex, int tabIndex) {
		if (radioIndex != -1) {
			radioGroup.getChildAt(radioIndex).performClick();
		} else {
			mHost.setCurrentTab(tabIndex);
			NOW=tabIndex;
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item falls to default and is reported as handled.
		switch (item.getItemId()) {
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Ending the process also drops all static state (handlers, mHost, radioGroup, flags)
		// before any later launch.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * If the package is not installed, a web page opens through ACTION_VIEW instead; otherwise its
	 * launcher intent is started.
	 */
	private void doStartApplicationWithPackageName() {
		// 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
		String packagename = "com.yoosee";
		PackageInfo packageinfo = null;
		try {
			packageinfo = getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			Uri uri = Uri.parse("http://www.yoosee.co/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			return;
		} 
		// 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
		Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packagename);
		startActivity(LaunchIntent);
	}
	
	
	

	/**
	 * Runs the GATT connection check only if the Bluetooth helper exists, sets
	 * HostListActivity.isExit, then finishes with finish=1 so the caller ends as well.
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

		// The back key is consumed for both down and up, but only the down event opens the dialog,
		// so one press shows one dialog.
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

	

	// ---------整合view组件

	private DrawerLayout drawerLayout;

	

	private ActionBarDrawerToggle toggle;

	
	@Override
	public void onBackPressed() {
		// Back first closes an open navigation drawer; only with it closed does the default back
		// action run.
		if (drawerLayout.isDrawerOpen(super.findViewById(R.id.navigation_list))) {
			drawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}
//--------------------------------------------
	private CircleImg avatarImg;
	private CircleImg avatarImg2;
	
	/**
	 * Builds a row of three labels (back, title, done) as the bar's custom view; the bar is hidden
	 * at once, so the row shows only if the bar is shown again.
	 */
	@SuppressLint("NewApi")
	private void initActionBar() {
		this.actionBar = super.getActionBar();
		actionBar.hide();//去掉系统的操作条
		
		this.actionBar.setDisplayShowHomeEnabled(true);
		this.actionBar.setDisplayShowTitleEnabled(false);
		//显示返回功能
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		Drawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		this.actionBar.setIcon(colorDrawable);
		
		this.actionBar.setDisplayShowCustomEnabled(true);
		LinearLayout llt=new LinearLayout(this);
		DrawerLayout.LayoutParams params=new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
		llt.setLayoutParams(params);
		llt.setOrientation(LinearLayout.HORIZONTAL);
		
		
		
		
		DrawerLayout.LayoutParams tps=new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
		final TextView lt=new TextView(this);
		lt.setText("返回");
		lt.setTextColor(Color.WHITE);
		lt.setTextSize(18);
		lt.setGravity(Gravity.LEFT);
		lt.setLayoutParams(tps);
		lt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both side labels share the counter n: a left click then a right click shows 完成0,
				// then 完成1.
				lt.setText("完成"+n++);
			}
		});
		TextView center=new TextView(this);
		center.setText("主页");
		center.setTextColor(Color.WHITE);
		center.setTextSize(18);
		center.setGravity(Gravity.CENTER);
		center.setLayoutParams(tps);
		final TextView rt=new TextView(this);
		rt.setText("完成");
		rt.setTextColor(Color.WHITE);
		rt.setTextSize(18);
		rt.setGravity(Gravity.RIGHT);
		rt.setLayoutParams(tps);
		rt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				rt.setText("完成"+n++);
			}
		});
		llt.addView(lt);
		llt.addView(center);
		llt.addView(rt);
		this.actionBar.setCustomView(llt);
	}
	/**
	 * Click counter shared by the two action-bar labels.
	 */
	private int n= 0;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu stays empty.
		return true;
	}
	
	/**
	 * A transparent scrim keeps the content undimmed; the toggle serves as the drawer listener so
	 * that opening and closing also update HomeActivity.leftMenuIsOpen.
	 */
	private void initDrawerLayout() {
		this.drawerLayout = (DrawerLayout) super.findViewById(R.id.drawer_layout);
		this.drawerLayout.setScrimColor(Color.TRANSPARENT);
		this.toggle =new ActionBarDrawerToggle(this, this.drawerLayout, R.drawable.back_move_details_normal, R.string.drawer_open,
				R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				HomeActivity.leftMenuIsOpen=false;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				HomeActivity.leftMenuIsOpen=true;
			}
		};
		this.drawerLayout.setDrawerListener(this.toggle);
	}
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
	    return super.onMenuOpened(featureId, menu); // 保持默认的 menu 行为
	}
}

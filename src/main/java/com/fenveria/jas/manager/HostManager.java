/*
 * Stores hosts and an operation history in a local SQLite database opened through DBTool. Most
 * update, insert and delete methods run their SQL on the writable handle opened in the constructor
 * and then append a row through insertHistory. That row is stamped with the current time and the
 * phone of the host HostServiceImpl currently holds. getHistory and delHistory are scoped to that
 * same phone, so the rows they see depend on which host is selected at call time. Failures in the
 * write methods are caught and become a false return.
 */
package com.fenveria.jas.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenveria.jas.R;
import com.fenveria.jas.bean.HistoryBean;
import com.fenveria.jas.bean.HostBean;
import com.fenveria.jas.service.HostServiceImpl;
import com.fenveria.jas.tool.DBTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * -用户数据操作类说明-
 *
 */

public class HostManager {
	private DBTool dbTool;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private SQLiteDatabase db;
	private Context context;

	public HostManager(Context context) {
		this.dbTool = new DBTool(context);
		this.context = context;
		// The writable handle is opened once and reused by every write here; closeDB closes it
		// through the helper.
		db = dbTool.getWritableDatabase();
	}

	public void closeDB() {
		try {
			dbTool.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新密码
	 * @param ht
	 * @return
	 */
	public boolean updatePwd(HostBean ht) {
		boolean isok = true;
		try {
			db.execSQL("update host set hpwd=? where id=?", new Object[] {
					ht.getHostPwd()
					,ht.getId()});
			
			// The history row is written after the update; insertHistory catches its own errors,
			// so a failed history write still leaves this method returning true.
			insertHistory(context.getResources().getString(R.string.host_pwd)
					, new String[]{context.getResources().getString(R.string.host_name) + "\t" + ht.getPhone()
							, context.getResources().getString(R.string.host_ymm) + "\t" + ht
							.getHostName()});
			
		} catch (Exception e) {
			isok = false;
		}
		return isok;
	}

	/**
	 * 更新来源地址
	 * @param ht
	 * @return
	 */
	public boolean updateLydz(HostBean ht) {
		boolean isok = true;
		try {
			db.execSQL("update host set lydz=? where id=?", new Object[] {
					ht.getLydz()
					,ht.getId()});
			
			insertHistory(context.getResources().getString(R.string.host_add)
					, new String[]{context.getResources().getString(R.string.host_name) + "\t" + ht.getPhone()
							, context.getResources().getString(R.string.host_ymm) + "\t" + ht.getLydz()});
			
		} catch (Exception e) {
			isok = false;
		}
		return isok;
	}
	
	/**
	 * 更新
	 * @param ht
	 * @return
	 */
	public boolean edit(HostBean ht) {
		boolean isok = true;
		try {
			db.execSQL("update host set himg=?,hname=?,hpwd=?,hphone=?,issel=? where id=?", new Object[] {
					ht.getImgPath()
					, ht.getHostName()
					, ht.getHostPwd()
					, ht.getPhone()
					, ht.getIssel()
					, ht.getId() });
			insertHistory(context.getResources().getString(R.string.add_ok)
					, new String[]{context.getResources().getString(R.string.add_ok) + "\t" + ht.getId()
							, context.getResources().getString(R.string.add_ok) + "\t" + ht
							.getPhone()
								, context.getResources().getString(R.string.add_ok) + "\t" + ht
							.getHostName()});
		} catch (Exception e) {
			isok = false;
		}
		return isok;
	}

	/**
	 * 新增
	 * @param ht
	 * @return
	 */
	public boolean addHost(HostBean ht) {
		boolean isok = true;
		// After every row is cleared to 0, the new host is inserted with the bean's own issel, so
		// it becomes the selected host only when that value is 1.
		try {
			
			// 设置所有的用户为未被选择用户
			db.execSQL("update host set issel=0");
			// 新增用户数据
			db.execSQL(
					"insert into host(himg,hname,hpwd,hphone,issel) values(?,?,?,?,?)",
					new Object[] { ht.getImgPath(), ht.getHostName(),
							ht.getHostPwd(), ht.getPhone(), ht.getIssel() });
			insertHistory(context.getResources().getString(R.string.host_add)
					, new String[]{context.getResources().getString(R.string.host_add) + "\t" + ht.getId()
							, context.getResources().getString(R.string.host_add) + "\t" + ht
							.getPhone()
								, context.getResources().getString(R.string.host_add) + "\t" + ht
							.getHostName()});
		} catch (Exception e) {
			isok = false;
		}
		return isok;
	}

	/**
	 * 切换用户
	 * @param id 用户ID
	 * @return
	 */
	public boolean selectHost(String id) {
		// Clearing every row first keeps at most one host marked with issel=1; an id that matches
		// no row leaves all hosts unselected but still returns true.
		boolean isok = false;
		try {
			// 设置所有用户为未被选择状态
			db.execSQL("update host set issel=0");
			// 将当前选择ID置为已被选择
			db.execSQL("update host set issel=1 where id=?", new Object[] { id });

			isok = true;
		} catch (Exception e) {
		}
		return isok;
	}

	/**
	 * 删除用户
	 * @param id
	 * @return
	 */
	public boolean delHost(String id) {
		boolean isok = true;
		try {
			db.execSQL("delete from host where id=?", new Object[] { id });
			insertHistory(context.getResources().getString(R.string.host_delete)
					, new String[]{context.getResources().getString(R.string.host_delete) + "\t" + id});
		} catch (Exception e) {
			isok = false;
		}
		return isok;
	}

	public List<HostBean> findHostALL() {
		// Newest id first, so index 0 of the returned list is the most recently added host;
		// HostServiceImpl indexes into this order.
		String sql = "select id,himg,hname,hpwd,hphone,issel,lydz from host order by id desc";
		// Exceptions from this query are not caught here, unlike in the write methods.
		Cursor cursor = dbTool.getReadableDatabase().rawQuery(sql, null);

		List<HostBean> hosts = new ArrayList<HostBean>();

		while (cursor.moveToNext()) {
			HostBean hbean = new HostBean();

			hbean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			hbean.setImgPath(cursor.getString(cursor.getColumnIndex("himg")));
			hbean.setHostName(cursor.getString(cursor.getColumnIndex("hname")));
			hbean.setHostPwd(cursor.getString(cursor.getColumnIndex("hpwd")));
			hbean.setPhone(cursor.getString(cursor.getColumnIndex("hphone")));
			hbean.setIssel(cursor.getInt(cursor.getColumnIndex("issel")));
			hbean.setLydz(cursor.getString(cursor.getColumnIndex("lydz")));
			
			hosts.add(hbean);
		}
		cursor.close();
		return hosts;
	}

	public boolean insertHistory(String type, String[] items){
		boolean isok = true;
		
		try {
			// Items are numbered and padded to exactly five columns: {"A","B"} becomes "1.\tA",
			// "2.\tB" and three empty strings, and any items past the fifth are dropped.
			String[] columns = new String[5];
			
			for (int i = 0; i < 5; i++) {
				if(i < items.length){
					columns[i] = (i+1) + ".\t" + items[i];
				}else{
					columns[i] = "";
				}
			}
	
			// With no host selected, the row is stored with a null phone; getHistory returns such
			// rows for every host.
			String hphone = null;
			
			HostBean ht = HostServiceImpl.getInstance().getHost();
			if(ht != null){
				hphone = ht.getPhone();
			}
			
			db.execSQL("insert into historyList(hphone,czsj,czna,row1,row2,row3,row4,row5) values(?,?,?,?,?,?,?,?)",
					new Object[] {hphone
							,sdf.format(new Date())
							,type, columns[0],columns[1], columns[2],columns[3],columns[4]});
		} catch (Exception e) {
			isok = false;
		}
		
		return isok;
	}

	public boolean delHistory(){
		boolean isok = false;
		
		try {
			// If no host is selected, this line throws inside the try and the method returns
			// false. Only rows for this phone are removed, and rows with a null phone remain.
			String hphone = HostServiceImpl.getInstance().getHost().getPhone();
			db.execSQL("delete from historyList where hphone=?", new Object[] { String.valueOf(hphone) });
			isok = true;
		} catch (Exception e) {
		}
		
		return isok;
	}
	
	public List<HistoryBean> getHistory(int start, int count){

		List<HistoryBean> datas = new ArrayList<HistoryBean>();
		
		try {
			String hphone = HostServiceImpl.getInstance().getHost().getPhone();
			
			// start and count form SQLite's LIMIT offset,count, so start=20 and count=10 return
			// rows 21 to 30, newest first. czsj sorts correctly as text because it uses the
			// yyyy-MM-dd HH:mm:ss format.
			String sql = "select czsj,czna,row1,row2,row3,row4,row5 from historyList where hphone=? or hphone is null order by czsj desc limit "+start+","+count;

			Cursor cursor = dbTool.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(hphone) });
			
			// xh restarts at 1 on every page instead of showing the row's overall position.
			int hi = 1;
			while (cursor.moveToNext()) {
				HistoryBean item = new HistoryBean();
				item.xh = "" + hi;
				item.sj = cursor.getString(cursor.getColumnIndex("czsj"));
				item.type = cursor.getString(cursor.getColumnIndex("czna"));
				item.items = new String[]{
						cursor.getString(cursor.getColumnIndex("row1"))
						,cursor.getString(cursor.getColumnIndex("row2"))
						,cursor.getString(cursor.getColumnIndex("row3"))
						,cursor.getString(cursor.getColumnIndex("row4"))
						,cursor.getString(cursor.getColumnIndex("row5"))
				};
				hi++;
				datas.add(item);
			}
			
			cursor.close();
			
		} catch (Exception e) {
			// On any failure, including no selected host, the rows read so far are returned, which
			// may be none.
			e.printStackTrace();
		}
		
		return datas;
	}
}

/*
 * Keeps the host list and the currently selected host as process-wide state in one shared
 * instance, backed by HostManager. setContext must run first: it replaces the database helper and
 * reloads the list. After that, getHost returns the selected host that CmdManager and HostManager
 * read on every command and history write. Selection is tracked both as an index into the
 * newest-first list and as the issel flag in the database.
 */
package com.fenveria.jas.service;

import android.content.Context;
import android.widget.Toast;

import com.fenveria.jas.R;
import com.fenveria.jas.bean.HostBean;
import com.fenveria.jas.manager.HostManager;
import com.fenveria.jas.tool.YKTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户业务类
 * 
 *
 */

public class HostServiceImpl {
	private HostBean nowHostBean = null;
	private int selectIndex = -1;
	private List<HostBean> hostList = new ArrayList<HostBean>();
	private HostManager dbManager = null;
	private Context context = null;

	private static final HostServiceImpl single = new HostServiceImpl();

	private HostServiceImpl() {

	}

	public HostServiceImpl setContext(Context context) {
		// The previous helper is closed before a new one is created, so repeated setContext calls
		// do not leave earlier databases open.
		if(dbManager != null){
			dbManager.closeDB();
		}
		
		this.context = context;
		dbManager = new HostManager(context);
		loadHost();
		return this;
	}

	/**
	 * 切换用户
	 * @param selectIndex 主机索引
	 */
	public void selectHost(int selectIndex) {
		this.selectIndex = selectIndex;
		// An index past the end, or any index on an empty list, updates selectIndex but leaves
		// nowHostBean as it was; a negative index on a non-empty list makes get throw.
		if (hostList.size() > 0 && hostList.size() > selectIndex) {
			nowHostBean = hostList.get(selectIndex);
			nowHostBean.setIssel(1);
			dbManager.selectHost(nowHostBean.getId() + "");
		}
	}

	/**
	 * 获取选中的用户
	 * @return 用户索引
	 */
	public int getSelectHostIndex() {
		return selectIndex;
	}

	/**
	 * 更新用户
	 * @param ht
	 * @return
	 */
	public boolean updatePwd(HostBean ht) {
		boolean isok = false;

		// A bean without a stored id (0 or less) is rejected without touching the database; the
		// same check guards edit and editLydz.
		if (ht.getId() > 0) {
			isok = dbManager.updatePwd(ht);
		}

		return isok;
	}

	/**
	 * 更新用户
	 * 
	 * @param ht
	 * @return
	 */
	public boolean edit(HostBean ht) {
		boolean isok = false;

		if (ht.getId() > 0) {
			isok = dbManager.edit(ht);
		}

		return isok;
	}
	
	/**
	 * 更新用户来源地址
	 * 
	 * @param ht
	 * @return
	 */
	public boolean editLydz(HostBean ht) {
		boolean isok = false;

		if (ht.getId() > 0) {
			isok = dbManager.updateLydz(ht);
		}

		return isok;
	}

	/**
	 * 保存用户
	 * 
	 * @param hb
	 * @return
	 */
	public boolean save(HostBean hb) {
		boolean isok = false;

		if (null == hb.getHostName() || hb.getHostName().length() <= 0) {
			Toast.makeText(context, R.string.add_error2, Toast.LENGTH_SHORT).show();
		} else if (!YKTool.isNumber(hb.getHostPwd()) || hb.getHostPwd().length() != 4) {
			Toast.makeText(context, R.string.add_error1, Toast.LENGTH_SHORT).show();
		} else if (!YKTool.isNumber(hb.getPhone()) || hb.getPhone().length() <= 0) {
			Toast.makeText(context, R.string.add_error3, Toast.LENGTH_SHORT).show();
		} else {
			// 新增用户
			if (dbManager.addHost(hb)) {
				isok = true;
			} else {
				Toast.makeText(context, R.string.add_error, Toast.LENGTH_SHORT).show();
			}
		}
		return isok;
	}

	/**
	 * 删除用户
	 * 
	 * @param id 用户ID
	 * @return
	 */
	public boolean delete(String id) {
		// Reloading after a successful delete recomputes selectIndex and nowHostBean from the
		// issel flags.
		boolean isOK = false;
		// 删除用户
		if (dbManager.delHost(id)) {
			// 重新加载用户列表数据
			loadHost();

			isOK = true;
		}
		return isOK;
	}

	private void loadHost() {
		// 重新从本地存储中获取用户列表数据
		this.hostList = dbManager.findHostALL();

		// 获取正在被选择的用户
		if (this.hostList.size() > 0) {
			int si = 0;
			for (HostBean h : this.hostList) {
				if (h.getIssel() == 1) {
					// The first host with issel 1 wins; addHost and selectHost clear every flag
					// before setting one.
					this.selectIndex = si;

					break;
				}
				si++;
			}

			// When no row is marked selected, selectIndex keeps its earlier value; -1 or an index
			// past the end (the selected last host was deleted) falls back to the first, newest
			// host.
			if (selectIndex == -1 || selectIndex >= this.hostList.size()) {
				this.selectIndex = 0;
			}
		}

		// 选择当前索引对应的用户
		selectHost(selectIndex);
	}

	public List<HostBean> getHosts() {
		return hostList;
	}

	public HostBean getHost() {
		return this.nowHostBean;
	}

	public static void main(String[] args) {

	}

	public static HostServiceImpl getInstance() {
		return single;
	}
}

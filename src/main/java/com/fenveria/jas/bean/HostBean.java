package com.fenveria.jas.bean;

/**
 * One row of the host table: id, himg, hname, hpwd, hphone, issel and lydz.
 */
public class HostBean {

	private int id;
	private String imgPath;
	private String hostName;
	private String hostPwd;
	private String phone;
	private int issel;
	private String lydz;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostPwd() {
		return hostPwd;
	}

	public void setHostPwd(String hostPwd) {
		this.hostPwd = hostPwd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getIssel() {
		return issel;
	}

	public void setIssel(int issel) {
		this.issel = issel;
	}

	public String getLydz() {
		return lydz;
	}

	public void setLydz(String lydz) {
		this.lydz = lydz;
	}
}

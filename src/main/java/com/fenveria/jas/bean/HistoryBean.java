/*
 * One saved history row: time, type and five detail lines.
 */
package com.fenveria.jas.bean;

public class HistoryBean {

	public String xh;
	public String sj;
	public String type;

	public String[] items = new String[5];

}

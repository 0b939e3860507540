/*
 * Bean for one row of the column ordering: id, title, sort number, a display status and an
 * offline-download flag. The title defaults to an empty string and the ints default to 0, so a new
 * instance means shown and included in offline download.
 */
package com.telnevan.newsclient.model;

/**
 * 栏目排序（表 column_order）
 */
public class ColumnOrder {
	private int ColumnOrderId;
	private String ColumnOrderTitle = "";
	private int ColumnOrderNum;
	// 0显示
	private int ColumnOrderStatus;
	// 0离线下载，1不下载
	private int ColumnOrderIsOffline;

	public int getColumnOrderId() {
		return ColumnOrderId;
	}

	public void setColumnOrderId(int columnOrderId) {
		ColumnOrderId = columnOrderId;
	}

	public String getColumnOrderTitle() {
		return ColumnOrderTitle;
	}

	public void setColumnOrderTitle(String columnOrderTitle) {
		ColumnOrderTitle = columnOrderTitle;
	}

	public int getColumnOrderNum() {
		return ColumnOrderNum;
	}

	public void setColumnOrderNum(int columnOrderNum) {
		ColumnOrderNum = columnOrderNum;
	}

	public int getColumnOrderStatus() {
		return ColumnOrderStatus;
	}

	public void setColumnOrderStatus(int columnOrderStatus) {
		ColumnOrderStatus = columnOrderStatus;
	}

	public int getColumnOrderIsOffline() {
		return ColumnOrderIsOffline;
	}

	public void setColumnOrderIsOffline(int columnOrderIsOffline) {
		ColumnOrderIsOffline = columnOrderIsOffline;
	}
}

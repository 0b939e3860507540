/*
 * Interface for screens that can be initialized and refreshed with arbitrary parameters.
 */
package com.telnevan.newsclient.ui;

public interface INewsActivity {
	/**
	 * 初始化
	 */
	public void init();

	/**
	 * 刷新数据
	 */
	public void refresh(Object... param);
}

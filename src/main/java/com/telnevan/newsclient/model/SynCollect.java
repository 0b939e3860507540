/*
 * A plain record of one collected item waiting to be synced: its id, its title, and whether it was
 * added or removed.
 */
package com.telnevan.newsclient.model;

/**
 * 待同步的收藏（表 syn_collect_news）
 */
public class SynCollect {
	private int id;
	/**
	 * Starts empty, so getTitle returns null only after setTitle(null).
	 */
	private String title = "";
	// 1添加，0删除
	private int add_or_del;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAdd_or_del() {
		return add_or_del;
	}

	public void setAdd_or_del(int add_or_del) {
		this.add_or_del = add_or_del;
	}
}

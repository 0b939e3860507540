/*
 * Bean for one right-hand menu entry: an id, string and drawable resource ids, and a boolean flag.
 * The fields default to 0 and false.
 */
package com.telnevan.newsclient.model;

/**
 * 右侧菜单项
 */
public class RightMenus {
	private int menu_id;
	// R.string id
	private int menu_title;
	// R.drawable id
	private int menu_icon;
	private boolean menu_flag;

	public int getMenu_id() {
		return menu_id;
	}

	public void setMenu_id(int menu_id) {
		this.menu_id = menu_id;
	}

	public int getMenu_title() {
		return menu_title;
	}

	public void setMenu_title(int menu_title) {
		this.menu_title = menu_title;
	}

	public int getMenu_icon() {
		return menu_icon;
	}

	public void setMenu_icon(int menu_icon) {
		this.menu_icon = menu_icon;
	}

	public boolean isMenu_flag() {
		return menu_flag;
	}

	public void setMenu_flag(boolean menu_flag) {
		this.menu_flag = menu_flag;
	}
}

/*
 * Serializable news bean shared by the list, detail, favourites and offline code. Text fields
 * default to empty strings, and the status ints default to 0. isdel and ispass hold the strings
 * "False" and "True" instead of booleans. The two-argument constructor fills in only the id and
 * the favourite flag.
 */
package com.telnevan.newsclient.model;

import java.io.Serializable;

/**
 * 新闻（列表项、详细、收藏、离线共用）
 */
public class News implements Serializable {
	/**
	 * With a fixed serialVersionUID, Java serialization does not reject older serialized forms
	 * after the class changes. Field changes must therefore stay compatible with them.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String title = "";
	private String postdate = "";
	private String icon = "";
	private String desc = "";
	private String editor = "";
	private int reviewcount;
	private String content = "";
	private String smallimgsrc = "";
	private String bigimgsrc = "";
	private int imgcount;
	// 0未读，1已读，2离线下载
	private int isRead;
	// 1已收藏
	private int collect;
	// "0"普通，其它标红
	private String stress = "0";
	/**
	 * These flags are strings, so callers must compare them by text, not parse them as booleans.
	 */
	private String isdel = "False";
	private String ispass = "True";

	public News() {
	}

	/**
	 * All other fields keep their defaults, so this form carries only an id and a favourite state.
	 */
	public News(int id, int collect) {
		this.id = id;
		this.collect = collect;
	}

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

	public String getPostdate() {
		return postdate;
	}

	public void setPostdate(String postdate) {
		this.postdate = postdate;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public int getReviewcount() {
		return reviewcount;
	}

	public void setReviewcount(int reviewcount) {
		this.reviewcount = reviewcount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSmallimgsrc() {
		return smallimgsrc;
	}

	public void setSmallimgsrc(String smallimgsrc) {
		this.smallimgsrc = smallimgsrc;
	}

	public String getBigimgsrc() {
		return bigimgsrc;
	}

	public void setBigimgsrc(String bigimgsrc) {
		this.bigimgsrc = bigimgsrc;
	}

	public int getImgcount() {
		return imgcount;
	}

	public void setImgcount(int imgcount) {
		this.imgcount = imgcount;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public String getStress() {
		return stress;
	}

	public void setStress(String stress) {
		this.stress = stress;
	}

	public String getIsdel() {
		return isdel;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	public String getIspass() {
		return ispass;
	}

	public void setIspass(String ispass) {
		this.ispass = ispass;
	}
}

/*
 * Bean for the logged-in user, with five string fields. Every field starts as an empty string, so
 * the getters return null only if a setter stored null.
 */
package com.telnevan.newsclient.model;

/**
 * 登录用户（UserIcon 保存的是用户id）
 */
public class Users {
	private String UserName = "";
	private String UserPwd = "";
	/**
	 * Per the class comment, this field holds the user id, not an image.
	 */
	private String UserIcon = "";
	private String QqSinaFlag = "";
	private String Loginflag = "";

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserPwd() {
		return UserPwd;
	}

	public void setUserPwd(String userPwd) {
		UserPwd = userPwd;
	}

	public String getUserIcon() {
		return UserIcon;
	}

	public void setUserIcon(String userIcon) {
		UserIcon = userIcon;
	}

	public String getQqSinaFlag() {
		return QqSinaFlag;
	}

	public void setQqSinaFlag(String qqSinaFlag) {
		QqSinaFlag = qqSinaFlag;
	}

	public String getLoginflag() {
		return Loginflag;
	}

	public void setLoginflag(String loginflag) {
		Loginflag = loginflag;
	}
}

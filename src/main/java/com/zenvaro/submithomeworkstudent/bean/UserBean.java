/*
 * Mutable record of a user account, with identity, contact details, login token and linked
 * third-party ids, each set and read through accessors.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserBean implements Serializable {
	private String userId;
	private String easyId;
	private String mobile;
	private String password;
	private String userName;
	private String portrait;
	/**
	 * Has only a setter, so the login time can be stored but not read back through this class.
	 */
	private String logintime;
	private String token;
	/**
	 * unionId and qqOpenId are independent fields, so either, both or neither may be set.
	 */
	private String unionId;
	private String qqOpenId;
	/**
	 * Write-only like logintime; setCurrentUser is its only accessor.
	 */
	private boolean currentUser;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEasyId() {
		return easyId;
	}

	public void setEasyId(String easyId) {
		this.easyId = easyId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}

	public void setCurrentUser(boolean currentUser) {
		this.currentUser = currentUser;
	}
}

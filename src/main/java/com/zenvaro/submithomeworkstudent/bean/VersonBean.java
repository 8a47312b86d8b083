/*
 * Describes the server's answer to a version check: whether an upgrade exists, where the package
 * is, its checksum text, the notes, whether the update is forced, and the new version's name and
 * code.
 */
package com.zenvaro.submithomeworkstudent.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class VersonBean implements Serializable {
	/**
	 * Gson maps the JSON key isUpgrade onto this field, so the field name and the isUpgrade()
	 * accessor differ from the key.
	 */
	@SerializedName("isUpgrade")
	private boolean upgrade;
	private String apkUrl;
	private String md5;
	private String updateInfo;
	/**
	 * When true, VersionUpdateActivity hands off to the forced update screen instead of offering
	 * to postpone.
	 */
	private boolean forcedUpdate;
	private String versionName;
	private int versionCode;
	/**
	 * Only a setter exists; the message can be written but not read through this class.
	 */
	private String message;

	public boolean isUpgrade() {
		return upgrade;
	}

	public void setUpgrade(boolean upgrade) {
		this.upgrade = upgrade;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public boolean isForcedUpdate() {
		return forcedUpdate;
	}

	public void setForcedUpdate(boolean forcedUpdate) {
		this.forcedUpdate = forcedUpdate;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

/*
 * Serializable record for one version entry; all fields are public with plain accessors and no
 * checks. versionId is the only int field and is 0 until set, while the string fields stay null
 * until set.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;

public class VersionModel implements Serializable {

	public String versionNumber;
	public String explan;
	public int versionId;
	public String apktype;
	public String urladdress;
	public String getVersionNumber() {
		return versionNumber;
	}
	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}
	public String getExplan() {
		return explan;
	}
	public void setExplan(String explan) {
		this.explan = explan;
	}
	public int getVersionId() {
		return versionId;
	}
	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}
	public String getApktype() {
		return apktype;
	}
	public void setApktype(String apktype) {
		this.apktype = apktype;
	}
	public String getUrladdress() {
		return urladdress;
	}
	public void setUrladdress(String urladdress) {
		this.urladdress = urladdress;
	}
}

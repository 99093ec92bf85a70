/*
 * Holds a three-level nested map of strings in the public field userid, read through getStatus and
 * set through setStatus.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;
import java.util.Map;

public class AnnouncementDetailsModel implements Serializable {
	public Map<String, Map<String, Map<String, String>>> userid;

	public Map<String, Map<String, Map<String, String>>> getStatus() {
		return userid;
	}

	public void setStatus(Map<String, Map<String, Map<String, String>>> userid) {
		this.userid = userid;
	}
}

/*
 * Holds a help entry's id, title, text and user id as strings; id and userid have setters only, so
 * only title and context can be read back.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;

/**
 * One entry of the help centre.
 */
public class HelpModel implements Serializable {
	private String id;
	private String title;
	private String context;
	private String userid;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}

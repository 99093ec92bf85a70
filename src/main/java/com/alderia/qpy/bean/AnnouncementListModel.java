/*
 * Holds one announcement's id, title, creation time, and small-picture address, each a String
 * behind a getter and a setter.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;

/**
 * One announcement of the list.
 */
public class AnnouncementListModel implements Serializable {
	private String announcementId;
	private String title;
	/**
	 * A plain String; nothing here parses or formats it.
	 */
	private String createtime;
	private String littleimg;

	public String getAnnouncementId() {
		return announcementId;
	}

	public void setAnnouncementId(String announcementId) {
		this.announcementId = announcementId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getLittleimg() {
		return littleimg;
	}

	public void setLittleimg(String littleimg) {
		this.littleimg = littleimg;
	}
}

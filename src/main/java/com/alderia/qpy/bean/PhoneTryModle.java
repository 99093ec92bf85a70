package com.alderia.qpy.bean;

import java.io.Serializable;

/**
 * The reason the server gives when it refuses to send a code.
 */
public class PhoneTryModle implements Serializable {
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

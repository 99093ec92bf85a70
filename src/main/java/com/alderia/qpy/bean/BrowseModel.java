/*
 * Plain Serializable record whose string fields each have a getter and setter with no checks, so
 * every value stays null until it is set.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;

/**
 * 最近浏览
 */
public class BrowseModel implements Serializable {
	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}


	/**
	 * These fields are package-private, so code outside the package reaches them only through the
	 * accessors.
	 */
	String seller_id;
	String littleimg;
	String title;
	String createtime;
	String vehicleSystem;
	/**
	 * Unlike the other fields this one is public, so it can also be read or set directly.
	 */
	public String mainmodels;

	public String getLittleimg() {
		return littleimg;
	}

	public void setLittleimg(String littleimg) {
		this.littleimg = littleimg;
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

	public String getVehicleSystem() {
		return vehicleSystem;
	}

	public void setVehicleSystem(String vehicleSystem) {
		this.vehicleSystem = vehicleSystem;
	}

	public String getMainmodels() {
		return mainmodels;
	}

	public void setMainmodels(String mainmodels) {
		this.mainmodels = mainmodels;
	}
}

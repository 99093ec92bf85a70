/*
 * Holds one search result: a seller's id, company name and vehicle system, each a String with a
 * getter and a setter.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;

/**
 * One seller found by the search box.
 */
public class SearchModel implements Serializable {
	private String sellerid;
	private String company;
	private String vehicleSystem;

	public String getSellerid() {
		return sellerid;
	}

	public void setSellerid(String sellerid) {
		this.sellerid = sellerid;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getVehicleSystem() {
		return vehicleSystem;
	}

	public void setVehicleSystem(String vehicleSystem) {
		this.vehicleSystem = vehicleSystem;
	}
}

/*
 * Holds a collected seller's id, picture, company name, vehicle system name and main models as
 * strings behind getters and setters.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;

/**
 * One seller in the user's collection.
 */
public class CollectionModel implements Serializable {
	private String sellerId;
	private String sellerImg;
	private String company;
	private String vehicleSystemName;
	private String mainmodels;

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getSellerImg() {
		return sellerImg;
	}

	public void setSellerImg(String sellerImg) {
		this.sellerImg = sellerImg;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * vehicleSystemName has a setter but no getter here, so callers cannot read it back through
	 * this class.
	 */
	public void setVehicleSystemName(String vehicleSystemName) {
		this.vehicleSystemName = vehicleSystemName;
	}

	public String getMainmodels() {
		return mainmodels;
	}

	public void setMainmodels(String mainmodels) {
		this.mainmodels = mainmodels;
	}
}

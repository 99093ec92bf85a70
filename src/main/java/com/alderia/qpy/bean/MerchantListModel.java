/*
 * One merchant entry, held as public strings with plain accessors. HomePageAdapter reads the
 * company, main models, seller image and seller id from it, and the seller id becomes the
 * "sellerId" extra sent on a click.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;

public class MerchantListModel implements Serializable {
	public String company;
	public String sellerImg;
	public String sellerId;
	public String vehicleSystem;
	public String mainmodels;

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

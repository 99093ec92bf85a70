/*
 * Serializable record of a seller's introduction as strings: contacts, address, website,
 * introduction text, praise count, shop image and vehicle system. Each accessor reads or writes
 * its field unchanged, with no checks.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;

public class IntroduceModel implements Serializable {

	/**
	 * Package-private fields; outside the package they are reached only through the accessors, and
	 * each stays null until it is set.
	 */
	String contactPhone;
	String contactPhone2;
	String contactQQ;
	String companyAdress;
	String companyWebsite;
	String briefIntroduction;
	/**
	 * The praise count is kept as a string, so any numeric use needs parsing by the caller.
	 */
	String praiseNumber;
	String shopImg;
	String vehicleSystem;

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactPhone2() {
		return contactPhone2;
	}

	public void setContactPhone2(String contactPhone2) {
		this.contactPhone2 = contactPhone2;
	}

	public String getContactQQ() {
		return contactQQ;
	}

	public void setContactQQ(String contactQQ) {
		this.contactQQ = contactQQ;
	}

	public String getCompanyAdress() {
		return companyAdress;
	}

	public void setCompanyAdress(String companyAdress) {
		this.companyAdress = companyAdress;
	}

	public String getCompanyWebsite() {
		return companyWebsite;
	}

	public void setCompanyWebsite(String companyWebsite) {
		this.companyWebsite = companyWebsite;
	}

	public String getBriefIntroduction() {
		return briefIntroduction;
	}

	public void setBriefIntroduction(String briefIntroduction) {
		this.briefIntroduction = briefIntroduction;
	}

	public String getPraiseNumber() {
		return praiseNumber;
	}

	public void setPraiseNumber(String praiseNumber) {
		this.praiseNumber = praiseNumber;
	}

	public String getShopImg() {
		return shopImg;
	}

	public void setShopImg(String shopImg) {
		this.shopImg = shopImg;
	}

	public String getVehicleSystem() {
		return vehicleSystem;
	}

	public void setVehicleSystem(String vehicleSystem) {
		this.vehicleSystem = vehicleSystem;
	}
}

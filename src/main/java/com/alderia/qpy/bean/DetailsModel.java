/*
 * Serializable holder for a seller's detail data, all as strings: contacts, address, website,
 * introduction, praise values, flags, images and city. Accessors pass values through unchanged,
 * and most fields are public, so they can also be set directly.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;

public class DetailsModel implements Serializable {
	public String company;
	public String contactPhone;
	public String contactPhone2;
	public String contactQQ;
	public String companyAdress;
	public String companyWebsite;
	public String briefIntroduction;
	/**
	 * Counts are kept as strings; any parsing into numbers is left to the caller.
	 */
	public String praiseNumber;
	public String praise;
	/**
	 * These flags are strings rather than booleans, and no conversion happens here.
	 */
	public String is_collect;
	public String is_sincerity;
	public String shopImg;
	public String vehiclesystemname;//主营产品
	public String cityName;
	public String sellerImg;//logo
	/**
	 * The only package-private field, so outside the package it is reached only through its
	 * accessors.
	 */
	String mainmodels;

	public String getSellerImg() {
		return sellerImg;
	}

	public void setSellerImg(String sellerImg) {
		this.sellerImg = sellerImg;
	}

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

	public String getIs_sincerity() {
		return is_sincerity;
	}

	public void setIs_sincerity(String is_sincerity) {
		this.is_sincerity = is_sincerity;
	}

	public String getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(String is_collect) {
		this.is_collect = is_collect;
	}

	public String getShopImg() {
		return shopImg;
	}

	public void setShopImg(String shopImg) {
		this.shopImg = shopImg;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getVehiclesystemname() {
		return vehiclesystemname;
	}

	public void setVehiclesystemname(String vehiclesystemname) {
		this.vehiclesystemname = vehiclesystemname;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getMainmodels() {
		return mainmodels;
	}

	public void setMainmodels(String mainmodels) {
		this.mainmodels = mainmodels;
	}
}

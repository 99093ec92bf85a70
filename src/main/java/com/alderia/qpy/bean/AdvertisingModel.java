package com.alderia.qpy.bean;

import java.io.Serializable;

/**
 * One advertisement picture of the home page and the seller it opens.
 */
public class AdvertisingModel implements Serializable {
	public String img;
	public String seller_id;

	public String getSeller_id() {
		return seller_id;
	}
}

/*
 * Public fields for a province and its city names; only porvince has a setter.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One province and its cities.
 */
public class CityListModel implements Serializable {
	public String porvince;
	public List<String> cityName;

	public void setPorvince(String porvince) {
		this.porvince = porvince;
	}
}

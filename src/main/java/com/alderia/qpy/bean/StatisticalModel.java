/*
 * Serializable holder of one public statisticsId string with a plain getter and setter.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;

public class StatisticalModel implements Serializable {
	public String statisticsId;

	public String getStatisticsId() {
		return statisticsId;
	}

	public void setStatisticsId(String statisticsId) {
		this.statisticsId = statisticsId;
	}
}

package com.alderia.qpy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The vehicle systems shown in the home page's top grid.
 */
public class ToppedListModel implements Serializable {
	public List<String> mainVehicleSystem;

	public List<String> getMainVehicleSystem() {
		return mainVehicleSystem;
	}
}

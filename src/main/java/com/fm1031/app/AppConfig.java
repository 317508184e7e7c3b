/*
 * Lists the city values that BaseApp.city can take.
 */
package com.fm1031.app;

public class AppConfig {
	public enum CityName {
		JI_NAN, YAN_TAI, WEI_FAN, SJZ, LIN_YI, WU_HAN, NAN_NING
	}

}

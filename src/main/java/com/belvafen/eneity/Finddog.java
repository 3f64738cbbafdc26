/*
 * Represents one lost-dog point as strings: the point and user ids, coordinates, a city code, and
 * the selfflag, state, type and isLocale values. It is Serializable, so it can be put into an
 * Intent or a Bundle as an extra.
 */
package com.belvafen.eneity;

import java.io.Serializable;

public class Finddog implements Serializable {

	private String lostdogpointid;
	private String linkiid;
	/**
	 * Longitude and latitude are stored as text, so callers must parse them before using them as
	 * numbers.
	 */
	private String longitude;
	private String latitude;
	private String citycode;
	/**
	 * selfflag, state, type and isLocale are stored as given, and this class never checks their
	 * values.
	 */
	private String selfflag;
	private String state;
	private String type;
	private String isLocale;

	public String getLostdogpointid() {
		return lostdogpointid;
	}

	public void setLostdogpointid(String lostdogpointid) {
		this.lostdogpointid = lostdogpointid;
	}

	public void setLinkiid(String linkiid) {
		this.linkiid = linkiid;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getSelfflag() {
		return selfflag;
	}

	public void setSelfflag(String selfflag) {
		this.selfflag = selfflag;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsLocale() {
		return isLocale;
	}

	public void setIsLocale(String isLocale) {
		this.isLocale = isLocale;
	}
}

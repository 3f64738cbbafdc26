/*
 * One month of a user's walks: record id, user id, year, month, total distance, and the walks in
 * wrList. The record adapter adds the year to the label only when it differs from the current
 * year, pads a one-digit month, and treats a null wrList as empty.
 */
package com.belvafen.eneity;

import java.util.List;

public class WalkRecord {

	private String id;
	private String linkiid;
	private String year;
	private String month;
	private String distance;
	private List<WalKRecordChild> wrList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLinkiid() {
		return linkiid;
	}

	public void setLinkiid(String linkiid) {
		this.linkiid = linkiid;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public List<WalKRecordChild> getWrList() {
		return wrList;
	}

	public void setWrList(List<WalKRecordChild> wrList) {
		this.wrList = wrList;
	}
}

/*
 * Carries one walk detail as twelve string fields and is Serializable, so it can be written with
 * Java serialization. WalkRecordChildDB fills it from a cursor in select and reads it back in
 * insert, column by column.
 */
package com.belvafen.eneity;

import java.io.Serializable;

public class WalKRecordChild implements Serializable {

	private String linkiid;
	/**
	 * Holds the RECORDID column value rather than the table's autoincrement _id, so it is the key
	 * WalkRecordChildDB.isAdd looks up.
	 */
	private String id;
	private String points;
	private String dtime;
	private String distance;
	/**
	 * Counts, distance and duration are strings like every column of the table, so arithmetic
	 * needs parsing by the caller, and a null column comes back as null.
	 */
	private String peecount;
	private String shitcount;
	private String meetcount;
	private String drinkcount;
	private String duration;
	private String imageurl;
	private String periodofday;

	public String getLinkiid() {
		return linkiid;
	}

	public void setLinkiid(String linkiid) {
		this.linkiid = linkiid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getDtime() {
		return dtime;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPeecount() {
		return peecount;
	}

	public void setPeecount(String peecount) {
		this.peecount = peecount;
	}

	public String getShitcount() {
		return shitcount;
	}

	public void setShitcount(String shitcount) {
		this.shitcount = shitcount;
	}

	public String getMeetcount() {
		return meetcount;
	}

	public void setMeetcount(String meetcount) {
		this.meetcount = meetcount;
	}

	public String getDrinkcount() {
		return drinkcount;
	}

	public void setDrinkcount(String drinkcount) {
		this.drinkcount = drinkcount;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getPeriodofday() {
		return periodofday;
	}

	public void setPeriodofday(String periodofday) {
		this.periodofday = periodofday;
	}
}

/*
 * One walker's row in a day's ranking: user id, name, rank, distance and duration, all as strings.
 * The rank adapter expects distance as a decimal string and duration as a number of seconds, so
 * "125" shows 00:02:05.
 */
package com.belvafen.eneity;

public class WalkRankChild {

	private String linkiid;
	private String name;
	private String rank;
	private String distance;
	private String duration;

	public String getLinkiid() {
		return linkiid;
	}

	public void setLinkiid(String linkiid) {
		this.linkiid = linkiid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}

/*
 * Holds one interest entry as strings: id, user id, the interest text, its type and a time. The id
 * and the time have setters only.
 */
package com.belvafen.eneity;

public class Interest {

	private String id;
	private String linkiid;
	private String interest;
	private String type;
	private String dtime;

	public void setId(String id) {
		this.id = id;
	}

	public String getLinkiid() {
		return linkiid;
	}

	public void setLinkiid(String linkiid) {
		this.linkiid = linkiid;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
}

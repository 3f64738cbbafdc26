/*
 * Plain holder for one dog's profile, with every field kept as a String and set or read without
 * parsing or checks, so numbers such as age or weight stay in whatever text form the caller
 * passed. Each setter just stores its argument, and each getter returns the stored value or null
 * when nothing was set.
 */
package com.belvafen.eneity;

public class dog {

	private String linkiid;
	private String dogid;
	private String nickname;
	private String type;
	private String male;
	private String old;
	private String weight;
	private String shape;
	private String logo;

	public void setLinkiid(String linkiid) {
		this.linkiid = linkiid;
	}

	public void setDogid(String dogid) {
		this.dogid = dogid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMale() {
		return male;
	}

	public void setMale(String male) {
		this.male = male;
	}

	public String getOld() {
		return old;
	}

	public void setOld(String old) {
		this.old = old;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getShape() {
		return shape;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}

/*
 * Represents one message as strings: user id, message id, title, body, image, ttime and a read
 * flag. It is Serializable, so it can be put into an Intent or a Bundle as an extra. The user id
 * can be set but has no getter.
 */
package com.belvafen.eneity;

import java.io.Serializable;

public class Msg implements Serializable {

	private String linkiid;
	private String messageID;
	private String title;
	private String context;
	private String image;
	private String ttime;
	/**
	 * isread is kept as a string, and this class does not interpret it.
	 */
	private String isread;

	public void setLinkiid(String linkiid) {
		this.linkiid = linkiid;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTtime() {
		return ttime;
	}

	public void setTtime(String ttime) {
		this.ttime = ttime;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}
}

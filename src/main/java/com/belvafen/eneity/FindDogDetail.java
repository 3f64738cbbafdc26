/*
 * Describes one lost-dog point in detail: its id, the user id, the address, a description and a
 * list of media strings. The user id has only a setter, and media is returned as the same list
 * reference that was stored.
 */
package com.belvafen.eneity;

import java.util.List;

public class FindDogDetail {

	private String lostdogpointid;
	private String linkiid;
	private String address;
	private String description;
	private List<String> media;

	public String getLostdogpointid() {
		return lostdogpointid;
	}

	public void setLostdogpointid(String lostdogpointid) {
		this.lostdogpointid = lostdogpointid;
	}

	public void setLinkiid(String linkiid) {
		this.linkiid = linkiid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getMedia() {
		return media;
	}

	public void setMedia(List<String> media) {
		this.media = media;
	}
}

/*
 * Holds one comment on a lost-dog point as strings: its own id, the point id, the user id, the
 * author name, an image, the content and the creation time.
 */
package com.belvafen.eneity;

public class Comment {

	private String lostdogcommentid;
	private String lostdogpointid;
	private String linkiid;
	private String name;
	private String image;
	private String content;
	private String createtime;

	/**
	 * The three ids and the image have setters only. Name, content and createtime are the only
	 * fields that can be read back.
	 */
	public void setLostdogcommentid(String lostdogcommentid) {
		this.lostdogcommentid = lostdogcommentid;
	}

	public void setLostdogpointid(String lostdogpointid) {
		this.lostdogpointid = lostdogpointid;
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

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}

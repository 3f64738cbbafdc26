/*
 * Represents one story post as strings: ids, author name, body, media type, title, cover image,
 * hot, share and browse counts, time and type, plus an array of media strings. The counts are
 * stored as text, so callers must parse them before doing arithmetic. It is Serializable, so a
 * whole story can be passed as an Intent extra.
 */
package com.belvafen.eneity;

import java.io.Serializable;

public class Story implements Serializable {

	/**
	 * id and storyid are separate fields with their own accessors, and nothing here keeps them
	 * consistent.
	 */
	private String id;
	private String storyid;
	private String linkiid;
	private String name;
	private String context;
	private String mediatype;
	private String title;
	private String image;
	private String hotcount;
	private String sharecount;
	private String browscount;
	private String time;
	private String type;
	/**
	 * The media array is stored and returned as the same reference, so edits made through getMedia
	 * change this story.
	 */
	private String[] media;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStoryid() {
		return storyid;
	}

	public void setStoryid(String storyid) {
		this.storyid = storyid;
	}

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

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getMediatype() {
		return mediatype;
	}

	public void setMediatype(String mediatype) {
		this.mediatype = mediatype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getHotcount() {
		return hotcount;
	}

	public void setHotcount(String hotcount) {
		this.hotcount = hotcount;
	}

	public String getSharecount() {
		return sharecount;
	}

	public void setSharecount(String sharecount) {
		this.sharecount = sharecount;
	}

	public String getBrowscount() {
		return browscount;
	}

	public void setBrowscount(String browscount) {
		this.browscount = browscount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * type can be set, but this class has no getter for it.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String[] getMedia() {
		return media;
	}

	public void setMedia(String[] media) {
		this.media = media;
	}
}

/*
 * A Serializable pair of a title and a flag string, so it can be passed as an Intent extra.
 */
package com.belvafen.eneity;

import java.io.Serializable;

public class Pettype implements Serializable {

	private String title;
	private String flag;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}

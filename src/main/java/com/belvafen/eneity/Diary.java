/*
 * Carries one diary entry as four strings: action, text, time and position. Position has a setter
 * but no getter.
 */
package com.belvafen.eneity;

public class Diary {

	private String action;
	private String text;
	private String time;
	private String position;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}

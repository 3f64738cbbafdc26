/*
 * Pairs an action string with a text string, each with a plain getter and setter.
 */
package com.belvafen.eneity;

public class Montion {

	private String action;
	private String text;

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
}

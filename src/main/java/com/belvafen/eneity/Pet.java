/*
 * Holds a pet's name, an image reference, a gif reference and a text, all as strings with plain
 * getters and setters.
 */
package com.belvafen.eneity;

public class Pet {

	private String name;
	private String image;
	private String gif;
	private String text;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getGif() {
		return gif;
	}

	public void setGif(String gif) {
		this.gif = gif;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

/*
 * Holds a product's id, a store URL and a list of image strings. The id can only be set, and
 * getImages returns the same list that was stored.
 */
package com.belvafen.eneity;

import java.util.List;

public class Products {

	private String id;
	private String storeurl;
	private List<String> images;

	public void setId(String id) {
		this.id = id;
	}

	public String getStoreurl() {
		return storeurl;
	}

	public void setStoreurl(String storeurl) {
		this.storeurl = storeurl;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}

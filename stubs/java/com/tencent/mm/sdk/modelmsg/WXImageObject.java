/* Stands in for the WeChat OpenSDK (libammsdk), which no registry serves; WeChat is not installed here. */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;

	public WXImageObject(byte[] imageData) {
		this.imageData = imageData;
	}
}

/* Stands in for the WeChat OpenSDK (libammsdk), which no registry serves; WeChat is not installed here. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject(String url) {
		this.webpageUrl = url;
	}
}

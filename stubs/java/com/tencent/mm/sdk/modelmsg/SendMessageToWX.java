/* Stands in for the WeChat OpenSDK (libammsdk), which no registry serves; WeChat is not installed here. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		/** 0 会话, 1 朋友圈 */
		public int scene;
	}
}

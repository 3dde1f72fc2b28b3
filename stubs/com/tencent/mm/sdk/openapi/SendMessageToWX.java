package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's "send a message" request.
public class SendMessageToWX {
	public static class Req {
		public int scene;
		public String transaction;
		public WXMediaMessage message;
	}
}

package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the WeChat SDK's factory. WeChat counts as installed only when the package
 * com.tencent.mm is; a request is then handed to it as a plain text share.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return isWXAppInstalled();
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (!isWXAppInstalled()) return false;
				WXMediaMessage m = req.message;
				String url = m.mediaObject instanceof WXMusicObject ? ((WXMusicObject) m.mediaObject).musicUrl : "";
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm").setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, m.title + "\n" + m.description + "\n" + url)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}
		};
	}
}

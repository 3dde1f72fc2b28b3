/*
 * Shares a music link to WeChat through the Tencent OpenAPI. init creates the IWXAPI handle and
 * registers the app ID, and it must run before sendWXMusic, which uses both the handle and the
 * stored context. sendWXMusic stops with a toast and returns false when WeChat is missing or its
 * version lacks API support. Otherwise it wraps the two URLs, the title, the text and a bitmap
 * thumbnail in a SendMessageToWX request.
 */
package com.talmevio.mmsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.platformtools.Util;

public class mmsdk {
	Context mContext;
	IWXAPI 				api;
	
	public void init(Context context,String APP_ID){
		mContext = context;
		api = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
		api.registerApp(APP_ID);
	}
	

	public static final int  WXSceneSession 	= 0;//聊天界面
	public static final int  WXSceneTimeline 	= 1;//朋友圈

	
	/**
	 * Returns what api.sendReq reports, and passes the scene through unchanged, so the caller
	 * chooses between WXSceneSession and WXSceneTimeline.
	 */
	public  boolean sendWXMusic(final String casUrl,final String siteUrl,final String title,final String content,final Bitmap bmp,final int scene,String msg){
		boolean rst = false;
		if(!api.isWXAppInstalled()){
			Toast.makeText(mContext, "您还未安装微信，先安装再使用吧。", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!api.isWXAppSupportAPI()){
			Toast.makeText(mContext, "您的微信版本不支持分享。", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		//构造一个Req
		WXMusicObject music = new WXMusicObject();
		music.musicUrl 			= casUrl ;
		music.musicDataUrl 		= siteUrl;
		WXMediaMessage msg1 	= new WXMediaMessage();
		msg1.mediaObject 		= music;
		msg1.title 				= title;
		msg1.description 		= content;
		
		byte[] bts = Util.bmpToByteArray(bmp, true);
		msg1.thumbData 			= bts;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.scene 				= scene;//WXSceneSession 分享给微信好友，WXSceneTimeline 分享到朋友圈
		// The caller's msg string becomes the request's transaction tag.
		req.transaction 		= msg;
		req.message 			= msg1;
		
		rst						= api.sendReq(req);
		return rst;
		
	}

}

/*
 * Builds WeChat share requests with the Tencent SDK and hands them to a caller-supplied IWXAPI.
 * The text, image, webpage-with-thumbnail-from-path and webpage-with-ready-bitmap methods each
 * wrap their payload in a WXMediaMessage, put it in a SendMessageToWX.Req tagged by
 * buildTransaction, pick the scene and call sendReq. The image and path-based webpage variants
 * shrink a 150x150 thumbnail until its encoded bytes fall under 32 KB. The helper holds no fields,
 * so the methods can be called in any order.
 */
package com.galnovex.uap.um.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.util.BitmapUtil;

public class WeiXinHelper {

	public WeiXinHelper(Activity activity, String appID) {
	}

	/**
	 * 发送文本
	 * 
	 * @param api
	 * @param text
	 * @param scene
	 */
	public void text(IWXAPI api, String text, String scene) {
		// Null or empty text sends nothing.
		if (text == null || text.length() == 0) {
			return;
		}
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		// Scene names match case-insensitively: "friendsCircle" posts to the timeline and "friend"
		// to a chat session, while any other value leaves req.scene at the Req default. scene must
		// not be null because equalsIgnoreCase is called on it.
		if(scene.equalsIgnoreCase("friendsCircle")){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		if(scene.equalsIgnoreCase("friend")){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	/**
	 * 发送图片
	 * 
	 * @param activity
	 * @param api
	 * @param imagePath
	 * @param scene
	 */
	public void image(UMActivity activity, IWXAPI api, String imagePath, String scene) {
		int length=150;
		int width=150;
		int height=150;
		Bitmap bitmap = BitmapUtil.getBitmap(imagePath, activity);
		WXImageObject imgObj = new WXImageObject(bitmap);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 设置缩略图，缩小直到小于32K
		msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bitmap,
				length, length, true), true);
		// Because of integer division, the loop continues while the thumbnail is 32768 bytes or
		// more, and 32767 bytes (31 after dividing) stops it. The first pass repeats the 150x150
		// size, then each pass shrinks both sides by 5 px, for example 150, 145, 140.
		while(msg.thumbData.length/1024>=32){
			msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bitmap,
					width, height, true), true);
			width-=5;
			height-=5;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		if(scene.equalsIgnoreCase("friendsCircle")){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		if(scene.equalsIgnoreCase("friend")){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}

	public void sendBitmap(String path, Bitmap bitmap) {
	}

	public void sendMusic(String url, String path) {
	}

	/**
	 * 网页信息
	 * 
	 * @param activity
	 * @param api
	 * @param webpageUrl
	 * @param title
	 *            标题
	 * @param description
	 *            描述
	 * @param imagePath
	 *            缩略图路径
	 * @param scene
	 */
	public void webpage(UMActivity activity, IWXAPI api, String webpageUrl,
			String title, String description,String imagePath, String scene) {
		int width=150;
		int height=150;
		Bitmap bitmap = BitmapUtil.getBitmap(imagePath, activity);
		WXWebpageObject imgObj = new WXWebpageObject();
		imgObj.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(imgObj);
		msg.title = title;
		msg.description = description;
		// This uses the same shrink-until-under-32 KB rule as image(), but here the first encode
		// already uses width and height, both 150.
		msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bitmap,
				width, height, true), true);
		while(msg.thumbData.length/1024>=32){
			msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bitmap,
					width, height, true), true);
			width-=5;
			height-=5;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if(scene.equalsIgnoreCase("friendsCircle")){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		if(scene.equalsIgnoreCase("friend")){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}
	/**
	 * 图片和网页信息
	 * 
	 * @param api
	 * @param activity
	 * @param webpageUrl
	 * @param title
	 *            标题
	 * @param description
	 *            描述
	 * @param bitmap
	 *            缩略图
	 * @param scene
	 */
	public void imageandtest(IWXAPI api,UMActivity activity, String webpageUrl,
			String title, String description,Bitmap bitmap, String scene) {
		
		WXWebpageObject imgObj = new WXWebpageObject();
		imgObj.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(imgObj);
		msg.title = title;
		msg.description = description;
		// The bitmap is encoded as given, with no scaling or size check, so the caller decides the
		// thumbnail size.
		msg.thumbData = Util.bmpToByteArray(bitmap, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if(scene.equalsIgnoreCase("friendsCircle")){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		if(scene.equalsIgnoreCase("friend")){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}

	/**
	 * Tags a request with its type followed by the current millisecond count, such as "img" plus
	 * the millis; a null type gives the millis alone. Two calls with the same type in the same
	 * millisecond give equal tags.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}

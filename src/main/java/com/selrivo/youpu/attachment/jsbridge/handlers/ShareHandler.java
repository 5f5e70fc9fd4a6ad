/*
 * Handles share requests from a page, either sending the content to a chosen target or showing a
 * share menu. handle parses "parameters" into ShareData, and dispatchShare picks the route from
 * share_type. An empty or unknown type shows SharePopupWindow. Types "1" to "4" go to
 * SocialShareUtil with a SHARE_MEDIA target. Type "5" opens FeedOperateActivity as a text send,
 * and "6" opens ShareActivity with a business entity. The popup dims the host window and restores
 * it on dismiss. The callback is not called anywhere in this class.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.selrivo.youpu.view.SharePopupWindow;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.share.SocialShareUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.vo.h5.ShareData;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;

import org.json.JSONObject;

/**
 * 处理h5页面的分享请求
 *
 * 用法：
 *	{
 *		// share_type为空则显示分享菜单
 *      // 分享类型
 *      // 0:显示分享窗口
 *      // 1：分享到qq好友
 * 	    // 2: 分享到qq空间
 *      // 3： 分享到微信好友
 *      // 4： 分享到微信朋友圈
 *      // 5： 分享到友圈
 * 6： 分享到会话、员工
 *		parameters:{
 *			title:'', // 分享title
 *			content:'', // 分享内容
 *			image_url:'', // 分享图片url
 *			url:'', // 分享url
 *      share_type:'' // 分享类型，当分享类型为0时，显示分享窗口
 *		}
 *	}
 */
public class ShareHandler extends JsBridgeHandler {

	/**
	 * Set on each handle call and read by dispatchShare, showSharePopup and setWindowAlpha, so
	 * those depend on handle having run first.
	 */
	private WebBrowserFragment activity;

	public ShareHandler(WVJBWebViewClient.WVJBResponseCallback callback){
		super(callback);
	}

	@Override
	public void handle(WebBrowserFragment activity, JSONObject jsonObject) {
		this.activity = activity;
		ShareData shareData = GsonUtils.toObject(jsonObject.optString("parameters"), ShareData.class);
		// If parsing yields null, the request ends without any answer.
		if(shareData != null){
			dispatchShare(shareData);
		}
	}

	private void dispatchShare(ShareData shareData) {
		// A null or empty share_type shows the popup, the same result as the default case.
		if(StringUtil.isEmptyOrNull(shareData.getShare_type())){
			showSharePopup(shareData);
		} else {
			// A String switch compares with equals, so "0", "01" or " 1" match no case and fall to
			// default, which also shows the popup.
			switch (shareData.getShare_type()) {
				case "1": // qq
					SocialShareUtil.openShare(activity.getActivity(), shareData, 0, SHARE_MEDIA.QQ);
					break;
				case "2": // qq 空间
					SocialShareUtil.openShare(activity.getActivity(), shareData, 0, SHARE_MEDIA.QZONE);
					break;
				case "3": // 微信
					SocialShareUtil.openShare(activity.getActivity(), shareData, 0, SHARE_MEDIA.WEIXIN);
					break;
				case "4": // 微信朋友圈
					SocialShareUtil.openShare(activity.getActivity(), shareData, 0, SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case "5":
					Intent intent1 = new Intent(activity.getActivity(), FeedOperateActivity.class);
					intent1.setAction(android.content.Intent.ACTION_SEND);
					intent1.setType("text/*");
					intent1.putExtra(Intent.EXTRA_TEXT, shareData.getContent());
					intent1.putExtra("share_img_title", shareData.getTitle());
					intent1.putExtra("share_img_url", shareData.getImgUrl());
					intent1.putExtra("share_url", shareData.getUrl());
					activity.startActivity(intent1);
					break;
				case "6":
					Intent intent = new Intent(activity.getActivity(), ShareActivity.class);
					// The entity is marked "shareMessage" with from id and from type "0"; qz_id
					// and userid are read from UserInfoManager when the share happens.
					YYAppBusinessEntity appBusinessEntity = new YYAppBusinessEntity();
					appBusinessEntity.setTitle(shareData.getTitle());
					appBusinessEntity.setContent(shareData.getContent());
					appBusinessEntity.setUrl(shareData.getUrl());
					appBusinessEntity.setIcon(shareData.getImgUrl());
					appBusinessEntity.setExtend_type("shareMessage");
					appBusinessEntity.setQz_id(String.valueOf(UserInfoManager.getInstance().getQzId()));
					appBusinessEntity.setFrom_id("0");
					appBusinessEntity.setFrom_type("0");
					appBusinessEntity.setUserid(String.valueOf(UserInfoManager.getInstance().getMuserId()));
					Bundle bundle = new Bundle();
					// The entity goes in as a Serializable extra, together with the SHARE_MARK
					// value, and the screen is started with request code 4.
					bundle.putSerializable("WEB_PUBACCOUNT_MARK", appBusinessEntity);
					bundle.putInt("SHARE_MARK", 7);
					intent.putExtras(bundle);
					activity.startActivityForResult(intent, 4);
					break;
				default:
					showSharePopup(shareData);
					break;
			}
		}
	}
	private void showSharePopup(ShareData shareData){
		SharePopupWindow popupWindow = null;
		// Without an attached Activity, no popup is created and nothing is shown.
		if(activity.getActivity() != null) {
			popupWindow = new SharePopupWindow(activity.getActivity(),activity.getActivity(), shareData);
			// Giving the popup a background drawable lets a touch outside close it, which triggers
			// the dismiss listener below.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setWindowAlpha(1f);
				}
			});
			// Dims the host window to 0.4 alpha while the popup is open; onDismiss sets it back to
			// 1.
			setWindowAlpha(0.4f);
			if(activity.getWebView() != null)
				popupWindow.showAtLocation(activity.getWebView(), Gravity.BOTTOM, 0, 0);
		}
	}
	/**
	 * 设置添加屏幕的背景透明度
	 *
	 * @param bgAlpha
	 */
	public void setWindowAlpha(float bgAlpha) {
		// The alpha lives in the window's layout params, so they must be written back with
		// setAttributes to take effect. getActivity() must not be null here.
		WindowManager.LayoutParams lp = activity.getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getActivity().getWindow().setAttributes(lp);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void execute2() {

	}
}

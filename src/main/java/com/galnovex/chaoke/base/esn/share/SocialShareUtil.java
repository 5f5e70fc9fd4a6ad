/*
 * Offers static entry points for sharing from an Activity. Each call builds a new
 * com.galnovex.chaoke.base.esn.util.SocialShare for that Activity and passes it the share values,
 * a fallback drawable and a fresh CustomSnsPostListener. The listener turns the status code of a
 * finished share into a short toast, or shows nothing on success.
 */
package com.galnovex.chaoke.base.esn.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.vo.h5.ShareData;

public class SocialShareUtil {

	/**
	 * 直接分享调用
	 */
	public static void openShare(Activity activity, int type, String title, String content, String url, String imgUrl) {
		// A new instance is built on every call, rather than the one reached through getInstance.
		com.galnovex.chaoke.base.esn.util.SocialShare share = new com.galnovex.chaoke.base.esn.util.SocialShare(activity);
		share.openShare(title, content, url, type, imgUrl, R.drawable.share_img, new CustomSnsPostListener());
	}
	/**
	 * 直接分享调用
	 */
	public static void openShareWithBitmap(Activity activity, int type, String title, String content, String url, Bitmap bitmap) {
		com.galnovex.chaoke.base.esn.util.SocialShare share = new com.galnovex.chaoke.base.esn.util.SocialShare(activity);
		share.openShare(title, content, url, type, bitmap, R.drawable.share_img, new CustomSnsPostListener());
	}

	/**
	 * 直接分享调用
	 */
	public static void openShare(Activity activity, ShareData shareData, int type, SHARE_MEDIA share) {
		// A null activity makes the call do nothing.
		if (activity != null) {
			com.galnovex.chaoke.base.esn.util.SocialShare social = new com.galnovex.chaoke.base.esn.util.SocialShare(activity);
			social.openShare(shareData.getTitle(), shareData.getContent(), shareData.getUrl(), type, shareData.getImgUrl(),
					R.drawable.share_img, share, new CustomSnsPostListener());
		}
	}

	/**
	 * 分享默认图片调用
	 */
	public static void openShareNoImg(Activity activity, ShareData shareData, int type, SHARE_MEDIA share) {
		if (activity != null) {
			com.galnovex.chaoke.base.esn.util.SocialShare social = new com.galnovex.chaoke.base.esn.util.SocialShare(activity);
			// Differs from openShare only in the fallback drawable, share_default instead of
			// share_img; the image URL from shareData is still passed.
			social.openShare(shareData.getTitle(), shareData.getContent(), shareData.getUrl(), type, shareData.getImgUrl(),
					R.drawable.share_default, share, new CustomSnsPostListener());
		}
	}

	/**
	 * 分享友盟回调
	 */
	private static class CustomSnsPostListener implements SocializeListeners.SnsPostListener {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			// Codes 200 and 40000 show nothing. 40002 shows share_not_install_qq and 5032 shows
			// share_account_abnormal. Any other code, for example 500, falls through to
			// share_fail.
			if (stCode == 200 || stCode == 40000) {
				// 分享成功，不提示
			} else if (stCode == 40002) {
				// Uses the application context, so the toast does not depend on the Activity that
				// started the share.
				Toast.makeText(ESNBaseApplication.getContext(), R.string.share_not_install_qq, Toast.LENGTH_SHORT).show();
			} else if (stCode == 5032) {
				Toast.makeText(ESNBaseApplication.getContext(), R.string.share_account_abnormal, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ESNBaseApplication.getContext(), R.string.share_fail, Toast.LENGTH_SHORT).show();
			}
		}

	}
}

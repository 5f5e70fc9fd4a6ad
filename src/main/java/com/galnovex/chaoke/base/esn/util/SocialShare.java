/*
 * Wraps one social-sharing controller to push the same title, text, link and picture to several
 * platforms and then launch a share. The constructor fetches the controller and registers the
 * platform handlers. Each openShare overload then sets the general content and builds one picture
 * object. Next it swaps the post listener through a static slot shared by all instances and fills
 * four per-platform content objects from the same values. Finally it posts to one platform, opens
 * the chooser, or shares directly. The activity is held only weakly, and every entry point that
 * needs it returns quietly once it is gone.
 */
package com.galnovex.chaoke.base.esn.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.umeng.socialize.a.b.b_2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.a_2;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.d;
import com.umeng.socialize.media.g;
import com.umeng.socialize.utils.c_2;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;

import java.lang.ref.WeakReference;

/**
 * 分享封装类
 */
public class SocialShare {

    /**
     * Values for shareType. The nested class is non-static, but its constants are compile-time
     * statics, read as SocialShare.Type.WX.
     */
    public class Type {
        /** 未知 */
        public static final int UNKNOWN = 0;
        /** 微信 */
        public static final int WX = 1;
        /** 朋友圈 */
        public static final int WXCIRCLE = 2;
        /** QQ */
        public static final int QQ = 3;
    }

    /**
     * Weak, so a live share object does not keep a finished activity reachable.
     */
    private final WeakReference<Activity> mContext;
    /**
     * Fetched in the constructor with the same descriptor string for every instance.
     */
    private UMSocialService mController;
    /**
     * The listener the last share registered on the process-wide controller; the next share, from
     * any instance, unregisters it before registering its own.
     */
    private static SocializeListeners.SnsPostListener sRegisteredListener;

    public SocialShare(Activity activity) {
        mController = a_2.getUMSocialService("com.umeng.share");
        mContext = new WeakReference<Activity>(activity);
        // mContext must be set before this call, because configPlatforms reads it and skips all
        // setup when the reference yields null.
        configPlatforms();
    }

    /**
     * 开始分享
     * @param title 标题
     * @param targetUrl 目标网址
     * @param shareType 分享类型
     * @param imageUrl 图片地址
     * @param defaultResId 默认图片资源
     */
    public void openShare(String title, String content, String targetUrl,
            int shareType, String imageUrl, int defaultResId, SocializeListeners.SnsPostListener snsPostListener) {
        final Activity context = mContext.get();
        if (context == null) {
            return;
        }
        try {
            // 友盟社 设置分享内容
            mController.setShareContent(content + targetUrl);
            // 设置分享图片
            g image = new g(context, defaultResId);
            // The object built from defaultResId is kept unless imageUrl is non-empty, and the
            // same object is given to every per-platform content below.
            if (!TextUtils.isEmpty(imageUrl)) {
                image = new g(context, imageUrl);
            }
            mController.setShareMedia(image);
            // 设置分享的监听事件
            c_2.createDataListener();
            c_2.createSnsPostListener();
            c_2.creAuthListener();
            // This swaps the registration before any per-platform content is set. The same
            // listener is also passed to postShare below, so it is both registered and handed
            // over.
            replaceListener(snsPostListener);
            // 微信分享
            b_2 weChatContent = new b_2();
            weChatContent.setShareContent(content);
            weChatContent.setTitle(title);
            weChatContent.setTargetUrl(targetUrl);
            weChatContent.setShareImage(image);
            mController.setShareMedia(weChatContent);
            // 朋友圈分享
            com.umeng.socialize.a.b.a_2 circleMedia = new com.umeng.socialize.a.b.a_2();
            circleMedia.setShareContent(content);
            // The circle entry uses content for both its text and its title.
            circleMedia.setTitle(content);
            circleMedia.setShareImage(image);
            circleMedia.setTargetUrl(targetUrl);
            mController.setShareMedia(circleMedia);
            // 新浪微博分享
            com.umeng.socialize.media.c_2 sinaContent = new com.umeng.socialize.media.c_2();
            sinaContent.setShareContent(content);
            sinaContent.setTitle(title);
            sinaContent.setShareImage(image);
            sinaContent.setTargetUrl(targetUrl);
            mController.setShareMedia(sinaContent);
            // QQ空间分享
            d qqContent = new d();
            qqContent.setShareContent(content);
            qqContent.setTargetUrl(targetUrl);
            qqContent.setTitle(title);
            qqContent.setShareImage(image);
            mController.setShareMedia(qqContent);

            // Dispatch: only Type.WX posts straight to WEIXIN; every other value, including
            // WXCIRCLE and QQ, opens the chooser with false.
            if ( mContext.get() != null ) {
                if (shareType == Type.WX)
                    mController.postShare(context, SHARE_MEDIA.WEIXIN, snsPostListener);
                else
                    mController.openShare(context, false);
            }
        } catch (Exception e) {
            // Any exception from setup or dispatch is printed and swallowed, so callers get no
            // failure signal.
            e.printStackTrace();
        }
    }

    /**
     * 开始分享
     */
    public void openShare(String title, String content, String targetUrl, int shareType, Bitmap iconBitmap, int defaultResId,
                                 SocializeListeners.SnsPostListener snsPostListener) {
        try {
            final Activity context = mContext.get();
            if (context == null) {
                return;
            }
            // 友盟社 设置分享内容
            mController.setShareContent(content + targetUrl);
            // 设置分享图片
            g image = new g(context, defaultResId);
            // A non-null Bitmap replaces the object built from the resource; otherwise
            // defaultResId is used.
            if (null != iconBitmap) {
                image = new g(context, iconBitmap);
            }
            mController.setShareMedia(image);
            // 设置分享的监听事件
            c_2.createDataListener();
            c_2.createSnsPostListener();
            c_2.creAuthListener();
            replaceListener(snsPostListener);
            // 微信分享
            b_2 weChatContent = new b_2();
            weChatContent.setShareContent(content);
            weChatContent.setTitle(title);
            weChatContent.setTargetUrl(targetUrl);
            weChatContent.setShareImage(image);
            mController.setShareMedia(weChatContent);
            // 朋友圈分享
            com.umeng.socialize.a.b.a_2 circleMedia = new com.umeng.socialize.a.b.a_2();
            circleMedia.setShareContent(content);
            circleMedia.setTitle(content);
            circleMedia.setShareImage(image);
            circleMedia.setTargetUrl(targetUrl);
            mController.setShareMedia(circleMedia);
            // 新浪微博分享
            com.umeng.socialize.media.c_2 sinaContent = new com.umeng.socialize.media.c_2();
            sinaContent.setShareContent(content);
            sinaContent.setTitle(title);
            sinaContent.setShareImage(image);
            sinaContent.setTargetUrl(targetUrl);
            mController.setShareMedia(sinaContent);
            // QQ空间分享
            d qqContent = new d();
            qqContent.setShareContent(content);
            qqContent.setTargetUrl(targetUrl);
            qqContent.setTitle(title);
            qqContent.setShareImage(image);
            mController.setShareMedia(qqContent);

            // WX, WXCIRCLE and QQ each post straight to their platform; UNKNOWN and any other
            // value open the chooser.
            if ( mContext.get() != null ) {
                if (shareType == Type.WX) {
                    mController.postShare(context, SHARE_MEDIA.WEIXIN, snsPostListener);
                } else if ( shareType == Type.WXCIRCLE ) {
                    mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
                } else if ( shareType == Type.QQ ) {
                    mController.postShare(context, SHARE_MEDIA.QQ, snsPostListener);
                } else {
                    mController.openShare(context, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始分享
     * @param targetUrl 目标网址
     * @param imageUrl 图片地址
     * @param defaultResId 默认图片资源
     */
    public void openShare(String title, String content, String targetUrl, int shareType,
                          String imageUrl, int defaultResId, SHARE_MEDIA media, SocializeListeners.SnsPostListener snsPostListener) {
        try {
            final Activity context = mContext.get();
            if (context == null) {
                return;
            }
            // 友盟社 设置分享内容
            // 如果content没内容不好办，这里加上空格
            if ( TextUtils.isEmpty(content) ) {
                content = " ";
            }
            // The text is content joined directly to targetUrl. The other two overloads have no
            // blank fallback, so there a null content is concatenated as the word null.
            mController.setShareContent(content + targetUrl);
            // 设置分享图片
            g image = new g(context, defaultResId);
            if ( !TextUtils.isEmpty(imageUrl) ) {
                image = new g(context, imageUrl);
            }
            mController.setShareMedia(image);
            // 设置分享的监听事件
            c_2.createDataListener();
            c_2.createSnsPostListener();
            c_2.creAuthListener();
            replaceListener(snsPostListener);

            // 微信分享
            b_2 weChatContent = new b_2();
            weChatContent.setShareContent(content);
            weChatContent.setTitle(title);
            weChatContent.setTargetUrl(targetUrl);
            weChatContent.setShareImage(image);
            mController.setShareMedia(weChatContent);
            // 朋友圈分享
            com.umeng.socialize.a.b.a_2 circleMedia = new com.umeng.socialize.a.b.a_2();
            circleMedia.setShareContent(content);
            circleMedia.setTitle(content);
            circleMedia.setShareImage(image);
            circleMedia.setTargetUrl(targetUrl);
            mController.setShareMedia(circleMedia);
            // 新浪微博分享
            com.umeng.socialize.media.c_2 sinaContent = new com.umeng.socialize.media.c_2();
            sinaContent.setShareContent(content);
            sinaContent.setTitle(title);
            sinaContent.setShareImage(image);
            sinaContent.setTargetUrl(targetUrl);
            mController.setShareMedia(sinaContent);
            // QQ空间分享
            d qqContent = new d();
            qqContent.setShareContent(content);
            qqContent.setTargetUrl(targetUrl);
            qqContent.setTitle(title);
            qqContent.setShareImage(image);
            mController.setShareMedia(qqContent);

            // The media argument alone picks the platform here, and directShare also receives the
            // listener registered above.
            if ( mContext.get() != null ) {
                mController.directShare(context, media, snsPostListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every openShare path only after the early activity check. A share abandoned
     * because the activity is gone therefore leaves the earlier registration in place.
     */
    private void replaceListener(SocializeListeners.SnsPostListener listener) {
        if (sRegisteredListener != null) {
            mController.unregisterListener(sRegisteredListener);
        }
        mController.registerListener(listener);
        sRegisteredListener = listener;
    }

    /**
     * Errors from the controller are printed and swallowed, and the listener is passed through
     * unchanged.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA media, SocializeListeners.UMAuthListener listener) {
        try {
            mController.doOauthVerify(activity, media, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per instance, from the constructor; if the activity is already gone, nothing is
     * registered.
     */
    private void configPlatforms() {
        final Activity context = mContext.get();
        if (context == null) {
            return;
        }
        // 添加微信平台
        com.umeng.socialize.a.a.a_2 wxHandler = new com.umeng.socialize.a.a.a_2(context, ESNUrlConstants.WX_APP_ID, ESNUrlConstants.WX_APPSECRET);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        com.umeng.socialize.a.a.a_2 wxCircleHandler = new com.umeng.socialize.a.a.a_2(context, ESNUrlConstants.WX_APP_ID, ESNUrlConstants.WX_APPSECRET);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // 添加QQ，QQ空间平台，备注：http://www.umeng.com为平台的分享链接。
        com.umeng.socialize.sso.c_2 qqQqZoneHandler = new com.umeng.socialize.sso.c_2(context,
                ESNUrlConstants.QQ_APP_ID, ESNUrlConstants.QQ_APP_SECRET);
        // This handler gets a fixed target URL of its own, separate from the targetUrl passed to
        // each share.
        qqQqZoneHandler.setTargetUrl("http://www.umeng.com");
        qqQqZoneHandler.addToSocialSDK();
        // 添加QQ平台
        com.umeng.socialize.sso.a_2 qqHandler = new com.umeng.socialize.sso.a_2(context,
                ESNUrlConstants.QQ_APP_ID, ESNUrlConstants.QQ_APP_SECRET);
        qqHandler.addToSocialSDK();
        // 设置新浪微博SSO handler
        mController.getConfig().setSsoHandler(new com.umeng.socialize.sso.b_2());
        mController.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com");
        // 移除腾讯微博平台
        mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        mController.getConfig().closeToast();

    }

    /**
     * Unlike doOauthVerify, this method does not catch exceptions, so they reach the caller.
     */
    public void getUserInfo(Activity activity, SHARE_MEDIA media, SocializeListeners.UMDataListener listener) {
        mController.getPlatformInfo(activity, media, listener);
    }

    /**
     * 取SSO callback
     */
    public com.umeng.socialize.sso.d getSsoHandler(int type){
        // Reads from the same controller config that configPlatforms sets up, keyed by the integer
        // type.
        return mController.getConfig().getSsoHandler(type);
    }
}

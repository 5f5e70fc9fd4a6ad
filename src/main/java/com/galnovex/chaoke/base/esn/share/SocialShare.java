/*
 * Holds one controller obtained from the Umeng social SDK and uses it to publish a title, text,
 * target URL and image to several share targets. The constructor, run once through getInstance,
 * looks the controller up and then configures platform handlers from the WeChat and QQ ids and
 * secrets in ESNUrlConstants. Each openShare overload writes the same values into one media object
 * per target on that shared controller and swaps in the caller's post listener. It then posts
 * straight to WeChat, calls the controller's openShare, or calls directShare for a given platform.
 * Because the controller is shared, each call overwrites the content left by the one before.
 */
package com.galnovex.chaoke.base.esn.share;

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

public class SocialShare {

	/**
	 * A shareType equal to WX posts straight to SHARE_MEDIA.WEIXIN in the first two overloads; any
	 * other value, UNKNOWN included, goes to mController.openShare instead.
	 */
	public class Type {
		public final static int WX = 1;
		public final static int UNKNOWN = 0;
	}

	private static SocialShare socialShare = null;
	private UMSocialService mController;// 友盟总控制器
	/**
	 * The listener most recently registered on the controller, kept so the next share can
	 * unregister it before registering its own.
	 */
	private SocializeListeners.SnsPostListener mRegisteredListener;

	/**
	 * 单例构造实例，同过该方法可产生一个新的实例
	 * @return SocialShare
	 */
	public static SocialShare getInstance(Activity activity) {
		// Double-checked: the outer test skips locking once the instance exists, and the inner
		// test stops two threads that both saw null from each building one. Only the Activity of
		// the first call reaches configPlatforms.
		if (socialShare == null) {
			synchronized (SocialShare.class) {
				if (socialShare == null) {
					socialShare = new SocialShare(activity);
				}
			}
		}
		return socialShare;
	}

	/**
	 * 初始化socialShare实例
	 */
	private SocialShare(Activity activity) {
		// Must be assigned before configPlatforms runs, because that method reads
		// mController.getConfig().
		mController = a_2.getUMSocialService("com.umeng.share");
		configPlatforms(activity);
	}
	
	/**
     * 分享
     * @param activity
     * @param title
     * @param content
     * @param shareurl
     * @param shareType
     * @param imgUrl
     * @param defaultImg
     * @param listener
     */
    public void openShare(Activity activity,String title,String content,String shareurl,int shareType,String imgUrl,int defaultImg,SocializeListeners.SnsPostListener listener) {
        // 设置微信分享
        mController.setShareContent(content + shareurl);
        // 分享图片
        g urlImage = new g(
                activity, defaultImg);
        // TextUtils.isEmpty is true for both null and "", so in either case urlImage keeps the one
        // built from defaultImg; any other imgUrl replaces it.
        if (!TextUtils.isEmpty(imgUrl)){
            urlImage = new g(activity,
                    imgUrl);
        }
        // The same urlImage is set here and again on each per-target object below, so every target
        // shares one image.
        mController.setShareMedia(urlImage);
        c_2.createDataListener();
        c_2.createSnsPostListener();
        c_2.creAuthListener();
        // The caller's listener replaces the one registered by the previous share on the shared
        // controller.
        replaceListener(listener);
        // Each per-target object gets content, title, target URL and urlImage, and is then handed
        // to setShareMedia; the controller text set above is content plus shareurl joined with no
        // separator.
        b_2 weixinShareContent = new b_2();
        weixinShareContent.setShareContent(content);
        weixinShareContent.setTitle(title);
        weixinShareContent.setTargetUrl(shareurl);
        weixinShareContent.setShareImage(urlImage);
        mController.setShareMedia(weixinShareContent);
        // 设置微信朋友圈分享内容
        g circleImage = urlImage;
        com.umeng.socialize.a.b.a_2 circleMedia = new com.umeng.socialize.a.b.a_2();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(content);
        circleMedia.setShareImage(circleImage);
        circleMedia.setTargetUrl(shareurl);
        mController.setShareMedia(circleMedia);
        // 设置QQ分享内容
        com.umeng.socialize.media.c_2 qqShareContent = new com.umeng.socialize.media.c_2();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(urlImage);
        qqShareContent.setTargetUrl(shareurl);
        mController.setShareMedia(qqShareContent);
        // 设置QQ空间分享内容
        g qzoneImage = urlImage;
        d qzone = new d();
        qzone.setShareContent(content);
        qzone.setTargetUrl(shareurl);
        qzone.setTitle(title);
        qzone.setShareImage(qzoneImage);
        mController.setShareMedia(qzone);
        // In this branch the listener is passed to postShare as well as registered; the openShare
        // branch receives it only through replaceListener.
        if(shareType == Type.WX){
            mController.postShare(activity, SHARE_MEDIA.WEIXIN, listener);
        }else{
            mController.openShare(activity, false);
        }
    }
	
	/**
     * 分享
     * @param activity
     * @param title
     * @param content
     * @param shareurl
     * @param shareType
     * @param image
     * @param defaultImg
     * @param listener
     */
    public void openShare(Activity activity,String title,String content,String shareurl,int shareType,Bitmap image,int defaultImg,SocializeListeners.SnsPostListener listener) {
        // 设置微信分享
        mController.setShareContent(content + shareurl);
        // 分享图片
        g urlImage = new g(
                activity, defaultImg);
        // Same flow as the String overload; a null Bitmap keeps the object built from defaultImg.
        if (image != null){
            urlImage = new g(activity,
                    image);
        }
        mController.setShareMedia(urlImage);
        c_2.createDataListener();
        c_2.createSnsPostListener();
        c_2.creAuthListener();
        // Listeners from earlier shares are unregistered here rather than piling up on the shared
        // controller.
        replaceListener(listener);
        b_2 weixinShareContent = new b_2();
        weixinShareContent.setShareContent(content);
        weixinShareContent.setTitle(title);
        weixinShareContent.setTargetUrl(shareurl);
        weixinShareContent.setShareImage(urlImage);
        mController.setShareMedia(weixinShareContent);
        // 设置微信朋友圈分享内容
        g circleImage = urlImage;
        com.umeng.socialize.a.b.a_2 circleMedia = new com.umeng.socialize.a.b.a_2();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(content);
        circleMedia.setShareImage(circleImage);
        circleMedia.setTargetUrl(shareurl);
        mController.setShareMedia(circleMedia);
        // 设置QQ分享内容
        com.umeng.socialize.media.c_2 qqShareContent = new com.umeng.socialize.media.c_2();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(urlImage);
        qqShareContent.setTargetUrl(shareurl);
        mController.setShareMedia(qqShareContent);
        // 设置QQ空间分享内容
        g qzoneImage = urlImage;
        d qzone = new d();
        qzone.setShareContent(content);
        qzone.setTargetUrl(shareurl);
        qzone.setTitle(title);
        qzone.setShareImage(qzoneImage);
        mController.setShareMedia(qzone);
        if(shareType == Type.WX){
            mController.postShare(activity, SHARE_MEDIA.WEIXIN, listener);
        }else{
            mController.openShare(activity, false);
        }
    }
    
    /**
     * 快速分享
     * @param activity
     * @param title
     * @param content
     * @param shareurl
     * @param shareType
     * @param imgUrl
     * @param defaultImg
     * @param listener
     */
    public void openShare(Activity activity,String title,String content,String shareurl,int shareType,String imgUrl,int defaultImg,final SHARE_MEDIA share,SocializeListeners.SnsPostListener listener) {
        // 设置微信分享
        mController.setShareContent(content + shareurl);
        // 分享图片
        g urlImage = new g(
                activity, defaultImg);
        if (!TextUtils.isEmpty(imgUrl)){
            urlImage = new g(activity,
                    imgUrl);
        }
        mController.setShareMedia(urlImage);
        c_2.createDataListener();
        c_2.createSnsPostListener();
        c_2.creAuthListener();
        replaceListener(listener);
        b_2 weixinShareContent = new b_2();
        weixinShareContent.setShareContent(content);
        weixinShareContent.setTitle(title);
        weixinShareContent.setTargetUrl(shareurl);
        weixinShareContent.setShareImage(urlImage);
        mController.setShareMedia(weixinShareContent);
        // 设置微信朋友圈分享内容
        g circleImage = urlImage;
        com.umeng.socialize.a.b.a_2 circleMedia = new com.umeng.socialize.a.b.a_2();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(content);
        circleMedia.setShareImage(circleImage);
        circleMedia.setTargetUrl(shareurl);
        mController.setShareMedia(circleMedia);
        // 设置QQ分享内容
        com.umeng.socialize.media.c_2 qqShareContent = new com.umeng.socialize.media.c_2();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(urlImage);
        qqShareContent.setTargetUrl(shareurl);
        mController.setShareMedia(qqShareContent);
        // 设置QQ空间分享内容
        g qzoneImage = urlImage;
        d qzone = new d();
        qzone.setShareContent(content);
        qzone.setTargetUrl(shareurl);
        qzone.setTitle(title);
        qzone.setShareImage(qzoneImage);
        mController.setShareMedia(qzone);
        // This overload ignores shareType and always shares to the platform given in share.
        mController.directShare(activity, share, listener);
    }
    
    /**
     * Passes the authorization request straight to the controller; the listener is not registered
     * through replaceListener.
     */
    public void doOauthVerify(Activity activity,final SHARE_MEDIA platform,SocializeListeners.UMAuthListener listener){
        mController.doOauthVerify(activity, platform, listener);
    }

    /**
     * With share A followed by share B, A's listener is unregistered before B's is registered, so
     * at most one listener registered this way stays on the controller.
     */
    private void replaceListener(SocializeListeners.SnsPostListener listener) {
        if (mRegisteredListener != null) {
            mController.unregisterListener(mRegisteredListener);
        }
        mController.registerListener(listener);
        // Stored after registering so the next call knows what to remove.
        mRegisteredListener = listener;
    }
    
    /**
     * 配置分享平台参数</br>
     */
    private void configPlatforms(Activity activity){
        // 添加微信平台
        String appID = ESNUrlConstants.WX_APP_ID;
        String appSecret = ESNUrlConstants.WX_APPSECRET;
        // wxHandler and wxCircleHandler are built from the same id and secret; they differ only in
        // that the second calls setToCircle(true).
        com.umeng.socialize.a.a.a_2 wxHandler = new com.umeng.socialize.a.a.a_2(activity,appID,appSecret);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        com.umeng.socialize.a.a.a_2 wxCircleHandler = new com.umeng.socialize.a.a.a_2(activity,appID,appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 添加腾讯平台
        com.umeng.socialize.sso.c_2 qzone = new com.umeng.socialize.sso.c_2(
                activity, ESNUrlConstants.QQ_APP_ID, ESNUrlConstants.QQ_APP_SECRET);
        // This fixed target URL belongs to the handler; each share call sets its own target URL on
        // the media objects.
        qzone.setTargetUrl("http://www.umeng.com");
        qzone.addToSocialSDK();

        // 添加QQ平台
        com.umeng.socialize.sso.a_2 tqq = new com.umeng.socialize.sso.a_2(
                activity, ESNUrlConstants.QQ_APP_ID, ESNUrlConstants.QQ_APP_SECRET);
        tqq.addToSocialSDK();

        // The handler set here is what getSsoHandler later reads back by type.
        mController.getConfig().setSsoHandler(new com.umeng.socialize.sso.b_2());
        mController.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com");
        // Drops SHARE_MEDIA.TENCENT from the controller's platforms after the handlers are added.
        mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        mController.getConfig().closeToast(); //关闭友盟默认提示
    }
    
    /**
     * 获取用户详细信息
     * @param listener
     */
    public void getUserInfo(Activity activity,SHARE_MEDIA shareMedia,SocializeListeners.UMDataListener listener){
        // Delegates to the controller; results arrive through the listener, not as a return value.
        mController.getPlatformInfo(activity, shareMedia, listener);
    }
    
    /**
     * Reads from the same config that configPlatforms filled, so it depends on the constructor
     * having run.
     */
    public com.umeng.socialize.sso.d getSsoHandler(int type) {
        return mController.getConfig().getSsoHandler(type);
    }
}

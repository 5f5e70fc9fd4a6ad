/*
 * Hosts a web page inside a browser fragment supplied by the UI provider, and lets the user share
 * it to workmates, the feed, Weixin and Weixin circle. The static start methods pack a URL, a
 * title and one of two serializable message entities into the intent, and later steps read those
 * extras back. The topbar title is the intent title, or, when that is empty, the page title
 * reported through onTitleChange. showShareDialog builds the share menu once and sends each pick
 * to a shareTo method. If the content or icon is missing, that method parses the page on a pool
 * thread and fills them before sharing on the UI thread.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.galnovex.chaoke.base.esn.listener.OnBrowserTitleChange;
import com.galnovex.chaoke.base.esn.share.SocialShareUtil;
import com.galnovex.chaoke.base.esn.util.UrlDocmentParseUtils;
import com.galnovex.chaoke.base.esn.vo.h5.ShareData;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.base.BaseActivity;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.ui.component.topbar.WebRightFunc;
import com.galnovex.sns.im.ui.widget.SocialShareDialog;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title: WebActivity<br>
 * Description: 网页<br>
 */
public class WebActivity extends SimpleTopbarActivity implements OnBrowserTitleChange {

    /**
     * 网页的Url
     */
    public static final String WEB_URL = "URL";

    /**
     * 网页的标题
     */
    public static final String WEB_TITLE = "TITLE";

    /**
     * 要分享的一个公众号消息体
     */
    public static final String SHARE_PUBACCOUNT_ENTITY = "SHARE_PUBACCOUNT_ENTITY";
    /**
     * 要分享的一个业务消息的消息体
     */
    public static final String SHARE_BUSINESS_ENTITY = "SHARE_BUSINESS_ENTITY";


    /**
     * 启动WebActivity
     */
    public static void start(Context context, String title, String url, YYMessagePubContent content) {
        // Only the pub-account extra is set here, so getAppBussinessEntity finds nothing and each
        // share method wraps this content in a new YYAppBusinessEntity.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WEB_URL, url);
        intent.putExtra(WEB_TITLE, title);
        intent.putExtra(SHARE_PUBACCOUNT_ENTITY, content);
        context.startActivity(intent);
    }

    /**
     * 启动WebActivity（用于业务消息分享）
     */
    public static void start(Context context, String title, String url, YYAppBusinessEntity msgContent) {
        // The business-entity extra set here is checked first by every share method and used
        // directly, in preference to wrapping a pub-account entity.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WEB_URL, url);
        intent.putExtra(WEB_TITLE, title);
        intent.putExtra(SHARE_BUSINESS_ENTITY, msgContent);
        context.startActivity(intent);
    }

    /**
     * Classes of the topbar's right-side controls, returned by getTopbarRightFuncArray; it holds
     * the single WebRightFunc entry.
     */
    private static final Class<?>[] func = new Class<?>[]{
            WebRightFunc.class
    };

    /**
     * Built by the first showShareDialog call and reused afterwards, so its item list is fixed
     * from the URL seen at that first call.
     */
    private SocialShareDialog shareDialog;
    /**
     * Page title last reported through onTitleChange, used only when the intent carried no title;
     * it starts empty, so before any report getWebTitle can return an empty string.
     */
    private String title = "";

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);

        // The fragment is added only when the layout has a container view; without one the
        // activity shows no page.
        if (findViewById(R.id.container) != null) {
            // Create a new Fragment to be placed in the activity layout
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Both the fragment class name and its argument bundle come from the provider
            // singleton, and the bundle is built from the intent URL.
            Fragment fragment = Fragment.instantiate(this, YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewWebBrowserFragment().getName(), YYIMUIProviderHandler.getInstance().getEsnApieProvider().getWebBrowserBundle(getUrl()));
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }

    private String getUrl() {
        return getIntent().getStringExtra(WEB_URL);
    }

    /**
     * 获得网页的标题
     */
    public String getWebTitle() {
        // Example: started with title "" and a page that reports "News" gives "News"; started with
        // "Notice", this returns "Notice" whatever the page reports.
        String webTitle = getIntent().getStringExtra(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle))
            webTitle = title;// 如果创建Activity时没有传入标题，就取网页的标题
        return webTitle;
    }

    @Override
    protected Object getTopbarTitle() {
        return getWebTitle();
    }


    @Override
    protected Class<?>[] getTopbarRightFuncArray() {
        return func;
    }

    private YYMessagePubContent getPubContentEntity() {
        return (YYMessagePubContent) getIntent().getSerializableExtra(SHARE_PUBACCOUNT_ENTITY);
    }

    private YYAppBusinessEntity getAppBussinessEntity() {
        return (YYAppBusinessEntity) getIntent().getSerializableExtra(SHARE_BUSINESS_ENTITY);
    }

    public void showShareDialog() {
        // The menu, its items and its listener are built only on the first call; later calls just
        // show the existing dialog.
        if (shareDialog == null) {
            shareDialog = new SocialShareDialog(this, R.style.action_sheet);
            shareDialog.setTitle(getString(R.string.im_share_to));

            // Each entry is a map under three keys, and the click listener reads the enum back
            // from "chat_extend_type", so that key must hold a ShareEnum.
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("chat_extend_type", SocialShareDialog.ShareEnum.workmate);
            map1.put("chat_extend_icon", R.drawable.social_share_workmate);
            map1.put("chat_extend_name", getResources().getString(R.string.im_share_workmate));
            list.add(map1);

            Map<String, Object> map2 = new HashMap<String, Object>();
            map2.put("chat_extend_type", SocialShareDialog.ShareEnum.esn);
            map2.put("chat_extend_icon", R.drawable.social_share_esn);
            map2.put("chat_extend_name", getResources().getString(R.string.im_share_esn));
            list.add(map2);
            // The two Weixin entries are added only when the URL lacks the private marker; see
            // canShareToOuterSpace.
            if (canShareToOuterSpace()) {
                Map<String, Object> weixinMap = new HashMap<String, Object>();
                weixinMap.put("chat_extend_type", SocialShareDialog.ShareEnum.weixin);
                weixinMap.put("chat_extend_icon", R.drawable.social_share_weixin);
                weixinMap.put("chat_extend_name", getResources().getString(R.string.im_share_weixin));
                list.add(weixinMap);

                Map<String, Object> weixinCircleMap = new HashMap<String, Object>();
                weixinCircleMap.put("chat_extend_type", SocialShareDialog.ShareEnum.weixinCircle);
                weixinCircleMap.put("chat_extend_icon", R.drawable.social_share_weixin_circle);
                weixinCircleMap.put("chat_extend_name", getResources().getString(R.string.im_share_weixin_circle));
                list.add(weixinCircleMap);
            }
            shareDialog.setLstImageItem(list);

            shareDialog.setOnItemClickedListener(new SocialShareDialog.OnSocialClickedListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter item at the clicked position is one of the maps built above.
                    Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
                    SocialShareDialog.ShareEnum share = (SocialShareDialog.ShareEnum) map.get("chat_extend_type");

                    switch (share) {
                        case workmate:
                            shareToWorkMate();
                            break;
                        case esn:
                            shareToEsn();
                            break;
                        case weixin:
                            shareToWeixin();
                            break;
                        case weixinCircle:
                            shareToWeixinCircle();
                            break;
                        default:
                            break;
                    }
                    // The dialog closes after every pick, while any background parsing started by
                    // the pick keeps running.
                    if (shareDialog != null && shareDialog.isShowing())
                        shareDialog.dismiss();
                }
            });
            shareDialog.init();
        }
        // Calling this while the dialog is already open does nothing more.
        if (!shareDialog.isShowing())
            shareDialog.show();
    }

    /**
     * Example: a URL ending in "?a=1&isesnprivate=1" gives false, so the menu offers only the
     * workmate and feed entries.
     */
    private boolean canShareToOuterSpace() {
        return !getUrl().contains("isesnprivate=1");
    }

    private void shareToWeixinCircle() {
        YYAppBusinessEntity shareContent;
        // The business entity from the intent wins; otherwise the pub-account entity is wrapped in
        // a new business entity.
        if (getAppBussinessEntity() != null) {
            shareContent = getAppBussinessEntity();
        } else {
            shareContent = new YYAppBusinessEntity(getPubContentEntity());
        }

        final ShareData shareData = new ShareData();
        shareData.setContent(shareContent.getContent());
        // A blank entity title falls back to getWebTitle, so the share still carries the intent or
        // page title.
        shareData.setTitle(TextUtils.isEmpty(shareContent.getTitle()) ? getWebTitle() : shareContent.getTitle());
        shareData.setUrl(shareContent.getUrl());
        shareData.setImgUrl(shareContent.getIcon());
        shareData.setShare_type("4");
        // Fast path: when both content and icon are present the share opens at once; if either is
        // missing, the page is parsed first below.
        if (!TextUtils.isEmpty(shareContent.getContent()) && !TextUtils.isEmpty(shareContent.getIcon()))
            SocialShareUtil.openShareNoImg(WebActivity.this, shareData, 0,
                    SHARE_MEDIA.WEIXIN_CIRCLE);
        else {
            // The progress dialog stays up until the UI-thread runnable dismisses it after the
            // share opens.
            showProgressDialog("");

            final YYAppBusinessEntity businessEntity = shareContent;
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {

                        // Parsing runs on the pool thread rather than the UI thread, and its
                        // result only fills fields that are still blank.
                        UrlDocmentParseUtils.ShareModle shareModle = UrlDocmentParseUtils.parse(UrlUtils.plusProtal(businessEntity.getUrl()));
                        if (shareModle != null) {
                            if (TextUtils.isEmpty(businessEntity.getContent())) {
                                shareData.setContent(shareModle.getContent());
                            }
                        }
                        // Example: entity content "" and a parse that returns null leave the
                        // content blank, so the entity URL becomes the content.
                        if (TextUtils.isEmpty(shareData.getContent())) {
                            shareData.setContent(businessEntity.getUrl());
                        }

                        if (shareModle != null) {
                            if (TextUtils.isEmpty(shareData.getImgUrl())) {
                                shareData.setImgUrl(shareModle.getImgUrl());
                            }
                        }
                    } catch (Exception e) {
                    }

                    // The share is opened back on the UI thread; if anything in the try throws,
                    // the catch still lets this step run with whatever fields were set by then.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            SocialShareUtil.openShareNoImg(WebActivity.this, shareData, 0,
                                    SHARE_MEDIA.WEIXIN_CIRCLE);
                            dismissProgressDialog();
                        }
                    });

                }
            });
        }
    }

    /**
     * Follows the same steps as shareToWeixinCircle, differing only in share type "3" and the
     * WEIXIN target.
     */
    private void shareToWeixin() {
        YYAppBusinessEntity shareContent;
        if (getAppBussinessEntity() != null) {
            shareContent = getAppBussinessEntity();
        } else {
            shareContent = new YYAppBusinessEntity(getPubContentEntity());
        }

        final ShareData shareData = new ShareData();
        shareData.setContent(shareContent.getContent());
        shareData.setTitle(TextUtils.isEmpty(shareContent.getTitle()) ? getWebTitle() : shareContent.getTitle());
        shareData.setUrl(shareContent.getUrl());
        shareData.setImgUrl(shareContent.getIcon());
        shareData.setShare_type("3");
        if (!TextUtils.isEmpty(shareContent.getContent()) && !TextUtils.isEmpty(shareContent.getIcon()))
            SocialShareUtil.openShareNoImg(WebActivity.this, shareData, 0,
                    SHARE_MEDIA.WEIXIN);
        else {
            showProgressDialog("");

            final YYAppBusinessEntity businessEntity = shareContent;
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {

                        UrlDocmentParseUtils.ShareModle shareModle = UrlDocmentParseUtils.parse(UrlUtils.plusProtal(businessEntity.getUrl()));
                        if (shareModle != null) {
                            if (TextUtils.isEmpty(businessEntity.getContent())) {
                                shareData.setContent(shareModle.getContent());
                            }
                        }
                        if (TextUtils.isEmpty(shareData.getContent())) {
                            shareData.setContent(businessEntity.getUrl());
                        }

                        if (shareModle != null) {
                            if (TextUtils.isEmpty(shareData.getImgUrl())) {
                                shareData.setImgUrl(shareModle.getImgUrl());
                            }
                        }
                    } catch (Exception e) {
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            SocialShareUtil.openShareNoImg(WebActivity.this, shareData, 0,
                                    SHARE_MEDIA.WEIXIN);
                            dismissProgressDialog();
                        }
                    });

                }
            });
        }
    }

    /**
     * Unlike the Weixin methods, this fills the entity itself rather than a ShareData, then hands
     * it to ShareActivity in a bundle and waits for a result with request code 4.
     */
    private void shareToWorkMate() {
        final Intent intent = new Intent(this, ShareActivity.class);
        final Bundle bundle = new Bundle();
        YYAppBusinessEntity shareContent;
        if (getAppBussinessEntity() != null) {
            shareContent = getAppBussinessEntity();
        } else {
            shareContent = new YYAppBusinessEntity(getPubContentEntity());
        }
        // The title fallback is written back onto the entity so that the bundle sent to
        // ShareActivity carries it.
        shareContent.setTitle(TextUtils.isEmpty(shareContent.getTitle()) ? getWebTitle() : shareContent.getTitle());
        bundle.putInt("SHARE_MARK", 7);
        if (!TextUtils.isEmpty(shareContent.getContent()) && !TextUtils.isEmpty(shareContent.getIcon())) {
            bundle.putSerializable("WEB_PUBACCOUNT_MARK", shareContent);
            intent.putExtras(bundle);
            ((BaseActivity) context).startActivityForResult(intent, 4);
        } else {
            showProgressDialog("");

            // The background task writes into this same entity object, and the bundle is filled
            // only afterwards on the UI thread, so ShareActivity receives the parsed content and
            // icon.
            final YYAppBusinessEntity businessEntity = shareContent;
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {

                        UrlDocmentParseUtils.ShareModle shareModle = UrlDocmentParseUtils.parse(UrlUtils.plusProtal(businessEntity.getUrl()));
                        if (shareModle != null) {
                            if (TextUtils.isEmpty(businessEntity.getContent())) {
                                businessEntity.setContent(shareModle.getContent());
                            }
                        }
                        // Example: blank content and a page with no summary leave the URL as the
                        // content, so the content is never empty when it is sent.
                        if (TextUtils.isEmpty(businessEntity.getContent())) {
                            businessEntity.setContent(businessEntity.getUrl());
                        }

                        if (shareModle != null) {
                            if (TextUtils.isEmpty(businessEntity.getIcon())) {
                                businessEntity.setIcon(shareModle.getImgUrl());
                            }
                        }
                    } catch (Exception e) {
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            bundle.putSerializable("WEB_PUBACCOUNT_MARK", businessEntity);
                            intent.putExtras(bundle);
                            ((BaseActivity) context).startActivityForResult(intent, 4);
                            dismissProgressDialog();
                        }
                    });

                }
            });
        }
    }

    /**
     * Sends the title, content, icon and URL to the feed through the provider, completing missing
     * fields the same way shareToWorkMate does.
     */
    private void shareToEsn() {
        YYAppBusinessEntity shareContent;
        if (getAppBussinessEntity() != null) {
            shareContent = getAppBussinessEntity();
        } else {
            shareContent = new YYAppBusinessEntity(getPubContentEntity());
        }
        // Title fallback to getWebTitle, stored on the entity so that both the immediate path and
        // the background path pass it to shareToFeed.
        shareContent.setTitle(TextUtils.isEmpty(shareContent.getTitle()) ? getWebTitle() : shareContent.getTitle());


        if (!TextUtils.isEmpty(shareContent.getContent()) && !TextUtils.isEmpty(shareContent.getIcon()))
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().shareToFeed(WebActivity.this, shareContent.getTitle(),
                    shareContent.getContent(), shareContent.getIcon(), shareContent.getUrl());
        else {
            showProgressDialog("");

            final YYAppBusinessEntity businessEntity = shareContent;
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {

                        UrlDocmentParseUtils.ShareModle shareModle = UrlDocmentParseUtils.parse(UrlUtils.plusProtal(businessEntity.getUrl()));
                        if (shareModle != null) {
                            if (TextUtils.isEmpty(businessEntity.getContent())) {
                                businessEntity.setContent(shareModle.getContent());
                            }
                        }
                        if (TextUtils.isEmpty(businessEntity.getContent())) {
                            businessEntity.setContent(businessEntity.getUrl());
                        }

                        if (shareModle != null) {
                            if (TextUtils.isEmpty(businessEntity.getIcon())) {
                                businessEntity.setIcon(shareModle.getImgUrl());
                            }
                        }
                    } catch (Exception e) {
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Runs on the UI thread after parsing, reading the fields the pool
                            // thread filled into businessEntity.
                            YYIMUIProviderHandler.getInstance().getEsnPageProvider().shareToFeed(WebActivity.this, businessEntity.getTitle(),
                                    businessEntity.getContent(), businessEntity.getIcon(), businessEntity.getUrl());

                            dismissProgressDialog();
                        }
                    });

                }
            });
        }
    }

    @Override
    public void onTitleChange(String title) {
        // The topbar shows the reported page title even when the intent gave one, while
        // getWebTitle keeps returning the intent title in that case.
        resetTopbarTitle(title);
        this.title = title;
    }
}

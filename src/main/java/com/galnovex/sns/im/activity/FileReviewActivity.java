/*
 * Previews an attachment online in a WebView. The static starter puts the attachment id and file
 * name in the intent. init asks YYIMChatManager for a preview URL by attachment id and then
 * configures zoom, JavaScript and viewport settings on the WebView. A successful callback loads
 * the URL on the UI thread, and an error callback hides the WebView and shows the empty layout.
 * The file name is used as the topbar title.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;

/**
 * 文件在线预览
 */
public class FileReviewActivity extends SimpleTopbarActivity {

    /**
     * 标记位,用于获取attachId
     */
    public static final String MARK_ATTACHID = "MARK_ATTACHID";

    /**
     * 标记位,用于获取文件名
     */
    public static final String MARK_FILE_NAME = "MARK_FILE_NAME";

    /**
     * Filled with the preview URL once the request succeeds.
     */
    private WebView mWebView;

    /**
     * Shown in place of the WebView when the preview request fails.
     */
    private LinearLayout emptyView;

    /**
     * 开启文件预览Activity
     *
     * @param context  上下文
     * @param attachId 附件ID
     * @param fileName 文件名
     */
    public static void startFileReviewActivity(Context context, String attachId, String fileName) {
        Intent intent = new Intent(context, FileReviewActivity.class);
        intent.putExtra(MARK_ATTACHID, attachId);
        intent.putExtra(MARK_FILE_NAME, fileName);
        context.startActivity(intent);
    }

    private String getAttachId() {
        return getIntent().getStringExtra(MARK_ATTACHID);
    }

    private String getFileName() {
        return getIntent().getStringExtra(MARK_FILE_NAME);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_file_review);
        emptyView = (LinearLayout) findViewById(R.id.empty_layout);
        mWebView = (WebView) findViewById(R.id.webview);
        // The request is sent before the settings below are applied; the page is only loaded when
        // the success callback runs.
        previewUrl();
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setJavaScriptEnabled(true);// 支持js
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setSaveEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);// 允许加载网络图片
        mWebView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        mWebView.getSettings().setUseWideViewPort(true);// 支持viewport
    }

    @Override
    protected Object getTopbarTitle() {
        return getFileName();
    }

    private void previewUrl() {
        YYIMChatManager.getInstance().getViewFileMessageOnLine(getAttachId(), new YYIMCallBack<String>() {
            @Override
            public void onSuccess(final String url) {
                // The callback may arrive off the UI thread, so loadUrl is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(url);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String id) {

            }

            @Override
            public void onError(int errorCode, String description) {
                // Posted so it runs after the visibility changes made below when the request returns.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // The WebView is shown as soon as the request is sent; onError reverses this if it fails.
        mWebView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public YYChatGroupMedias.Media getMMedia() {
        // Returns the Media a launcher put under MESSAGE_ENTITY_MARK. The intent built by
        // startFileReviewActivity carries only the attachment id and file name.
        return (YYChatGroupMedias.Media)getIntent().getExtras().getSerializable("MESSAGE_ENTITY_MARK");
    }
}

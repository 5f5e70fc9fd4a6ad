/*
 * Shows one of several web pages inside a WebView and connects that page's JavaScript to the
 * native red-packet payment flow. The page is picked by an intent extra, and the page can call
 * back through a JsBridge bound to this activity. invokeNativePay stores uid, sign and
 * changeSupported, then hands the pay info to payHandler on the main thread. There an
 * InvokeNativePayPresenter fetches payment data and calls back into the show* methods to open a
 * tip, add-card, no-password or password dialog. Later dialog and presenter callbacks pass through
 * dispatchPayInfo, which picks a dialog by payType and hasPwd. A successful payment is reported
 * back to the page by running native_pay_success in the WebView.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralnebex.redpacketsdk.bean.ErrorLogBean;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.InvokeNativePayContract;
import com.ralnebex.redpacketsdk.presenter.impl.InvokeNativePayPresenter;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketsdk.utils.RequestUtil;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.AddBankCardCallback;
import com.ralnebex.redpacketui.callback.JsBridge;
import com.ralnebex.redpacketui.callback.PayDialogCallback;
import com.ralnebex.redpacketui.callback.PayStateListener;
import com.ralnebex.redpacketui.ui.dialog.ChoosePayDialog;
import com.ralnebex.redpacketui.ui.dialog.PayAddCardDialog;
import com.ralnebex.redpacketui.ui.dialog.PayChangeDialog;
import com.ralnebex.redpacketui.ui.dialog.PayPwdDialog;
import com.ralnebex.redpacketui.ui.dialog.PayTipsDialog;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * The presenter's view contract and the dialog callback interfaces all point back at this
 * activity, so every payment step returns here before the next dialog opens.
 */
public class RPWebViewActivity extends RPBaseActivity implements InvokeNativePayContract.View, AddBankCardCallback, PayStateListener, PayDialogCallback, ChoosePayDialog.Callback2 {

    private WebView webView;

    private ProgressBar progressBar;

    //页面的地址
    private String pageUrl;

    //网页的来源
    private int webviewFrom;

    /**
     * Kept after being shown so dispatchPayInfo can hide, re-show or refresh the same instance
     * rather than open a new one. It stays null until showPwdDialog first runs.
     */
    private PayPwdDialog pwdDialog;

    /**
     * Set by showNoPwdDialog and reused by dispatchPayInfo in the same way as pwdDialog.
     */
    private PayChangeDialog noPwdDialog;

    /**
     * A new presenter is built for each invokeNativePay message, and onDestroy detaches whichever
     * one is current.
     */
    private InvokeNativePayPresenter payPresenter;

    // webview中的请求的header
    private Map<String, String> requestHeaders = new HashMap<String, String>();

    /**
     * uid and sign are only stored here and echoed back unchanged to the page in onPaySuccess.
     */
    private String uid;
    private String sign;
    /**
     * Defaults to true until the page calls invokeNativePay. It is read by the handler and by
     * onChangePayType.
     */
    private boolean changeSupported = true;

    @Override
    public void invokeNativePay(String info, String uid, String sign, boolean changeSupported) {
        // All three fields are assigned before the message is sent, so the handler already sees
        // the new changeSupported when it runs. The message carries only the info string.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = info;
        this.uid = uid;
        this.sign = sign;
        this.changeSupported = changeSupported;
        payHandler.sendMessage(message);
    }

    @Override
    public void onPaySuccess(RedPacketInfo redPacketInfo) {
        // Passes the trade number, uid and sign as single-quoted string arguments. For example,
        // trade number T1 with uid u and sign s runs native_pay_success('T1','u','s').
        webView.loadUrl("javascript: native_pay_success('" + redPacketInfo.tradeNo + "','" + uid + "','" + sign + "')");
    }

    @Override
    public void onBankCardAdded(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Once a card has been added, the flow goes straight to password entry with the returned
        // pay info.
        showPwdDialog(redPacketInfo, payInfo);
    }

    @Override
    public void onPayInfoRefreshed(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // A refresh and a change (onPayInfoChanged) take the same route, so the dialog shown
        // depends only on the new payType and hasPwd.
        dispatchPayInfo(redPacketInfo, payInfo);
    }

    @Override
    public void showNoPwdPrompt(int payType, PayInfo payInfo) {
    }

    @Override
    public void onPayInfoChanged(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        dispatchPayInfo(redPacketInfo, payInfo);
    }

    @Override
    public void onRechargeSuccess() {
    }

    /**
     * A Handler built with no looper argument uses the looper of the thread that creates the
     * activity. handleMessage therefore runs on that thread whichever thread sent the message.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // This is the only message code handled. Any other what value is ignored.
                case 1:
                    payPresenter = new InvokeNativePayPresenter();
                    payPresenter.attach(RPWebViewActivity.this);
                    payPresenter.getPayInfo((String) msg.obj, changeSupported);
                    // The loading view stays up until a presenter callback such as showPwdDialog
                    // or showPayInfoError calls hideLoading.
                    showLoading();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_webview;
    }

    @Override
    protected View getContentView() {
        return findViewById(R.id.target_layout);
    }

    @Override
    protected boolean shouldUseCustomTitle() {
        return false;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initViews(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.yzh_web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        final RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        // With no owner name the subtitle row is hidden. Otherwise the name is formatted into the
        // subtitle string.
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            titleBar.setSubTitle(String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName()));
        }
        titleBar.setRightImageLayoutVisibility(View.GONE);
        titleBar.setRightTextLayoutVisibility(View.VISIBLE);
        // JavaScript and DOM storage are on for the page, while file access is off. The file-URL
        // access setters only exist from API 16, and setSavePassword is only applied up to API 18.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }
        // The page reaches the bridge as the global object JSInterface.
        webView.addJavascriptInterface(new JsBridge(this), "JSInterface");//添加与js交互的绑定接口
        webView.setWebViewClient(new PageWebViewClient());
        // This must happen before the loadUrl below and before any navigation, because both send
        // these headers.
        requestHeaders = RequestUtil.getInstance().getRequestHeader();//获取请求头部
        // removeJavascriptInterface only exists from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //移除系统默认注入的JS接口
            removeUnsafeJsInterfaces();
        }
        // webviewFrom comes from readIntentParams. Each code sets a title and a fixed page. Any
        // other value, including the default 0, leaves pageUrl null, so nothing is loaded.
        if (webviewFrom == 1003) {
            titleBar.setTitle(getString(R.string.title_common_problem));
            pageUrl = "https://web.service.example/app/qa";
        } else if (webviewFrom == 1006) {
            titleBar.setTitle(getString(R.string.change_detail));
            // Only the bills page lets a system property replace its base address. The path is
            // appended to whichever base is in use.
            pageUrl = System.getProperty("redpacket.web.url", "https://web.service.example") + "/app/bills";
        } else if (webviewFrom == 1008) {
            titleBar.setTitle(getString(R.string.title_factory_agreement));
            pageUrl = "https://web.service.example/app/register/agreement";
        } else if (webviewFrom == 1009) {
            titleBar.setTitle(getString(R.string.title_amount_agreement));
            pageUrl = "https://web.service.example/app/insurance/agreement";
        } else if (webviewFrom == 1010) {
            titleBar.setTitle(getString(R.string.msg_open_invoice));
            pageUrl = "https://web.service.example/app/v2/invoice";
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            // Only the invoice page copies the document title into the title bar when the page
            // reports it. The other pages keep their fixed titles.
            if (pageUrl.equals("https://web.service.example/app/v2/invoice")) {
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, final String title) {
                        super.onReceivedTitle(view, title);
                        titleBar.setTitle(title);
                    }
                });
            }
            webView.loadUrl(pageUrl, requestHeaders);
        }
        // The left button goes through onBackPressed, so it steps back through web history first.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right text button always closes the screen, even if the web history could go back.
        // beforeFinish runs first.
        titleBar.setRightTextLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beforeFinish();
                finish();
            }
        });
    }

    /**
     * Loading extra params from intent.
     */
    @Override
    protected void readIntentParams(Bundle intent) {
        // The extra defaults to 0 when it is missing.
        webviewFrom = getIntent().getIntExtra("webview_from", 0);
    }

    /**
     * 网页可后退时后退，否则关闭页面
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 网页加载回调
     */
    private class PageWebViewClient extends WebViewClient {

        /**
         * Hides both the base loading view and the progress bar that a retry from reloadPage
         * shows.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a main-frame failure swaps in the error view. Failed sub-resources are only
            // logged. This overload is only called by the platform from API 23.
            if (request.isForMainFrame()) {
                reloadPage();
            }
            // The log entry records pageUrl, not the failing request's address, together with a
            // millisecond timestamp and the current request id.
            ErrorLogBean errorLogBean = FileUtil.getInstance().createObject("rp.error.webview", pageUrl, String.valueOf(System.currentTimeMillis()), error.toString(), RequestUtil.getInstance().getRequestId());
            FileUtil.getInstance().writeObjectToFile(errorLogBean);
        }

        /**
         * The certificate error is never accepted. The load is cancelled and the retryable error
         * view is shown.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
            handler.cancel();
            reloadPage();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both http and https start with "http", so only other schemes (for example tel: or
            // intent:) are sent out to another app. Returning true stops the WebView from trying
            // to load them itself.
            if (!url.startsWith("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and, from API 15, the selector leaves resolution to the
                // view action and the browsable category alone.
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= 15) {
                    intent.setSelector(null);
                }
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            } else {
                Uri target = Uri.parse(url);
                Uri page = Uri.parse(pageUrl);
                // The headers go only to the same scheme and host as pageUrl. For example, an
                // https link to pageUrl's host gets them, while an http link to that host or any
                // link to another host loads without them.
                if (TextUtils.equals(target.getScheme(), page.getScheme()) && TextUtils.equals(target.getHost(), page.getHost())) {
                    view.loadUrl(url, requestHeaders);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeUnsafeJsInterfaces() {
        // Three named bridge objects are removed, so the page's script can only reach JSInterface,
        // added above.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    private void reloadPage() {
        // The retry button reloads pageUrl with the headers, not the address that failed, and
        // shows the progress bar until onPageFinished hides it.
        showErrorView(true, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                webView.loadUrl(pageUrl, requestHeaders);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached first so that no callback reaches the dialogs or WebView while
        // they are being torn down.
        if (payPresenter != null) {
            payPresenter.detach(true);
            payPresenter = null;
        }
        // The WebView is taken out of its parent, stopped, blanked and cleared before destroy.
        // destroy sits in a try so that any failure there cannot break finishing the activity.
        ViewParent webParent = webView.getParent();
        if (webParent != null) {
            ((ViewGroup) webParent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        try {
            webView.destroy();
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // JavaScript is off while the activity is paused and back on in onResume, so the page runs
        // no script in the background.
        if (null != webView && null != webView.getSettings()) {
            webView.getSettings().setJavaScriptEnabled(false);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume() {
        super.onResume();
        if (null != webView && null != webView.getSettings()) {
            webView.getSettings().setJavaScriptEnabled(true);
        }
        // On resume a visible password dialog only has its window hidden, not dismissed. The
        // fragment stays in pwdDialog for dispatchPayInfo to show again.
        if (null != pwdDialog && null != pwdDialog.getDialog() && pwdDialog.isVisible()) {
            pwdDialog.getDialog().hide();
        }
    }

    private void showDialogFragment(DialogFragment dialog) {
        // Every dialog uses the same tag. commitAllowingStateLoss lets a dialog be added even
        // after the activity state has been saved, for example when a callback arrives while the
        // activity is in the background.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog, "RP_PACKET_DIALOG_TAG");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void showPayTipDialog(int tipType, PayInfo payInfo) {
        hideLoading();
        showDialogFragment(PayTipsDialog.newInstance(tipType, payInfo));
    }

    @Override
    public void showPayInfoError(String code, String message) {
        hideLoading();
        showToastMsg(message);
    }

    @Override
    public void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int from) {
        hideLoading();
        // Registers this activity as the add-card dialog's callback, so a finished card addition
        // comes back through onBankCardAdded.
        PayAddCardDialog addCardDialog = PayAddCardDialog.newInstance(redPacketInfo, payInfo, 0, 102);
        addCardDialog.setCallback(this);
        showDialogFragment(addCardDialog);
    }

    /**
     * 展示免密代付弹窗
     *
     * @param redPacketInfo 红包信息
     * @param payInfo       代付信息，用于填充代付弹窗中的数据
     */
    @Override
    public void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        noPwdDialog = PayChangeDialog.newInstance(redPacketInfo, payInfo, 103);
        noPwdDialog.setPayCallback(this);
        showDialogFragment(noPwdDialog);
    }

    /**
     * 显示验证密码DialogFragment
     *
     * @param redPacketInfo 红包信息
     * @param payInfo       代付信息，用于填充代付弹窗中的数据
     */
    @Override
    public void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        // Dismissing any earlier password dialog means pwdDialog only ever tracks the newest one.
        if (null != pwdDialog) {
            pwdDialog.dismiss();
        }
        pwdDialog = PayPwdDialog.newInstance(redPacketInfo, payInfo, 103);
        pwdDialog.setPayDialogCallback(this);
        showDialogFragment(pwdDialog);
    }

    /**
     * 显示换卡弹窗
     *
     * @param redPacketInfo 红包信息
     * @param payInfo       代付信息，用于填充代付弹窗中的数据
     */
    @Override
    public void onChangePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Overwrites the value in payInfo with the flag the page last sent, before the choose
        // dialog reads it.
        payInfo.isChangeSupported = changeSupported;
        ChoosePayDialog changeCardDialog = ChoosePayDialog.newInstance(redPacketInfo, payInfo);
        changeCardDialog.setCallback(this);
        showDialogFragment(changeCardDialog);
    }

    /**
     * 根据需要的支付方式处理弹窗
     *
     * @param redPacketInfo 红包信息
     * @param payInfo       代付信息，用于填充代付弹窗中的数据
     */
    private void dispatchPayInfo(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Decides by hasPwd and then payType. With a password, payType 2 dismisses both dialogs, 3
        // or 4 hides the password window and shows the no-password dialog, and 0 or 1 shows the
        // password dialog. Without a password, 0, 3 and 4 show the no-password dialog, 1 shows the
        // password dialog, and 2 dismisses only the no-password dialog. Any other payType changes
        // nothing. For example, hasPwd false with payType 1 re-shows an existing password dialog
        // with the new info, or creates one.
        int codeTemp = payInfo.payType;
        boolean hasPwd = payInfo.hasPwd;
        if (hasPwd) {
            if (codeTemp == 2) {
                if (pwdDialog != null) {
                    pwdDialog.dismiss();
                }
                if (noPwdDialog != null) {
                    noPwdDialog.dismiss();
                }
            } else if (codeTemp == 3 || codeTemp == 4) {
                // hide keeps the fragment and its state, so a later switch back to type 0 or 1 can
                // show the same password dialog again.
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().hide();
                }
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    // An existing no-password dialog is shown and asked to refresh rather than
                    // recreated, so the new payInfo is not passed to it here.
                    noPwdDialog.refreshPayInfo();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (codeTemp == 0 || codeTemp == 1) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.showPayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            }
        } else {
            if (codeTemp == 0) {
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.refreshPayInfo();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (codeTemp == 1) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.showPayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            } else if (codeTemp == 2) {
                if (noPwdDialog != null) {
                    noPwdDialog.dismiss();
                }
            } else if (codeTemp == 3 || codeTemp == 4) {
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.refreshPayInfo();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            }
        }
    }
}

/*
 * Hosts a pooled WebView in a FrameLayout and acts as the native side of the bridge. call forwards
 * commands to MinBridgeControl, and callService runs a named service with a MinServiceCallback
 * that reports back to the same WebView. setParam must be called before the view is created,
 * because onCreateView reads the page url from param and getBodyView loads it. Page-finished
 * events trigger loadFinish, which subclasses override.
 */
package com.draveto.summer.core3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.ServiceInvoker;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.service.ServiceCallback;
import com.draveto.summer.control.YYFrameView;
import com.draveto.summer.core2.SuperSummerFragment;

import org.apache.cordova.engine.SystemCookieManager;
import org.json.JSONException;
import org.json.JSONObject;

public class SummerMinBridgeFragment extends SuperSummerFragment implements SummerMinJsApi {
    protected WebView webJS;
    protected FrameLayout mRootView;

    private String url;
    private String _html_ = "";
    protected JSONObject param;

    public static SummerMinBridgeFragment newInstance() {
        Bundle args = new Bundle();
        SummerMinBridgeFragment fragment = new SummerMinBridgeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The root layout is created once and reused, but a WebView is fetched from the pool and added
     * on every call.
     */
    public View getBodyView() {
        if(mRootView == null){
            mRootView = new FrameLayout(_ctx);
        }
        webJS = SummerWebviwPool.getInstance().getWebView(this);
        webJS.setWebChromeClient(new WebChromeClient());
        webJS.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Subclasses hook in here; SummerActionBarFragment3 fades its placeholder at this
                // point.
                loadFinish();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        loadUrl(url);
        mRootView.addView(webJS);
        return mRootView;
    }

    @Override
    public void setFrameView(YYFrameView frameView) {
        //空实现
    }

    @Override
    public void loadUrl(String url) {
        // Does nothing before the WebView exists or for an empty url; otherwise the url is
        // resolved against getmAndroidFilePath().
        if (webJS != null && !TextUtils.isEmpty(url)) {
            webJS.loadUrl(getmAndroidFilePath() + url);
        }
    }

    @Override
    public void call(String method, String param) {
        Log.v("call", "method: "+ method);
        MinBridgeControl.call(this, method, param);
    }

    @Override
    public void callService(String method, String param) {
        // The host activity is cast to UMActivity, so it must be one.
        UMEventArgs reqMsg = UMEventArgs.obtain((UMActivity) getActivity());
        try {
            JSONObject params = new JSONObject(param);
            // The JSON params become request parameters, and the callback object is added under
            // callback_object. MinServiceCallback strips that key and callback from the result
            // before passing it to the page. Invalid JSON is printed and the call dropped.
            reqMsg.loadParameterFromJSONObject(params);
            ServiceCallback callback = new MinServiceCallback(webJS, method, params);
            reqMsg.put("callback_object", callback);
            ServiceInvoker.run(method, reqMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // url must be read before getBodyView, which loads it.
        setWindAttr(getActivity(), true);
        url = param.optString("url");
        return getBodyView();
    }

    @Override
    public void setParam(JSONObject param) {
        this.param = param;
    }

    public void clearCookie(boolean isClear) {
        if (isClear && webJS != null) {
            SystemCookieManager systemCookieManager = new SystemCookieManager(webJS);
            systemCookieManager.clearCookies();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Tells the page about visibility changes by calling its global onHiddenChanged(true|false),
     * but only when a page url was set.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (webJS != null && !TextUtils.isEmpty(url)) {
            webJS.loadUrl("javascript:onHiddenChanged(" + hidden + ")");
        }
    }
}

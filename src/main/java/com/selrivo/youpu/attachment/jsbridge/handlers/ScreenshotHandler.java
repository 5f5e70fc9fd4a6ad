/*
 * Captures the web view or the whole window and returns the image to the page as base64.
 * captureAndSend shows a progress dialog and captures on the calling thread into the screenshot
 * field. It then encodes the file on a shared thread pool and returns to the UI thread to reply
 * and dismiss the dialog.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.WindowScreenUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.io.File;

import org.json.JSONObject;

public class ScreenshotHandler extends JsBridgeHandler {

    private File screenshot = null;

    public ScreenshotHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject message) {
        captureAndSend(fragment, message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }

    /**
     * The host's activity must be a WebBrowserActivity. Each path below replies once and dismisses
     * the dialog shown first.
     */
    private void captureAndSend(final WebBrowserFragment fragment, JSONObject message) {
        ((WebBrowserActivity) fragment.getActivity()).showProgressDialog("正在保存图片...");
        WebView webView = fragment.getWebView();
        if (webView != null) {
            // "parameters" is read as an int mode: 0 captures the web view and 1 the window's
            // decor view. Any other value captures nothing, and a missing value counts as 0.
            int type = message.optInt("parameters", 0);
            switch (type) {
                case 0: //web截屏
                    screenshot = WindowScreenUtils.captureScreen(webView);
                    break;
                case 1: //整个窗口截屏
                    View decor = fragment.getActivity().getWindow().getDecorView();
                    screenshot = WindowScreenUtils.captureScreen(decor);
                    break;
                default:
                    screenshot = null;
                    break;
            }
            // Copied into a final local so the background task keeps this capture even if a later
            // call replaces the field.
            final File shot = screenshot;
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Encoding runs off the UI thread. With no capture, the reply is an empty
                    // Jmodel without data.
                    final String base64 = shot != null ? BitmapUtils.bitmapToBase64(shot) : null;
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Jmodel result = new Jmodel();
                            if (base64 != null) {
                                result.setData(base64);
                            }
                            callback.callback(result.toJson());
                            ((WebBrowserActivity) fragment.getActivity()).dismissProgressDialog();
                        }
                    });
                }
            });
        } else {
            // Without a web view the page still gets an empty reply and the dialog is dismissed.
            callback.callback(new Jmodel().toJson());
            ((WebBrowserActivity) fragment.getActivity()).dismissProgressDialog();
        }
    }
}

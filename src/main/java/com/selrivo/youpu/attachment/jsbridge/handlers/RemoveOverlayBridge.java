/*
 * Clears video playback from the web page. handle first runs execute2, which calls
 * VideoPlayerView.releaseAll, and then removes the WebView's last child if that child is a
 * VideoPlayerView. No reply is sent through the callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.webkit.WebView;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.video.VideoPlayerView;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;

import org.json.JSONObject;

public class RemoveOverlayBridge extends JsBridgeHandler {

    public RemoveOverlayBridge(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment helper, JSONObject parameters) {
        try {
            execute2();
            WebView web = helper.getWebView();
            int childCount = web.getChildCount();
            // Only the topmost child is examined, so a player view lying under another child is
            // left in place.
            if (web != null && web.getChildAt(childCount - 1) != null && web.getChildAt(childCount - 1) instanceof VideoPlayerView) {
                web.removeViewAt(childCount - 1);
            }
        } catch (Exception e) {
            // ignored
        } catch (Throwable e) {
            // Exceptions are swallowed silently by the catch above, while other Throwables such as
            // errors are printed here.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {
        VideoPlayerView.releaseAll();
    }
}

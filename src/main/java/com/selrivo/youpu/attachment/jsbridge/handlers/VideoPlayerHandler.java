/*
 * Overlays a native video player on a web page's WebView at the position and size the page asks
 * for, and reports playback progress back to a named JavaScript method. handle reuses a player
 * already on top of the WebView or adds a new one. It then configures it, loads a cover frame on a
 * background thread and starts listening for network changes. execute2 releases playback, removes
 * the view and unregisters the listeners. isBlocking runs execute2 when the player does not
 * consume a back press, and onPause forwards to the player. The webView, player and
 * networkObserver fields carry state between these calls.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.receiver.INetWorkChangeObserver;
import com.galnovex.chaoke.base.esn.receiver.YYNetworkReceiver;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.video.PlayerCallback;
import com.selrivo.youpu.video.VideoPlayerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoPlayerHandler extends JsBridgeHandler {


    /**
     * Created only when null, so it is reused across handle calls. execute2 unregisters and clears
     * it, so the next handle builds a fresh one.
     */
    private INetWorkChangeObserver networkObserver;
    /**
     * Kept from handle so that execute2 can remove the player and unregister the receiver with its
     * context.
     */
    private WebView webView;
    /**
     * Either the view found on top of the WebView or one this handler added. Later handle calls
     * keep driving the same instance.
     */
    private VideoPlayerView player;

    public VideoPlayerHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(final WebBrowserFragment fragment, JSONObject obj) {

        try {

            // Sizes and offsets arrive in dp. Missing numbers read as 0, missing booleans as
            // false, and missing strings as "".
            JSONObject p = obj.optJSONObject("parameters");
            //************ 播放器参数 ************//
            int width = p.optInt("width");
            int height = p.optInt("height");
            int top = p.optInt("top");
            int left = p.optInt("left");
            final String id = p.optString("id");
            String title = p.optString("title");
            String url = p.optString("url");
            int progress = p.optInt("progress");
            String progressBarColor = p.optString("progressBarColor");
            boolean isFullScreen = p.optBoolean("isFullScreen");
            boolean needUploadProgress = p.optBoolean("needUploadProgress");
            boolean isAutoPlaying = p.optBoolean("isAutoPlaying");
            boolean canMoveProgress = p.optBoolean("canMoveProgress");
            final String jsMethod = p.optString("jsMethod");


            //********** 下面开始设置参数 **********//

            webView = fragment.getWebView();

            // Index of the topmost child, where a player added by an earlier call sits.
            int lastPosition = webView.getChildCount() - 1;

            // A player is reused only if the topmost child is a VideoPlayerView. This way repeated
            // calls from a page drive one view instead of stacking new ones.
            if (webView != null && webView.getChildAt(lastPosition) != null && webView.getChildAt(lastPosition) instanceof VideoPlayerView) {
                this.player = (VideoPlayerView) webView.getChildAt(lastPosition);
            }

            if (player == null) {
                //加在最顶层
                player = new VideoPlayerView(fragment.getActivity());
                // Inserting at lastPosition + 1 places the new player above every existing child.
                webView.addView(player, lastPosition + 1);
            }


            // Source, title, seek permission and progress bar colour are reapplied on every call.
            // The page's saved progress is applied separately further down.
            player.setUp(url, 0, title, canMoveProgress, progressBarColor);

            //加载视频封面
            CommonThreadPoolExecutor.getInstance()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reading a frame from the video address runs on the shared pool.
                                // The bitmap is then posted to the UI thread because views may
                                // only be changed there. Any failure is only logged, and the cover
                                // stays unset.
                                final Bitmap bitmap = BitmapUtils.retriveVideoFrameFromVideo(url);
                                if (bitmap != null) {
                                    Activity activity = fragment.getActivity();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            player.thumbImageView.setImageBitmap(bitmap);
                                        }
                                    });
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    });


            // The player's current params are cast to FrameLayout.LayoutParams and edited in
            // place. A positive left or top is converted from dp with DensityUtils.dipTopx. Zero
            // or negative margins are used as raw pixels.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) player.getLayoutParams();

            //样式配置
            if (left > 0) {
                layoutParams.leftMargin = DensityUtils.dipTopx(fragment.getContext(), left);
            } else {
                layoutParams.leftMargin = left;
            }

            if (top > 0) {
                layoutParams.topMargin = DensityUtils.dipTopx(fragment.getContext(), top);
            } else {
                layoutParams.topMargin = top;
            }

            // Zero or negative width and height also pass through unconverted. So -1 and -2 reach
            // the layout as MATCH_PARENT and WRAP_CONTENT, and 0 gives the player no size.
            if (width > 0) {
                layoutParams.width = DensityUtils.dipTopx(fragment.getContext(), width);
            } else {
                layoutParams.width = width;
            }

            if (height > 0) {
                layoutParams.height = DensityUtils.dipTopx(fragment.getContext(), height);
            } else {
                layoutParams.height = height;
            }

            // Setting the params again makes the view lay itself out with the new size and
            // margins.
            player.setLayoutParams(layoutParams);

            //isAutoPlaying是true的话，直接播放，不是的话走正常逻辑
            if (isAutoPlaying) {
                // Autoplay goes through playWithNetworkCheck rather than a plain start.
                player.playWithNetworkCheck();
            }

            // Runs after the autoplay step, so when both flags are set playback is requested
            // before fullscreen is entered.
            if (isFullScreen) {
                player.startFullscreen();
            }

            //给默认进度值
            player.setExtraProgress(progress);


            //上报进行中的进度
            if (needUploadProgress) {
                // The listener is set through a static setter on VideoPlayerView rather than on
                // this player. A later call with needUploadProgress replaces it. Events 3 and 13
                // report the player's current progress, and event 6 reports -1. Each is sent only
                // when jsMethod is non-empty.
                VideoPlayerView.setJcUserAction(new PlayerCallback() {
                    @Override
                    public void onEvent(int what, String mediaParam, int mediaPosition, Object... other) {
                        switch (what) {
                            case 3:
                            case 13:
                                if (!TextUtils.isEmpty(jsMethod)) {
                                    fragment.callJsHandler(jsMethod, buildResult(id, player.getCurrentProgress()));
                                }
                                break;
                            case 6:
                                if (!TextUtils.isEmpty(jsMethod)) {
                                    fragment.callJsHandler(jsMethod, buildResult(id, -1));
                                }
                        }
                    }
                });
            }


            //监听网络变化
            if (networkObserver == null) {
                // Only a change from network type 1 to type 0 calls retryPlay. Every other
                // transition is ignored.
                networkObserver = new INetWorkChangeObserver() {
                    @Override
                    public void onNetTypeChange(HashMap<String, Integer> map) {
                        int currentType = map.get("current");
                        int preType = map.get("pre");

                        if (currentType == 0 && preType == 1) {
                            player.retryPlay();
                        }
                    }
                };
            }

            // Registers the network broadcast receiver with the WebView's context and then adds
            // the observer. execute2 reverses both.
            YYNetworkReceiver.registerNetworkStateReceiver(webView.getContext());
            YYNetworkReceiver.registerObserver(networkObserver);
        } catch (Exception e) {
            e.printStackTrace();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    //组装数据，回调jsmethod
    private String buildResult(String objId, int playProgress) {
        // The object id and progress go into a map set as the Jmodel data, which Gson then
        // serializes whole. A progress of -1 is what event 6 sends.
        Jmodel jsonModel = new Jmodel();
        Map<String, Object> ret = new HashMap<>();
        ret.put("id", objId);
        ret.put("progress", playProgress);
        jsonModel.setData(ret);
        return GsonUtils.toJson(jsonModel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void execute2() {
        // Stops playback through the static releaseAll before detaching the view. If handle never
        // set webView, only the observer removal runs. Clearing networkObserver lets a later
        // handle create a new one.
        VideoPlayerView.releaseAll();
        if (webView != null) {
            webView.removeView(player);
            YYNetworkReceiver.unRegisterNetworkStateReceiver(webView.getContext());
        }
        YYNetworkReceiver.unregisterObserver(networkObserver);
        networkObserver = null;
    }

    @Override
    public boolean isBlocking() {
        // When VideoPlayerView.backPress returns false, the player is torn down through execute2.
        // The same flag is returned either way.
        boolean isHuaping = VideoPlayerView.backPress();
        if (!isHuaping) {
            execute2();
        }
        return isHuaping;
    }

    @Override
    public void onPause() {
        // Base pause handling runs first. The player is notified only if handle has created one.
        super.onPause();
        if (player != null) {
            player.onHostPause();
        }
    }

}

/*
 * Handles Huawei HMS push callbacks. It registers each new token with the chat manager and stores
 * it in preferences. It logs pass-through messages and connection changes. When a notification is
 * opened or one of its buttons is clicked, it dismisses that notification before passing the event
 * to the base class.
 */
package com.selrivo.youpu.pedometer.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.log.YYIMLogger;

/**
 * HMS push 的接收器
 *
 */

public class HWPushReceiver extends PushReceiver {

    /**
     * Log tag used by every log call in this class.
     */
    public static final String TAG = HWPushReceiver.class.getSimpleName();

    /**
     * token 变化回调
     *
     * @param context     上下文
     * @param token       token
     * @param extras      扩展字段，含 belongId
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "get token and belongId successful, token = " + token + ",belongId = " + belongId;
        YYIMLogger.d(TAG, content);
        // Registers the token under the HMS app id; on error it tries once more with no callback,
        // so a second failure goes unreported.
        YYIMChatManager.getInstance().setDeviceToken(token, "YOUR_HW_PUSH_APP_ID", new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String description) {
                YYIMChatManager.getInstance().setDeviceToken(token, "YOUR_HW_PUSH_APP_ID", null);
            }
        });
        // The token is stored whether or not the registration above succeeds.
        YYIMPreferenceConfig.getInstance().setString("HWToken", token);
    }

    /**
     * push 透传消息和通知栏点击回调
     *
     * @param ctx 上下文
     * @param msg 透传消息
     */
    @Override
    public boolean onPushMsg(Context ctx, byte[] msg, Bundle bundle) {

        try {
            // Decodes the payload as UTF-8; any exception, including one from a null payload, is
            // only printed.
            String srtContent = "Receive a Push pass-by message： " + new String(msg, "UTF-8");
            YYIMLogger.d(TAG, srtContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * push 服务端向应用发送 push 切面消息时回调
     *
     * @param ctx    上下文
     * @param event  事件类型
     * @param extras 扩展字段
     */
    @Override
    public void onEvent(Context ctx, Event event, Bundle extras) {

        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A notify id of 0, which is also the default when the key is missing, means there is
            // nothing to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        String content = extras.getString("pushMsg");
        YYIMLogger.d(TAG, "receive extented notification message: " + content);
        // The base handler still runs for every event, including the ones handled above.
        super.onEvent(ctx, event, extras);
    }

    /**
     * push 连接状态改变回调
     *
     * @param ctx       上下文
     * @param connected true-连接上，false-未连接
     */
    @Override
    public void onPushState(Context ctx, boolean connected) {
        try {
			String state = connected ? "Connected" : "Disconnected";
            String content = "The current push status： " + state;
            YYIMLogger.d(TAG, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

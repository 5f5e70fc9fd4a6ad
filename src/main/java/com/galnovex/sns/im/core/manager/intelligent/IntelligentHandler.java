/*
 * Manages the hot-word analysis feature on top of IntelligentRestHandler. Every server call goes
 * through the single mRestHandler, and successful results are saved in YYIMPreferenceConfig under
 * the "INTELLIGENT_WRODS_*" keys. analysis reads only the word list that loadIntelligentWords
 * stored locally, so it finds nothing until that load has succeeded at least once.
 * setIntelligentAble records the on/off flag locally only after the server accepts the change,
 * while the per-window toggles and finishIntelligentTask are passed straight through. monitor and
 * cancelMonitor are empty, so this handler registers no packet listener.
 */
package com.galnovex.sns.im.core.manager.intelligent;

import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.log.YYIMLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description :智能分析核心处理类
 */
public class IntelligentHandler extends PacketHandler {

    private static final String TAG = IntelligentHandler.class.getSimpleName();

    /**
     * Shared instance, created by the first getInstance call and returned unchanged afterwards.
     */
    private static IntelligentHandler intelligentHandler;

    private IntelligentRestHandler mRestHandler = new IntelligentRestHandler();

    /**
     * 获取IntelligentHandler对象
     *
     * @return
     */
    public static IntelligentHandler getInstance() {
        if (intelligentHandler == null) {
            intelligentHandler = new IntelligentHandler();
        }
        return intelligentHandler;
    }

    private IntelligentHandler() {
    }

    /**
     * 重写PacketHandler接口的方法
     */
    @Override
    public void monitor() {
    }

    /**
     * 重写PacketHandler接口的方法
     */
    @Override
    public void cancelMonitor() {
    }

    /**
     * 分析热词
     * @param content
     */
    public String analysis(String content) {
        // Stays "" when content is empty, when no stored word occurs in it, or when the stored
        // list cannot be read.
        String res = "";
        if (!TextUtils.isEmpty(content)) {
            try {
                // Reads the JSON array string written by loadIntelligentWords. With the ""
                // default, the org.json JSONArray constructor throws, the catch below logs it, and
                // the result stays "".
                String wordsJson = YYIMPreferenceConfig.getInstance().getString("INTELLIGENT_WRODS_LIST", "");
                JSONArray hotWords = new JSONArray(wordsJson);
                // The first match in stored order wins. For a list ["price","refund"] and content
                // "refund the price", the result is "price" because it is checked first.
                for (int i = 0; i < hotWords.length(); i++) {
                    if (content.contains(hotWords.getString(i))) {
                        res = hotWords.getString(i);
                        break;
                    }
                }
            } catch (Exception e) {
                YYIMLogger.e(TAG, e.getMessage());
            }
        }
        return res;
    }

    /**
     * 开/关 智能分析功能
     * @param enable
     * @param callBack
     */
    public void setIntelligentAble(boolean enable, final YYIMSimpleCallBack callBack) {
        mRestHandler.setIntelligentAble(enable, new YYIMSimpleCallBack() {
            @Override
            public void onSuccess(Object response) {
                // The local flag is written only in the success path, so a failed server call
                // leaves the previous "on"/"off" value in place.
                YYIMPreferenceConfig.getInstance().setString("INTELLIGENT_WRODS_ABLE", enable ? "on" : "off");
                if (null != callBack) {
                    // The caller gets null, not the server response.
                    callBack.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    /**
     * 开/关某个聊天窗口的智能分析功能
     * @param bareJid
     * @param enable
     * @param callBack
     */
    public void setIntelligentItemAble(String bareJid, boolean enable, final YYIMSimpleCallBack callBack) {
        // true posts an enable request for the window and false sends a delete request; the
        // callback is handed over as is.
        if (enable) {//开启
            mRestHandler.openIntelligentItemAble(bareJid, callBack);
        } else {
            //关闭
            mRestHandler.cancelIntelligentItemAble(bareJid, callBack);
        }
    }

    /**
     * 加载热词，并保存本地
     * @param callBack
     */
    public void loadIntelligentWords(final YYIMSimpleCallBack callBack) {
        mRestHandler.loadIntelligentWords(new YYIMSimpleCallBack() {
            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }

            @Override
            public void onSuccess(Object response) {
                // A parse failure is only logged. If "words" is absent, optJSONArray returns null,
                // items.toString() throws, and both the old list and the old timestamp stay
                // stored.
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    JSONArray items = jsonObject.optJSONArray("words");
                    YYIMPreferenceConfig.getInstance().setString("INTELLIGENT_WRODS_LIST", items.toString());
                    // optLong gives 0 when the response has no "timestamp".
                    YYIMPreferenceConfig.getInstance().setLong("INTELLIGENT_WRODS_TIME", jsonObject.optLong("timestamp"));
                } catch (Exception e) {
                    YYIMLogger.e(TAG, e.getMessage());
                }
                // Runs whether or not parsing succeeded, so success here means only that the
                // request itself succeeded.
                if (null != callBack) {
                    callBack.onSuccess(null);
                }
            }
        });
    }

    /**
     * 终止智能对话上下文
     * @param tenantId
     * @param appCode
     * @param callBack
     */
    public void finishIntelligentTask(String tenantId, String appCode, final YYIMSimpleCallBack callBack) {
        mRestHandler.finishIntelligentTask(tenantId, appCode, callBack);
    }
}

/*
 * Hands out a lazily created single instance for listing the user's other terminals and exchanging
 * multi-terminal commands. It installs no packet listener, so commands reach the registered
 * OnCommandListener only through notifyCommand. Listing goes through MultiTerminalsRestHandler,
 * and its raw JSON text is turned into YYTerminalInfo objects here. sendCommand hands its callback
 * to the REST layer unchanged.
 */
package com.galnovex.sns.im.core.manager.multiterminals;

import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.entity.multiterminals.YYCommand;
import com.galnovex.sns.im.entity.multiterminals.YYTerminalInfo;
import com.galnovex.sns.im.log.YYIMLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MultiTerminalsHandler extends PacketHandler {
    public static final String TAG = MultiTerminalsHandler.class.getSimpleName();
    private OnCommandListener commandlistener;
    private static MultiTerminalsHandler instance;
    private MultiTerminalsRestHandler restHandler = new MultiTerminalsRestHandler();

    private MultiTerminalsHandler() {

    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static MultiTerminalsHandler getInstance() {
        if (instance == null) {
            instance = new MultiTerminalsHandler();
        }
        return instance;
    }

    /*
    * 接收消息处理监听
    * */
    public void registerCommandListener(OnCommandListener listener) {
        // A null listener is ignored, so the current listener cannot be cleared this way; a new
        // non-null listener replaces the previous one.
        if (null != listener) {
            commandlistener = listener;
        }
    }


    @Override
    public void monitor() {
    }

    @Override
    public void cancelMonitor() {
    }

    /**
     * 获取在线多端列表
     */
    public void getOnlineClientList(final YYIMSimpleCallBack callBack) {

        restHandler.getOnlineClientList(new YYIMSimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                try {
                    // The response must be a JSON array of objects that carry clientIdentify and
                    // loginTime. For example, [{"clientIdentify":"a","loginTime":5}] yields one
                    // YYTerminalInfo with id a and login time 5. An empty array yields an empty
                    // list, which is still delivered.
                    JSONArray responJson = new JSONArray((String) o);
                    int len = responJson.length();
                    List<YYTerminalInfo> terminalInfos = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        JSONObject item = responJson.getJSONObject(i);
                        YYTerminalInfo multiTerminalInfo = new YYTerminalInfo();
                        multiTerminalInfo.setId(item.getString("clientIdentify"));
                        multiTerminalInfo.setLoginTime(item.getLong("loginTime"));
                        terminalInfos.add(multiTerminalInfo);
                    }
                    if (null != callBack) {
                        callBack.onSuccess(terminalInfos);
                    }
                } catch (Exception e) {
                    YYIMLogger.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // REST and token errors are forwarded with their code and message unchanged.
                if (null != callBack) {
                    callBack.onError(errCode, errMsg);
                }
            }
        });
    }

    public void notifyCommand(YYCommand command) {
        // With no registered listener, the command is dropped.
        if (commandlistener != null) {
            commandlistener.onCommand(command);
        }
    }

    /**
     * 发送多端指令
     */
    public void sendCommand(YYCommand command, final YYIMSimpleCallBack callBack) {

        // The callback receives the server's raw response string, not a parsed object.
        restHandler.sendCommand(command, callBack);
    }

}

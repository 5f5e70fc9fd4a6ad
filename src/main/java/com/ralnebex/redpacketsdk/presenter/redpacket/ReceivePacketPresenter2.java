/*
 * Claims a red packet for the current user and posts statistics events. receivePacket reads the
 * current user synchronously from the SDK's init callback, fills in display defaults and posts the
 * claim. The reply, a string map, reaches the view through ReceivePacketCallback if the view is
 * still attached. reportLog builds a small JSON event and posts it with no callback, so its
 * outcome is not reported.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.api.ReceivePacketHelper;
import com.ralnebex.redpacketsdk.api.StatisticsHelper;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取红包的presenter，也负责上报统计日志
 */

public class ReceivePacketPresenter2 extends BasePresenter2<ReceivePacketPresenter2.ReceivePacketView> {
  public void receivePacket(String redPacketId) {
    ReceivePacketHelper receivePacketHelper = new ReceivePacketHelper();
    receivePacketHelper.setCallback(new ReceivePacketCallback());

    HashMap<String, String> params = new HashMap<>();
    // Runs synchronously on the calling thread before the request is built; its fields drive the
    // nickname and avatar fallbacks below.
    RedPacketInfo currentUserInfo = RedPacket.getInstance().getRPInitRedPacketCallback()
        .initCurrentUserSync();
    params.put("ID", redPacketId);
    // An empty or null nickname falls back to the user id, so nickname "" with id "u42" sends
    // Nickname=u42. An empty avatar URL is sent as the literal "none".
    String nickname = TextUtils.isEmpty(currentUserInfo.currentNickname) ? currentUserInfo
        .currentUserId : currentUserInfo.currentNickname;
    params.put("Nickname", nickname);
    String replace = TextUtils.isEmpty(currentUserInfo.currentAvatarUrl) ? "none" :
        currentUserInfo.currentAvatarUrl;
    params.put("Avatar", replace);
    receivePacketHelper.postForm("https://api.redpacket.example/api/hongbao/receive", params);
  }

  public void reportLog(String logName, String rpid) {
    StatisticsHelper statisticsHelper = new StatisticsHelper();
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("name", logName);
      jsonObject.put("rpid", rpid);
      // The timestamp is client clock milliseconds stored as a string, not a number.
      String time = String.valueOf(System.currentTimeMillis());
      jsonObject.put("timestamp", time);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    statisticsHelper.post("https://api.redpacket.example/log", jsonObject.toString());
  }

  public interface ReceivePacketView {
    void onReceivePacketSuccess(Map<String, String> data);

    void onReceivePacketError(String code, String msg);
  }

  private class ReceivePacketCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      handleSuccess((Map<String, String>) data);
    }

    public void handleSuccess(Map<String, String> data) {
      if (!isViewDetached()) {
        view.onReceivePacketSuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onReceivePacketError(code, msg);
      }
    }
  }
}

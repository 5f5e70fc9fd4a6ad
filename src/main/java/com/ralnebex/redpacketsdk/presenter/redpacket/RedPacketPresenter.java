/*
 * Issues wallet and red packet requests: recharging from a bank card as a request-then-verify
 * pair, sending red packets to a single chat or a group, transfers, status checks, id generation
 * and a device-change SMS request. Every public method but updateSettings creates a fresh helper,
 * attaches a dedicated inner callback, and posts form fields or issues a GET. That callback
 * forwards the reply to one success/error pair of view methods, only while a view is attached.
 * defaultIfEmpty supplies the placeholder nicknames and avatars shared by sendPacket and transfer.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.api.ApplyPayHelper;
import com.ralnebex.redpacketsdk.api.ChangeDeviceTask;
import com.ralnebex.redpacketsdk.api.CheckStatusHelper;
import com.ralnebex.redpacketsdk.api.GenerateIdRequest;
import com.ralnebex.redpacketsdk.api.SendPacketRequest;
import com.ralnebex.redpacketsdk.api.SettingHelper;
import com.ralnebex.redpacketsdk.api.TransferIdHelper;
import com.ralnebex.redpacketsdk.api.TransferPacketHelper;
import com.ralnebex.redpacketsdk.api.VerifyPayHelper;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.ApiUrlBuilder;
import com.ralnebex.redpacketsdk.utils.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * 发红包、转账和充值的MVP presenter
 */

public class RedPacketPresenter extends BasePresenter2<RedPacketPresenter.RedPacketView> {

  /**
   * First half of a recharge, sending the amount and card details. verifyRecharge sends the same
   * keys plus BillRef, Captcha and Type.
   */
  public void recharge(BankInfo bankInfo, String amount) {
    ApplyPayHelper applyPayHelper = new ApplyPayHelper();
    applyPayHelper.setCallback(new ApplyCallback());
    HashMap<String, String> params = new HashMap<>();
    params.put("Amount", amount);
    params.put("CardId", bankInfo.bankCardId);
    params.put("CardNo", bankInfo.cardNo);
    params.put("IDCard", bankInfo.IDNo);
    params.put("Realname", bankInfo.realName);
    params.put("Telephone", bankInfo.phoneNo);
    applyPayHelper.postForm("https://api.redpacket.example/api/hongbao/payment/recharge-request", params);
  }

  /**
   * Amount and type arrive as strings and are posted unchanged. The card and SMS fields are read
   * from the PayInfo, not from a BankInfo as in recharge.
   */
  public void verifyRecharge(PayInfo pay, String amount, String type) {
    VerifyPayHelper verifyPayHelper = new VerifyPayHelper();
    verifyPayHelper.setCallback(new VerifyCallback());
    HashMap<String, String> params = new HashMap<>();
    params.put("Amount", amount);
    params.put("BillRef", pay.billRef);
    params.put("CardId", pay.bankCardId);
    params.put("CardNo", pay.cardNo);
    params.put("IDCard", pay.IDNo);
    params.put("Realname", pay.realName);
    params.put("Telephone", pay.phoneNo);
    params.put("Captcha", pay.smsCode);
    params.put("Type", type);
    verifyPayHelper.postForm("https://api.redpacket.example/api/hongbao/payment/recharge-verify", params);
  }

  public void sendPacket(RedPacketInfo redPacketInfo) {
    Logger2.log("SendPacketParams", redPacketInfo.toString());
    SendPacketRequest sendPacketRequest = new SendPacketRequest();
    sendPacketRequest.setCallback(new SendPacketCallback());
    HashMap params = new HashMap<>();
    params.put("ID", redPacketInfo.redPacketId);
    params.put("Amount", redPacketInfo.redPacketAmount);
    params.put("Message", redPacketInfo.redPacketGreeting);
    params.put("PayPwd", redPacketInfo.payPwd);
    // An empty sender nickname becomes [unknown] and an empty avatar becomes none, so these keys
    // are never empty or null.
    params.put("Nickname", defaultIfEmpty(redPacketInfo.senderNickname, true));
    params.put("Avatar", defaultIfEmpty(redPacketInfo.senderAvatarUrl, false));
    params.put("BillRef", redPacketInfo.tradeNo);
    /* 单聊只有一个接收者；群红包带上群id、个数和类型，专属红包再加上接收者的三个字段
    * */
    if (redPacketInfo.chatType == 1) {
      params.put("Recipient", redPacketInfo.receiverId);
      params.put("RecipientNickname", defaultIfEmpty(redPacketInfo.receiverNickname, true));
      params.put("RecipientAvatar", defaultIfEmpty(redPacketInfo.receiverAvatarUrl, false));
      if (redPacketInfo.redPacketType.equals("const")) {
        params.put("Type", redPacketInfo.redPacketType);
      }
    } else {
      params.put("GroupId", redPacketInfo.groupId);
      // Count is sent as the decimal string of totalCount, so 5 becomes "5".
      params.put("Count", redPacketInfo.totalCount + "");
      params.put("Type", redPacketInfo.redPacketType);
      // A group packet of type member sends 13 keys: the seven base ones, GroupId, Count, Type and
      // the three recipient keys. Other group types send 10.
      if (redPacketInfo.redPacketType.equals("member")) {
        params.put("Recipient", redPacketInfo.receiverId);
        params.put("RecipientNickname", defaultIfEmpty(redPacketInfo.receiverNickname, true));
        params.put("RecipientAvatar", defaultIfEmpty(redPacketInfo.receiverAvatarUrl, false));
      }
    }
    sendPacketRequest.postForm("https://api.redpacket.example/api/hongbao/send", params);
  }

  /**
   * The packet id goes into the URL rather than a form body, and a RedPacketInfo comes back to
   * onStatusSuccess.
   */
  public void queryStatus(String redPacketId) {
    CheckStatusHelper checkStatusHelper = new CheckStatusHelper();
    checkStatusHelper.setCallback(new StatusCallback());
    checkStatusHelper.get(ApiUrlBuilder.getInstance().getCheckUrl(redPacketId));
  }

  public void transfer(RedPacketInfo redPacketInfo) {
    Logger2.log("TransferParams", redPacketInfo.toString());
    TransferPacketHelper transferPacketHelper = new TransferPacketHelper();
    transferPacketHelper.setCallback(new TransferCallback());
    HashMap<String, String> params = new HashMap<>();
    params.put("ID", redPacketInfo.redPacketId);
    params.put("Amount", redPacketInfo.redPacketAmount);
    // Unlike sendPacket, an empty greeting leaves Message out entirely instead of sending it
    // blank.
    if (!TextUtils.isEmpty(redPacketInfo.redPacketGreeting))
      params.put("Message", redPacketInfo.redPacketGreeting);
    params.put("PayPwd", redPacketInfo.payPwd);
    params.put("Nickname", defaultIfEmpty(redPacketInfo.senderNickname, true));
    params.put("Avatar", defaultIfEmpty(redPacketInfo.senderAvatarUrl, false));
    // Recipient display fields use the keys RNickname and RAvatar here, not sendPacket's
    // RecipientNickname and RecipientAvatar, with the same placeholders.
    params.put("RNickname", defaultIfEmpty(redPacketInfo.receiverNickname, true));
    params.put("RAvatar", defaultIfEmpty(redPacketInfo.receiverAvatarUrl, false));
    params.put("BillRef", redPacketInfo.tradeNo);
    params.put("Recipient", redPacketInfo.receiverId);
    transferPacketHelper.postForm("https://api.redpacket.example/api/hongbao/transfer", params);
  }

  public void updateSettings() {
    Logger2.log("PwdPayModel", "update setting");
    SettingHelper settingHelper = new SettingHelper();
    // No callback is set, so the settings reply is not passed to the view.
    settingHelper.get("https://api.redpacket.example/api/hongbao/settings");
  }

  public void generateId() {
    GenerateIdRequest generateIdRequest = new GenerateIdRequest();
    generateIdRequest.setCallback(new GenerateIdCallback());
    // Posts with no form fields; the generated id arrives as a string in onGenerateIdSuccess.
    generateIdRequest.postForm("https://api.redpacket.example/api/hongbao/generate-id", (Map) null);
  }

  public void generateTransferId() {
    TransferIdHelper transferIdHelper = new TransferIdHelper();
    transferIdHelper.setCallback(new GenerateTransferIdCallback());
    // Same empty-body post as generateId; the result arrives as a string in
    // onGenerateTransferIdSuccess.
    transferIdHelper.postForm("https://api.redpacket.example/api/hongbao/transfer-ticket", (Map) null);
  }

  public void changeDevice() {
    ChangeDeviceTask changeDeviceTask = new ChangeDeviceTask();
    // Replies go through SendSmsCallback, which turns them into onSendSmsSuccess or
    // onSendSmsError.
    changeDeviceTask.setCallback(new SendSmsCallback());
    changeDeviceTask.postForm("https://api.redpacket.example/api/hongbao/payment/change-device-request", (Map) null);
  }

  // 昵称为空时用[unknown]，头像为空时用none
  private String defaultIfEmpty(String str, boolean isName) {
    // Names and avatars get different placeholders. ("", true) gives [unknown], (null, false)
    // gives none, and ("Amy", true) returns Amy unchanged.
    if (isName) {
      if (TextUtils.isEmpty(str)) {
        str = "[unknown]";
      }
    } else {
      if (TextUtils.isEmpty(str)) str = "none";
    }
    return str;
  }

  /**
   * Each request maps to one success and one error method, and only the matching callback class
   * calls a given pair.
   */
  public interface RedPacketView {
    void onApplySuccess(String json);

    void onApplyError(String code, String msg);

    void onVerifySuccess(String json);

    void onVerifyError(String code, String msg);

    void onSendPacketSuccess(String json);

    void onSendPacketError(String code, String msg);

    void onStatusSuccess(RedPacketInfo info);

    void onStatusError(String code, String msg);

    void onTransferSuccess(String json);

    void onTransferError(String code, String msg);

    void onGenerateIdSuccess(String json);

    void onGenerateIdError(String code, String msg);


    void onGenerateTransferIdSuccess(String json);

    void onGenerateTransferIdError(String code, String msg);

    void onSendSmsSuccess(String billRef, String phoneNo);

    void onSendSmsError(String code, String msg);
  }

  /**
   * Inner callbacks are non-static so they can reach view and isViewDetached. Each casts the
   * success data to the type its view method takes and checks attachment when the reply arrives.
   */
  private class ApplyCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      handleSuccess((String) data);
    }

    public void handleSuccess(String data) {
      if (!isViewDetached()) {
        view.onApplySuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onApplyError(code, msg);
      }
    }
  }

  private class VerifyCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      handleSuccess((String) data);
    }

    public void handleSuccess(String data) {
      if (!isViewDetached()) {
        view.onVerifySuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onVerifyError(code, msg);
      }
    }
  }

  private class SendPacketCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      handleSuccess((String) data);
    }

    public void handleSuccess(String data) {
      if (!isViewDetached()) {
        view.onSendPacketSuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onSendPacketError(code, msg);
      }
    }

  }

  /**
   * The status helper must deliver a RedPacketInfo, not a String like most other callbacks here.
   */
  private class StatusCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      handleSuccess((RedPacketInfo) data);
    }

    public void handleSuccess(RedPacketInfo data) {
      if (!isViewDetached()) {
        view.onStatusSuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onStatusError(code, msg);
      }
    }
  }

  private class TransferCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      handleSuccess((String) data);
    }

    public void handleSuccess(String data) {
      if (!isViewDetached()) {
        view.onTransferSuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onTransferError(code, msg);
      }
    }
  }

  private class GenerateIdCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      handleSuccess((String) data);
    }

    public void handleSuccess(String data) {
      if (!isViewDetached()) {
        view.onGenerateIdSuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onGenerateIdError(code, msg);
      }
    }
  }

  private class GenerateTransferIdCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      handleSuccess((String) data);
    }

    public void handleSuccess(String data) {
      if (!isViewDetached()) {
        view.onGenerateTransferIdSuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onGenerateTransferIdError(code, msg);
      }
    }
  }

  private class SendSmsCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      // Success data must be a HashMap<String, String>; the cast targets HashMap, so another Map
      // type fails.
      handleSendSms((HashMap<String, String>) data);
    }

    public void handleSendSms(HashMap<String, String> map) {
      if (!isViewDetached()) {
        // A missing billRef or phoneNo key yields null, which is passed to the view as is.
        String billRef = map.get("billRef");
        String phoneNo = map.get("phoneNo");
        view.onSendSmsSuccess(billRef, phoneNo);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onSendSmsError(code, msg);
      }
    }
  }
}

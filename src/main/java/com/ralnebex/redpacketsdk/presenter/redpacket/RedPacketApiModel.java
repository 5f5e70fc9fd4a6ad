/*
 * Builds and sends the red-packet and wallet requests: sending a packet, transferring money,
 * checking a packet's status, reading the wallet, obtaining a packet ID and a transfer ID,
 * requesting a device change, and logging a page view. Each call creates a new request helper,
 * attaches one of the private callback classes, and then posts a form or issues a GET. The
 * callbacks are inner classes that read the inherited listener and forward a result only while
 * isDetached() returns false. No request state is kept in fields between calls.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.ChangeDeviceTask;
import com.ralnebex.redpacketsdk.api.CheckStatusHelper;
import com.ralnebex.redpacketsdk.api.GenerateIdRequest;
import com.ralnebex.redpacketsdk.api.SendPacketRequest;
import com.ralnebex.redpacketsdk.api.StatisticsHelper;
import com.ralnebex.redpacketsdk.api.TransferIdHelper;
import com.ralnebex.redpacketsdk.api.TransferPacketHelper;
import com.ralnebex.redpacketsdk.api.WalletRequest;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.utils.ApiUrlBuilder;
import com.ralnebex.redpacketsdk.utils.Logger2;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketApiModel extends BasePresenter2<RedPacketApiModel.RedPacketListener> {

    /**
     * Each request type has a success and error pair. The error methods receive the callback's
     * code and message in that order, even where the parameters are named method and error.
     */
    public interface RedPacketListener {

        void onStatusSuccess(RedPacketInfo redPacketInfo);

        void onStatusError(String error, String msg);

        void onPayInfoSuccess(PayInfo payInfo);

        void onPayInfoError(String method, String error);

        void onGenerateTransferIdSuccess(String transferId);

        void onGenerateTransferIdError(String method, String error);

        void onGenerateIdSuccess(String id);

        void onGenerateIdError(String method, String error);

        void onSendPacketSuccess(String tradeNo);

        void onSendPacketError(String method, String error);

        void onSendSmsSuccess(String billRef,String phoneNo);

        void onSendSmsError(String method, String error);

        void onTransferSuccess(String id);

        void onTransferError(String method, String error);
    }

    /**
     * Returns text unchanged unless it is null or empty. In that case it returns "[unknown]" when
     * accountInfo is true (used for nicknames) or "none" otherwise (used for avatar URLs). For
     * example, a null sender nickname becomes "[unknown]" and an empty avatar URL becomes "none",
     * so those form fields are never sent empty.
     */
    private String textOrPlaceholder(String text, boolean accountInfo) {

        String placeholder;
        if (accountInfo) {
            placeholder = "[unknown]";
        }else {
            placeholder = "none";
        }

        if (TextUtils.isEmpty(text)) {
            text = placeholder;
        }

        return text;
    }

    /**
     * Sender fields are always sent. The remaining fields depend on chatType: 1 takes the
     * one-to-one branch and any other value takes the group branch.
     */
    public void sendPacket(RedPacketInfo redPacketInfo) {

        Logger2.log("SendPacketParams", redPacketInfo.toString());
        SendPacketRequest sendPacketRequest = new SendPacketRequest();

        SendPacketCallback sendPacketCallback = new SendPacketCallback();
        sendPacketRequest.setCallback(sendPacketCallback);

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("ID", redPacketInfo.redPacketId);
        paramsMap.put("Amount", redPacketInfo.redPacketAmount);
        paramsMap.put("Message", redPacketInfo.redPacketGreeting);
        paramsMap.put("PayPwd", redPacketInfo.payPwd);
        paramsMap.put("Nickname", textOrPlaceholder(redPacketInfo.senderNickname, true));
        paramsMap.put("Avatar", textOrPlaceholder(redPacketInfo.senderAvatarUrl, false));
        paramsMap.put("BillRef", redPacketInfo.tradeNo);

        // In this branch, Type is added only when redPacketType is "const" and is left out for any
        // other type. redPacketType must be non-null in both branches because equals is called on
        // it.
        if (redPacketInfo.chatType == 1) {
            paramsMap.put("Recipient", redPacketInfo.receiverId);
            paramsMap.put("RecipientNickname", textOrPlaceholder(redPacketInfo.receiverNickname, true));
            paramsMap.put("RecipientAvatar", textOrPlaceholder(redPacketInfo.receiverAvatarUrl, false));
            if (redPacketInfo.redPacketType.equals("const")) {
                paramsMap.put("Type", redPacketInfo.redPacketType);
            }
        } else {
            paramsMap.put("GroupId", redPacketInfo.groupId);
            // Appending to an empty string turns totalCount into its decimal text, so 5 becomes
            // "5".
            paramsMap.put("Count", redPacketInfo.totalCount + "");
            paramsMap.put("Type", redPacketInfo.redPacketType);
            // Only "member" packets name a single recipient inside a group, and they use the same
            // recipient keys as the one-to-one branch.
            if (redPacketInfo.redPacketType.equals("member")) {
                paramsMap.put("Recipient", redPacketInfo.receiverId);
                paramsMap.put("RecipientNickname", textOrPlaceholder(redPacketInfo.receiverNickname, true));
                paramsMap.put("RecipientAvatar", textOrPlaceholder(redPacketInfo.receiverAvatarUrl, false));
            }
        }

        sendPacketRequest.postForm("https://redpacket.api.example/api/hongbao/send", paramsMap);
    }

    /**
     * The check URL is built from the packet id by ApiUrlBuilder rather than being a fixed
     * address, and the RedPacketInfo result goes to onStatusSuccess.
     */
    public void queryStatus(String id) {

        CheckStatusHelper checkStatusHelper = new CheckStatusHelper();
        StatusCallback statusCallback = new StatusCallback();
        checkStatusHelper.setCallback(statusCallback);
        checkStatusHelper.get(ApiUrlBuilder.getInstance().getCheckUrl(id));
    }

    /**
     * Unlike sendPacket, this omits the greeting when it is null or empty. The receiver's nickname
     * and avatar go under RNickname and RAvatar instead of the Recipient-prefixed keys, and a
     * missing one is still replaced by a placeholder.
     */
    public void transfer(RedPacketInfo redPacketInfo) {
        Logger2.log("TransferParams", redPacketInfo.toString());
        TransferPacketHelper transferHelper = new TransferPacketHelper();

        TransferCallback transferCallback = new TransferCallback();
        transferHelper.setCallback(transferCallback);

        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("ID", redPacketInfo.redPacketId);
        paramsMap.put("Amount", redPacketInfo.redPacketAmount);

        if (!TextUtils.isEmpty(redPacketInfo.redPacketGreeting)) {
            paramsMap.put("Message", redPacketInfo.redPacketGreeting);
        }

        paramsMap.put("PayPwd", redPacketInfo.payPwd);
        paramsMap.put("Nickname", textOrPlaceholder(redPacketInfo.senderNickname, true));
        paramsMap.put("Avatar", textOrPlaceholder(redPacketInfo.senderAvatarUrl, false));
        paramsMap.put("RNickname", textOrPlaceholder(redPacketInfo.receiverNickname, true));
        paramsMap.put("RAvatar", textOrPlaceholder(redPacketInfo.receiverAvatarUrl, false));
        paramsMap.put("BillRef", redPacketInfo.tradeNo);
        //对方id
        paramsMap.put("Recipient", redPacketInfo.receiverId);

        transferHelper.postForm("https://redpacket.api.example/api/hongbao/transfer", paramsMap);
    }

    /**
     * The wallet GET takes no parameters, and its PayInfo result or error goes to the onPayInfo
     * listener methods.
     */
    public void getWallet() {

        WalletRequest walletRequest = new WalletRequest();

        PayInfoCallback payInfoCallback = new PayInfoCallback();
        walletRequest.setCallback(payInfoCallback);

        walletRequest.get("https://redpacket.api.example/api/hongbao/wallet");
    }

    public void generateId() {
        GenerateIdRequest generateIdRequest = new GenerateIdRequest();

        GenerateIdCallback generateIdCallback = new GenerateIdCallback();
        generateIdRequest.setCallback(generateIdCallback);

        // No form fields are sent (the map is null), and the returned id string goes to
        // onGenerateIdSuccess.
        generateIdRequest.postForm("https://redpacket.api.example/api/hongbao/generate-id", null);
    }


    /*
     * 生成转账时的支付凭证
     */
    public void generateTransferId() {
        //生成唯一ID
        TransferIdHelper transferIdHelper = new TransferIdHelper();

        GenerateTransferIdCallback generateTransferIdCallback = new GenerateTransferIdCallback();
        transferIdHelper.setCallback(generateTransferIdCallback);

        // This also posts with no fields, and the returned string is handed to
        // onGenerateTransferIdSuccess.
        transferIdHelper.postForm("https://redpacket.api.example/api/hongbao/transfer-ticket", null);
    }

    //请求设备更换
    public void requestDeviceChange() {
        //请求更换设备接口
        ChangeDeviceTask changeDeviceTask = new ChangeDeviceTask();

        SendSmsCallback sendSmsCallback = new SendSmsCallback();
        // The device-change request reuses the SMS callback, so its result reaches the listener as
        // onSendSmsSuccess or onSendSmsError.
        changeDeviceTask.setCallback(sendSmsCallback);

        changeDeviceTask.postForm("https://redpacket.api.example/api/hongbao/payment/change-device-request", null);
    }

    /**
     * Sends a page-view event without attaching a callback, so no listener method is called for
     * it.
     */
    public void trackPageView() {
        StatisticsHelper statisticsHelper = new StatisticsHelper();
        JSONObject jsonObject = new JSONObject();

        // timestamp is the current time in milliseconds as text, and device-id comes from
        // RPPreferenceManager. If a put throws JSONException, the stack trace is printed and the
        // object is still posted with whatever fields were added before the failure.
        try {
            jsonObject.put("name", "page.view");
            jsonObject.put("url", "page.send_red_packet");
            jsonObject.put("timestamp", System.currentTimeMillis() + "");
            jsonObject.put("device-id", RPPreferenceManager.getInstance().getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        statisticsHelper.postJson("https://redpacket.api.example/log", jsonObject);

    }

    /**
     * Expects a map carrying the keys billRef and phoneNo, and a missing key reaches the listener
     * as null.
     */
    private class SendSmsCallback implements RPValueCallback<HashMap<String, String>> {

        @Override
        public void onSuccess(HashMap<String, String> data) {
            if (!isDetached()) {
                String billRef = data.get("billRef");
                String phoneNo = data.get("phoneNo");
                listener.onSendSmsSuccess(billRef, phoneNo);
            }
        }

        @Override
        public void onError(String code, String msg) {
            if (!isDetached()) {
                listener.onSendSmsError(code, msg);
            }
        }
    }

    private class PayInfoCallback implements RPValueCallback<PayInfo> {

        @Override
        public void onSuccess(PayInfo data) {
            if (!isDetached()) {
                listener.onPayInfoSuccess(data);
            }
        }

        @Override
        public void onError(String code, String msg) {
            if (!isDetached()) {
                listener.onPayInfoError(code, msg);
            }
        }
    }

    /**
     * Passes the string returned by the send request to the listener as its tradeNo argument.
     */
    private class SendPacketCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            if (!isDetached())
                listener.onSendPacketSuccess(data);
        }

        @Override
        public void onError(String c, String m) {
            if (!isDetached())
                listener.onSendPacketError(c, m);
        }
    }

    private class GenerateIdCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            if (!isDetached())
                listener.onGenerateIdSuccess(data);
        }

        @Override
        public void onError(String c, String m) {
            if (!isDetached())
                listener.onGenerateIdError(c, m);
        }
    }

    private class GenerateTransferIdCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            if (!isDetached())
                listener.onGenerateTransferIdSuccess(data);
        }

        @Override
        public void onError(String c, String m) {
            if (!isDetached())
                listener.onGenerateTransferIdError(c, m);
        }
    }

    private class TransferCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            if (!isDetached()) {
                listener.onTransferSuccess(data);
            }
        }

        @Override
        public void onError(String code, String msg) {
            if (!isDetached()) {
                listener.onTransferError(code, msg);
            }
        }
    }

    /**
     * Forwards the status request's RedPacketInfo to the listener unchanged.
     */
    private class StatusCallback implements RPValueCallback<RedPacketInfo> {

        @Override
        public void onSuccess(RedPacketInfo info) {
            if (!isDetached()) {
                listener.onStatusSuccess(info);
            }
        }

        @Override
        public void onError(String code, String msg) {
            if (!isDetached()) {
                listener.onStatusError(code, msg);
            }
        }
    }
}

/*
 * Drives bank-card binding and recharge for a BankCardView: looking up card BIN data, loading the
 * stored real-name record, sending the bind request and sending a recharge request. Each public
 * method creates its own helper and callback, issues one GET or form POST and returns at once.
 * Results come back later through the inner callbacks, which call the inherited view only while
 * isViewDetached() is false. BindCardCallback and ApplyCallback both receive String results but
 * report to different view methods, so the view can tell bind replies from recharge replies. No
 * state is kept between calls.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.ApplyPayHelper;
import com.ralnebex.redpacketsdk.api.BindCardHelper;
import com.ralnebex.redpacketsdk.api.CardBinHelper;
import com.ralnebex.redpacketsdk.api.RealNameInfoRequest;
import com.ralnebex.redpacketsdk.api.SettingHelper;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.utils.ApiUrlBuilder;
import com.ralnebex.redpacketsdk.utils.Logger2;

import java.util.HashMap;

public class BankCardPresenter extends BasePresenter2<BankCardPresenter.BankCardView> {
    private class CardBinCallback implements RPValueCallback<BankInfo> {

        public void handleCardBin(BankInfo s) {
            if (!isViewDetached()) {
                view.onCardBinSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onCardBinError(code,message);
            }
        }

        @Override
        public void onSuccess(BankInfo o) {
            handleCardBin(o);
        }
    }

    private class BindCardCallback implements RPValueCallback<String> {

        public void handleSuccess(String s) {
            if (!isViewDetached()) {
                view.onBindCardSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onBindCardError(code,message);
            }
        }

        @Override
        public void onSuccess(String o) {
            handleSuccess(o);
        }
    }

    private class RealNameCallback implements RPValueCallback<BankInfo> {

        public void handleRealName(BankInfo s) {
            if (!isViewDetached()) {
                view.onRealNameInfoSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onRealNameInfoError(code,message);
            }
        }

        @Override
        public void onSuccess(BankInfo o) {
            handleRealName(o);
        }
    }

    public class ApplyCallback implements RPValueCallback<String> {

        public void handleSuccess(String t) {
            if (!isViewDetached()) {
                view.onApplySuccess(t);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onApplyError(code,message);
            }
        }

        @Override
        public void onSuccess(String o) {
            handleSuccess(o);
        }
    }

    public interface BankCardView {
        void onBindCardSuccess(String pins);

        void onCardBinSuccess(BankInfo mBankInfo);

        void onRealNameInfoSuccess(BankInfo mBankInfo);

        void onApplySuccess(String smsCode);

        void onApplyError(String code, String message);

        void onRealNameInfoError(String code, String message);

        void onCardBinError(String code, String message);

        void onBindCardError(String code, String message);

    }

    /**
     * Copies four identity fields from bankinfo into the form. A null bankinfo throws
     * NullPointerException here, before any request is made.
     */
    public void bindCard(BankInfo bankinfo) {
        BindCardHelper helper = new BindCardHelper();
        helper.setCallback(new BindCardCallback());
        HashMap<String, String> params = new HashMap<>();
        params.put("CardNo", bankinfo.cardNo);
        params.put("IDCard", bankinfo.IDNo);
        params.put("Realname", bankinfo.realName);
        params.put("Telephone", bankinfo.phoneNo);
        helper.postForm("https://api.redpacket.example/api/hongbao/payment/bindcard-request", params);
    }

    /**
     * Posts the same identity fields as bindCard plus bankinfo.bankCardId as CardId, and sends the
     * second argument under the Amount key. bankinfo must therefore carry a card id, which
     * bindCard never sends.
     */
    public void rechargeCard(BankInfo bankinfo, String smsCode) {
        ApplyPayHelper helper = new ApplyPayHelper();
        helper.setCallback(new ApplyCallback());
        HashMap<String, String> params = new HashMap<>();
        params.put("Amount", smsCode);
        params.put("CardId", bankinfo.bankCardId);
        params.put("CardNo", bankinfo.cardNo);
        params.put("IDCard", bankinfo.IDNo);
        params.put("Realname", bankinfo.realName);
        params.put("Telephone", bankinfo.phoneNo);
        helper.postForm("https://api.redpacket.example/api/hongbao/payment/recharge-request", params);
    }

    /**
     * The card number only shapes the GET URL built by ApiUrlBuilder. The reply arrives as a
     * BankInfo through onCardBinSuccess.
     */
    public void fetchCardBin(String card) {
        CardBinHelper helper = new CardBinHelper();
        helper.setCallback(new CardBinCallback());
        helper.get(ApiUrlBuilder.getInstance().getCardBinUrl(card));
    }

    /**
     * Takes no input. The server's real-name record comes back as a BankInfo through
     * onRealNameInfoSuccess.
     */
    public void fetchRealNameInfo() {
        RealNameInfoRequest request = new RealNameInfoRequest();
        request.setCallback(new RealNameCallback());
        request.get("https://api.redpacket.example/api/hongbao/realname/info");
    }

    /**
     * Logs and then issues a GET without setting a callback, so no outcome of this request reaches
     * the view.
     */
    public void updateSettings() {
        Logger2.log("SetPayPwdModel", "update setting");
        SettingHelper helper = new SettingHelper();
        helper.get("https://api.redpacket.example/api/hongbao/settings");
    }
}

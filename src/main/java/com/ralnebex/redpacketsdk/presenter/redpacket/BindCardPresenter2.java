/*
 * Drives two-step bank card binding: bindCard posts the card holder's details, and verifyBindCard
 * repeats them with a bill reference and an SMS code. Each step has its own helper and callback
 * class. The callback forwards the outcome to the matching pair of view methods only while a view
 * is attached. updateSettings fetches settings without a callback, so its result never reaches the
 * view.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.api.BindCardHelper;
import com.ralnebex.redpacketsdk.api.BindVerifyHelper;
import com.ralnebex.redpacketsdk.api.SettingHelper;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.utils.Logger2;

import java.util.HashMap;

/**
 * 绑定银行卡的presenter
 */

public class BindCardPresenter2 extends BasePresenter2<BindCardPresenter2.BindCardView> {

  public void bindCard(BankInfo bankInfo) {
    BindCardHelper bindCardHelper = new BindCardHelper();
    bindCardHelper.setCallback(new BindCardCallback());
    HashMap<String, String> params = new HashMap<>();
    params.put("CardNo", bankInfo.cardNo);
    params.put("IDCard", bankInfo.IDNo);
    params.put("Realname", bankInfo.realName);
    params.put("Telephone", bankInfo.phoneNo);
    // Sends only the four identity fields; BillRef and Captcha are added by verifyBindCard.
    bindCardHelper.postForm("https://api.redpacket.example/api/hongbao/payment/bindcard-request", params);
  }

  public void verifyBindCard(BankInfo bankInfo) {
    BindVerifyHelper bindCardVerify = new BindVerifyHelper();
    bindCardVerify.setCallback(new CardVerifyCallback());
    HashMap<String, String> params = new HashMap<>();
    params.put("CardNo", bankInfo.cardNo);
    params.put("IDCard", bankInfo.IDNo);
    params.put("Realname", bankInfo.realName);
    params.put("Telephone", bankInfo.phoneNo);
    // Adds BillRef and Captcha to the same four keys bindCard sends. HashMap accepts null, so an
    // unset BankInfo field is handed to the helper as null.
    params.put("BillRef", bankInfo.billRef);
    params.put("Captcha", bankInfo.smsCode);
    bindCardVerify.postForm("https://api.redpacket.example/api/hongbao/payment/bindcard-verify", params);
  }

  public void updateSettings() {
    Logger2.log("PhoneCaptchaModel", "update setting");
    SettingHelper settingHelper = new SettingHelper();
    // Only logs and fires the GET; no callback is set, so nothing comes back through this
    // presenter.
    settingHelper.get("https://api.redpacket.example/api/hongbao/settings");
  }

  public interface BindCardView {
    void onBindCardSuccess(String billRef);

    void onBindCardError(String code, String msg);

    void onCardVerifySuccess(String bankCardId);

    void onCardVerifyError(String code, String msg);
  }

  /**
   * Casts success data to String and passes it on only if the view is still attached when the
   * reply arrives; errors go through the same check.
   */
  private class BindCardCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      handleSuccess((String) data);
    }

    public void handleSuccess(String data) {
      if (!isViewDetached()) {
        view.onBindCardSuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onBindCardError(code, msg);
      }
    }
  }

  private class CardVerifyCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      handleSuccess((String) data);
    }

    public void handleSuccess(String data) {
      if (!isViewDetached()) {
        view.onCardVerifySuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onCardVerifyError(code, msg);
      }
    }
  }
}

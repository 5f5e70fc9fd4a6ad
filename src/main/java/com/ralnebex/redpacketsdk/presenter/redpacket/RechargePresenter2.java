/*
 * Fetches the wallet with a GET and reports it to the view as a PayInfo through onRechargeSuccess,
 * or reports the error code and message. Both are dropped if the view has detached by the time the
 * reply arrives.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.api.WalletRequest;
import com.ralnebex.redpacketsdk.bean.PayInfo;

/**
 * 充值的presenter
 */

public class RechargePresenter2 extends BasePresenter2<RechargePresenter2.RechargeView> {

  public void fetchWallet() {
    WalletRequest walletRequest = new WalletRequest();
    walletRequest.setCallback(new RechargeCallback());
    walletRequest.get("https://api.redpacket.example/api/hongbao/wallet");
  }

  public interface RechargeView {
    void onRechargeSuccess(PayInfo payInfo);

    void onRechargeError(String code, String msg);
  }

  private class RechargeCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      // The helper must deliver a PayInfo here, or the cast fails.
      handleSuccess((PayInfo) data);
    }

    public void handleSuccess(PayInfo data) {
      if (!isViewDetached()) {
        view.onRechargeSuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onRechargeError(code, msg);
      }
    }
  }
}

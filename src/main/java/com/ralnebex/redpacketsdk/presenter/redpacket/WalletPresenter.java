/*
 * Loads the wallet's PayInfo from one fixed endpoint and passes either it or the error code and
 * message to a WalletView. A fresh request and callback are built per call, and nothing is
 * delivered once isViewDetached() returns true.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.WalletRequest;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;

public class WalletPresenter extends BasePresenter2<WalletPresenter.WalletView> {
    private class PayInfoCallback implements RPValueCallback<PayInfo> {

        public void handlePayInfo(PayInfo s) {
            if (!isViewDetached()) {
                view.onPayInfoSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onPayInfoError(code,message);
            }
        }

        @Override
        public void onSuccess(PayInfo o) {
            handlePayInfo(o);
        }
    }

    /**
     * Each call starts its own request, so overlapping calls each end in their own view call.
     */
    public void fetchPayInfo() {
        WalletRequest request = new WalletRequest();
        request.setCallback(new PayInfoCallback());
        request.get("https://api.redpacket.example/api/hongbao/wallet");
    }

    public interface WalletView {
        void onPayInfoSuccess(PayInfo payInfo);

        void onPayInfoError(String code, String message);

    }
}

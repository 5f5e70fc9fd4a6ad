/*
 * Runs the two-step SMS check for changing devices, for a SmsCodeView. applySmsCode asks the
 * server to send a code and gives the view the billRef from the reply. verifySmsCode must then be
 * called with the code the user entered together with that billRef, which are posted as Captcha
 * and BillRef. Each step builds its own helper and callback, and the callbacks call the inherited
 * view only while isViewDetached() is false.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.ChangeDeviceTask;
import com.ralnebex.redpacketsdk.api.VerifySmsHelper;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;

import java.util.HashMap;
import java.util.Map;

public class SmsCodePresenter extends BasePresenter2<SmsCodePresenter.SmsCodeView> {
    private class VerifySmsCallback implements RPValueCallback<String> {

        /**
         * The server's String reply is discarded, so the view learns only that verification
         * passed.
         */
        public void handleSuccess(String s) {
            if (!isViewDetached()) {
                view.onVerifySmsCodeSuccess();
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onVerifySmsCodeError(code,message);
            }
        }

        @Override
        public void onSuccess(String o) {
            handleSuccess(o);
        }
    }

    private class ApplySmsCallback implements RPValueCallback<HashMap<String, String>> {

        /**
         * Reads billRef from the reply map. If the key is absent, the view receives null, and a
         * later verifySmsCode would post a null BillRef. A null map throws NullPointerException
         * here.
         */
        public void handleBillRef(HashMap<String, String> s) {
            if (!isViewDetached()) {
                String billRef = s.get("billRef");
                view.onApplySmsCodeSuccess(billRef);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onApplySmsCodeError(code,message);
            }
        }

        @Override
        public void onSuccess(HashMap<String, String> o) {
            handleBillRef(o);
        }
    }

    public interface SmsCodeView {
        void onVerifySmsCodeSuccess();

        void onApplySmsCodeSuccess(String billRef);

        void onVerifySmsCodeError(String code, String message);

        void onApplySmsCodeError(String code, String message);

    }

    /**
     * billRef must be the value delivered by onApplySmsCodeSuccess for the same attempt. It is
     * paired with the entered code in one form.
     */
    public void verifySmsCode(String smsCode, String billRef) {
        VerifySmsHelper helper = new VerifySmsHelper();
        helper.setCallback(new VerifySmsCallback());
        Map<String, String> params = new HashMap<>();
        params.put("Captcha", smsCode);
        params.put("BillRef", billRef);
        helper.postForm("https://api.redpacket.example/api/hongbao/payment/change-device-verify", params);
    }

    public void applySmsCode() {
        ChangeDeviceTask helper = new ChangeDeviceTask();
        helper.setCallback(new ApplySmsCallback());
        // the request carries no parameters
        helper.postForm("https://api.redpacket.example/api/hongbao/payment/change-device-request", null);
    }
}

/*
 * Uploads two ID-card photos for verification and fetches the user's real-name info, reporting
 * each outcome to an IdVerifyListener. Each public method builds a fresh request object, attaches
 * one of the private callbacks, and sends the request. The callbacks are inner classes that read
 * the inherited listener and call it only while isDetached() returns false, so no listener method
 * runs once the model is detached.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.IdPhotoRequest;
import com.ralnebex.redpacketsdk.api.RealNameInfoRequest;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.utils.Base64;
import com.ralnebex.redpacketsdk.utils.GZipUtil;

import java.util.HashMap;
import java.util.Map;

public class IdVerifyModel extends BasePresenter2<IdVerifyModel.IdVerifyListener> {

    public interface IdVerifyListener {
        void onVerifyIDSuccess(String message);

        void onVerifyIDError(String code, String msg);

        void onIDCardInfoSuccess(BankInfo info);

        void onIDCardInfoError(String code, String msg);
    }

    /**
     * Both photos are encoded the same way: each path goes through GZipUtil.compress and then
     * Base64.encode. They are sent as the form fields pic_1 (front) and pic_2 (back), and the
     * outcome arrives at onVerifyIDSuccess or onVerifyIDError.
     */
    public void verifyId(String frontPath, String backPath) {
        IdPhotoRequest idPhotoRequest = new IdPhotoRequest();

        VerifyIdCallback verifyIdCallback = new VerifyIdCallback();
        idPhotoRequest.setCallback(verifyIdCallback);

        Map<String, String> paramsMap = new HashMap<>();

        String frontPic = Base64.encode(GZipUtil.compress(frontPath));
        String backPic = Base64.encode(GZipUtil.compress(backPath));

        paramsMap.put("pic_1", frontPic);
        paramsMap.put("pic_2", backPic);
        idPhotoRequest.postForm("https://redpacket.api.example/api/hongbao/id-photo", paramsMap);
    }

    /**
     * Sends a GET with no parameters, and the BankInfo result or the error code and message go to
     * the onIDCardInfo listener methods.
     */
    public void getIdCardInfo() {
        RealNameInfoRequest realNameInfoRequest = new RealNameInfoRequest();

        IdCardInfoCallback idCardInfoCallback = new IdCardInfoCallback();
        realNameInfoRequest.setCallback(idCardInfoCallback);

        realNameInfoRequest.get("https://redpacket.api.example/api/hongbao/realname/info");
    }

    private class IdCardInfoCallback implements RPValueCallback<BankInfo> {
        @Override
        public void onSuccess(BankInfo data) {
            if (!isDetached()) {
                listener.onIDCardInfoSuccess(data);
            }
        }

        @Override
        public void onError(String code, String msg) {
            if (!isDetached()) {
                listener.onIDCardInfoError(code,msg);
            }
        }
    }

    private class VerifyIdCallback implements RPValueCallback<String> {
        @Override
        public void onSuccess(String data) {
            if (!isDetached()) {
                listener.onVerifyIDSuccess(data);
            }
        }

        @Override
        public void onError(String code, String msg) {
            if (!isDetached()) {
                listener.onVerifyIDError(code, msg);
            }
        }
    }
}

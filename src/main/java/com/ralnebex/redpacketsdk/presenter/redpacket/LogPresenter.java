package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.UploadLogHelper;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;

public class LogPresenter extends BasePresenter2<LogPresenter.LogView> {
    private class LogCallback implements RPValueCallback<String> {

        /**
         * The server reply is passed on as is.
         */
        public void handleSuccess(String s) {
            if (!isViewDetached()) {
                view.onLogSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onLogError(code,message);
            }
        }

        @Override
        public void onSuccess(String o) {
            handleSuccess(o);
        }
    }

    /**
     * The JSON string is posted whole as the request body through postBody rather than as form
     * fields, so it must already be serialized.
     */
    public void uploadLog(String parseBizJson) {
        UploadLogHelper helper = new UploadLogHelper();
        helper.setCallback(new LogCallback());
        helper.postBody("https://api.redpacket.example/log", parseBizJson);
    }

    public interface LogView {
        void onLogSuccess(String msg);

        void onLogError(String code, String message);
    }
}

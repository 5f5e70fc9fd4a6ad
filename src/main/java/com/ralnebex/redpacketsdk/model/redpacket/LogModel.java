package com.ralnebex.redpacketsdk.model.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.UploadLogHelper;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;

public class LogModel extends BasePresenter2<LogModel.LogView> {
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
        helper.post("https://api.redpacket.example/log", parseBizJson);
    }

    public interface LogView {
        void onLogSuccess(String msg);

        void onLogError(String code, String message);
    }
}

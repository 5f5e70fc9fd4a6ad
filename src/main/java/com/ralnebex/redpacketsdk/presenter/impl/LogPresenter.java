/*
 * Uploads log text through a LogModel and, once the upload succeeds, deletes the log file held by
 * FileUtil. Upload errors are ignored, so the file stays in place.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.model.redpacket.LogModel;
import com.ralnebex.redpacketsdk.contract.LogContract;
import com.ralnebex.redpacketsdk.utils.FileUtil;

public class LogPresenter implements LogModel.LogView, LogContract.Presenter {
    private LogModel mLogModel;

    public LogPresenter() {
        mLogModel = new LogModel();
        mLogModel.attachView(this);
    }

    @Override
    public void onLogError(String error_code, String error_msg) {

    }

    @Override
    public void onLogSuccess(String s) {
        FileUtil.getInstance().deleteFile();
    }

    @Override
    public void uploadLog(String log) {
        mLogModel.uploadLog(log);
    }
}

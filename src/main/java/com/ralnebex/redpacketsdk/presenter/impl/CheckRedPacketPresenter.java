/*
 * Checks a red packet's status through a RedPacketStatusPresenter model and passes the result or
 * error to the view. The event tag given to the constructor decides, for the life of the
 * presenter, which of the model's two status requests is used.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.presenter.redpacket.RedPacketStatusPresenter;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.CheckPacketStatusContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

public class CheckRedPacketPresenter extends BasePresenter<CheckPacketStatusContract.View> implements RedPacketStatusPresenter.RedPacketStatusView, CheckPacketStatusContract.Presenter<CheckPacketStatusContract.View> {

    private RedPacketStatusPresenter mStatusModel;

    /**
     * Set only in the constructor and compared with STATUS_EVENT_TAG_NOT_AD on every status check.
     */
    private int mEventTag = 0;
    public static final int STATUS_EVENT_TAG_NOT_AD = 0;
    public static final int STATUS_EVENT_TAG_AD = 1;

    public CheckRedPacketPresenter(int event_tag) {
        mEventTag = event_tag;
        mStatusModel = new RedPacketStatusPresenter();
        mStatusModel.attachView(this);
    }

    @Override
    public void detach(boolean retainInstance) {
        super.detach(retainInstance);
        mStatusModel.detachView();
    }

    @Override
    public void onCheckStatusError(String error_code, String error_msg) {
        mView.onCheckStatusError(error_code, error_msg);
    }

    @Override
    public void onCheckStatusSuccess(RedPacketInfo redPacketInfo) {
        mView.onCheckStatusSuccess(redPacketInfo);
    }

    @Override
    public void checkRedPacketStatus(String redPacketId) {
        // STATUS_EVENT_TAG_NOT_AD (0) uses checkStatus. Any other value, including
        // STATUS_EVENT_TAG_AD, uses fetchStatus.
        if (mEventTag == STATUS_EVENT_TAG_NOT_AD)
            mStatusModel.checkStatus(redPacketId);
        else
            mStatusModel.fetchStatus(redPacketId);
    }
}

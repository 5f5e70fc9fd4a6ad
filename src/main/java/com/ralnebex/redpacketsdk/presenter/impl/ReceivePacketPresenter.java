/*
 * Claims a red packet for the current user through ReceivePacketPresenter2 and turns the reply
 * into view events. receiveRedPacket remembers the packet type so that a snapped-up error can
 * report it. On success the packet id, the user's amount and a landing page are read from the
 * result map, and errors are split by code. sendAdStatistics forwards an ad id and action to the
 * model's log report.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.contract.ReceivePacketContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.presenter.redpacket.ReceivePacketPresenter2;

import java.util.Map;

/**
 * @描述:领取红包Presenter
 */

public class ReceivePacketPresenter extends BasePresenter<ReceivePacketContract.View> implements
        ReceivePacketPresenter2.ReceivePacketView, ReceivePacketContract.Presenter<ReceivePacketContract.View> {

    private ReceivePacketPresenter2 mReceivePacketModel;
    /**
     * Holds the type from the latest receiveRedPacket call; it is read only when code "3013"
     * arrives.
     */
    private String mRedPacketType;

    public ReceivePacketPresenter() {
        mReceivePacketModel = new ReceivePacketPresenter2();
        mReceivePacketModel.setCallback(this);
    }

    @Override
    public void receiveRedPacket(String redPacketId, String redPacketType) {
        mReceivePacketModel.receivePacket(redPacketId);
        mRedPacketType = redPacketType;
    }

    @Override
    public void detach(boolean shouldFinish) {
        super.detach(shouldFinish);
        mReceivePacketModel.release();
    }

    @Override
    public void onReceivePacketSuccess(Map<String, String> data) {
        // Reads the keys "ID", "MyAmount" and "LandingPage"; a missing key passes null to the
        // view.
        String redPacketId = data.get("ID");
        String myAmount = data.get("MyAmount");
        String jumpUrl = data.get("LandingPage");
        mView.onReceivePacketSuccess(redPacketId, myAmount, jumpUrl);
    }

    @Override
    public void onReceivePacketError(String code, String message) {
        // The code must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (code) {
            case "3013":
                //红包被领完
                mView.onRedPacketSnappedUp(mRedPacketType);
                break;
            case "3014":
                //已经领取过此红包
                mView.onRedPacketAlreadyReceived();
                break;
            default:
                mView.onError(code, message);
                break;
        }
    }

    @Override
    public void sendAdStatistics(String id, String action) {
        mReceivePacketModel.reportLog(id, action);
    }
}

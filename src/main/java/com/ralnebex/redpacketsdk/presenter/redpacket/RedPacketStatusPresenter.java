/*
 * Reports a red packet's status to a RedPacketStatusView from one of two sources: the check
 * endpoint keyed by bill reference, or the ad packet detail endpoint keyed by delivery id. Both
 * paths deliver a RedPacketInfo to the same two view methods, so the view gets one stream of
 * status results whichever method started the request. Delivery happens only while
 * isViewDetached() is false.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.AdPacketDetailHelper;
import com.ralnebex.redpacketsdk.api.CheckStatusHelper;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.utils.ApiUrlBuilder;

public class RedPacketStatusPresenter extends BasePresenter2<RedPacketStatusPresenter.RedPacketStatusView> {
    /**
     * Pairs CheckStatusHelper with PacketStatusCallback.
     */
    public void checkStatus(String billRef) {
        CheckStatusHelper helper = new CheckStatusHelper();
        helper.setCallback(new PacketStatusCallback());
        helper.get(ApiUrlBuilder.getInstance().getCheckUrl(billRef));
    }

    /**
     * Pairs the ad detail request with CheckStatusCallback. The two callback classes have
     * identical bodies, so either pairing produces the same view calls.
     */
    public void fetchStatus(String deliverId) {
        AdPacketDetailHelper helper = new AdPacketDetailHelper();
        helper.setCallback(new CheckStatusCallback());
        helper.get(ApiUrlBuilder.getInstance().getAdDetailUrl(deliverId));
    }

    private class PacketStatusCallback implements RPValueCallback<RedPacketInfo> {

        public void handleStatus(RedPacketInfo s) {
            if (!isViewDetached()) {
                view.onCheckStatusSuccess(s);
            }

        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onCheckStatusError(code,message);
            }
        }

        @Override
        public void onSuccess(RedPacketInfo o) {
            handleStatus(o);
        }
    }

    private class CheckStatusCallback implements RPValueCallback<RedPacketInfo> {

        public void handleStatus(RedPacketInfo s) {
            if (!isViewDetached()) {
                view.onCheckStatusSuccess(s);
            }

        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onCheckStatusError(code,message);
            }
        }

        @Override
        public void onSuccess(RedPacketInfo o) {
            handleStatus(o);
        }
    }

    public interface RedPacketStatusView {
        void onCheckStatusSuccess(RedPacketInfo redPacketInfo);

        void onCheckStatusError(String code, String message);

    }
}

/*
 * Loads red packet details for a RedPacketDetailView in two forms: a typed RedPacketInfo for an ad
 * packet keyed by delivery id, and an untyped map for one page of a normal packet's detail. Each
 * fetch builds its own helper and callback, and results reach the inherited view only while
 * isViewDetached() is false. Both callbacks send failures to the single onError method, so when
 * both requests are in flight the view cannot tell from the call which one failed.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.AdPacketDetailHelper;
import com.ralnebex.redpacketsdk.api.PacketDetailHelper;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.utils.ApiUrlBuilder;

import java.util.HashMap;

public class RedPacketDetailPresenter extends BasePresenter2<RedPacketDetailPresenter.RedPacketDetailView> {
    private class AdPacketDetailCallback implements RPValueCallback<RedPacketInfo> {

        public void handleAdDetail(RedPacketInfo s) {
            if (!isViewDetached()) {
                view.onAdPacketDetailSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onError(code, message);
            }
        }

        @Override
        public void onSuccess(RedPacketInfo o) {
            handleAdDetail(o);
        }
    }

    /**
     * The detail arrives as a raw HashMap<String, Object>, so the view must know the key names and
     * cast the values itself.
     */
    private class PacketDetailCallback implements RPValueCallback<HashMap<String, Object>> {

        public void handleDetail(HashMap<String, Object> s) {
            if (!isViewDetached()) {
                view.onPacketDetailSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onError(code, message);
            }
        }

        @Override
        public void onSuccess(HashMap<String, Object> o) {
            handleDetail(o);
        }
    }

    public interface RedPacketDetailView {
        void onAdPacketDetailSuccess(RedPacketInfo redPacketInfo);

        void onPacketDetailSuccess(HashMap<String, Object> detailData);

        void onError(String code, String message);
    }

    public void fetchAdPacketDetail(String deliverId) {
        AdPacketDetailHelper helper = new AdPacketDetailHelper();
        helper.setCallback(new AdPacketDetailCallback());
        helper.get(ApiUrlBuilder.getInstance().getAdDetailUrl(deliverId));
    }

    /**
     * Paging is left to the caller. offset and pageSize go into the URL exactly as given, and each
     * page arrives as a separate onPacketDetailSuccess call.
     */
    public void fetchPacketDetail(String packetId, String action, int offset, int pageSize) {
        PacketDetailHelper helper = new PacketDetailHelper();
        helper.setCallback(new PacketDetailCallback());
        helper.get(ApiUrlBuilder.getInstance().getDetailUrl(packetId, action, offset, pageSize));
    }
}

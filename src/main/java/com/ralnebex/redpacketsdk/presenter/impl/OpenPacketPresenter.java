/*
 * Loads a red packet's detail when the user taps it, and tells the view whether to show the packet
 * as already opened (false) or as still openable (true). openRedPacket uses the event tag fixed at
 * construction to choose between the ad fetch and the regular fetch on RedPacketDetailPresenter.
 * That model reports back through onAdPacketDetailSuccess, onPacketDetailSuccess or onError. On
 * the regular path the packet head gets the current user's identity, chat type and message
 * direction before the boolean is chosen.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.OpenPacketContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.presenter.redpacket.RedPacketDetailPresenter;

import java.util.HashMap;

/**
 * @描述:点击红包获取红包详情Presenter
 */

public class OpenPacketPresenter extends BasePresenter<OpenPacketContract.View> implements
        RedPacketDetailPresenter.RedPacketDetailView, OpenPacketContract.Presenter<OpenPacketContract.View> {

    /**
     * Model that performs the detail requests; the constructor registers this presenter as its
     * callback.
     */
    private RedPacketDetailPresenter mPacketDetailModel;
    /**
     * Set once in the constructor; 0 selects the regular detail request in openRedPacket and any
     * other value selects the ad request.
     */
    private int mEventTag = 0;
    public static final int STATUS_EVENT_TAG_NOT_AD = 0; //是否是广告默认tag为0
    public static final int STATUS_EVENT_TAG_AD = 1; //是否是广告tag为1

    public OpenPacketPresenter(int eventTag) {
        mEventTag = eventTag;
        mPacketDetailModel = new RedPacketDetailPresenter();
        mPacketDetailModel.setCallback(this);
    }

    @Override
    public void detach(boolean shouldFinish) {
        super.detach(shouldFinish);
        // The model is released after the base class has detached the view.
        mPacketDetailModel.release();
    }

    @Override
    public void onAdPacketDetailSuccess(RedPacketInfo redPacketInfo) {
        // Ad packets always go to the view with false and skip the user-identity enrichment of the
        // regular path.
        mView.openPacketSuccess(redPacketInfo, false);
    }

    @Override
    public void onPacketDetailSuccess(HashMap<String, Object> data) {
        RedPacketInfo packetInfo = (RedPacketInfo) data.get("head");
        // The current user is fetched synchronously from the host's init callback; its id decides
        // message direction, and its nickname and avatar are copied onto the packet.
        RedPacketInfo currentUserInfo = RedPacket.getInstance().getRPInitRedPacketCallback().initCurrentUserSync();
        String currentUserId = currentUserInfo.currentUserId;
        String msgDirect = getMessageDirect(currentUserId, packetInfo.senderId);
        int chatType = getChatType(packetInfo);
        // The packet stores the same 1/2 chat type that the branches below use, so the view can
        // read it.
        packetInfo.chatType = getChatType(packetInfo);
        packetInfo.messageDirect = msgDirect;
        packetInfo.currentUserId = currentUserId;
        packetInfo.currentNickname = currentUserInfo.currentNickname;
        packetInfo.currentAvatarUrl = currentUserInfo.currentAvatarUrl;
        String myAmount = packetInfo.myAmount;
        String redPacketType = packetInfo.redPacketType;
        if (msgDirect.equals("SEND")) {//自己发的红包
            if (chatType == 1) {
                mView.openPacketSuccess(packetInfo, false);
            } else {
                switch (redPacketType) {
                    case "avg": //普通群
                        mView.openPacketSuccess(packetInfo, false);
                        break;
                    case "rand":
                        // A random group packet the user sent is the only sent packet that can
                        // come back openable, and only when myAmount is empty; for example ""
                        // gives true and "0.50" gives false.
                        if (TextUtils.isEmpty(myAmount)) {
                            mView.openPacketSuccess(packetInfo, true);
                        } else {
                            mView.openPacketSuccess(packetInfo, false);
                        }
                        break;
                    case "member": //专属红包
                        mView.openPacketSuccess(packetInfo, false);
                        break;
                    // Any other group type the user sent reaches no view call.
                    default:
                        break;
                }
            }
        } else { //别人发的红包
            // Another user's "const" packet is always shown as opened. An empty type skips this
            // branch and is decided by myAmount, even though getChatType counts it as single chat.
            if (!TextUtils.isEmpty(redPacketType) && redPacketType.equals("const")) { //单聊
                mView.openPacketSuccess(packetInfo, false);
            } else {
                // A non-empty myAmount means the user already took a share, so the packet is shown
                // opened; an empty one gives true, which lets the view offer opening.
                if (!TextUtils.isEmpty(myAmount)) { //领取过了
                    mView.openPacketSuccess(packetInfo, false);
                } else {
                    mView.openPacketSuccess(packetInfo, true); //没领取过
                }
            }
        }
    }

    @Override
    public void onError(String code, String message) {
        // Code "3011" goes to onPacketExpired. The code must be non-null, because equals is called
        // on it.
        if (code.equals("3011")) { //过期
            mView.onPacketExpired(message);
        } else {
            mView.onError(code, message);
        }
    }

    @Override
    public void openRedPacket(String redPacketId) {
        if (mEventTag == STATUS_EVENT_TAG_NOT_AD) {
            // The regular fetch passes an empty receiver id, receiver type 0 and page size 12.
            mPacketDetailModel.fetchPacketDetail(redPacketId,"",0,12);
        } else {
            mPacketDetailModel.fetchAdPacketDetail(redPacketId);
        }
    }

    //获取当前用户发送的消息的类型：RECEIVE接收，SEND发送
    private String getMessageDirect(String currentUserId, String senderId) {
        // A null currentUserId throws here; a null senderId simply gives "RECEIVE".
        return currentUserId.equals(senderId) ? "SEND" : "RECEIVE";
    }

    //根据发红包时选择的聊天类型，定义聊天的类型  1-->单聊  2-->群聊
    private int getChatType(RedPacketInfo packetInfo) {
        String redPacketType = packetInfo.redPacketType;
        int sessionType;
        // An empty type or "const" counts as single chat (1), and every other type counts as group
        // (2); for example "rand" gives 2.
        if (TextUtils.isEmpty(redPacketType) || redPacketType.equals("const")) {
            sessionType = 1;
        } else {
            sessionType = 2;
        }
        return sessionType;
    }
}

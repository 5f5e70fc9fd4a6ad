/*
 * Loads a packet's detail for the detail screen and chooses between the single and group layouts.
 * getPacketDetail forwards to RedPacketDetailPresenter. That model's onPacketDetailSuccess
 * delivers a map holding a "head" packet, a "list" of receiver entries and a "page" info, while
 * errors go straight to showDetailError. The head gets its message direction from the current
 * user's id before the layout is chosen, and single-chat packets have their receiver fields filled
 * from the list.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RPDetailContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.presenter.redpacket.RedPacketDetailPresenter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @描述:红包详情页Presenter
 */

public class PacketDetailPresenter extends BasePresenter<RPDetailContract.View> implements
        RedPacketDetailPresenter.RedPacketDetailView, RPDetailContract.Presenter<RPDetailContract.View> {

    /**
     * Model that performs the detail request; the constructor wires its callback to this
     * presenter.
     */
    private RedPacketDetailPresenter mPacketDetailModel;

    public PacketDetailPresenter() {
        mPacketDetailModel = new RedPacketDetailPresenter();
        mPacketDetailModel.setCallback(this);
    }

    @Override
    public void detach(boolean shouldFinish) {
        super.detach(shouldFinish);
        mPacketDetailModel.release();
    }

    @Override
    public void onPacketDetailSuccess(HashMap<String, Object> data) {
        RedPacketInfo packetInfo = (RedPacketInfo) data.get("head");
        // The current user is fetched synchronously; only its id is used here, to set the message
        // direction.
        RedPacketInfo currentUserInfo = RedPacket.getInstance().getRPInitRedPacketCallback().initCurrentUserSync();
        String currentUserId = currentUserInfo.currentUserId;
        //SEND发送，RECEIVE接收
        int sessionType = getChatType(packetInfo);
        String msgDirect = getMessageDirect(currentUserId, packetInfo.senderId);
        packetInfo.messageDirect = msgDirect;
        if (sessionType == 1) {
            ArrayList<RedPacketInfo> packetList = (ArrayList<RedPacketInfo>) data.get("list");
            // Every iteration overwrites the same head fields, so after the loop they hold the
            // receiver, amount and date of the last list entry. An empty list leaves the head's
            // values as they arrived.
            for (int i = 0; i < packetList.size(); i++) {
                RedPacketInfo item = packetList.get(i);
                packetInfo.receiverId = item.receiverId;
                packetInfo.receiverNickname = item.receiverNickname;
                packetInfo.redPacketAmount = item.redPacketAmount;
                packetInfo.date = item.date;
                packetInfo.receiverAvatarUrl = item.receiverAvatarUrl;
            }
            mView.showSinglePacketDetail(packetInfo);
        } else {
            String redPacketType = packetInfo.redPacketType;
            // For group packets, a receiver sees the "avg", "randpri" and "member" types on the
            // single layout. Any other type, and every group packet the user sent, uses the group
            // layout with the list and paging.
            if (packetInfo.messageDirect.equals("RECEIVE")) {
                // redPacketType is non-empty here, because getChatType returns 2 only for
                // non-empty types, so equals cannot throw.
                if (redPacketType.equals("avg") || redPacketType.equals("randpri") || redPacketType.equals("member")) {
                    mView.showSinglePacketDetail(packetInfo);
                } else {
                    PageInfo pageInfo = (PageInfo) data.get("page");
                    ArrayList<RedPacketInfo> packetList = (ArrayList<RedPacketInfo>) data.get("list");
                    mView.showGroupPacketDetail(packetInfo, packetList, pageInfo);
                }
            } else {
                PageInfo pageInfo = (PageInfo) data.get("page");
                ArrayList<RedPacketInfo> packetList = (ArrayList<RedPacketInfo>) data.get("list");
                mView.showGroupPacketDetail(packetInfo, packetList, pageInfo);
            }
        }
    }

    /**
     * Ad details are not used on this screen, so this callback does nothing.
     */
    @Override
    public void onAdPacketDetailSuccess(RedPacketInfo redPacketInfo) {

    }

    @Override
    public void onError(String code, String message) {
        mView.showDetailError(code, message);
    }

    @Override
    public void getPacketDetail(String redPacketId, String receiverId, int receiverType, int pageSize) {
        // Receiver id, receiver type and page size are passed through unchanged.
        mPacketDetailModel.fetchPacketDetail(redPacketId, receiverId, receiverType, pageSize);
    }

    //获取当前用户发送的消息的类型：RECEIVE接收，SEND发送
    private String getMessageDirect(String currentUserId, String senderId) {
        return currentUserId.equals(senderId) ? "SEND" : "RECEIVE";
    }

    //根据发红包时选择的聊天类型，定义聊天的类型  1-->单聊  2-->群聊
    private int getChatType(RedPacketInfo packetInfo) {
        String redPacketType = packetInfo.redPacketType;
        int sessionType;
        // An empty type or "const" gives 1 (single), and anything else gives 2; for example "avg"
        // gives 2.
        if (TextUtils.isEmpty(redPacketType) || redPacketType.equals("const")) {
            sessionType = 1;
        } else {
            sessionType = 2;
        }
        return sessionType;
    }

}

/*
 * Tracks how many of the user's other clients are online and exposes the multi-client operations.
 * One eagerly created instance adds a single packet listener to the current connection in monitor.
 * cancelMonitor removes that same listener object, so the two calls must pair up on the same
 * connection. When an online-count packet arrives, the listener broadcasts whether the first two
 * count entries sum above zero. If they do, it makes sure a recent-chat entry exists for the user,
 * on a pool thread. Listing and kicking clients go straight to MultiLoginRestHandle, while version
 * checks send a packet over the connection.
 */
package com.galnovex.sns.im.core.manager.multilogin;

import android.content.Intent;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.multilogin.YYOnlineClientListEntity;
import com.galnovex.sns.im.util.CommonConstants;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.support.ClientOnlineCountPacket;
import com.galnovex.uap.sns.protocol.packet.support.ClientVersionCheckPacket;
import com.galnovex.uap.sns.protocol.packet.upesn.entity.ClientOnlineCountEntity;

import java.util.List;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

public class MultiLoginHandler extends PacketHandler {
    private static MultiLoginHandler instance = new MultiLoginHandler();
    /**
     * Kept in one field so that cancelMonitor removes exactly the object that monitor added.
     */
    private ClientOnlineCountPakcetListener clientOnlineCountPakcetListener = new ClientOnlineCountPakcetListener();
    private MultiLoginRestHandle restHandle = new MultiLoginRestHandle();

    private MultiLoginHandler() {
    }

    public static MultiLoginHandler getInstance() {
        return instance;
    }

    @Override
    public void monitor() {
        // Without a connection nothing is registered, and monitor has to be called again once a
        // connection exists.
        if (getConnect() != null) {

            // The reply filter limits delivery to online-count packets; the listener still checks
            // the packet type itself.
            JumpReplyFilter filter = new JumpReplyFilter(ClientOnlineCountPacket.class);

            getConnect().addPacketListener(clientOnlineCountPakcetListener, filter);
        }
    }

    @Override
    public void cancelMonitor() {
        if (getConnect() != null) {

            getConnect().removePacketListener(clientOnlineCountPakcetListener);

        }
    }

    /**
     * 获取在线多端列表
     */
    public void getOnlineClientList(YYIMCallBack<YYOnlineClientListEntity> callBack) {

        restHandle.getOnlineClientList(callBack);

    }

    /**
     * 踢除用户个端
     */
    public void kickoutOnlineClient(String clientIdentify, YYIMCallBack<YYOnlineClientListEntity> callBack) {

        restHandle.kickoutOnlineClient(callBack, clientIdentify);

    }

    /**
     * 检查用户端版本是否需要更新
     */
    public void checkClientVersion(final String version, final int appType, final YYIMCallBack callBack) {
        // Sending runs on a pool thread, so the callback is invoked off the caller's thread.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ClientVersionCheckPacket packet = new ClientVersionCheckPacket();
                packet.setAppType(appType);
                packet.setVersion(version);
                try {
                    // Success means only that the packet was sent; no reply is awaited here. Any
                    // exception, including the one thrown when getConnect() returns null, is
                    // reported as onError with code -1.
                    getConnect().sendPacket(packet);
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onError(-1, "检查版本更新失败");
                    }
                }
            }
        });

    }

    private class ClientOnlineCountPakcetListener implements PacketListener {
        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            if (packet instanceof ClientOnlineCountPacket) {
                List<ClientOnlineCountEntity> clients = ((ClientOnlineCountPacket) packet).getClients();
                // Only the first two entries are read; a list with fewer than two entries produces
                // no broadcast at all.
                if (clients.size() >= 2) {
                    // Example: counts 0 and 3 sum to 3, which is above 0, so the broadcast extra
                    // is true and the chat check runs. Counts 0 and 0 broadcast false and stop
                    // there.
                    boolean hasNotification = clients.get(0).getCount() + clients.get(1).getCount() > 0;
                    Intent flagIntent = new Intent(CommonConstants.CONNECTION_MULTI_CLIENT_LIST_UPDATE);
                    flagIntent.putExtra(CommonConstants.CONNECTION_MULTI_CLIENT_LIST_UPDATE, clients.get(0).getCount() + clients.get(1).getCount() > 0 ? true : false);
                    YYIMChat.getInstance().getAppContext().sendBroadcast(flagIntent);
                    if (hasNotification) {
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                String userId = YYIMSessionManager.getInstance().getUserId();
                                // The message is stored only when the user has no recent chat yet,
                                // so repeated count packets add no further entries.
                                if (null == YYIMChatDBUtil.queryRecentChat(userId)) {
                                    YYMessage chetAddedMessage = new YYMessage();
                                    // The user id fills all three id slots. The timestamp is the
                                    // local time shifted by the stored server-local time
                                    // difference.
                                    chetAddedMessage.initChatAddedMessage("", userId, userId, userId, 109, System.currentTimeMillis() + YYIMSettings.getInstance().getServerDiffLoacalTime(), "chat");
                                    YYIMChatDBUtil.addMessageToDB(chetAddedMessage);
                                }
                            }
                        });
                    }

                }
            }
        }
    }
}

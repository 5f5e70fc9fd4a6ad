/*
 * Listens for message receipt packets and, when a receipt reports a message as read, marks local
 * messages read. monitor registers this listener on the connection through a reply filter built
 * from an empty MessageReceiptsPacket, and cancelMonitor removes it from JUMPManager's connection.
 * processPacket decides whether an update is needed, and updateMessageState writes the message
 * table and, for received messages, the recent-chat table.
 */
package com.galnovex.sns.im.core.manager.message;

import android.content.ContentValues;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.db.RecentMessageDBTable;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

/**
 * 消息回执包
 *
 */
public class DeliveryReceiptHandler extends PacketHandler implements PacketListener {

    private static String TAG = DeliveryReceiptHandler.class.getSimpleName();

    /**
     * 更新消息状态
     *
     * @param pid
     * @param sessionVersion
     * @param msgState
     */
    private void updateMessageState(String pid, long sessionVersion, Integer msgState) {
        ContentValues values1;
        ContentValues values;
        YYMessage msg = YYIMChatDBUtil.getMessageId(pid);
        if (null != msg) {
            String groupFlag = msg.getChatGroupId();
            // Sent messages only have their status updated; received messages also reset the
            // recent-chat row in the else branch.
            if (msg.getDirection() == YYMessage.DIRECTION_SEND) {
                values1 = new ContentValues();
                values1.put("status", msgState);
                String selfId = YYIMSessionManager.getInstance().getUserId();
                // This is a bulk update covering every message of this conversation for the
                // current user dated at or before the receipted one, whose status is not above
                // msgState and is not 1. For example, a state-4 receipt for a message dated 1000
                // also sets earlier rows with status 0 or 2 to 4, but leaves status-1 rows alone.
                String where = "status<=? and status !=1 and date<=? and group_chat_id =? and self_id =?";
                String[] condition = new String[]{msgState + "", msg.getDate() + "", JUMPHelper.getFullId(groupFlag), JUMPHelper.getFullId(selfId)};
                YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, values1, where, condition, true);
            } else {
                values1 = new ContentValues();
                values1.put("status", msgState);

                String selfId = YYIMSessionManager.getInstance().getUserId();
                final String where = "status<=? and status !=1 and date<=? and group_chat_id =? and self_id =?";
                final String[] condition = new String[]{msgState + "", msg.getDate() + "", JUMPHelper.getFullId(groupFlag), JUMPHelper.getFullId(selfId)};
                YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, values1, where, condition, true);

                values = new ContentValues();
                values.put("newmsg_count", 0);
                values.put("ISAT", 0);
                values.put("last_readed_session_version", sessionVersion);
                // Clears the unread count and the @ flag. The condition
                // last_readed_session_version < sessionVersion lets the row only move forward, so
                // a late receipt with version 5 does not overwrite a row already at 7.
                int result = YYIMDBHandler.getInstance().update(RecentMessageDBTable.CONTENT_URI, values, "group_chat_id =? and last_readed_session_version <?", new String[]{JUMPHelper.getFullId(groupFlag), "" + sessionVersion});
                // Listeners are notified only when a row actually changed.
                if (result > 0) {
                    YYIMDBNotifier.getInstance().notifyRecentChatChange();
                }
            }
        }
    }

    @Override
    public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
        if (packet instanceof MessageReceiptsPacket) {
            MessageReceiptsPacket message = (MessageReceiptsPacket) packet;
            // Only read-state receipts cause any change; all other states are dropped.
            if (MessageReceiptsPacket.STATE_READED.equals(message.getState())) {
                YYMessage ms = YYIMChatDBUtil.queryMessageByPid(message.getId(), false);
                // Skips messages already stored with status 4. A message that queryMessageByPid
                // cannot find still goes to updateMessageState, which does its own lookup through
                // getMessageId.
                if (ms == null || ms.getStatus() != 4) {
                    updateMessageState(message.getId(), message.getSessionVersion(), 4);
                }
            }
        }
    }

    @Override
    public void monitor() {
        // Registers through PacketHandler's getConnect, while cancelMonitor removes the listener
        // from JUMPManager's connection.
        getConnect().addPacketListener(this, new JumpReplyFilter(new MessageReceiptsPacket()));
    }

    @Override
    public void cancelMonitor() {
        JUMPManager.getInstance().getConnection().removePacketListener(this);
    }
}

package com.galnovex.sns.im.core.manager.roster;

import android.content.ContentValues;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMRosterManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.db.RosterInviteDBTable;
import com.galnovex.sns.im.db.RosterTagDBTable;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.roster.RosterPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.filter.OrJumpFilter;

import java.util.List;

/**
 * Keeps the local roster in step with the server: a roster or presence push reloads the friend
 * list, a friend request is kept (or answered, as the subscription mode says). Also keeps the
 * friends' tags.
 */
public class RosterHanler extends PacketHandler {

    /** How friend requests are answered. */
    public enum SubscriptionMode {
        accept_all, reject_all, manual
    }

    private static SubscriptionMode defaultSubscriptionMode = SubscriptionMode.manual;

    private static RosterHanler instance = new RosterHanler();

    private final PacketListener listener = new PacketListener() {
        @Override
        public void processPacket(final JumpPacket packet) throws JUMPException.NotConnectedException {
            if (packet instanceof PresencePacket && ((PresencePacket) packet).getType() == PresencePacket.Type.subscribe) {
                invited((PresencePacket) packet);
                return;
            }
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    YYIMProviderHandler.getInstance().getRosterProvider().getRosterItems();
                }
            });
        }
    };

    private RosterHanler() {
    }

    public static RosterHanler getInstance() {
        return instance;
    }

    public static void setDefaultSubscriptionMode(SubscriptionMode mode) {
        defaultSubscriptionMode = mode;
    }

    public static SubscriptionMode getDefaultSubscriptionMode() {
        return defaultSubscriptionMode;
    }

    @Override
    public void monitor() {
        if (getConnect() != null) {
            getConnect().removePacketListener(listener);
            getConnect().addPacketListener(listener, new OrJumpFilter(new JumpReplyFilter(RosterPacket.class),
                    new JumpReplyFilter(PresencePacket.class)));
        }
    }

    @Override
    public void cancelMonitor() {
        if (getConnect() != null) {
            getConnect().removePacketListener(listener);
        }
    }

    /**
     * A friend request: answered at once when requests are accepted or refused all, else kept as
     * an invite for the new friends list, and the asker's card is loaded.
     */
    private void invited(PresencePacket presence) throws JUMPException.NotConnectedException {
        String userId = JUMPHelper.getBareId(presence.getFrom());
        if (defaultSubscriptionMode == SubscriptionMode.accept_all) {
            YYIMRosterManager.getInstance().acceptRosterInvite(userId, null);
        } else if (defaultSubscriptionMode == SubscriptionMode.reject_all) {
            YYIMRosterManager.getInstance().refuseRosterInvite(userId, null);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("user_jid", YYIMSessionManager.getInstance().getFullUserId());
            cv.put("jid", JUMPHelper.getFullId(userId));
            Object remark = presence.getAttributes() == null ? null : presence.getAttributes().get("rosterRemark");
            cv.put("message", remark == null ? null : String.valueOf(remark));
            cv.put("date", System.currentTimeMillis());
            YYIMDBHandler.getInstance().delete(RosterInviteDBTable.CONTENT_URI, "user_jid=? and jid=?",
                    new String[]{cv.getAsString("user_jid"), cv.getAsString("jid")});
            YYIMDBHandler.getInstance().insert(RosterInviteDBTable.CONTENT_URI, cv);
            YYIMChatManager.getInstance().loadUser(userId);
            YYIMDBNotifier.getInstance().notifyRoster();
        }
    }

    /** Adds tags to a friend. */
    public void setRosterTag(final String userId, final List<String> tags, final YYIMCallBack callBack) {
        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {
                for (String tag : tags) {
                    ContentValues cv = new ContentValues();
                    cv.put("jid", JUMPHelper.getFullId(userId));
                    cv.put("roster_tag", tag);
                    YYIMDBHandler.getInstance().insert(RosterTagDBTable.CONTENT_URI, cv);
                }
                YYIMDBNotifier.getInstance().notifyRoster();
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }
        });
    }

    /** Removes tags from a friend. */
    public void delRotserTag(final String userId, final List<String> tags, final YYIMCallBack callBack) {
        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {
                for (String tag : tags) {
                    YYIMDBHandler.getInstance().delete(RosterTagDBTable.CONTENT_URI, "jid=? and roster_tag=?",
                            new String[]{JUMPHelper.getFullId(userId), tag});
                }
                YYIMDBNotifier.getInstance().notifyRoster();
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }
        });
    }
}

/*
 * Keeps the local roster table for the signed-in user in step with the server and answers roster
 * queries from that table. Server calls go through the JUMP connection: getRosterItems fetches the
 * full list and merges it into the database, while add, delete and rename send one packet each and
 * map exceptions to integer codes. Each of these server-facing methods branches on the one-way
 * roster setting, using favorited-roster items or collect presences in that mode and two-way
 * subscription items otherwise. Local reads and writes are scoped by the session user's full id in
 * the user_jid column, and the presence-state writes notify roster observers.
 */
package com.galnovex.sns.im.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMRosterDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.RosterDBTable;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.FavoritedRosterItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.galnovex.uap.sns.protocol.packet.IQ.favoritedroster.FavoritedRosterPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.RosterItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.RosterItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.roster.RosterPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jump.JUMPException;

public class RosterProvider extends IRosterProvider {

    private static final String TAG = "RosterProvider";

    @Override
    public List<YYRoster> getRosterItems() {

        // Stays null if the request fails, so the result can be null; once the reply arrives the
        // list is created, and a later failure returns whatever was gathered so far.
        List<YYRoster> rosters = null;

        try {
            RosterItemsRequestPacket requestPacket = new RosterItemsRequestPacket();
            // Blocks for the server's reply; any exception here skips the whole merge and is only
            // logged.
            RosterItemsResultPacket resultPacket = JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(requestPacket).nextResultOrThrow();

            rosters = new ArrayList<YYRoster>();
            // Snapshot of every locally stored roster id for this user, taken before the merge so
            // ids absent from the server reply can be found afterwards.
            List<String> ids = queryAllRostersId();
            if (YYIMChatManager.getInstance().getYmSettings().isOneWayRosterRelationship()) {
                if (resultPacket.getFavoritedItems() != null) {
                    for (FavoritedRosterItem entity : resultPacket.getFavoritedItems()) {
                        rosters.add(new YYRoster(entity));
                    }
                }

            } else {
                if (resultPacket.getItems() != null) {
                    for (RosterItem entity : resultPacket.getItems()) {
                        // In two-way mode an item is kept only when the subscription is mutual or
                        // when ask or recv equals 1; an item with subscription none, ask 0 and
                        // recv 0 is dropped, and if it was stored locally it is deleted below.
                        if ((entity.getSubscription() != null && entity.getSubscription().equals(String.valueOf(RosterItem.Subscription.both))) || entity.getAsk() == 1 || entity.getRecv() == 1) {
                            rosters.add(new YYRoster(entity));
                        }
                    }
                }
            }
            // Removes each server-side id from the local snapshot, leaving only stale ones: local
            // ids a, b, c with a reply holding a and c leave just b. List.remove(Object) drops one
            // occurrence per call.
            for (YYRoster roster : rosters) {
                ids.remove(roster.getRosterId());
            }

            // The non-empty check skips the bulk write when the server returned nothing to keep.
            if (!rosters.isEmpty()) {
                YYIMRosterDBUtil.bulkUpdateRosters(rosters);
            }

            // Deletes local rows whose ids the server no longer lists, so the table mirrors the
            // reply.
            if (!ids.isEmpty()) {
                YYIMRosterDBUtil.deleteRosters(ids);
            }

        } catch (Exception e) {
            // Failures are only logged, never rethrown.
            YYIMLogger.d(TAG, e);
        }
        return rosters;
    }

    @Override
    public int addRosterItem(String userId, String alias) {
        // Stays -1 when the packet was handed to the connection without an exception; 4001 means
        // not connected and 0 any other failure. No server reply is awaited.
        int errorCode = -1;

        try {

            if (YYIMChatManager.getInstance().getYmSettings().isOneWayRosterRelationship()) {
                // One-way mode sends a collect presence and drops the alias; two-way mode sends a
                // subscribe presence carrying the alias as the rosterRemark attribute.
                PresencePacket presence = new PresencePacket(JUMPHelper.processUserId(userId), PresencePacket.Type.collect);
                JUMPManager.getInstance().getConnection().sendPacket(presence);
            } else {
                PresencePacket presence = new PresencePacket(JUMPHelper.processUserId(userId), PresencePacket.Type.subscribe);
                Map<String, Object> attributes = new HashMap<String, Object>();
                attributes.put("rosterRemark", alias);
                presence.setAttributes(attributes);
                JUMPManager.getInstance().getConnection().sendPacket(presence);
            }

        } catch (JUMPException.NotConnectedException e1) {
            errorCode = 4001;
            YYIMLogger.d(TAG, "presence subscribe faild!", e1);
        } catch (Exception e) {
            errorCode = 0;
            YYIMLogger.d(TAG, "presence subscribe faild!", e);
        }
        return errorCode;
    }

    @Override
    public int deleteRosterItem(String userId) {
        int errorCode = -1;

        // Looks up the local entry through the registered roster provider; queryRosterItem returns
        // an empty YYRoster rather than null when no row matches, hence the roster id check.
        YYRoster roster = YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItem(JUMPHelper.getBareId(userId));
        if (roster != null && !TextUtils.isEmpty(roster.getRosterId())) {
            try {

                if (YYIMChatManager.getInstance().getYmSettings().isOneWayRosterRelationship()) {
                    FavoritedRosterPacket packet = new FavoritedRosterPacket();
                    FavoritedRosterItem item = new FavoritedRosterItem();
                    item.setSubscription(FavoritedRosterItem.Subscription.remove);
                    item.setJid(JUMPHelper.processUserId(userId));
                    packet.setFavoritedRosterItem(item);
                    // Waits for the server's reply, so getting none surfaces as
                    // NoResponseException and becomes code 2000.
                    JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                } else {
                    RosterPacket requestPacket = new RosterPacket();
                    RosterItem item = new RosterItem();
                    item.setJid(JUMPHelper.processUserId(userId));
                    item.setSubscription(String.valueOf(RosterItem.Subscription.remove));
                    requestPacket.setItem(item);
                    JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(requestPacket).nextResultOrThrow();
                }

            } catch (JUMPException.NoResponseException e1) {
                errorCode = 2000;
                YYIMLogger.d(e1);
            } catch (JUMPException.NotConnectedException e1) {
                errorCode = 4001;
                YYIMLogger.d(e1);
            } catch (Exception e) {
                errorCode = 0;
                YYIMLogger.d(e);
            }
        } else {
            // 1007 means the user has no local roster entry, and no packet is sent.
            errorCode = 1007;
        }
        // -1 here means the server answered without an exception.
        return errorCode;
    }

    @Override
    public YYRoster queryRosterItem(String userId) {
        YYRoster rosterItem = null;
        Cursor cursor = null;
        try {
            String userJid = YYIMSessionManager.getInstance().getUserId();
            // Matches both the contact's full id and the session user's full id, so rows belonging
            // to other signed-in accounts are ignored.
            String selection = RosterDBTable.tableColumn("jid") + " = ? and " + RosterDBTable.tableColumn("user_jid") + " = ?";
            String[] selectionArgs = new String[]{JUMPHelper.getFullId(userId), JUMPHelper.getFullId(userJid)};
            cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, selection, selectionArgs, null);
            // Pre-set to an empty YYRoster so a query with no rows still returns non-null; only an
            // exception before this line leaves null.
            rosterItem = new YYRoster();
            // Only the first matching row is read; the break stops the loop after it.
            while (cursor.moveToNext()) {
                rosterItem = new YYRoster(cursor);
                YYIMRosterDBUtil.addRosterTag(rosterItem);
                break;
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rosterItem;
    }

    @Override
    public List<YYRoster> queryRosterItems() {
        List<YYRoster> rosters;

        // Without a session user there is nothing to scope the query by, so an empty list is
        // returned.
        if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
            rosters = new ArrayList<YYRoster>();
        } else {
            rosters = new ArrayList<YYRoster>();
            Cursor cursor = null;

            // There is no catch here: a query failure propagates to the caller after the cursor is
            // closed.
            try {
                // Keeps only rows whose subscription column equals "1" for the session user,
                // ordered by alias.
                String selection = RosterDBTable.tableColumn("user_jid") + "=? and " + RosterDBTable.tableColumn("subscription") + " =?";

                cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, selection,
                        new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), String.valueOf(1)}, RosterDBTable.tableColumn("alias"));
                while (cursor.moveToNext()) {
                    YYRoster roster = new YYRoster(cursor);
                    YYIMRosterDBUtil.addRosterTag(roster);
                    rosters.add(roster);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return rosters;
    }

    /**
     * Collects bare ids for every row of the session user regardless of subscription;
     * getRosterItems uses this list to find rows the server no longer returns.
     */
    private List<String> queryAllRostersId() {
        List<String> rosters;

        if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
            rosters = new ArrayList<String>();
        } else {
            rosters = new ArrayList<String>();
            Cursor cursor = null;

            try {
                String selection = RosterDBTable.tableColumn("user_jid") + "=?";

                cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, selection, new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())}, RosterDBTable.tableColumn("alias"));
                while (cursor.moveToNext()) {
                    String userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "jid"));
                    rosters.add(userId);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return rosters;
    }

    @Override
    public int updateRosterState(String userId, int devType, int state) {

        // Returns -1 when no user is signed in, otherwise the number of rows updated.
        int raw = -1;
        if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
            raw = -1;
        } else {
            ContentValues values = new ContentValues();
            // devType picks the column: 0 android, 1 ios, 2 web, 3 desk; for example devType 2
            // with state 1 writes web_state = 1 on that contact's row.
            switch (devType) {
                case 0:
                    values.put("android_state", state);
                    break;
                case 1:
                    values.put("ios_state", state);
                    break;
                case 2:
                    values.put("web_state", state);
                    break;
                case 3:
                    values.put("desk_state", state);
                    break;
            }
            // The update touches only the session user's row for this contact, matched on full
            // ids.
            raw = YYIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, values, "user_jid = ? and jid = ?",
                    new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), JUMPHelper.getFullId(userId)});
            // Observers are notified after every update attempt, even when no row changed.
            YYIMDBNotifier.getInstance().notifyRoster();
        }
        return raw;

    }

    @Override
    public int reNameRoster(String newName, String userId) {

        int result_code = -1;
        // queryRosterItem yields an empty YYRoster when no row exists, so an empty roster id means
        // there is nothing to rename and -1 is returned.
        YYRoster entity = YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItem(JUMPHelper.getBareId(userId));
        if (entity != null && !TextUtils.isEmpty(entity.getRosterId())) {
            try {
                // Renaming to the current name returns -1 without contacting the server; -1 is
                // also the result after a successful exchange.
                if (entity.getName().equals(newName)) {
                    return result_code;
                }

                if (YYIMChatManager.getInstance().getYmSettings().isOneWayRosterRelationship()) {
                    FavoritedRosterPacket packet = new FavoritedRosterPacket();
                    FavoritedRosterItem item = new FavoritedRosterItem();
                    // One-way mode renames by re-sending the contact as a favorite carrying the
                    // new name.
                    item.setSubscription(FavoritedRosterItem.Subscription.favorite);
                    item.setJid(JUMPHelper.processUserId(userId));
                    item.setName(newName);
                    packet.setFavoritedRosterItem(item);
                    JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                } else {
                    RosterPacket requestPacket = new RosterPacket();
                    RosterItem item = new RosterItem();
                    List<String> group = new ArrayList<String>();
                    // Groups are stored as one comma-separated string and split back into a list,
                    // so "A,B" becomes [A, B] and the request resends the existing groups
                    // alongside the new name.
                    Collections.addAll(group, entity.getGroups().split(","));
                    item.setGroups(group);
                    item.setJid(JUMPHelper.processUserId(entity.getId()));
                    item.setName(newName);
                    requestPacket.setItem(item);
                    JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(requestPacket).nextResultOrThrow();
                }


            } catch (JUMPException.NoResponseException e1) {
                result_code = 2000;
                YYIMLogger.d(e1);
            } catch (JUMPException.NotConnectedException e1) {
                result_code = 4001;
                YYIMLogger.d(e1);
            } catch (Exception e) {
                result_code = 0;
                YYIMLogger.d(e);
            }
        }
        return result_code;
    }

    @Override
    public int BatchSetRosterStateToOffLine() {
        // Sets all four device-state columns to 0 on every row of the session user in one update
        // and returns how many rows changed.
        int rosterStateToOffLine = 0;

        ContentValues contentValues = new ContentValues();
        contentValues.put("android_state", 0);
        contentValues.put("web_state", 0);
        contentValues.put("ios_state", 0);
        contentValues.put("desk_state", 0);
        String mUserJid = YYIMSessionManager.getInstance().getUserId();
        rosterStateToOffLine = YYIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, contentValues, "user_jid = ? ", new String[]{JUMPHelper.getFullId(mUserJid)});

        // Roster observers are notified only when at least one row changed.
        if (rosterStateToOffLine > 0) {
            YYIMDBNotifier.getInstance().notifyRoster();
        }
        return rosterStateToOffLine;
    }
}

package com.galnovex.sns.im.core;

import android.database.Cursor;

import com.galnovex.sns.im.db.RosterDBTable;
import com.galnovex.sns.im.db.RosterInviteDBTable;
import com.galnovex.sns.im.db.RosterTagDBTable;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.PinYinUtil;
import com.galnovex.sns.im.util.common.YMDbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The roster in the local database: friends, their tags and friend requests.
 */
public class YYIMRosterDBUtil {

    private static final String TAG = YYIMRosterDBUtil.class.getSimpleName();

    private static String self() {
        return JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    }

    private static List<YYRoster> query(String selection, String[] args) {
        List<YYRoster> list = new ArrayList<YYRoster>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, selection, args, "alias");
            while (cursor.moveToNext()) {
                YYRoster roster = new YYRoster(cursor);
                addRosterTag(roster);
                list.add(roster);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** Writes the friends the server sent, one transaction; existing rows are updated. */
    public static void bulkUpdateRosters(final List<YYRoster> rosters) {
        YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
            @Override
            public void run() {
                for (YYRoster roster : rosters) {
                    int n = YYIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, roster.toContentValues(),
                            "user_jid=? and jid=?", new String[]{self(), JUMPHelper.getFullId(roster.getRosterId())});
                    if (n <= 0) {
                        YYIMDBHandler.getInstance().insert(RosterDBTable.CONTENT_URI, roster.toContentValues());
                    }
                    if (roster.getSubscription() == YYRoster.SUBSCRIPTION_BOTH) {
                        // a request of a friend is answered
                        YYIMDBHandler.getInstance().delete(RosterInviteDBTable.CONTENT_URI, "user_jid=? and jid=?",
                                new String[]{self(), JUMPHelper.getFullId(roster.getRosterId())});
                    }
                }
            }
        });
        YYIMDBNotifier.getInstance().notifyRoster();
    }

    public static void deleteRosters(final List<String> ids) {
        YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
            @Override
            public void run() {
                for (String id : ids) {
                    YYIMDBHandler.getInstance().delete(RosterDBTable.CONTENT_URI, "user_jid=? and jid=?",
                            new String[]{self(), JUMPHelper.getFullId(id)});
                }
            }
        });
        YYIMDBNotifier.getInstance().notifyRoster();
    }

    /** Reads the roster's tags into it. */
    public static void addRosterTag(YYRoster roster) {
        List<String> tags = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(RosterTagDBTable.CONTENT_URI, RosterTagDBTable.REQUIRED_COLUMNS,
                    "jid=?", new String[]{JUMPHelper.getFullId(roster.getRosterId())}, null);
            while (cursor.moveToNext()) {
                tags.add(YMDbUtil.getString(cursor, "roster_tag"));
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        roster.setTags(tags);
    }

    /** Friends and those asked to become friends. */
    public static List<YYRoster> queryRostersContainAsk() {
        return query("user_jid=? and (subscription=? or ask=?)", new String[]{self(), String.valueOf(YYRoster.SUBSCRIPTION_BOTH), "1"});
    }

    /** Friends whose name or its pinyin holds the key; limit below 0 means all. */
    public static List<YYRoster> queryRostersByKey(String key, int limit) {
        List<YYRoster> result = new ArrayList<YYRoster>();
        String lower = key == null ? "" : key.toLowerCase();
        for (YYRoster roster : query("user_jid=? and subscription=?", new String[]{self(), String.valueOf(YYRoster.SUBSCRIPTION_BOTH)})) {
            String name = roster.getName() == null ? "" : roster.getName();
            if (name.toLowerCase().contains(lower) || PinYinUtil.getSelling(name).contains(lower)
                    || PinYinUtil.converterFromPinYinSpell(name).contains(lower)) {
                result.add(roster);
                if (limit >= 0 && result.size() >= limit) {
                    break;
                }
            }
        }
        return result;
    }

    /** The single chats of the conversation list with friends, latest first. */
    public static List<YYRecentChat> queryRecentRosters() {
        List<YYRecentChat> result = new ArrayList<YYRecentChat>();
        for (YYRecentChat chat : YYIMChatDBUtil.queryRecentUsers()) {
            if (!query("user_jid=? and jid=? and subscription=?", new String[]{self(), JUMPHelper.getFullId(chat.getChatGroupId()),
                    String.valueOf(YYRoster.SUBSCRIPTION_BOTH)}).isEmpty()) {
                result.add(chat);
            }
        }
        return result;
    }

    public static List<YYRoster> queryRosterInvites() {
        List<YYRoster> list = new ArrayList<YYRoster>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(RosterInviteDBTable.CONTENT_URI, RosterInviteDBTable.ALL_COLUMNS,
                    "user_jid=?", new String[]{self()}, "date desc");
            while (cursor.moveToNext()) {
                YYRoster roster = new YYRoster(cursor);
                roster.setRosterRemark(YMDbUtil.getString(cursor, "message"));
                list.add(roster);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static int queryRosterInviteCount() {
        return queryRosterInviteCount(0);
    }

    /** Friend requests received after the time. */
    public static int queryRosterInviteCount(long time) {
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(RosterInviteDBTable.CONTENT_URI, new String[]{"_id"},
                    "user_jid=? and date>?", new String[]{self(), String.valueOf(time)}, null);
            return cursor.getCount();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.FavoritedRosterItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A friend of the logged-in user, as the roster table keeps it.
 */
public class YYRoster implements IUser, Serializable {

    /** Subscription: both sides are friends. */
    public static final int SUBSCRIPTION_BOTH = 1;

    private String rosterId;
    private String alias;
    private int subscription;
    private int ask;
    private String groups;
    private String rosterRemark;
    private List<String> tags = new ArrayList<String>();
    private YYUser user;

    public YYRoster() {
    }

    public YYRoster(Cursor cursor) {
        this.rosterId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "jid"));
        this.alias = YMDbUtil.getString(cursor, "alias");
        this.subscription = YMDbUtil.getInt(cursor, "subscription");
        this.ask = YMDbUtil.getInt(cursor, "ask");
        this.groups = YMDbUtil.getString(cursor, "groups");
    }

    /** A favourite of the one-way roster. */
    public YYRoster(FavoritedRosterItem item) {
        this.rosterId = JUMPHelper.getBareId(item.getJid());
        this.alias = item.getName();
        this.subscription = SUBSCRIPTION_BOTH;
    }

    /** A friend of the two-way roster. */
    public YYRoster(RosterItem item) {
        this.rosterId = JUMPHelper.getBareId(item.getJid());
        this.alias = item.getName();
        this.subscription = String.valueOf(RosterItem.Subscription.both).equals(item.getSubscription()) ? SUBSCRIPTION_BOTH : 0;
        this.ask = item.getAsk();
        if (item.getGroups() != null) {
            this.groups = TextUtils.join(",", item.getGroups());
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_jid", JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
        values.put("jid", JUMPHelper.getFullId(rosterId));
        values.put("alias", alias);
        values.put("subscription", subscription);
        values.put("ask", ask);
        values.put("groups", groups);
        return values;
    }

    @Override
    public String getId() {
        return rosterId;
    }

    public String getRosterId() {
        return rosterId;
    }

    /** The alias, else the user's name, else the id. */
    @Override
    public String getName() {
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        YYUser u = getUser();
        return u != null ? u.getName() : rosterId;
    }

    @Override
    public String getIcon() {
        YYUser u = getUser();
        return u != null ? u.getAvatar() : null;
    }

    public YYUser getUser() {
        if (user == null && !TextUtils.isEmpty(rosterId)) {
            user = YYIMChatManager.getInstance().queryUser(rosterId);
        }
        return user;
    }

    public void setUser(YYUser user) {
        this.user = user;
    }

    public int getSubscription() {
        return subscription;
    }

    public int getAsk() {
        return ask;
    }

    public String getGroups() {
        return groups == null ? "" : groups;
    }

    public String getRosterRemark() {
        return rosterRemark;
    }

    public void setRosterRemark(String rosterRemark) {
        this.rosterRemark = rosterRemark;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags == null ? new ArrayList<String>() : tags;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof YYRoster && rosterId != null && rosterId.equals(((YYRoster) o).rosterId);
    }

    @Override
    public int hashCode() {
        return rosterId == null ? 0 : rosterId.hashCode();
    }
}

/*
 * Reads user profiles from an in-memory cache and the local user table, and talks to the server
 * over the JUMP connection with vCard and search packets. queryUser serves cached or stored data
 * first and asks the chat manager to load a profile that is missing or older than a day, while
 * queryUserNotLoad never asks. loadUser only sends a vCard request and does not wait for the
 * reply. Both lookups skip the database for id "0" and return a placeholder YYUser holding only
 * the id when nothing is found.
 */
package com.galnovex.sns.im.provider;

import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.cache.YYIMEntityCacheManager;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYSearchEntity;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.UserSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.UserSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;

import java.util.ArrayList;
import java.util.List;

import org.jump.JUMPException;
import org.jump.util.StringUtils;

public class UserProvider extends IUserProvider {

    private final String TAG = "UserProvider";

    @Override
    public int loadUser(String userId) {

        // -1 means the vCard request was handed to the connection; 4001 means not connected and 0
        // any other failure.
        int errorCode = -1;
        VCardPacket vCardPacket = new VCardPacket();
        try {
            // An empty userId requests the signed-in user's own vCard.
            vCardPacket.setTo(JUMPHelper.processUserId(StringUtils.isEmpty(userId) ? YYIMSessionManager.getInstance().getUserId() : userId));
            JUMPManager.getInstance().getConnection().sendPacket(vCardPacket);
        } catch (JUMPException.NotConnectedException e1) {
            errorCode = 4001;
        } catch (Exception e) {
            errorCode = 0;
        }

        return errorCode;
    }

    @Override
    public YYUser queryUserNotLoad(String userId) {
        // The cache is checked first; userId must be non-null because equals is called on it
        // below.
        YYUser user = YYIMEntityCacheManager.getInstance().safeGetUserCache(userId);

        // Id "0" skips the database and falls through to the placeholder below.
        if (!userId.equals("0") && null == user) {
            Cursor cursor = null;
            try {
                cursor = YYIMDBHandler.getInstance().query(UserDBTable.CONTENT_URI, UserDBTable.ALL_COLUMNS, "jid=?", new String[]{JUMPHelper.getFullId(userId)}, null);
                if (cursor.moveToFirst()) {
                    user = new YYUser(cursor);
                    YYIMChatDBUtil.addUserTag(user);
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        // A miss in both cache and table yields a YYUser holding only the id, so the result is
        // never null.
        if (null == user) {
            user = new YYUser();
            user.setUserId(userId);
        }
        return user;
    }

    @Override
    public YYUser queryUser(String userId) {
        YYUser user = null;
        if (!TextUtils.isEmpty(userId) && !userId.equals("0")) {
            user = YYIMEntityCacheManager.getInstance().safeGetUserCache(userId);
            if (null != user) {
                // A cached user is returned as is, but a date outside one day also starts a load
                // through the chat manager.
                if (!JUMPHelper.isDateInOneDay(user.getDate())) {
                    YYIMChatManager.getInstance().loadUser(userId);
                }
            } else {
                Cursor cursor = null;
                try {
                    cursor = YYIMDBHandler.getInstance().query(UserDBTable.CONTENT_URI, UserDBTable.ALL_COLUMNS, "jid=?",
                            new String[]{JUMPHelper.getFullId(userId)}, null);

                    if (cursor.moveToFirst()) {
                        user = new YYUser(cursor);
                        YYIMChatDBUtil.addUserTag(user);
                    }

                    // Loads when the row is missing or its date is older than a day; the condition
                    // reduces to user == null or stale.
                    if ((null != user && !JUMPHelper.isDateInOneDay(user.getDate())) || null == user) {
                        YYIMChatManager.getInstance().loadUser(userId);
                    }

                } catch (Exception e) {
                    YYIMLogger.d(TAG, e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // A placeholder is returned so the result is never null, even while the load is
                // pending.
                if (null == user) {
                    user = new YYUser();
                    user.setUserId(userId);
                }
            }
        } else {
            user = new YYUser();
            user.setUserId(userId);
        }
        return user;
    }

    @Override
    public List<YYSearchEntity> searchUserByKey(String key) throws Exception {

        List<YYSearchEntity> list = new ArrayList<YYSearchEntity>();
        UserSearchRequestPacket requestPacket = new UserSearchRequestPacket(key);
        // Blocks for the search reply; failures propagate to the caller through the throws clause.
        UserSearchResultPacket resultPacket = JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(requestPacket).nextResultOrThrow();

        List<UserItem> items = resultPacket.getItems();
        if (items != null) {
            for (UserItem item : items) {
                YYSearchEntity searchEntity = new YYSearchEntity(item);
                YYRoster rosterItem = YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItem(JUMPHelper.getBareId(item.getJid()));
                // queryRosterItem returns an empty YYRoster for non-contacts, so friendship is
                // judged by a non-empty roster id.
                if (rosterItem != null && !TextUtils.isEmpty(rosterItem.getRosterId())) {
                    searchEntity.setFriend(true);
                } else {
                    searchEntity.setFriend(false);
                }
                // the current user is left out of the results
                if (!searchEntity.getId().equals(YYIMSessionManager.getInstance().getUserId())) {
                    list.add(searchEntity);
                }
            }
        }

        return list;
    }

    @Override
    public void updateUser(YYUser user) throws Exception {
        // Sends the profile as a vCard set without waiting for a reply; connection errors
        // propagate.
        VCardPacket cardPacket = new VCardPacket(user.toVcardEntity());
        cardPacket.setType(VCardPacket.Type.set);
        JUMPManager.getInstance().getConnection().sendPacket(cardPacket);
    }

    @Override
    public void updateUserOnMemery(YYUser user) {
        // Only users with a non-empty id are cached, keyed by that id under the user cache type.
        if (user != null && !TextUtils.isEmpty(user.getId())) {
            YYIMEntityCacheManager.getInstance().cache(YYIMEntityCacheManager.CacheType.user, user.getId(), user);
        }
    }
}

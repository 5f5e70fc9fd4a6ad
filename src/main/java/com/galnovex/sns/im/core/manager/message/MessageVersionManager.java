/*
 * Tracks, for each chat peer, the highest session version reached without a gap, and buffers
 * versions that arrive ahead of it. Each call posts its work to the shared
 * CommonThreadPoolExecutor. That work reads the stored version from YYIMSettings and compares it
 * with the message's version. It then advances the stored version, drops stale buffered entries,
 * or adds the new version to a sorted buffer kept in messageVersionArrayMap. Any exception along
 * the way is caught and only logged.
 */
package com.galnovex.sns.im.core.manager.message;

import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息版本号计算类
 */
public class MessageVersionManager {
    public static final MessageVersionManager instance = new MessageVersionManager();
    /**
     * The key is the peer id. The value lists, in ascending order, versions seen above the stored
     * version but not yet contiguous with it.
     */
    private Map<String, ArrayList<Long>> messageVersionArrayMap;

    private MessageVersionManager() {
        messageVersionArrayMap = new HashMap<>();
    }

    public static MessageVersionManager getInstance() {
        return instance;
    }

    public void pushMessageAndCheckVersion(final YYMessage message) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String from;
                    // The peer is the sender for received messages and the recipient otherwise, so
                    // both directions of one chat share a key.
                    if (message.getDirection().equals(YYMessage.DIRECTION_RECEIVE)) {
                        from = message.getFromId();
                    } else {
                        from = message.getToId();
                    }
                    long oldVersion = YYIMSettings.getInstance().getChatVersion(from);
                    ArrayList<Long> messageVersionArray = messageVersionArrayMap.get(from);
                    if (messageVersionArray == null) {
                        messageVersionArray = new ArrayList<>();
                    }

                    // Nothing stored yet (0 or negative): the message's version becomes the
                    // starting point and the buffer is left as it is.
                    if (oldVersion <= 0) {//老版本是0
                        YYIMSettings.getInstance().setChatVersion(from, message.getSessionVersion());
                        YYIMLogger.d("processMessageVersion", "old version = 0 , version:" + message.getSessionVersion());
                    } else {
                        if (message.getSessionVersion() <= oldVersion) {//新消息的版本号小于老版本 应该是拉了老版本消息
                            int index = 0;
                            // The buffer is ascending, so removing from the front while entries
                            // are below oldVersion drops every stale one. The stored version
                            // itself is not changed.
                            while (index < messageVersionArray.size() && messageVersionArray.get(index) < oldVersion) {
                                messageVersionArray.remove(index);
                            }
                        } else if (message.getSessionVersion() - oldVersion == 1) {//说明读到了新消息
                            long temp = message.getSessionVersion();
                            // Walks the buffer from the front, absorbing each entry that is at
                            // most one above temp. Example: stored 5, message 6, buffer [7, 8,
                            // 10]. Entries 7 and 8 are removed, 10 is kept since 10 - 8 = 2, and 8
                            // is stored.
                            while (0 < messageVersionArray.size()) {
                                long version = messageVersionArray.get(0);
                                if (version - temp > 1) {
                                    break;
                                }
                                messageVersionArray.remove(0);
                                temp = version;
                            }
                            YYIMSettings.getInstance().setChatVersion(from, temp);
                            YYIMLogger.d("processMessageVersion", "version:" + temp);
                        } else {
                            // A gap of two or more: the version waits in the buffer until the
                            // missing ones arrive. For example, with 5 stored, message 8 only adds
                            // 8.
                            messageVersionArray.add(message.getSessionVersion());
                            Collections.sort(messageVersionArray, new Comparator<Long>() {
                                @Override
                                public int compare(Long a, Long b) {
                                    return a < b ? -1 : 1;
                                }
                            });
                        }
                    }
                    // Put back on every path so that a newly created list is kept in the map for
                    // the next message from this peer.
                    messageVersionArrayMap.put(from, messageVersionArray);
                } catch (Exception e) {
                    YYIMLogger.d("processMessageVersion", "error:" + e);
                }
            }
        });

    }
}

package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYRecentChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Messages and the conversation list through YYIMChatManager, as the chat screens use it,
 * without a connection to the IM server.
 */
@RunWith(RobolectricTestRunner.class)
public class YYIMChatManagerTest {

    @Before
    public void setUp() {
        YYIMChat.getInstance().init(RuntimeEnvironment.getApplication());
        YYIMSessionManager.getInstance().setUserId("1001");
        YYIMSessionManager.getInstance().setAccount("1001");
        JUMPManager.getInstance().init("1001");
    }

    @After
    public void tearDown() {
        JUMPManager.getInstance().release();
    }

    /** A text sent while offline is kept, marked failed, and the sender is told so. */
    @Test
    public void sendTextOfflineStoresFailedMessage() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger code = new AtomicInteger();
        YYIMChatManager.getInstance().sendTextMessage("2002", "hello", YYMessage.TYPE_CHAT, new YYIMSimpleCallBack() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                code.set(errorCode);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1001, code.get());
        List<YYMessage> messages = YYIMChatManager.getInstance().getMessage("2002", YYMessage.TYPE_CHAT, 0, 15);
        assertEquals(1, messages.size());
        assertEquals("hello", messages.get(0).getChatContent().getMessage());
        assertEquals(Integer.valueOf(YYMessage.STATE_FAILD), messages.get(0).getStatus());
    }

    /** A received message counts as unread until the chat is marked read. */
    @Test
    public void unreadCountFallsWhenChatIsRead() {
        YYMessage in = YYMessage.buildSendMessage("1001", new YYMessageContent("hi", 2), YYMessage.TYPE_CHAT);
        in.setFromId("2002");
        in.setToId("1001");
        in.setOppoId("2002");
        in.setDirection(YYMessage.DIRECTION_RECEIVE);
        in.setStatus(YYMessage.STATE_NEW);
        for (android.net.Uri tu : new android.net.Uri[]{com.galnovex.sns.im.db.RecentMessageDBTable.CONTENT_URI, com.galnovex.sns.im.db.MessageDBTable.CONTENT_URI}) {
        android.database.Cursor c0 = YYIMDBHandler.getInstance().query(tu, null, null, null, null);
        while (c0 != null && c0.moveToNext()) { StringBuilder b = new StringBuilder("DBG before " + tu); for (int i = 0; i < c0.getColumnCount(); i++) b.append(' ').append(c0.getColumnName(i)).append('=').append(c0.getString(i)); System.err.println(b); } }
        android.net.Uri u = YYIMChatDBUtil.addMessageToDB(in);
        System.err.println("DBG uri=" + u + " user=" + YYIMSessionManager.getInstance().getUserId() + " anon=" + YYIMSessionManager.getInstance().isAnonymous() + " full=" + com.galnovex.sns.im.util.JUMPHelper.getFullId("1001"));
        android.database.Cursor c = YYIMDBHandler.getInstance().query(com.galnovex.sns.im.db.RecentMessageDBTable.CONTENT_URI, null, null, null, null);
        while (c != null && c.moveToNext()) { StringBuilder b = new StringBuilder("DBG row"); for (int i = 0; i < c.getColumnCount(); i++) b.append(' ').append(c.getColumnName(i)).append('=').append(c.getString(i)); System.err.println(b); }
        assertEquals(1, YYIMChatManager.getInstance().getUnreadMsgsCount());
        YYRecentChat chat = YYIMChatManager.getInstance().getRecentChatById("2002");
        assertNotNull(chat);

        YYIMChatManager.getInstance().batchUpdateMessageState("2002", YYMessage.STATE_SENT_OR_READ);

        assertEquals(0, YYIMChatManager.getInstance().getUnreadMsgsCount());
    }
}

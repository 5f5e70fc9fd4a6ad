package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;

import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.JUMPHelper;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.cache2.ImIntegrationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules under the chat screens: unread counts and the state of messages that fail. */
@RunWith(RobolectricTestRunner.class)
public class YYIMChatManagerTest extends ImSessionTest {

    /** As an activity start does it: the IM signs in with the session of the app's login. */
    private void connectIm() {
        ImIntegrationManager.getInstance().loginIm();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
    }

    private List<Integer> send(final String to, String text) {
        final List<Integer> result = new ArrayList<Integer>();
        YYIMChatManager.getInstance().sendTextMessage(to, text, YYMessage.TYPE_CHAT, new YYIMSimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                result.add(0);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                result.add(errorCode);
            }
        });
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !result.isEmpty();
            }
        });
        return result;
    }

    private static YYMessage last(String chatId) {
        List<YYMessage> messages = YYIMChatManager.getInstance().getMessage(chatId, YYMessage.TYPE_CHAT, 0, 15);
        return messages.get(messages.size() - 1);
    }

    @Test
    public void sendsThatFailAreKeptAsFailed() {
        // signed in while the IM server can't be reached
        String imServer = System.getProperty("im.server.address");
        System.setProperty("im.server.address", "127.0.0.1:1");
        ImIntegrationManager.getInstance().loginIm();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.isInited() && JUMPManager.getInstance().getConnection() != null;
            }
        });
        assertEquals(1001, (int) send("2002", "offline").get(0));
        assertEquals(Integer.valueOf(YYMessage.STATE_FAILD), last("2002").getStatus());
        JUMPManager.getInstance().release();

        // the server refuses a member that it doesn't know
        System.setProperty("im.server.address", imServer);
        connectIm();
        assertEquals(1001, (int) send("9999", "nobody").get(0));
        assertEquals(Integer.valueOf(YYMessage.STATE_FAILD), last("9999").getStatus());
        assertEquals(2, session.server.getStore().messages.size());
    }

    @Test
    public void receivedMessagesStayUnreadUntilTheChatIsRead() throws Exception {
        connectIm();
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        b.sendText("2001", "one");
        b.sendText("2001", "two");
        b.close();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return YYIMChatManager.getInstance().getUnreadMsgsCount("2002") >= 2
                        && YYIMChatManager.getInstance().getUnreadMsgsCount("pub_harbor_news") == 1;
            }
        });
        assertEquals(2, YYIMChatManager.getInstance().getUnreadMsgsCount("2002"));
        // and the seeded service account's message
        assertEquals(3, YYIMChatManager.getInstance().getUnreadMsgsCount());

        YYIMChatManager.getInstance().batchUpdateMessageState("2002", YYMessage.STATE_SENT_OR_READ);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return session.server.getStore().readVersion(2001, 2002) == 4;
            }
        });
        assertEquals(1, YYIMChatManager.getInstance().getUnreadMsgsCount());
        // the server keeps it: the seeded two and the two new ones are read
        assertEquals(4, session.server.getStore().readVersion(2001, 2002));
    }

    @Test
    public void groupsTheUserWasAddedToLoadAtSignIn() throws Exception {
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        final String group = JUMPHelper.getBareId(b.createGroup("Sales", "2001", "2003"));
        b.close();

        connectIm();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !YYIMChatManager.getInstance().getChatGroups().isEmpty();
            }
        });
        YYChatGroup loaded = YYIMChatManager.getInstance().getChatGroups().get(0);
        assertEquals(group, loaded.getChatGroupId());
        assertEquals("Sales", loaded.getName());
        assertEquals(3, YYIMChatManager.getInstance().getChatGroupMembers(group, -1).size());
    }
}

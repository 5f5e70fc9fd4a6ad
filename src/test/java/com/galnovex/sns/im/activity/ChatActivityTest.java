package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galnovex.sns.im.ImLocalState;
import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.selrivo.youpu.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import esnserver.Store;

/** The chat screen after the app's own login, opened as contacts open it (ContactsClickListenerUtil.chatUser). */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        ImLocalState.reset();
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        JUMPManager.getInstance().release();
        session.stop();
    }

    private ChatActivity openChat(String memberId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, memberId);
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "chat");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void textSentToAnotherUserReachesTheServerAndHisSession() throws Exception {
        final ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        ChatActivity chat = openChat("2002");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("Meet at three?");
        chat.findViewById(R.id.chat_send_btn).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !b.received.isEmpty();
            }
        });
        b.close();

        assertEquals(1, b.received.size());
        assertTrue(b.received.get(0).getContent().contains("Meet at three?"));
        List<Store.Message> stored = session.server.getStore().messages;
        assertEquals(2001, stored.get(stored.size() - 1).fromMemberId);
        assertEquals(2002, stored.get(stored.size() - 1).toMemberId);
        List<YYMessage> mine = YYIMChatManager.getInstance().getMessage("2002", YYMessage.TYPE_CHAT, 0, 15);
        YYMessage sent = mine.get(mine.size() - 1);
        assertEquals("Meet at three?", sent.getChatContent().getMessage());
        assertEquals(Integer.valueOf(YYMessage.STATE_SENT_OR_READ), sent.getStatus());
    }

    @Test
    public void historyOfTheChatLoadsFromTheServer() {
        ChatActivity chat = openChat("2002");
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
            }
        });
        ListAdapter rows = list.getAdapter();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof YYMessage) {
                texts.append(((YYMessage) rows.getItem(i)).getChatContent().getMessage()).append('|');
            }
        }
        assertEquals("The contract draft is ready for review.|Thanks, I will read it this afternoon.|", texts.toString());
    }
}

package com.galnovex.sns.im.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.util.JUMPHelper;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The conversation list of the main screen's chat tab after the app's own login. */
@RunWith(RobolectricTestRunner.class)
public class RecentchatFragmentTest extends ImSessionTest {

    @Test
    public void messageWhileAwayShowsAsUnreadInTheChatTab() throws Exception {
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        b.sendText("2001", "Are you coming?");
        b.close();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView[] list = {chatTab(main)};
        int row = list[0].getHeaderViewsCount();
        YYRecentChat chat = (YYRecentChat) list[0].getAdapter().getItem(row);
        assertEquals("2002", chat.getFromId());
        View view = list[0].getAdapter().getView(row, null, list[0]);
        assertEquals("Are you coming?", ((TextView) view.findViewById(R.id.recent_chat_message)).getText().toString());
        assertEquals("1", ((TextView) view.findViewById(R.id.recent_chat_unread)).getText().toString());

        // the row opens the chat; once the user leaves it, the chat counts as read, here and on the server
        list[0].performItemClick(view, row, row);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("2002", open.getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_ID));
        Robolectric.buildActivity(ChatActivity.class, open).setup().pause();
        final int at = row;
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((YYRecentChat) list[0].getAdapter().getItem(at)).getNewmsg_count() == 0
                        && session.server.getStore().readVersion(2001, 2002) == 3;
            }
        });
        assertEquals(0, ((YYRecentChat) list[0].getAdapter().getItem(row)).getNewmsg_count());
        assertEquals(3, session.server.getStore().readVersion(2001, 2002));
    }

    @Test
    public void chatTabNamesTheOtherMemberByHisCard() throws Exception {
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        b.sendText("2001", "Lunch?");
        b.close();

        final ListView list = chatTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        final int row = list.getHeaderViewsCount();
        // the IM login loads the colleagues' cards from the server; the row then shows the name
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "Wang Fang".equals(name(list, row));
            }
        });
        assertEquals("Wang Fang", name(list, row));
    }

    @Test
    public void groupMessagesWhileAwayShowInTheChatTabAndTheGroupChat() throws Exception {
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        String group = b.createGroup("Sales", "2001", "2003");
        b.sendGroupText(group, "Targets are out");
        b.sendGroupText(group, "Please check yours");
        b.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = chatTab(main);
        final int[] at = new int[1];
        final String id = JUMPHelper.getBareId(group);
        // the seeded chat with 2002 has a row too
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                for (at[0] = list.getHeaderViewsCount(); at[0] < list.getAdapter().getCount(); at[0]++) {
                    if (id.equals(((YYRecentChat) list.getAdapter().getItem(at[0])).getChatGroupId())) {
                        return true;
                    }
                }
                return false;
            }
        });
        int row = at[0];
        View view = list.getAdapter().getView(row, null, list);
        assertEquals(id, ((YYRecentChat) list.getAdapter().getItem(row)).getChatGroupId());
        assertTrue(((TextView) view.findViewById(R.id.recent_chat_message)).getText().toString().contains("Please check yours"));
        assertEquals("2", ((TextView) view.findViewById(R.id.recent_chat_unread)).getText().toString());

        // the row opens the group chat, which shows both texts (the first from the server's history)
        list.performItemClick(view, row, row);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return texts(messages).equals("Targets are out|Please check yours|");
            }
        });
        assertEquals("Targets are out|Please check yours|", texts(messages));
    }

    private static String texts(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof YYMessage) {
                texts.append(((YYMessage) list.getAdapter().getItem(i)).getChatContent().getMessage()).append('|');
            }
        }
        return texts.toString();
    }

    private static String name(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.recent_chat_name)).getText().toString();
    }

    /** Opens the main screen's chat tab and waits for its first conversation row. */
    private static ListView chatTab(final MainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("chat");
        final ListView[] list = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag("chat");
                list[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.recent_chat_list);
                return list[0] != null && list[0].getAdapter().getCount() > list[0].getHeaderViewsCount();
            }
        });
        return list[0];
    }
}

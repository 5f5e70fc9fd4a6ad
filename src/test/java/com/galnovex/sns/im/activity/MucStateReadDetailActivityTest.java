package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.selrivo.youpu.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Who has read one's group message: "N人未读" under it opens the read and unread members. */
@RunWith(RobolectricTestRunner.class)
public class MucStateReadDetailActivityTest extends ImSessionTest {

    @Test
    public void mentionedMembersShowUnderReadAndUnread() throws Exception {
        ImPeer wang = new ImPeer(session.server, "13800000002", "secret02", "2002");
        final String group = JUMPHelper.getBareId(wang.createGroup("Bay 3", "2001", "2003"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, group).putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "groupchat");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // the chat's opening connects the IM, which then loads the group's members
        AppSession.waitFor(() -> JUMPManager.getInstance().isAuthenticated()
                && YYIMChatManager.getInstance().getChatGroupMemberByid(group).size() == 3);

        // "@" and a member picked, twice, then the text
        EditText field = (EditText) chat.findViewById(R.id.chat_edit_text);
        for (YYChatGroupMember member : YYIMChatManager.getInstance().getChatGroupMemberByid(group)) {
            if (!"2001".equals(member.getId())) {
                field.append("@");
                chat.getChatFragment().onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("result_user_at_entity", member));
            }
        }
        field.append("please check the racks");
        chat.findViewById(R.id.chat_send_btn).performClick();
        AppSession.waitFor(() -> wang.groupReceived.size() == 1);
        MUCMessagePacket sent = wang.groupReceived.get(0);
        wang.read(JUMPHelper.getFullId(group), sent.getId(), sent.getSessionVersion());
        wang.close();

        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list refreshes at most every 500 ms
            return AppSession.find(list, "1人未读") != null;
        });
        AppSession.find(list, "1人未读").performClick();
        Intent detail = AppSession.started(chat, MucStateReadDetailActivity.class);
        final MucStateReadDetailActivity screen = Robolectric.buildActivity(MucStateReadDetailActivity.class, detail).setup().get();
        AppSession.waitFor(() -> ((android.view.ViewGroup) screen.findViewById(R.id.muc_unread_list)).getChildCount() > 0);
        assertEquals("\n  [Bay 3]\n  [已读 (1)]\n  [Wang Fang]\n  [未读 (1)]\n  [Zhao Lei]",
                AppSession.texts((android.view.View) screen.findViewById(R.id.muc_read_title).getParent()));
    }
}

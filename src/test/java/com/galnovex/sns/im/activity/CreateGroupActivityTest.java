package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.SimpleSelectUser;
import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.selrivo.youpu.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import esnserver.Store;

/** A group chat made on its screen after the app's own login, as the member picker opens it. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest extends ImSessionTest {

    @Test
    public void groupOfTwoMembersIsMadeAndItsTextReachesAMember() throws Exception {
        final ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        // the picker's choice: the user first, then the two members (GroupCreateSelectPresenter.createChatGroup)
        GroupCreateSelectPresenter.setSelectUserList(new ArrayList<ISelectUser>(Arrays.asList(
                new SimpleSelectUser().setId("2001"), new SimpleSelectUser().setId("2002"), new SimpleSelectUser().setId("2003"))));
        final CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class)).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
        CreateGroupSteps.chooseCommonGroup(create);
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Project team");
        ((ViewAnimator) create.findViewById(R.id.vf_steps)).getChildAt(0).findViewById(R.id.next_step).performClick();
        final Intent[] open = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                // the login's own start of the main screen comes first
                open[0] = shadowOf(create).getNextStartedActivity();
                return open[0] != null && ChatActivity.class.getName().equals(open[0].getComponent().getClassName());
            }
        });
        Store.Group group = session.server.getStore().groups.values().iterator().next();
        assertEquals("Project team", group.name);
        assertEquals(Arrays.asList(2001, 2002, 2003), group.members);
        assertEquals(group.id, open[0].getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_ID));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open[0]).setup().get();
        // the group's notice names who invited whom, the user by his own card
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return notices(list).contains("邀请");
            }
        });
        assertEquals("\n  [Li Ming邀请Wang Fang、Zhao Lei加入了群聊]", notices(list));
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("Kick-off at ten");
        chat.findViewById(R.id.chat_send_btn).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !b.groupReceived.isEmpty();
            }
        });
        b.close();
        assertTrue(b.groupReceived.get(0).getContent().contains("Kick-off at ten"));
        // from the group, with the sender as resource
        assertTrue(b.groupReceived.get(0).getFrom().startsWith(group.id + ".") && b.groupReceived.get(0).getFrom().contains("/2001"));
    }

    /** The group notices the chat shows. */
    private static String notices(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View prompt = list.getAdapter().getView(i, null, list).findViewById(R.id.chat_item_prompt);
            if (prompt != null) {
                texts.append(AppSession.texts(prompt));
            }
        }
        return texts.toString();
    }

    private CreateGroupActivity openWith(String... members) {
        List<ISelectUser> chosen = new ArrayList<ISelectUser>();
        for (String m : members) {
            chosen.add(new SimpleSelectUser().setId(m));
        }
        GroupCreateSelectPresenter.setSelectUserList(chosen);
        return Robolectric.buildActivity(CreateGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class)).setup().get();
    }

    @Test
    public void theContactsGroupListShowsTheGroupLastWrittenInFirstAmongTheCommonGroups() throws Exception {
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        b.createGroup("Sales", "2001");
        b.sendGroupText(b.createGroup("Launch", "2001"), "Kick-off at nine");
        b.close();
        // the app's start signs in to the IM, which loads the user's groups and, once a day, their last activity
        Robolectric.buildActivity(com.selrivo.youpu.MainActivity.class).setup();
        AppSession.waitFor(() -> com.galnovex.sns.im.core.YYIMSettings.getInstance().getActiveLoadTs() > 0);
        // contacts → 群组
        final android.app.Activity groups = Robolectric.buildActivity(com.selrivo.youpu.contacts.ContactsGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.selrivo.youpu.contacts.ContactsGroupActivity.class)
                        .putExtra("type", 2).putExtra("model", 0)).setup().get();
        final ListView list = AppSession.find(groups.getWindow().getDecorView(), ListView.class);
        AppSession.waitFor(() -> list.getAdapter().getCount() == 4);
        // its rows top to bottom: the section of common groups, then that of inactive ones
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(AppSession.texts(list.getAdapter().getView(i, null, list)));
        }
        assertEquals("[" + groups.getString(com.selrivo.youpu.R.string.common_groups) + "][Launch][2]["
                + groups.getString(com.selrivo.youpu.R.string.inactive_groups) + "][Sales][2]", rows.toString().replace("\n  ", ""));
    }

    @Test
    public void colleaguesOfOneCompanyGetATeamOfItThatOpensItsChat() {
        CreateGroupActivity create = openWith("2001", "2002", "2003");
        assertEquals("Harbor Light Trading Co.", CreateGroupSteps.typeShown(create, R.string.search_team_text));
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Launch crew");
        ((ViewAnimator) create.findViewById(R.id.vf_steps)).getChildAt(0).findViewById(R.id.next_step).performClick();
        final String chat = CreateGroupSteps.started(create, ChatActivity.class).getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_ID);
        assertTrue(chat, chat.matches("group_1001_\\d+"));
        Store.Group room = session.server.getStore().groups.get(chat);
        assertEquals("Launch crew", room.name);
        assertEquals(Arrays.asList(2001, 2002, 2003), room.members);
        // the team's chat reaches the user's app as the server makes it
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return YYIMChatManager.getInstance().getChatGroupById(chat) != null;
            }
        });
        assertEquals("Launch crew", YYIMChatManager.getInstance().getChatGroupById(chat).getName());
    }

    @Test
    public void aNameThatATeamOfTheCompanyHasIsRefused() {
        CreateGroupActivity create = openWith("2001", "2002");
        CreateGroupSteps.typeShown(create, R.string.search_team_text);
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Launch team");
        ((ViewAnimator) create.findViewById(R.id.vf_steps)).getChildAt(0).findViewById(R.id.next_step).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null
                        && AppSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("团队名称已存在");
            }
        });
        assertTrue(AppSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("团队名称已存在"));
        assertTrue(session.server.getStore().groups.isEmpty());
    }
}

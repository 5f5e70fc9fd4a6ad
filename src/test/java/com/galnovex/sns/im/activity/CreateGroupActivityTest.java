package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.SimpleSelectUser;
import com.galnovex.sns.im.ImLocalState;
import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.selrivo.youpu.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import esnserver.Store;

/** A group chat made on its screen after the app's own login, as the member picker opens it. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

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
}

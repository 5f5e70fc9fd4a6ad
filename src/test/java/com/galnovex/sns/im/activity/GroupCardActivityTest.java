package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.GroupActivity;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

/** A team's card, from the contacts' "join a team" list, and its member list. */
@RunWith(RobolectricTestRunner.class)
public class GroupCardActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
        // a new device: the member lists' database (kept open in a static of the app) opens anew, not an earlier test's
        com.galnovex.sns.im.db.GroupMemberDbHelper.clearInstance();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The card of "Launch team", as ContactsGroupActivity's quick action 加入团队 (GroupActivity, all groups) opens it. */
    private static GroupCardActivity openCard() {
        Intent all = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class)
                .putExtra("extra_all_group", true).putExtra("extra_nav_title", "加入团队");
        final GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, all).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(groups.getWindow().getDecorView()).contains("Launch team");
            }
        });
        ListView list = AppSession.find(groups.getWindow().getDecorView(), ListView.class);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof QunzuData && "Launch team".equals(((QunzuData) list.getAdapter().getItem(i)).getName())) {
                row = i;
            }
        }
        groups.onItemClick(list, null, row, row);
        final GroupCardActivity card = Robolectric.buildActivity(GroupCardActivity.class,
                AppSession.started(groups, GroupCardActivity.class)).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((TextView) card.findViewById(R.id.tv_group_name)).getText().length() > 0;
            }
        });
        return card;
    }

    /** What the member list that the card's member row (ll_group_member) opens shows, once it shows the name. */
    private static String members(GroupCardActivity card, final String name) {
        card.findViewById(R.id.ll_group_member).performClick();
        Intent members = AppSession.started(card, GroupAllMemberActivity.class);
        assertNotNull(members);
        final GroupAllMemberActivity memberList = Robolectric.buildActivity(GroupAllMemberActivity.class, members).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(memberList.getWindow().getDecorView()).contains(name);
            }
        });
        return AppSession.texts(memberList.getWindow().getDecorView());
    }

    @Test
    public void theCardShowsItsMemberCountAndItsMembersOpen() {
        GroupCardActivity card = openCard();
        assertEquals("Launch team", ((TextView) card.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("2", ((TextView) card.findViewById(R.id.tv_group_card_member_count)).getText().toString());
        String shown = members(card, "Wang Fang");
        assertTrue(shown, shown.contains("[Wang Fang]") && shown.contains("[Li Ming]"));
    }

    @Test
    public void whoJoinedOrLeftSinceTheMembersFirstOpenedIsSeenWhenTheyOpenAgain() throws Exception {
        GroupCardActivity card = openCard();
        members(card, "Wang Fang");
        // on her phone Wang Fang adds Zhao Lei (2003) to the team and leaves it
        String server = session.server.getBaseUrl() + "/rest/";
        String token = new JSONObject(new Scanner(new URL(server + "oauth2/loginWithPhoneCode?phone=13800000002&code=secret02")
                .openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getString("access_token");
        new URL(server + "group/addGroupMember?gid=6001&member_ids=2003&access_token=" + token).openStream().close();
        new URL(server + "group/exitGroup?gid=6001&access_token=" + token).openStream().close();
        Thread.sleep(AntiFastClickListener.INTERVAL);
        String shown = members(card, "Zhao Lei");
        assertTrue(shown, shown.contains("[Li Ming]") && !shown.contains("Wang Fang"));
    }

    @Test
    public void anOwnerChangeSinceTheMembersFirstOpenedIsSeenWhenTheyOpenAgain() throws Exception {
        // Wang Fang opens the members: the owner Li Ming first, then her
        session.login("13800000002", "secret02");
        GroupCardActivity card = openCard();
        String shown = members(card, "Wang Fang");
        assertTrue(shown, shown.contains("[Li Ming]\n  [Wang Fang]"));
        // on his phone Li Ming hands the team to her (ChooseMemberActivity's 转让群主)
        String server = session.server.getBaseUrl() + "/rest/";
        String token = new JSONObject(new Scanner(new URL(server + "oauth2/loginWithPhoneCode?phone=13800000001&code=secret01")
                .openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getString("access_token");
        new URL(server + "group/transferGroup?gid=6001&member_id=2002&qz_id=1001&access_token=" + token).openStream().close();
        Thread.sleep(AntiFastClickListener.INTERVAL);
        shown = members(card, "[Wang Fang]\n  [Li Ming]");
        assertTrue(shown, shown.contains("[Wang Fang]\n  [Li Ming]"));
    }
}

package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.galnovex.chaoke.base.esn.data.SimpleSelectUser;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectManager;
import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.team_size_upgrade.TeamSizeUpdateActivity;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.NotifyActivity;
import com.selrivo.youpu.chat.NoticeListActivity;
import com.selrivo.youpu.contacts.QunzuActivity;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

/** Teams (a company's internal groups) made on their form after the app's login, and their settings screen. */
@RunWith(RobolectricTestRunner.class)
public class TeamInfoActivityTest extends ImSessionTest {

    /** The chat screen the last team form opened. */
    private Intent opened;

    /** The team form as the team page's "create" opens it (GroupActivity, no extras); returns the chat it opens. */
    private String makeTeam(String name) {
        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupCreateActivity.class)).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
        ((EditText) create.findViewById(R.id.et_group_name)).setText(name);
        ((ViewAnimator) create.findViewById(R.id.vf_steps)).getChildAt(0).findViewById(R.id.next_step).performClick();
        opened = CreateGroupSteps.started(create, ChatActivity.class);
        final String chat = opened.getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_ID);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return YYIMChatManager.getInstance().getChatGroupById(chat) != null;
            }
        });
        return chat;
    }

    /** The team's settings as QunzuActivity's top-bar button opens them (startGroupSettingActivityForResult, no members). */
    private static TeamInfoActivity openSettings(String chat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity.class)
                .putExtra(TeamInfoActivity.EXTRA_ID, JUMPHelper.getTeamId(chat))
                .putExtra(TeamInfoActivity.EXTRA_GROUP_PUBLIC, true)
                .putExtra(TeamInfoActivity.EXTRA_GROUP_MEMBER_IDS, (String) null)
                .putExtra("qz_id", JUMPHelper.getQzid(chat));
        final TeamInfoActivity info = Robolectric.buildActivity(TeamInfoActivity.class, intent).setup().get();
        // the team's info from the server shows its member check to its owner
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return info.findViewById(R.id.chatgroup_member_verify_switch).getVisibility() == View.VISIBLE;
            }
        });
        return info;
    }

    private static void waitForText(final Activity screen, final int view, final String text) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return text.equals(((TextView) screen.findViewById(view)).getText().toString());
            }
        });
        assertEquals(text, ((TextView) screen.findViewById(view)).getText().toString());
    }

    /** Presses the confirming button of the dialog the screen shows (CustomDialog). */
    private static void confirm() {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
    }

    @Test
    public void teamMadeOnItsFormOpensItsChat() {
        String chat = makeTeam("Design crew");
        assertTrue(chat, chat.matches("group_1001_\\d+"));
        assertEquals("Design crew", session.server.getStore().groups.get(chat).name);
        assertEquals(Arrays.asList(2001), session.server.getStore().groups.get(chat).members);
        assertEquals("Design crew", YYIMChatManager.getInstance().getChatGroupById(chat).getName());

        // the team's chat is a tab frame: the chat itself, the team's files and its feed
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        String tabs = AppSession.texts(room.findViewById(android.R.id.tabhost));
        assertTrue(tabs, tabs.contains("[" + room.getString(R.string.chat) + "]"));
        assertTrue(tabs, tabs.contains("[" + room.getString(R.string.chat_file_title) + "]"));
    }

    @Test
    public void teamChatOpenedByItsSpaceAndTeamIdsIsTheTeamsChat() {
        String chat = makeTeam("Design crew");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ContactsClickListenerUtil.goQunzuChatWithQz(from, JUMPHelper.getQzid(chat), JUMPHelper.getTeamId(chat));
        assertEquals(chat, shadowOf(from).getNextStartedActivity().getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_ID));
    }

    @Test
    public void theTeamChatsLogTabShowsTheTeamsLogPage() throws Exception {
        // a paid edition's chats have the tab: the test's own call pays for the company
        session.server.getStore().companies.get(1001).paid = true;
        String chat = makeTeam("Design crew");
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        // the 日志 tab, once the team's tabs are in from the server
        android.widget.TabHost host = (android.widget.TabHost) room.findViewById(android.R.id.tabhost);
        assertTrue(AppSession.texts(host).contains("[" + room.getString(R.string.chat_tab_log) + "]"));
        host.setCurrentTabByTag(com.selrivo.youpu.attachment.WebBrowserFragment.class.getSimpleName());
        final android.webkit.WebView[] page = new android.webkit.WebView[1];
        AppSession.waitFor(() -> (page[0] = AppSession.find(host.getTabContentView(), android.webkit.WebView.class)) != null
                && shadowOf(page[0]).getLastLoadedUrl() != null && shadowOf(page[0]).getLastLoadedUrl().contains("/team/log"));
        String url = shadowOf(page[0]).getLastLoadedUrl();
        assertTrue(url, url.startsWith(session.server.getBaseUrl() + "/team/log?") && url.contains("teamId=" + JUMPHelper.getTeamId(chat)));
        String shown = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(shown, shown.contains("Design crew · 日志") && shown.contains("<li>Li Ming</li>"));
    }

    /** A request of another user's phone to the server. */
    private String call(String path) throws Exception {
        return new Scanner(new URL(session.server.getBaseUrl() + "/rest/" + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void aTeamsNoticeOpensItsPageWhoseBarOpensItsSettings() throws Exception {
        // Wang Fang, signed in on her phone (its IM session names the team room), makes a team with this user
        ImPeer wang = new ImPeer(session.server, "13800000002", "secret02", "2002");
        String token = new JSONObject(call("oauth2/loginWithPhoneCode?phone=13800000002&code=secret02"))
                .getJSONObject("data").getString("access_token");
        final int gid = new JSONObject(call("group/createGroupAddMids?access_token=" + token
                + "&qz_id=1001&group_name=Launch%20crew&member_ids=2001")).getJSONObject("data").getInt("gid");
        wang.close();
        // its push opens the notice list, whose team notice opens the team's page
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NotifyActivity.class).putExtra("data", "{\"data\":{\"type_detail\":\"group_join\",\"qz_id\":1001,\"id\":" + gid + "}}"))
                .setup().get();
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class,
                CreateGroupSteps.started(notify, NoticeListActivity.class)).setup().get();
        final ListView rows = (ListView) notices.findViewById(R.id.feed_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter().getCount() > rows.getHeaderViewsCount();
            }
        });
        int row = rows.getHeaderViewsCount();
        assertTrue(AppSession.texts(rows.getAdapter().getView(row, null, rows)).contains("Wang Fang added you to the team Launch crew"));
        rows.performItemClick(null, row, row);
        QunzuActivity page = Robolectric.buildActivity(QunzuActivity.class,
                CreateGroupSteps.started(notices, QunzuActivity.class)).setup().get();
        assertEquals("Launch crew", ((TextView) page.findViewById(R.id.nav_tv)).getText().toString());
        // the team's chat room reaches the app's IM, which the settings read
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return YYIMChatManager.getInstance().getChatGroupById("group_1001_" + gid) != null;
            }
        });
        page.findViewById(R.id.nav_right_bt).performClick();
        final TeamInfoActivity info = Robolectric.buildActivity(TeamInfoActivity.class,
                CreateGroupSteps.started(page, TeamInfoActivity.class)).setup().get();
        waitForText(info, R.id.tv_group_name, "Launch crew");
        waitForText(info, R.id.topbar_title, info.getString(R.string.im_team_setting, 2));
    }

    @Test
    public void ownerInvitesAMemberHandsTheTeamOnAndQuits() throws InterruptedException {
        final String chat = makeTeam("Design crew");
        TeamInfoActivity info = openSettings(chat);
        assertEquals("Design crew", ((TextView) info.findViewById(R.id.tv_group_name)).getText().toString());
        // the info row opens the team's page, its name row the editor, whose save renames the team and its chat
        info.findViewById(R.id.ll_group_edit).performClick();
        GroupInfoActivity page = Robolectric.buildActivity(GroupInfoActivity.class,
                CreateGroupSteps.started(info, GroupInfoActivity.class)).setup().get();
        page.findViewById(R.id.ll_group_name).performClick();
        GroupInfoModifyActivity edit = Robolectric.buildActivity(GroupInfoModifyActivity.class,
                CreateGroupSteps.started(page, GroupInfoModifyActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.et_group_info)).setText("Design studio");
        edit.findViewById(R.id.nav_right_tv).performClick();
        waitForText(info, R.id.tv_group_name, "Design studio");
        assertEquals("Design studio", session.server.getStore().groups.get(chat).name);
        // the member grid's invite cell (the kick cell comes last) opens the picker; its pick comes back as it hands it on
        GridView grid = (GridView) info.findViewById(R.id.chatgroup_info_gridview);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 2, null, grid).findViewById(R.id.chatgroup_info_grid_item_icon).performClick();
        Intent picker = CreateGroupSteps.started(info, null);
        ContactSelectManager.getInstance().dispatchData(new SimpleSelectUser().setId("2002"), picker.getStringExtra("extra_selector_id"), false);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return YYIMChatManager.getInstance().getChatGroupMemberByid(chat).size() == 2;
            }
        });
        assertEquals(Arrays.asList(2001, 2002), session.server.getStore().groups.get(chat).members);

        // the owner's "exit" hands the team on first
        Thread.sleep(AntiFastClickListener.INTERVAL);
        info.findViewById(R.id.tv_exit_group).performClick();
        ChooseMemberActivity choose = Robolectric.buildActivity(ChooseMemberActivity.class,
                CreateGroupSteps.started(info, ChooseMemberActivity.class)).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.member_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.member_name);
            if (name != null && "Wang Fang".equals(name.getText().toString())) {
                row.performClick();
            }
        }
        confirm();
        waitForText(info, R.id.tv_dismiss_group, info.getString(R.string.exit_group));
        assertEquals(2002, session.server.getStore().groups.get(chat).owner);

        // the screen's own guard against fast clicks (one listener for its rows)
        Thread.sleep(AntiFastClickListener.INTERVAL);
        info.findViewById(R.id.tv_dismiss_group).performClick();
        confirm();
        final TeamInfoActivity quitting = info;
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return quitting.isFinishing() && shadowOf(quitting).getResultCode() == TeamInfoActivity.RESULT_CODE_EXIT;
            }
        });
        assertEquals(TeamInfoActivity.RESULT_CODE_EXIT, shadowOf(info).getResultCode());
        assertEquals(Arrays.asList(2002), session.server.getStore().groups.get(chat).members);
    }

    @Test
    public void ownerAsksForALargerTeamAndTheAskIsKept() {
        String chat = makeTeam("Design crew");
        TeamInfoActivity info = openSettings(chat);
        info.findViewById(R.id.team_size_upgrade).performClick();
        Intent open = CreateGroupSteps.started(info, TeamSizeUpdateActivity.class);
        TeamSizeUpdateActivity size = Robolectric.buildActivity(TeamSizeUpdateActivity.class, open).setup().get();
        waitForText(size, R.id.tv_btn_apply, size.getString(R.string.submit_team_size_update_applications));
        size.findViewById(R.id.ll_btn_apply).performClick();
        confirm();
        waitForText(size, R.id.tv_btn_apply, size.getString(R.string.revoke_team_size_update_applications));
        // the server keeps the ask: the page opened again offers to withdraw it
        TeamSizeUpdateActivity again = Robolectric.buildActivity(TeamSizeUpdateActivity.class, open).setup().get();
        waitForText(again, R.id.tv_btn_apply, again.getString(R.string.revoke_team_size_update_applications));
    }

    @Test
    public void settingsOpenedBeforeTheImHasStoredTheTeamCloseWithoutACrash() {
        // Li Ming's team "Launch team" (6001), whose room the IM, not yet signed in, has not stored
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity.class)
                .putExtra(TeamInfoActivity.EXTRA_ID, 6001)
                .putExtra(TeamInfoActivity.EXTRA_GROUP_PUBLIC, true)
                .putExtra("qz_id", 1001);
        final TeamInfoActivity info = Robolectric.buildActivity(TeamInfoActivity.class, intent).setup().get();
        AppSession.waitFor(info::isFinishing);
        assertTrue(info.isFinishing());
        // the IM sign-in that the screen's start began ends before the test does
        AppSession.waitFor(() -> JUMPManager.getInstance().isAuthenticated());
    }
}

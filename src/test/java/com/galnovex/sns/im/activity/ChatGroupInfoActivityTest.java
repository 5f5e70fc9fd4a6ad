package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.SimpleSelectUser;
import com.galnovex.chaoke.base.esn.manager.ContactSelectManager;

import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.activity.groupbanned.ChatGroupBannedActivity;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.util.JUMPHelper;
import com.selrivo.youpu.AppSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** A group's info screen and the screens it opens, reached from the group chat's info button after the app's login. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupInfoActivityTest extends ImSessionTest {

    /** The user makes a group of himself and the members on its screen; returns the group chat it opens. */
    private ChatActivity makeGroup(String name, String... members) {
        List<ISelectUser> chosen = new ArrayList<ISelectUser>();
        chosen.add(new SimpleSelectUser().setId("2001"));
        for (String m : members) {
            chosen.add(new SimpleSelectUser().setId(m));
        }
        GroupCreateSelectPresenter.setSelectUserList(chosen);
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class)).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                // signed in, with the colleagues' cards (their names) that come after
                YYUser card = YYIMChatManager.getInstance().queryUser("2003");
                return JUMPManager.getInstance().isAuthenticated() && card != null && "Zhao Lei".equals(card.getName());
            }
        });
        try {
            CreateGroupSteps.chooseCommonGroup(create);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ((EditText) create.findViewById(R.id.et_group_name)).setText(name);
        ((ViewAnimator) create.findViewById(R.id.vf_steps)).getChildAt(0).findViewById(R.id.next_step).performClick();
        return Robolectric.buildActivity(ChatActivity.class, nextStarted(create, ChatActivity.class)).setup().get();
    }

    private static Intent nextStarted(final Activity from, final Class<?> screen) {
        final Intent[] next = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null && (screen == null || screen.getName().equals(next[0].getComponent().getClassName()));
            }
        });
        return next[0];
    }

    /** The group chat's info button. */
    private ChatGroupInfoActivity openInfo(ChatActivity chat, final String count) {
        chat.findViewById(R.id.chat_info_func).performClick();
        final ChatGroupInfoActivity info = Robolectric.buildActivity(ChatGroupInfoActivity.class,
                nextStarted(chat, ChatGroupInfoActivity.class)).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return count.equals(((TextView) info.findViewById(R.id.chatgroup_info_all_member)).getText().toString());
            }
        });
        return info;
    }

    /** The group's chat → its info screen → 聊天记录, once the group's texts with the word are stored. */
    private SearchMessageInGroupActivity openRecordSearch(String group, final String word, final int texts) {
        final String id = JUMPHelper.getBareId(group);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, id).putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "groupchat")).setup().get();
        AppSession.waitFor(() -> YYIMChatManager.getInstance().getMessagesByKey(id, word).size() == texts);
        ChatGroupInfoActivity info = openInfo(chat, "3");
        info.findViewById(R.id.chatgroup_search_message).performClick();
        return Robolectric.buildActivity(SearchMessageInGroupActivity.class, nextStarted(info, SearchMessageInGroupActivity.class)).setup().get();
    }

    /** Clicks a cell of a grid of the info screen, counted from its end (the invite and kick buttons come last). */
    private static void clickCell(Activity info, int grid, int fromEnd) {
        GridView view = (GridView) info.findViewById(grid);
        view.getAdapter().getView(view.getAdapter().getCount() - fromEnd, null, view)
                .findViewById(R.id.chatgroup_info_grid_item_icon).performClick();
    }

    /** Clicks the row of the member list that shows the name. */
    private static void clickMember(ChooseMemberActivity choose, final String name) {
        final ListView list = (ListView) choose.findViewById(R.id.member_list);
        final View[] row = new View[1];
        // the list fills from the local members as they are loaded
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    row[0] = list.getAdapter().getView(i, null, list);
                    TextView text = (TextView) row[0].findViewById(R.id.member_name);
                    if (text != null && name.equals(text.getText().toString())) {
                        return true;
                    }
                }
                row[0] = null;
                return false;
            }
        });
        if (row[0] == null) {
            throw new AssertionError(name + " not listed");
        }
        row[0].performClick();
    }

    private void waitForMembers(final String groupId, final Integer... members) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return Arrays.asList(members).equals(session.server.getStore().groups.get(groupId).members)
                        && YYIMChatManager.getInstance().getChatGroupMemberByid(groupId).size() == members.length;
            }
        });
        assertEquals(Arrays.asList(members), session.server.getStore().groups.get(groupId).members);
        assertEquals(members.length, YYIMChatManager.getInstance().getChatGroupMemberByid(groupId).size());
    }

    @Test
    public void memberPickedAfterTheInviteButtonJoinsTheGroup() {
        ChatActivity chat = makeGroup("Project team", "2002");
        ChatGroupInfoActivity info = openInfo(chat, "2");
        clickCell(info, R.id.chatgroup_info_gridview, 2);
        Intent picker = nextStarted(info, null);
        // the contacts picker hands its choice on as it does (ContactSelectManager.dispatchData)
        ContactSelectManager.getInstance().dispatchData(new SimpleSelectUser().setId("2003"),
                picker.getStringExtra("extra_selector_id"), false);
        waitForMembers(chat.getChatGroupId(), 2001, 2002, 2003);
    }

    @Test
    public void membersShowOnTheScrolledScreenAndATapOpensTheProfile() {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        ChatGroupInfoActivity info = openInfo(chat, "3");
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) info.findViewById(R.id.chatgroup_info_gridview);
        // three members, the invite and the kick button, each a cell with a height
        assertEquals(5, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertTrue(grid.getChildAt(i).getHeight() > 0);
        }
        View wang = grid.getChildAt(1);
        assertEquals("Wang Fang", ((TextView) wang.findViewById(R.id.chatgroup_info_grid_item_text)).getText().toString());
        // the screen scrolls to the cell, and the cell's icon is there to tap
        wang.requestRectangleOnScreen(new Rect(0, 0, wang.getWidth(), wang.getHeight()), true);
        assertTrue(wang.getGlobalVisibleRect(new Rect()));
        assertTrue(wang.findViewById(R.id.chatgroup_info_grid_item_icon).getHeight() > 0);
        wang.findViewById(R.id.chatgroup_info_grid_item_icon).performClick();
        assertEquals(2002, nextStarted(info, null).getExtras().get(Consts.UserInfo.EXTRA_MEMBER_ID));
    }

    @Test
    public void memberChosenOnTheListAfterTheKickButtonLeavesTheGroup() {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        ChatGroupInfoActivity info = openInfo(chat, "3");
        info.findViewById(R.id.chatgroup_info_all_member_item).performClick();
        ChooseMemberActivity all = Robolectric.buildActivity(ChooseMemberActivity.class,
                nextStarted(info, ChooseMemberActivity.class)).setup().get();
        clickMember(all, "Wang Fang");
        // a row opens the member's profile
        assertEquals("2002", String.valueOf(nextStarted(all, null).getExtras().get(Consts.UserInfo.EXTRA_MEMBER_ID)));

        clickCell(info, R.id.chatgroup_info_gridview, 1);
        ChooseMemberActivity choose = Robolectric.buildActivity(ChooseMemberActivity.class,
                nextStarted(info, ChooseMemberActivity.class)).setup().get();
        clickMember(choose, "Zhao Lei");
        choose.findViewById(R.id.confirm_btn).performClick();
        waitForMembers(chat.getChatGroupId(), 2001, 2002);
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

    private void waitForLocalGroupGone(final String groupId, final ChatGroupInfoActivity info) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return YYIMChatManager.getInstance().getChatGroupById(groupId) == null && info.isFinishing();
            }
        });
        assertNull(YYIMChatManager.getInstance().getChatGroupById(groupId));
        assertTrue(info.isFinishing());
    }

    @Test
    public void memberWhoLeavesIsOutAndTheGroupPassesToTheNext() {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        String id = chat.getChatGroupId();
        ChatGroupInfoActivity info = openInfo(chat, "3");
        info.findViewById(R.id.chatgroup_info_exit_button).performClick();
        confirm();
        waitForLocalGroupGone(id, info);
        assertEquals(Arrays.asList(2002, 2003), session.server.getStore().groups.get(id).members);
        assertEquals(2002, session.server.getStore().groups.get(id).owner);
    }

    @Test
    public void ownerDismissesTheGroup() {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        String id = chat.getChatGroupId();
        ChatGroupInfoActivity info = openInfo(chat, "3");
        info.findViewById(R.id.chatgroup_info_dismiss_button).performClick();
        confirm();
        waitForLocalGroupGone(id, info);
        assertFalse(session.server.getStore().groups.containsKey(id));
    }

    @Test
    public void announcementWrittenByTheOwnerShowsOnTheInfoScreenAndItsPage() {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        final ChatGroupInfoActivity info = openInfo(chat, "3");
        info.findViewById(R.id.chatgroup_info_list_chatgroup_announcement).performClick();
        ChatGroupAnnouncementEditActivity edit = Robolectric.buildActivity(ChatGroupAnnouncementEditActivity.class,
                nextStarted(info, ChatGroupAnnouncementEditActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.content)).setText("Kick-off on Monday at ten");
        edit.findViewById(R.id.announcement_edit_right_func).performClick();
        confirm();
        final TextView shown = (TextView) info.findViewById(R.id.im_group_announcement_content);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "Kick-off on Monday at ten".equals(shown.getText().toString());
            }
        });
        assertEquals("Kick-off on Monday at ten", shown.getText().toString());
        assertTrue(edit.isFinishing());

        info.findViewById(R.id.chatgroup_info_list_chatgroup_announcement).performClick();
        ChatGroupAnnouncementActivity page = Robolectric.buildActivity(ChatGroupAnnouncementActivity.class,
                nextStarted(info, ChatGroupAnnouncementActivity.class)).setup().get();
        assertEquals("Kick-off on Monday at ten", ((TextView) page.findViewById(R.id.announcement_content)).getText().toString());
    }

    @Test
    public void announcementPageClosedNoLongerListensForGroupChanges() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatGroupAnnouncementActivity.class)
                .putExtra(ChatGroupAnnouncementActivity.EXTRA_CONTENT, "Kick-off on Monday at ten")
                .putExtra(ChatGroupAnnouncementActivity.EXTRA_TITLE, "群公告")
                .putExtra(ChatGroupAnnouncementActivity.EXTRA_CHATGROUP_ID, "group_1001_7");
        Robolectric.buildActivity(ChatGroupAnnouncementActivity.class, open).setup().pause().stop().destroy();
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(registered.getBroadcastReceiver() instanceof ChatGroupAnnouncementActivity.AnnouncemntRecever);
        }
    }

    @Test
    public void qrCodeOfTheGroupIsMadeOnItsPage() {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        ChatGroupInfoActivity info = openInfo(chat, "3");
        assertEquals(View.VISIBLE, info.findViewById(R.id.chatgroup_info_name_qrCode).getVisibility());
        info.findViewById(R.id.chatgroup_info_name_qrCode).performClick();
        final ChatGroupQRcodeActivity qr = Robolectric.buildActivity(ChatGroupQRcodeActivity.class,
                nextStarted(info, ChatGroupQRcodeActivity.class)).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((ImageView) qr.findViewById(R.id.chatgroup_qrcode_icon)).getDrawable() != null;
            }
        });
        assertNotNull(((ImageView) qr.findViewById(R.id.chatgroup_qrcode_icon)).getDrawable());
        assertEquals("Project team", ((TextView) qr.findViewById(R.id.chatgroup_name)).getText().toString());
    }

    @Test
    public void qrCodePageMadeAnewAfterTurningShowsOneCodeOfTheGroup() {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        ChatGroupInfoActivity info = openInfo(chat, "3");
        info.findViewById(R.id.chatgroup_info_name_qrCode).performClick();
        ActivityController<ChatGroupQRcodeActivity> page = Robolectric.buildActivity(ChatGroupQRcodeActivity.class,
                nextStarted(info, ChatGroupQRcodeActivity.class)).setup();
        // the device is turned: the page is made anew from its saved state
        page.recreate();
        final ChatGroupQRcodeActivity qr = page.get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((ImageView) qr.findViewById(R.id.chatgroup_qrcode_icon)).getDrawable() != null
                        && "Project team".equals(((TextView) qr.findViewById(R.id.chatgroup_name)).getText().toString());
            }
        });
        assertEquals(1, ((ViewGroup) qr.findViewById(R.id.container)).getChildCount());
        assertEquals("Project team", ((TextView) qr.findViewById(R.id.chatgroup_name)).getText().toString());
    }

    @Test
    public void topSwitchThatTheServerRefusesFlipsBackAfterOneRequest() throws Exception {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        ChatGroupInfoActivity info = openInfo(chat, "3");
        final Switch top = (Switch) info.findViewById(R.id.chatgroup_info_list_item_push_chatgroup_switch);
        // the switch answers once the screen has read the group's settings
        AppSession.waitFor(() -> ReflectionHelpers.getField(top, "mOnCheckedChangeListener") != null);
        // the IM's server answers every request with an error for a while, and counts the requests to set the top
        final AtomicInteger tries = new AtomicInteger();
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/profile/push")) {
                tries.incrementAndGet();
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        refusing.start();
        System.setProperty("esn.server.url", "http://127.0.0.1:" + refusing.getAddress().getPort());
        try {
            top.performClick();
            final long until = System.currentTimeMillis() + 3000;
            AppSession.waitFor(() -> System.currentTimeMillis() > until);
        } finally {
            System.setProperty("esn.server.url", session.server.getBaseUrl());
            refusing.stop(0);
        }
        assertFalse(top.isChecked());
        assertEquals(1, tries.get());
    }

    /** Picks the member on the chooser the screen opened and confirms. */
    private static void chooseAndConfirm(Activity from, String name) {
        ChooseMemberActivity choose = Robolectric.buildActivity(ChooseMemberActivity.class,
                nextStarted(from, ChooseMemberActivity.class)).setup().get();
        clickMember(choose, name);
        choose.findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void ownerMakesAMemberAnAdmin() {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        final String id = chat.getChatGroupId();
        ChatGroupInfoActivity info = openInfo(chat, "3");
        // the owner's admin row: himself, then the add and remove buttons
        clickCell(info, R.id.chatgroup_info_admin_gridview, 2);
        chooseAndConfirm(info, "Wang Fang");
        final GridView admins = (GridView) info.findViewById(R.id.chatgroup_info_admin_gridview);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return admins.getAdapter().getCount() == 4;
            }
        });
        assertEquals(2, YYIMChatManager.getInstance().getChatGroupMembers(id, false, -1).size());
        assertEquals("2002", YYIMChatManager.getInstance().getChatGroupMembers(id, false, -1).get(1).getId());
    }

    @Test
    public void ownerSilencesAMemberAndThenTheWholeGroup() {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        final String id = chat.getChatGroupId();
        ChatGroupInfoActivity info = openInfo(chat, "3");
        info.findViewById(R.id.chatgroup_info_list_not_talking).performClick();
        ChatGroupBannedActivity banned = Robolectric.buildActivity(ChatGroupBannedActivity.class,
                nextStarted(info, ChatGroupBannedActivity.class)).setup().get();
        clickCell(banned, R.id.gv_banned_members, 2);
        chooseAndConfirm(banned, "Wang Fang");
        final GridView members = (GridView) banned.findViewById(R.id.gv_banned_members);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ChatGroupHandler.getInstance().inBlackList("2002", id) && members.getAdapter().getCount() == 3;
            }
        });
        assertTrue(ChatGroupHandler.getInstance().inBlackList("2002", id));
        assertEquals(3, members.getAdapter().getCount());

        ((Switch) banned.findViewById(R.id.sw_all_banned)).setChecked(true);
        confirm();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return YYIMChatManager.getInstance().getChatGroupById(id).isBanned();
            }
        });
        assertTrue(YYIMChatManager.getInstance().getChatGroupById(id).isBanned());
    }

    @Test
    public void ownerWhoCancelsTheWholeGroupsSilenceOnceCanLaterLiftIt() {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        final String id = chat.getChatGroupId();
        ChatGroupInfoActivity info = openInfo(chat, "3");
        info.findViewById(R.id.chatgroup_info_list_not_talking).performClick();
        ChatGroupBannedActivity banned = Robolectric.buildActivity(ChatGroupBannedActivity.class,
                nextStarted(info, ChatGroupBannedActivity.class)).setup().get();
        Switch all = (Switch) banned.findViewById(R.id.sw_all_banned);
        all.setChecked(true);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
        assertFalse(all.isChecked());

        all.setChecked(true);
        confirm();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return YYIMChatManager.getInstance().getChatGroupById(id).isBanned();
            }
        });
        // the next switch-off lifts the silence
        all.setChecked(false);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !YYIMChatManager.getInstance().getChatGroupById(id).isBanned();
            }
        });
        assertFalse(YYIMChatManager.getInstance().getChatGroupById(id).isBanned());
    }

    @Test
    public void ownerRevokesAMembersMessageAndTheRowSaysHeDidIt() throws Exception {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        b.sendGroupText(session.server.getStore().groups.get(chat.getChatGroupId()).jid, "Targets are out");
        b.close();
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        final int[] at = new int[1];
        AppSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            at[0] = position(list, YYMessage.CONTENT_TEXT, "Targets are out");
            return at[0] >= 0;
        });
        list.getAdapter().getView(at[0], null, list).findViewById(R.id.chat_item_message).performLongClick();
        // 撤回 shows on the menu once the owner's role is read
        final View revoke = ShadowDialog.getLatestDialog().findViewById(R.id.revoke);
        AppSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return revoke.getVisibility() == View.VISIBLE;
        });
        revoke.performClick();
        confirm();
        AppSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            at[0] = position(list, YYMessage.CONTENT_REVOKE, null);
            return at[0] >= 0;
        });
        TextView row = (TextView) list.getAdapter().getView(at[0], null, list).findViewById(R.id.chat_item_revoke);
        assertEquals(chat.getString(R.string.im_revoke_message, chat.getString(R.string.im_you)), row.getText().toString());
    }

    /** The list's position of the message of that type (and text, if given); -1 if none. */
    private static int position(ListView list, int type, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof YYMessage && ((YYMessage) item).getType() == type
                    && (text == null || text.equals(((YYMessage) item).getChatContent().getMessage()))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void memberWhoIsNoAdminMayInviteButNotRemoveRenameOrDismiss() throws Exception {
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        ChatActivity single = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, "2002").putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "chat")).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
        final String id = JUMPHelper.getBareId(b.createGroup("Sales", "2001", "2003"));
        b.close();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return YYIMChatManager.getInstance().getChatGroupById(id) != null;
            }
        });
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(single, ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, id).putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "groupchat")).setup().get();
        ChatGroupInfoActivity info = openInfo(chat, "3");
        assertEquals(View.GONE, info.findViewById(R.id.chatgroup_info_dismiss_button).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.chatgroup_info_list_chatgroup_name_arrow).getVisibility());
        // three members and the invite button; the owner alone among the admins, with no buttons
        assertEquals(4, ((GridView) info.findViewById(R.id.chatgroup_info_gridview)).getAdapter().getCount());
        assertEquals(1, ((GridView) info.findViewById(R.id.chatgroup_info_admin_gridview)).getAdapter().getCount());
    }

    @Test
    public void chatRecordSearchKeepsItsFieldAndCancelAboveTheResults() throws Exception {
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        String group = b.createGroup("Quay crew", "2001", "2003");
        b.sendGroupText(group, "Tide tables for Thursday");
        b.sendGroupText(group, "The Thursday ferry leaves at noon");
        b.close();
        SearchMessageInGroupActivity search = openRecordSearch(group, "thursday", 2);
        EditText field = AppSession.find(search.getWindow().getDecorView(), EditText.class);
        field.setText("Thursday");
        final ListView results = (ListView) search.findViewById(R.id.search_result);
        AppSession.waitFor(() -> AppSession.texts(results).contains("ferry leaves") && results.isShown() && results.getHeight() > 0);
        int[] fieldAt = new int[2], cancelAt = new int[2], resultsAt = new int[2];
        field.getLocationInWindow(fieldAt);
        search.findViewById(R.id.search_bar_cancel).getLocationInWindow(cancelAt);
        results.getLocationInWindow(resultsAt);
        assertTrue(fieldAt[1] + " " + cancelAt[1] + " " + resultsAt[1], fieldAt[1] < resultsAt[1] && cancelAt[1] < resultsAt[1]);
    }

    @Test
    public void chatRecordSearchDropsTheNoResultLineWhenAWordHasHits() throws Exception {
        ImPeer c = new ImPeer(session.server, "13800000003", "secret03", "2003");
        String group = c.createGroup("Orchard rota", "2001", "2002");
        c.sendGroupText(group, "Pear picking starts on the east slope");
        c.close();
        SearchMessageInGroupActivity search = openRecordSearch(group, "slope", 1);
        EditText field = AppSession.find(search.getWindow().getDecorView(), EditText.class);
        final TextView tip = (TextView) search.findViewById(R.id.no_result_tip);
        field.setText("plums");
        AppSession.waitFor(() -> "没有找到“plums”相关的结果".equals(tip.getText().toString()) && tip.isShown());
        field.setText("slope");
        final ListView results = (ListView) search.findViewById(R.id.search_result);
        AppSession.waitFor(() -> AppSession.texts(results).contains("east slope") && results.isShown());
        assertFalse(tip.getText().toString(), tip.isShown());
    }

    @Test
    public void ownerRenamesTheGroupFromItsInfoScreen() {
        ChatActivity chat = makeGroup("Project team", "2002", "2003");
        final String id = chat.getChatGroupId();
        ChatGroupInfoActivity info = openInfo(chat, "3");
        assertEquals("Project team", ((TextView) info.findViewById(R.id.chatgroup_info_list_chatgroup_name_text)).getText().toString());

        info.findViewById(R.id.chatgroup_info_list_chatgroup_name).performClick();
        Intent renameIntent = nextStarted(info, ChatGroupRenameActivity.class);
        ChatGroupRenameActivity rename = Robolectric.buildActivity(ChatGroupRenameActivity.class, renameIntent).setup().get();
        ((EditText) rename.findViewById(R.id.chatgroup_rename)).setText("Launch team");
        rename.findViewById(R.id.topbar_chat_group_rename).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "Launch team".equals(YYIMChatManager.getInstance().getChatGroupById(id).getName());
            }
        });
        assertEquals("Launch team", session.server.getStore().groups.get(id).name);
    }
}

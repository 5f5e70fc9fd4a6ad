package com.galnovex.sns.im.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.sns.im.ImLocalState;
import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.SearchActivity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket.ContentType;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.LoginActivity;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.reg.ScanLoginManagerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void aLongPressPutsAChatOnTopDeletesOneAndSilencesOneTillTheAppStartsAgain() throws Exception {
        ImPeer c = new ImPeer(session.server, "13800000003", "secret03", "2003");
        c.sendText("2001", "Quote attached");
        c.close();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView list = chatTab(main.get());
        // with the chat of the seeded service account, Harbor Light News
        AppSession.waitFor(() -> chatIds(list).equals("2003|pub_harbor_news|2002|"));

        // the older chat on top; then, its menu saying so, silenced; the other one deleted
        menuOf(list, "2002").findViewById(R.id.push_room).performClick();
        AppSession.waitFor(() -> chatIds(list).equals("2002|2003|pub_harbor_news|"));
        Dialog menu = menuOf(list, "2002");
        assertEquals("[删除]\n  [取消置顶]\n  [消息免打扰]", AppSession.texts(menu.getWindow().getDecorView()).trim());
        menu.findViewById(R.id.st_message_no_disturb).performClick();
        menuOf(list, "2003").findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(() -> chatIds(list).equals("2002|pub_harbor_news|"));

        // the app starts again: its IM state is read anew from what it stored
        main.pause().stop().destroy();
        ImLocalState.reset();
        session.login("13800000001", "secret01");
        final ListView again = chatTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("2002|pub_harbor_news|", chatIds(again));
        assertEquals("[删除]\n  [取消置顶]\n  [关闭消息免打扰]", AppSession.texts(menuOf(again, "2002").getWindow().getDecorView()).trim());

        // the app gone to the background, the silenced chat's message posts no notification, another one's does
        Context app = again.getContext().getApplicationContext();
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), new String[] {app.getPackageName()});
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(away));
        AppSession.waitFor(() -> JUMPManager.getInstance().isAuthenticated());
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        b.sendText("2001", "Are you free at three?");
        b.close();
        c = new ImPeer(session.server, "13800000003", "secret03", "2003");
        c.sendText("2001", "Second quote attached");
        c.close();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppSession.waitFor(() -> chatIds(again).equals("2002|2003|pub_harbor_news|"));
        assertEquals("2002|2003|pub_harbor_news|", chatIds(again));
        AppSession.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        String shown = shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(shown, shown.contains("Second quote attached"));
    }

    @Test
    public void anotherClientOfTheUserShowsAboveTheChatsAndItsListLogsItOut() throws Exception {
        ImPeer pc = new ImPeer(session.server, "13800000001", "secret01", "2001", "pc");
        // the main screen as the login opens it, which asks for the user's other clients
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(LoginActivity.statusJustAutoLoginKey, true)).setup().get();
        AppSession.waitFor(() -> UserInfoManager.getInstance().getMultiLoginStatus());
        // the chat tab, shown again once the answer is in
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("home");
        View bar = chatTab(main).findViewById(R.id.multiLogin_item);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("电脑端已登录", ((TextView) bar.findViewById(R.id.multiLogin_txt)).getText().toString());

        bar.performClick();
        ScanLoginManagerActivity clients = Robolectric.buildActivity(ScanLoginManagerActivity.class,
                AppSession.started(main, ScanLoginManagerActivity.class)).setup().get();
        final ListView list = (ListView) clients.findViewById(R.id.lv_clients);
        AppSession.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        assertEquals("pc", list.getItemAtPosition(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppSession.waitFor(() -> list.getCount() == 0 && !pc.isConnected());
        assertEquals(0, list.getCount());
        assertFalse(pc.isConnected());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void theSearchRowAboveTheChatsFindsAChatsContactAndAGroup() throws Exception {
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        String group = b.createGroup("Wang's launch", "2001", "2003");
        b.sendGroupText(group, "Kick-off at nine");
        b.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = chatTab(main);
        AppSession.waitFor(() -> chatIds(list).contains(JUMPHelper.getBareId(group)));
        // a person searches for a colleague once the contacts are on the phone
        session.waitForContactsChecked(1);

        View search = list.findViewById(R.id.search_layout);
        assertTrue(AppSession.texts(list), search.isShown() && search.getHeight() > 0 && AppSession.texts(search).contains("[搜索]"));
        search.performClick();
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, AppSession.started(main, SearchActivity.class)).setup().get();
        AppSession.find(screen.getWindow().getDecorView(), EditText.class).setText("Wang");
        ListView results = (ListView) screen.findViewById(R.id.search_result);
        AppSession.waitFor(() -> AppSession.texts(results).contains("[Wang Fang]") && AppSession.texts(results).contains("[Wang's launch]"));
        String found = AppSession.texts(results);
        assertTrue(found, found.contains("[" + screen.getString(R.string.search_user_text) + "]\n  [Wang Fang]"));
        assertTrue(found, found.contains("[" + screen.getString(R.string.search_group_text) + "]\n  [Wang's launch]"));
    }

    @Test
    public void theSearchFieldAndItsCancelStayAboveTheResultsAndCancelClosesTheSearch() throws Exception {
        SearchActivity screen = searchFromTheChatTab("Harbour picnic", "Bring a blanket");
        EditText field = AppSession.find(screen.getWindow().getDecorView(), EditText.class);
        field.setText("picnic");
        ListView results = (ListView) screen.findViewById(R.id.search_result);
        AppSession.waitFor(() -> AppSession.texts(results).contains("[Harbour picnic]") && results.isShown() && results.getHeight() > 0);
        int[] fieldAt = new int[2], cancelAt = new int[2], resultsAt = new int[2];
        field.getLocationInWindow(fieldAt);
        screen.findViewById(R.id.search_bar_cancel).getLocationInWindow(cancelAt);
        results.getLocationInWindow(resultsAt);
        assertTrue(fieldAt[1] + " " + cancelAt[1] + " " + resultsAt[1], fieldAt[1] < resultsAt[1] && cancelAt[1] < resultsAt[1]);
        screen.findViewById(R.id.search_bar_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSearchWithHitsOrAnEmptiedFieldCoversTheOldNoResultLine() throws Exception {
        SearchActivity screen = searchFromTheChatTab("Quarry walk", "Boots, not sandals");
        EditText field = AppSession.find(screen.getWindow().getDecorView(), EditText.class);
        TextView tip = (TextView) screen.findViewById(R.id.no_result_tip);
        field.setText("zebras");
        AppSession.waitFor(() -> tip.getText().toString().contains("zebras") && tip.isShown());
        field.setText("quarry");
        ListView results = (ListView) screen.findViewById(R.id.search_result);
        AppSession.waitFor(() -> AppSession.texts(results).contains("[Quarry walk]") && results.isShown());
        assertTrue("with hits", AppSession.unseen(tip, results));
        field.setText("");
        View empty = screen.findViewById(R.id.search_empty_view);
        AppSession.waitFor(() -> empty.isShown());
        assertTrue("emptied", AppSession.unseen(tip, empty));
    }

    @Test
    public void anotherClientSigningInAndOutWhileTheChatTabIsOpenShowsAndHidesItsRow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = chatTab(main).findViewById(R.id.multiLogin_item);
        AppSession.waitFor(() -> JUMPManager.getInstance().isAuthenticated());
        assertEquals(View.GONE, bar.getVisibility());

        ImPeer pc = new ImPeer(session.server, "13800000001", "secret01", "2001", "pc");
        AppSession.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("电脑端已登录", ((TextView) bar.findViewById(R.id.multiLogin_txt)).getText().toString());
        pc.close();
        AppSession.waitFor(() -> bar.getVisibility() == View.GONE);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void onANewInstallTheChatTabListsTheServiceAccountsThatSentTheUserMessages() throws Exception {
        // a notice reaches Li Ming before the app starts: Wang Fang invites him to a schedule
        String base = session.server.getBaseUrl() + "/rest/";
        String token = new org.json.JSONObject(new java.util.Scanner(new java.net.URL(base + "oauth2/loginWithPhoneCode?phone=13800000002&code=secret02")
                .openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getString("access_token");
        long start = System.currentTimeMillis() / 1000 + 3600;
        new java.net.URL(base + "newSchedule/new?access_token=" + token + "&title=Budget%20review&start_time=" + start
                + "&end_time=" + (start + 3600) + "&partIds=2001").openStream().close();

        ListView list = chatTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        AppSession.waitFor(() -> chatIds(list).contains("notify_app|") && "Harbor Light News".equals(name(list, rowOf(list, "pub_harbor_news"))));
        assertEquals("Harbor Light News", name(list, rowOf(list, "pub_harbor_news")));
        View news = list.getAdapter().getView(rowOf(list, "pub_harbor_news"), null, list);
        assertEquals("The new office opens on Monday.", ((TextView) news.findViewById(R.id.recent_chat_message)).getText().toString());
        View notices = list.getAdapter().getView(rowOf(list, "notify_app"), null, list);
        assertEquals("应用通知", ((TextView) notices.findViewById(R.id.recent_chat_name)).getText().toString());
        assertEquals("invited you to the schedule Budget review", ((TextView) notices.findViewById(R.id.recent_chat_message)).getText().toString());
    }

    @Test
    public void eachRowReadsItsLastMessageAndTheUsersOwnChatIsTheFileTransferAssistant() throws Exception {
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        String group = JUMPHelper.getBareId(b.createGroup("Night shift", "2001", "2003"));
        b.sendGroupText(group, "Swap on Friday?");
        b.send("2001", ContentType.IMAGE, new JSONObject().put("attachId", b.upload("yard.png", new byte[5]))
                .put("fileName", "yard.png").put("fileExtension", "png").put("fileSize", 5));
        b.close();
        ListView list = chatTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        AppSession.waitFor(() -> JUMPManager.getInstance().isAuthenticated());
        // Li Ming signs in on his computer too: the app notes it in his chat with himself
        ImPeer pc = new ImPeer(session.server, "13800000001", "secret01", "2001", "pc");
        AppSession.waitFor(() -> chatIds(list).contains("2001|") && message(list, group).startsWith("Wang Fang"));
        pc.close();

        assertEquals("[图片]", message(list, "2002"));
        assertEquals("Wang Fang: Swap on Friday?", message(list, group));
        assertEquals("你的账号在其他设备登录", message(list, "2001"));
        View own = list.getAdapter().getView(rowOf(list, "2001"), null, list);
        assertEquals("文件传输助手", ((TextView) own.findViewById(R.id.recent_chat_name)).getText().toString());
        assertEquals(R.drawable.file_transfer_assistant,
                shadowOf(((ImageView) own.findViewById(R.id.recent_chat_icon)).getDrawable()).getCreatedFromResId());
    }

    /** The list position of the chat's row (or of the first row when there is none). */
    private static int rowOf(ListView list, String chatId) {
        return list.getHeaderViewsCount() + Math.max(0, java.util.Arrays.asList(chatIds(list).split("\\|")).indexOf(chatId));
    }

    /** The chat ids of the rows, top to bottom, each followed by "|". */
    private static String chatIds(ListView list) {
        StringBuilder ids = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            ids.append(((YYRecentChat) list.getAdapter().getItem(i)).getChatGroupId()).append('|');
        }
        return ids.toString();
    }

    /** Long-presses the chat's row, as a person does; the menu that opens. */
    private static Dialog menuOf(ListView list, String chatId) {
        Dialog before = ShadowDialog.getLatestDialog();
        int row = list.getHeaderViewsCount() + java.util.Arrays.asList(chatIds(list).split("\\|")).indexOf(chatId);
        list.setSelection(row); // scrolled to it, below the others on a short screen
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick());
        AppSession.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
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

    /** Zhao Lei makes a group with Li Ming and writes in it; once it is on Li Ming's chat tab, its search row opens the search. */
    private SearchActivity searchFromTheChatTab(String groupName, String text) throws Exception {
        ImPeer c = new ImPeer(session.server, "13800000003", "secret03", "2003");
        String group = c.createGroup(groupName, "2001", "2002");
        c.sendGroupText(group, text);
        c.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = chatTab(main);
        AppSession.waitFor(() -> chatIds(list).contains(JUMPHelper.getBareId(group)));

        list.findViewById(R.id.search_layout).performClick();
        return Robolectric.buildActivity(SearchActivity.class, AppSession.started(main, SearchActivity.class)).setup().get();
    }

    /** The second line of the chat's row: its last message. */
    private static String message(ListView list, String chatId) {
        View view = list.getAdapter().getView(rowOf(list, chatId), null, list);
        return ((TextView) view.findViewById(R.id.recent_chat_message)).getText().toString();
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

package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.entity.FileItem;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.JUMPHelper;
import com.selrivo.youpu.AppSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import esnserver.Store;

/** The chat screen after the app's own login, opened as contacts open it (ContactsClickListenerUtil.chatUser). */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ImSessionTest {

    private ChatActivity openChat(String memberId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, memberId);
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "chat");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The views stand left to right in one row, each shown with its image, the row's bottom the screen's. */
    private static void assertBarInOneRowAtTheBottom(Activity chat, int... ids) {
        shadowOf(Looper.getMainLooper()).idle();
        Rect screen = new Rect();
        chat.findViewById(android.R.id.content).getGlobalVisibleRect(screen);
        int left = 0;
        for (int id : ids) {
            View view = chat.findViewById(id);
            Rect at = new Rect();
            assertTrue(view.getGlobalVisibleRect(at));
            assertTrue(at.left >= left && at.height() > 0);
            assertTrue(view.getParent() == chat.findViewById(R.id.chat_option_view));
            if (view instanceof ImageButton) { // its placeholder: the image, or the extend button's background
                assertTrue(((ImageButton) view).getDrawable() != null
                        || shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.im_plus_function_drawable);
            }
            left = at.right;
        }
        Rect row = new Rect();
        chat.findViewById(R.id.chat_option_view).getGlobalVisibleRect(row);
        assertEquals(screen.bottom, row.bottom);
    }

    /** Types the text in Wang Fang's chat, turns the open chat screen to Zhao Lei's and back; the text then in the field. */
    private static String typedAndTurnedAwayAndBack(String text) {
        Intent toWang = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, "2002").putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "chat");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, toWang).setup();
        EditText field = (EditText) chat.get().findViewById(R.id.chat_edit_text);
        field.setText(text);
        // a notice opens the chat with Zhao Lei on the open chat screen
        chat.newIntent(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, "2003").putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "chat"));
        assertEquals("", field.getText().toString());
        chat.newIntent(toWang);
        return field.getText().toString();
    }

    @Test
    public void aTextTypedInOneChatStaysWithItWhenTheScreenTurnsToAnother() {
        // back in Wang Fang's chat the text waits as it was typed
        assertEquals("Meet at three?", typedAndTurnedAwayAndBack("Meet at three?"));
    }

    @Test
    public void aTextWithUnderscoresComesBackWholeWhenTheScreenTurnsBack() {
        assertEquals("report_v2_final is up", typedAndTurnedAwayAndBack("report_v2_final is up"));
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
        // the input bar: record switch, field, emoji and extend buttons in one row at the screen's bottom
        assertBarInOneRowAtTheBottom(chat, R.id.chat_switch_btn, R.id.chat_edit_text, R.id.chat_emoji_btn, R.id.chat_extend_btn);
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("Meet at three?");
        // with a text, send takes the extend button's place
        assertBarInOneRowAtTheBottom(chat, R.id.chat_switch_btn, R.id.chat_edit_text, R.id.chat_emoji_btn, R.id.chat_send_btn);
        assertEquals(View.GONE, chat.findViewById(R.id.chat_extend_btn).getVisibility());
        chat.findViewById(R.id.chat_send_btn).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !b.received.isEmpty();
            }
        });
        b.close();
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(() -> AppSession.find(list, "Meet at three?") != null);
        assertTrue(AppSession.find(list, "Meet at three?").getGlobalVisibleRect(new Rect()));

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
    public void doNotDisturbSetOnTheChatsInfoMarksTheChatsTitle() {
        ChatActivity chat = openChat("2002");
        AppSession.waitFor(() -> JUMPManager.getInstance().isAuthenticated());
        final View muted = chat.findViewById(R.id.topbar_title_icon);
        assertEquals(View.GONE, muted.getVisibility());
        chat.findViewById(R.id.chat_info_func).performClick();
        ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class, AppSession.waitForStart(chat, ChatInfoActivity.class)).setup().get();
        final Switch quiet = (Switch) info.findViewById(R.id.chat_info_list_no_message_switch);
        // the switch answers once the screen has read the chat's settings
        AppSession.waitFor(() -> ReflectionHelpers.getField(quiet, "mOnCheckedChangeListener") != null);
        quiet.performClick();
        AppSession.waitFor(() -> muted.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, muted.getVisibility());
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
        // the latest one shows in the chat's list on the screen
        AppSession.waitFor(() -> AppSession.find(list, "Thanks, I will read it this afternoon.") != null);
        assertTrue(AppSession.find(list, "Thanks, I will read it this afternoon.").getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void aServiceAccountsChatOpenedFromTheSubscriptionsShowsWhatItSent() {
        // the contacts tab's 订阅号 (ContactsGroupActivity type 14), once the main screen has loaded the companies
        com.galnovex.chaoke.base.esn.manager.QzAPIManager.getInstance().getQzList(null);
        AppSession.waitFor(() -> com.galnovex.chaoke.base.esn.manager.QzCacheManager.getInstance().getQzCount() == 2);
        Activity subs = Robolectric.buildActivity(com.selrivo.youpu.contacts.ContactsGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.selrivo.youpu.contacts.ContactsGroupActivity.class)
                        .putExtra("type", 14).putExtra("model", 0)).setup().get();
        AppSession.tapRow(subs, "Harbor Light News");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(subs).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(() -> shown(list).equals("The new office opens on Monday.|"));
        assertEquals("The new office opens on Monday.|", shown(list));
    }

    @Test
    public void twoMessagesArrivingBackToBackInTheOpenChatBothShow() throws Exception {
        final ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        ChatActivity chat = openChat("2002");
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(() -> shown(list).endsWith("|Thanks, I will read it this afternoon.|"));
        b.sendText("2001", "Room 4 is free.");
        b.sendText("2001", "Shall I book it?");
        b.close();
        AppSession.waitFor(() -> shown(list).endsWith("|Shall I book it?|"));
        settle();
        assertEquals("The contract draft is ready for review.|Thanks, I will read it this afternoon.|Room 4 is free.|Shall I book it?|",
                shown(list));
    }

    @Test
    public void textsArrivingOneAfterAnotherAdvanceTheChatsKeptVersion() throws Exception {
        final ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        ChatActivity chat = openChat("2002");
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(() -> shown(list).endsWith("|Thanks, I will read it this afternoon.|"));
        b.sendText("2001", "Room 4 is free.");
        AppSession.waitFor(() -> shown(list).endsWith("|Room 4 is free.|"));
        b.sendText("2001", "Shall I book it?");
        b.close();
        AppSession.waitFor(() -> shown(list).endsWith("|Shall I book it?|"));
        // the next start's digest is measured against this version: behind, it fetches the texts again
        List<YYMessage> kept = YYIMChatManager.getInstance().getMessage("2002", YYMessage.TYPE_CHAT, 0, 15);
        final YYMessage last = kept.get(kept.size() - 1);
        AppSession.waitFor(() -> YYIMSettings.getInstance().getChatVersion(last.getFromId()) == last.getSessionVersion());
        assertEquals(last.getSessionVersion(), YYIMSettings.getInstance().getChatVersion(last.getFromId()));
    }

    @Test
    public void replyAfterTheChatsFirstLoadShowsBesideTheHistory() {
        ChatActivity chat = openChat("2002");
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(() -> shown(list).endsWith("|Thanks, I will read it this afternoon.|"));
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("See you at three.");
        chat.findViewById(R.id.chat_send_btn).performClick();
        AppSession.waitFor(() -> shown(list).endsWith("|See you at three.|"));
        settle();
        assertEquals("The contract draft is ready for review.|Thanks, I will read it this afternoon.|See you at three.|", shown(list));
    }

    @Test
    public void groupChatOpenedAgainKeepsItsOldestRowWhenAMessageArrives() throws Exception {
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        String group = b.createGroup("Sales", "2001", "2003");
        b.sendGroupText(group, "Targets are out");
        b.sendGroupText(group, "Please check yours");
        final String id = JUMPHelper.getBareId(group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, id).putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "groupchat");
        // the first opening connects the IM, which brings the group and its texts
        ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        AppSession.waitFor(() -> stored(id).endsWith("|Please check yours|"));
        first.pause().stop().destroy();
        for (int i = 0; i < 4; i++) {
            final String update = "Update " + i;
            ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class, intent).setup();
            final ListView list = (ListView) opened.get().findViewById(R.id.chat_list);
            // the screen as a loaded machine runs it: what is due runs, while the main looper's clock, on
            // which the refreshes that the chat defers wait, lags behind real time
            final long looked = System.currentTimeMillis() + 700;
            runDue(() -> System.currentTimeMillis() > looked && shown(list).equals(stored(id)));
            b.sendGroupText(group, update);
            runDue(() -> shown(list).endsWith("|" + update + "|"));
            settle();
            assertEquals(stored(id), shown(list));
            opened.pause().stop().destroy();
        }
        b.close();
    }

    /** Runs the main looper's due tasks, without moving its clock, until the condition holds (60 s at most). */
    private static void runDue(AppSession.Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The texts of the chat's messages that the app keeps (its latest 15), as shown() gives them. */
    private static String stored(String id) {
        StringBuilder texts = new StringBuilder();
        for (YYMessage message : YYIMChatManager.getInstance().getMessage(id, YYMessage.TYPE_GROUPCHAT, 0, 15)) {
            texts.append(message.getChatContent().getMessage()).append('|');
        }
        return texts.toString();
    }

    /**
     * Lets the chat's deferred refreshes run: they wait at most 5 s for a running one, posted on the
     * main looper's clock, which waitFor moves slower than real time on a loaded machine.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 6000;
        long looperEnd = SystemClock.uptimeMillis() + 6000;
        AppSession.waitFor(() -> System.currentTimeMillis() > end && SystemClock.uptimeMillis() > looperEnd);
    }

    /** The texts of the chat's message rows, top to bottom, each followed by '|'. */
    private static String shown(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof YYMessage) {
                texts.append(((YYMessage) list.getAdapter().getItem(i)).getChatContent().getMessage()).append('|');
            }
        }
        return texts.toString();
    }

    @Test
    public void pickedImageAndFileReachTheOtherUserWithTheirContent() throws Exception {
        final ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        ChatActivity chat = openChat("2002");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
        File photo = write("pic.png", new byte[] {(byte) 0x89, 'P', 'N', 'G', 7});
        File doc = write("notes.txt", "hello file".getBytes("UTF-8"));
        // the album's and the file picker's results, as they come back to the chat
        Intent album = new Intent().putExtra("ALBUM_PHOTOS", new ArrayList<YYMediaItem>(Arrays.asList(new YYMediaItem(1, photo.getPath()))));
        Fragment fragment = chat.getChatFragment();
        fragment.onActivityResult(1, Activity.RESULT_OK, album);
        FileItem item = new FileItem();
        item.setFilePath(doc.getPath());
        fragment.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("LOCAL_FILE_LIST", new ArrayList<FileItem>(Arrays.asList(item))));
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return b.received.size() >= 2;
            }
        });
        b.close();

        assertEquals(2, b.received.size());
        // the two uploads run side by side, so either may arrive first
        int first = new JSONObject(b.received.get(0).getContent()).getString("fileName").equals("pic.png") ? 0 : 1;
        JSONObject image = new JSONObject(b.received.get(first).getContent());
        assertEquals("pic.png", image.getString("fileName"));
        assertEquals(5, session.server.getStore().files.get(Integer.parseInt(image.getString("attachId"))).content.length);
        JSONObject file = new JSONObject(b.received.get(1 - first).getContent());
        assertEquals("notes.txt", file.getString("fileName"));
        assertEquals("hello file", new Scanner(new URL(file.getString("attachId")).openStream(), "UTF-8").nextLine());
    }

    private static File write(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f;
    }
}

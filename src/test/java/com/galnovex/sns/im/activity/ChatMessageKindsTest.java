package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.galnovex.chaoke.base.esn.ChooseFileActivity;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.SearchValue;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.ui.emoji.view.AppExtendLinearLayout;
import com.galnovex.sns.im.util.AudioPlayerManager;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.YMStorageUtil;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket.ContentType;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.contacts.manager.ContactsLocalHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import esnserver.Store;

/** Message kinds beyond text, image and file on the chat screen, after the app's login and IM sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageKindsTest extends ImSessionTest {

    private ImPeer b;

    @Before
    public void setUp() throws Exception {
        b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        // the device's decoder: every recording lasts 3 s
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        b.close();
    }

    /** Li Ming's chat with Zhao Lei, opened as its own screen. */
    private static ChatActivity chatWithZhaoLei() {
        return Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, "2003").putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "chat")).setup().get();
    }

    private ChatActivity openChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, "2002");
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "chat");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
        return chat;
    }

    /** The other user sends an app card (its entity also as the extension, as the app sends one); its row once shown. */
    private View receiveCard(ChatActivity chat, JSONObject entity) throws Exception {
        final String title = entity.getString("title");
        b.send("2001", ContentType.TEXT, new JSONObject().put("message", title).put("extend", entity.toString())
                .put("yyAppBusinessEntity", entity));
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return text(list, title) != null;
            }
        });
        return row(chat, text(list, title));
    }

    private void waitForReceived(final int count) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return b.received.size() >= count;
            }
        });
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void voiceHeldOnTheButtonIsRecordedAndReachesTheOtherUser() throws Exception {
        ChatActivity chat = openChat();
        record(chat);
        waitForReceived(1);

        assertEquals(ContentType.AUDIO.value(), b.received.get(0).getContentType());
        JSONObject voice = new JSONObject(b.received.get(0).getContent());
        assertEquals(3, voice.getInt("duration"));
        // the recording (16-bit samples at 8000 Hz behind a 44-byte header) is on the server
        assertTrue(session.server.getStore().files.get(Integer.parseInt(voice.getString("attachId"))).content.length > 44);
    }

    @Test
    public void voiceUnderASecondIsNotSent() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(600, 0);
            }
        });
        ChatActivity chat = openChat();
        record(chat);
        final String tooShort = chat.getString(R.string.chat_audio_too_short);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return tooShort.equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertEquals(tooShort, ShadowToast.getTextOfLatestToast());
        assertTrue(b.received.isEmpty());
    }

    /** Holds the chat's record button until the recorder has written some sound, then lets go. */
    private static void record(ChatActivity chat) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = chat.findViewById(R.id.chat_record_btn);
        final File dir = YMStorageUtil.getCachePath(64, "2002");
        touch(record, MotionEvent.ACTION_DOWN);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                File[] files = dir.listFiles();
                return files != null && files.length == 1 && files[0].length() > 44;
            }
        });
        touch(record, MotionEvent.ACTION_UP);
    }

    @Test
    public void receivedVoicePlaysWhenTapped() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        ChatActivity chat = openChat();
        b.send("2001", ContentType.AUDIO, new JSONObject().put("attachId", b.upload("v.mp3", new byte[600]))
                .put("fileName", "v.mp3").put("fileExtension", "mp3").put("duration", 3));
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        final YYMessage[] voice = new YYMessage[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                voice[0] = last(list, 64);
                return voice[0] != null && voice[0].getRes_local() != null && new File(voice[0].getRes_local()).isFile();
            }
        });
        View row = list.getAdapter().getView(indexOf(list, voice[0]), null, list);
        row.findViewById(R.id.chat_item_audio).performClick();

        assertEquals(voice[0].getPid(), AudioPlayerManager.getInstance().getCurPid());
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        assertEquals(DataSource.toDataSource(voice[0].getRes_local()), playing.getDataSource());
    }

    @Test
    public void voiceTappedAgainStopsAndLetsTheScreenSleep() throws Exception {
        ChatActivity chat = openChat();
        b.send("2001", ContentType.AUDIO, new JSONObject().put("attachId", b.upload("v.mp3", new byte[600]))
                .put("fileName", "v.mp3").put("fileExtension", "mp3").put("duration", 3));
        YYMessage voice = arrived(chat, 64);
        row(chat, voice).findViewById(R.id.chat_item_audio).performClick();
        assertTrue((chat.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // the second tap on the playing voice stops it
        row(chat, voice).findViewById(R.id.chat_item_audio).performClick();
        assertEquals(0, chat.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // as the chat's pause does: the next test's tap makes its own player
        AudioPlayerManager.getInstance().release(chat);
    }

    @Test
    public void chosenPlaceIsSentAsALocation() throws Exception {
        ChatActivity chat = openChat();
        extendItem(chat, R.string.chat_extend_location);
        Intent map = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("com.selrivo.youpu.map.MapChooseActivity", map.getComponent().getClassName());
        // what the map screen hands back
        Intent place = new Intent().putExtra("addrstr", "Central Library").putExtra("subAddress", "12 Park Road")
                .putExtra("latitude", 39.9).putExtra("longitude", 116.4).putExtra("zoom", 16f);
        shadowOf(chat).receiveResult(map, Activity.RESULT_OK, place);
        waitForReceived(1);

        assertEquals(ContentType.LOCATION.value(), b.received.get(0).getContentType());
        JSONObject location = new JSONObject(b.received.get(0).getContent());
        assertEquals("Central Library", location.getString("address"));
        assertEquals("12 Park Road", location.getString("subAddress"));
        assertEquals(39.9, location.getDouble("latitude"), 1e-9);
        assertEquals(116.4, location.getDouble("longitude"), 1e-9);
        assertEquals(16, location.getInt("zoom"));
        // the place in the chat opens on the map
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return last(list, 128) != null;
            }
        });
        row(chat, last(list, 128)).findViewById(R.id.chat_item_frame).performClick();
        Intent shown = AppSession.waitForStart(chat, com.selrivo.youpu.map.MapShowActivity.class);
        assertEquals("Central Library", new JSONObject(shown.getStringExtra("content")).getString("addrstr"));
    }

    @Test
    public void longPressedTextIsCopiedAndForwardedToAnotherChat() throws Exception {
        ImPeer c = new ImPeer(session.server, "13800000003", "secret03", "2003");
        c.sendText("2001", "Any news?");
        ChatActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("Lunch at noon");
        chat.findViewById(R.id.chat_send_btn).performClick();
        waitForReceived(1);
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                YYMessage sent = last(list, 2);
                return sent != null && "Lunch at noon".equals(sent.getChatContent().getMessage());
            }
        });

        longPress(list, last(list, 2)).findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Lunch at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(list, last(list, 2)).findViewById(R.id.forward).performClick();
        ShareActivity share = forwardTo(shadowOf(chat).getNextStartedActivityForResult().intent, c);
        c.close();

        assertEquals("Lunch at noon", new JSONObject(c.received.get(0).getContent()).getString("message"));
        assertEquals(1, b.received.size());
        assertTrue(share.isFinishing());
    }

    @Test
    public void forwardChoosersSearchListsEveryHitAndShowsItsNoResultLineOnlyTillAWordHasHitsOrTheFieldIsEmptied() throws Exception {
        // colleagues are searched in the local contacts; till they are in, every search offers the network search
        ContactsLocalHelper.getInstance().init();
        session.waitForContactsChecked(1);
        ChatActivity chat = openChat();
        ImPeer c = new ImPeer(session.server, "13800000003", "secret03", "2003");
        c.sendGroupText(c.createGroup("Kite club", "2001", "2002"), "Wind looks good on Sunday");
        c.close();
        AppSession.waitFor(() -> YYIMChatManager.getInstance().getChatGroupsByKey("Kite", -1).size() == 1);
        YYMessage message = receivedText(chat, b, "Tickets booked for Friday");
        longPress((ListView) chat.findViewById(R.id.chat_list), message).findViewById(R.id.forward).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        EditText field = (EditText) share.findViewById(R.id.search_bar_input);
        TextView tip = (TextView) share.findViewById(R.id.no_result_tip);
        ListView results = (ListView) share.findViewById(R.id.search_result);
        field.setText("plums");
        AppSession.waitFor(() -> "没有找到“plums”相关的结果".equals(tip.getText().toString()) && tip.isShown());
        // the groups come last among the results
        field.setText("kite");
        AppSession.waitFor(() -> results.isShown() && results.getAdapter().getCount() > 1 && "Kite club".equals(
                ((SearchValue) results.getAdapter().getItem(results.getAdapter().getCount() - 1)).getName()));
        assertTrue(tip.getText().toString(), AppSession.unseen(tip, results));
        assertEquals("every hit has its row on screen", results.getAdapter().getCount() - 1, results.getLastVisiblePosition());
        // the field emptied by hand is cleared, as by its clear icon
        field.setText("");
        ListView recent = (ListView) share.findViewById(R.id.recent_roster_list);
        AppSession.waitFor(() -> recent.isShown() && position(recent, "2002") >= 0);
        assertTrue(share.findViewById(R.id.create_new_chat).isShown());
        assertTrue(tip.getText().toString(), AppSession.unseen(tip, results));
    }

    /** The other user's text, once its row shows. */
    private static YYMessage receivedText(ChatActivity chat, ImPeer from, final String text) throws Exception {
        from.sendText("2001", text);
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return text(list, text) != null;
        });
        return text(list, text);
    }

    @Test
    public void receivedTextMadeATaskOnTheLongPressMenuIsTheTaskPagesTitleThatSavingMakesTheTask() throws Exception {
        ChatActivity chat = openChat();
        YYMessage message = receivedText(chat, b, "Order 40 pallets & wrap");
        longPress((ListView) chat.findViewById(R.id.chat_list), message).findViewById(R.id.change_to_task).performClick();
        Intent web = AppSession.waitForStart(chat, com.selrivo.youpu.attachment.WebBrowserActivity.class);
        Activity page = Robolectric.buildActivity(com.selrivo.youpu.attachment.WebBrowserActivity.class, web).setup().get();
        android.webkit.WebView view = AppSession.find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        AppSession.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(session.server.getBaseUrl() + "/"));

        // the host's web view runs no page: its form is sent as a browser sends it on 保存
        String taskId = new JSONObject(submit(url)).getJSONObject("data").getString("id");
        // the task screen opens the new task with the message as its title
        Activity task = Robolectric.buildActivity(com.selrivo.youpu.app.task.TaskEditActivity.class, new Intent()
                .putExtra("type_id", 0).putExtra("extra_type", 35).putExtra("task_id", taskId)).setup().get();
        TextView title = (TextView) task.findViewById(com.selrivo.youpu.R.id.et_task_name);
        AppSession.waitFor(() -> title.getText().length() > 0);
        assertEquals("Order 40 pallets & wrap", title.getText().toString());
    }

    /** The main screen signs in to the IM; then its title's list switches to the other company, Northfield. */
    private static void switchCompanyOnTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppSession.waitFor(() -> JUMPManager.getInstance().isAuthenticated()
                && QzCacheManager.getInstance().getQzCount() == 2);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("home");
        AppSession.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null
                && main.getSupportFragmentManager().findFragmentByTag("home").getView() != null);
        main.findViewById(com.selrivo.youpu.R.id.nav_tv).performClick();
        ExpandableListView qzs = (ExpandableListView) ((ViewGroup) shadowOf(
                RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        AppSession.waitFor(() -> qzs.getExpandableListAdapter().getGroupCount() == 2);
        int group = ((Quanzi) qzs.getExpandableListAdapter().getGroup(0)).getQzId() == 1002 ? 0 : 1;
        int flat = qzs.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        qzs.performItemClick(null, flat, flat);
        AppSession.waitFor(() -> UserInfoManager.getInstance().getQzId() == 1002);
    }

    @Test
    public void afterTheMainScreensCompanySwitchTheChatsHistoryLoadsAndItsTaskIsMadeInTheCompanyNowIn() throws Exception {
        switchCompanyOnTheMainScreen();
        ChatActivity chat = openChat();
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // the chat's history from the IM server
        AppSession.waitFor(() -> AppSession.find(list, "The contract draft is ready for review.") != null);
        assertTrue(AppSession.find(list, "The contract draft is ready for review.") != null);
        YYMessage message = receivedText(chat, b, "Book the van");
        longPress(list, message).findViewById(R.id.change_to_task).performClick();
        Intent web = AppSession.waitForStart(chat, com.selrivo.youpu.attachment.WebBrowserActivity.class);
        Activity page = Robolectric.buildActivity(com.selrivo.youpu.attachment.WebBrowserActivity.class, web).setup().get();
        android.webkit.WebView view = AppSession.find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        AppSession.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        JSONObject task = new JSONObject(submit(shadowOf(view).getLastLoadedUrl())).getJSONObject("data");
        assertEquals("Book the van", task.getString("title"));
        // its director: the user's member in Northfield
        assertEquals(2101, task.getJSONObject("manager").getInt("memberId"));
    }

    @Test
    public void afterTheMainScreensCompanySwitchTheImTokensFetchedAfterADropAndOnTheNextStartSignInAndChatWorks() throws Exception {
        switchCompanyOnTheMainScreen();
        // the connection drops (as the app ends it on failed pings): the reconnection fetches a new IM token
        String before = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
        JUMPManager.getInstance().getConnection().disconnect();
        AppSession.waitFor(() -> JUMPManager.getInstance().isAuthenticated()
                && !before.equals(YYIMPreferenceConfig.getInstance().getString("TOKEN", "")));
        assertTrue(JUMPManager.getInstance().isAuthenticated());
        // the next start on the stored sign-in, its IM token an hour from its end: the sign-in fetches a new one
        JUMPManager.getInstance().release();
        YYIMPreferenceConfig.getInstance().setString("EXPIRATION", String.valueOf(System.currentTimeMillis() + 3600000));
        String stored = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
        Robolectric.buildActivity(MainActivity.class).setup();
        ChatActivity chat = openChat();
        assertTrue(JUMPManager.getInstance().isAuthenticated()
                && !stored.equals(YYIMPreferenceConfig.getInstance().getString("TOKEN", "")));
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(() -> AppSession.find(list, "The contract draft is ready for review.") != null);
        assertTrue(AppSession.find(list, "The contract draft is ready for review.") != null);
        assertTrue(receivedText(chat, b, "Van booked") != null);
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("Thanks");
        chat.findViewById(R.id.chat_send_btn).performClick();
        waitForReceived(1);
        assertEquals("Thanks", new JSONObject(b.received.get(0).getContent()).getString("message"));
    }

    @Test
    public void aTaskPageThatTheImServerRefusesOpensNothing() throws Exception {
        ChatActivity chat = openChat();
        YYMessage message = receivedText(chat, b, "Call the carrier");
        // the IM server no longer knows the app's IM token: it answers with an error
        session.server.getStore().imTokens.clear();
        longPress((ListView) chat.findViewById(R.id.chat_list), message).findViewById(R.id.change_to_task).performClick();
        okhttp3.Dispatcher calls = com.galnovex.sns.im.http.YYHttpClient.getOkHttpClient().dispatcher();
        AppSession.waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        assertEquals(null, AppSession.started(chat, com.selrivo.youpu.attachment.WebBrowserActivity.class));
    }

    /** A browser's submit of the page's form: its inputs posted to its action; the answer's text. */
    private static String submit(String pageUrl) throws Exception {
        String html = new Scanner(new URL(pageUrl).openStream(), "UTF-8").useDelimiter("\\A").next();
        java.util.regex.Matcher action = java.util.regex.Pattern.compile("<form[^>]* action=\"([^\"]*)\"").matcher(html);
        assertTrue(html, action.find());
        StringBuilder form = new StringBuilder();
        java.util.regex.Matcher input = java.util.regex.Pattern.compile("<input name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
        while (input.find()) {
            String value = input.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&");
            form.append(form.length() > 0 ? "&" : "").append(input.group(1)).append('=').append(java.net.URLEncoder.encode(value, "UTF-8"));
        }
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(new URL(pageUrl), action.group(1)).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void sentTextRevokedOnTheLongPressMenuBecomesTheRevokeRowAndTheOtherSideIsTold() throws Exception {
        ChatActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("Wrong figure");
        chat.findViewById(R.id.chat_send_btn).performClick();
        waitForReceived(1);
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                YYMessage sent = text(list, "Wrong figure");
                return sent != null && sent.getStatus() != 1;
            }
        });
        String pid = text(list, "Wrong figure").getPid();

        longPress(list, text(list, "Wrong figure")).findViewById(R.id.revoke).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return last(list, YYMessage.CONTENT_REVOKE) != null && !b.notices.isEmpty();
            }
        });

        // the user's own revoke: "you", with the first commit's re-edit link after it
        TextView row = (TextView) list.getAdapter().getView(indexOf(list, last(list, YYMessage.CONTENT_REVOKE)), null, list)
                .findViewById(R.id.chat_item_revoke);
        assertTrue(row.getText().toString().startsWith(chat.getString(R.string.im_revoke_message, chat.getString(R.string.im_you))));
        assertEquals(null, text(list, "Wrong figure"));
        assertEquals("revoke", b.notices.get(0).getCategory());
        assertEquals(pid, b.notices.get(0).getAttributes().get("packetId"));
    }

    @Test
    public void twoSelectedMessagesAreForwardedAsOneCombinedMessage() throws Exception {
        ImPeer c = new ImPeer(session.server, "13800000003", "secret03", "2003");
        c.sendText("2001", "Any news?");
        ChatActivity chat = openChat();
        b.sendText("2001", "Plan A");
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("Plan B");
        chat.findViewById(R.id.chat_send_btn).performClick();
        waitForReceived(1);
        forwardCombined(chat, "Plan A", "Plan B", c);
        c.close();

        assertEquals(ContentType.COMBINED.value(), c.received.get(0).getContentType());
        JSONObject combined = new JSONObject(c.received.get(0).getContent());
        assertEquals("Plan A", new JSONObject(combined.getJSONArray("messages").getJSONObject(0).getString("content")).getString("message"));
        assertEquals("Plan B", new JSONObject(combined.getJSONArray("messages").getJSONObject(1).getString("content")).getString("message"));
    }

    @Test
    public void messagesCombinedInAGroupNameTheMemberWhoWroteThem() throws Exception {
        ImPeer c = new ImPeer(session.server, "13800000003", "secret03", "2003");
        c.sendText("2001", "Any news?");
        String group = b.createGroup("Sales", "2001", "2003");
        b.sendGroupText(group, "Targets are out");
        b.sendGroupText(group, "Please check yours");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, JUMPHelper.getBareId(group))
                .putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "groupchat");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        forwardCombined(chat, "Targets are out", "Please check yours", c);
        c.close();

        // each item names Wang Fang, who wrote it, not the group
        JSONArray messages = new JSONObject(c.received.get(0).getContent()).getJSONArray("messages");
        assertEquals(messages.toString(), "2002", messages.getJSONObject(0).getString("from"));
        assertEquals(messages.toString(), "2002", messages.getJSONObject(1).getString("from"));
    }

    @Test
    public void receivedImageOpensInTheViewer() throws Exception {
        ChatActivity chat = openChat();
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        b.send("2001", ContentType.IMAGE, new JSONObject().put("attachId", b.upload("photo.png", photo))
                .put("fileName", "photo.png").put("fileExtension", "png").put("fileSize", photo.length));
        YYMessage image = arrived(chat, 8);
        row(chat, image).findViewById(R.id.chat_item_image).performClick();

        Intent open = AppSession.waitForStart(chat, MessageImageScrollActivity.class);
        MessageImageScrollActivity viewer = Robolectric.buildActivity(MessageImageScrollActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue("the picture's pager has no room on the screen", pager.getHeight() > 0);
    }

    @Test
    public void receivedPictureShowsInItsRowWithoutTheSpinnerOnceItsThumbnailArrived() throws Exception {
        ChatActivity chat = openChat();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(43, 19, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        b.send("2001", ContentType.IMAGE, new JSONObject().put("attachId", b.upload("kiln.png", png.toByteArray()))
                .put("fileName", "kiln.png").put("fileExtension", "png").put("fileSize", png.size()));
        View row = row(chat, arrived(chat, 8));
        android.widget.ImageView shown = (android.widget.ImageView) row.findViewById(R.id.chat_item_image);
        AppSession.waitFor(() -> shows(shown));
        assertTrue("picture: " + shown.getDrawable(), shows(shown));
        assertEquals(View.GONE, row.findViewById(R.id.chat_item_loading).getVisibility());
    }

    @Test
    public void receivedGifShowsInItsRowAndPlaysItsFramesInThePreview() throws Exception {
        ChatActivity chat = openChat();
        // two 4x4 frames, red then blue, 100 ms each
        byte[] gif = java.nio.file.Files.readAllBytes(new File(getClass().getResource("two-frames.gif").toURI()).toPath());
        b.send("2001", ContentType.IMAGE, new JSONObject().put("attachId", b.upload("wave.gif", gif))
                .put("fileName", "wave.gif").put("fileExtension", "gif").put("fileSize", gif.length));
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return last(list, 8) != null && FileUtils.isFileExist(IMHelper.getGifLocalPath(last(list, 8)));
            }
        });
        android.widget.ImageView shown = (android.widget.ImageView) row(chat, last(list, 8)).findViewById(R.id.chat_item_image);
        assertTrue(shown.getDrawable() instanceof pl.droidsonroids.gif.GifDrawable);
        shown.performClick();

        GifImagePreviewActivity preview = Robolectric.buildActivity(GifImagePreviewActivity.class,
                AppSession.waitForStart(chat, GifImagePreviewActivity.class)).setup().get();
        final android.widget.ImageView image = (android.widget.ImageView) preview.findViewById(R.id.image);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return image.getDrawable() instanceof pl.droidsonroids.gif.GifDrawable;
            }
        });
        final pl.droidsonroids.gif.GifDrawable drawable = (pl.droidsonroids.gif.GifDrawable) image.getDrawable();
        assertEquals(2, drawable.getNumberOfFrames());
        assertEquals(4, drawable.getIntrinsicWidth());
        final java.util.Set<Integer> frames = new java.util.HashSet<Integer>();
        final android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                // the screen's refresh: each draw has the next frame rendered when it is due
                image.draw(screen);
                frames.add(drawable.getCurrentFrame().getPixel(1, 1));
                return frames.size() == 2;
            }
        });
        assertTrue(frames.contains(0xFFFF0000) && frames.contains(0xFF0000FF));
    }

    @Test
    public void receivedVideoIsFetchedPlayedAndOpensInTheViewer() throws Exception {
        ChatActivity chat = openChat();
        b.send("2001", ContentType.MICROVIDEO, new JSONObject().put("attachId", b.upload("clip.mp4", new byte[900]))
                .put("fileName", "clip.mp4").put("fileExtension", "mp4").put("fileSize", 900).put("duration", 4));
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return last(list, 10) != null;
            }
        });
        // the first tap fetches the video, the next plays it in the row, the third opens the viewer
        row(chat, last(list, 10)).findViewById(R.id.video_cover).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                YYMessage video = last(list, 10);
                return video.getRes_local() != null && new File(video.getRes_local()).length() == 900;
            }
        });
        View video = row(chat, last(list, 10));
        video.findViewById(R.id.video_cover).performClick();
        video.findViewById(R.id.video_cover).performClick();

        VideoPagerActivity viewer = Robolectric.buildActivity(VideoPagerActivity.class,
                AppSession.waitForStart(chat, VideoPagerActivity.class)).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.image_pager)).getAdapter().getCount());
    }

    @Test
    public void receivedVideoFileSentWithoutItsSizeIsFetchedWhenTapped() throws Exception {
        ChatActivity chat = openChat();
        // a video file (no duration), its size not given by the sender's app
        b.send("2001", ContentType.MICROVIDEO, new JSONObject().put("attachId", b.upload("harbour.mp4", new byte[900]))
                .put("fileName", "harbour.mp4").put("fileExtension", "mp4").put("fileSize", 0));
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        YYMessage sent = arrived(chat, 10);
        // the row on the screen, where the download shows its progress
        list.getChildAt(indexOf(list, sent) - list.getFirstVisiblePosition()).findViewById(R.id.video_cover).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                YYMessage video = last(list, 10);
                return video.getRes_local() != null && new File(video.getRes_local()).length() == 900;
            }
        });
        assertEquals(View.VISIBLE, row(chat, last(list, 10)).findViewById(R.id.video_play_icon).getVisibility());
    }

    @Test
    public void receivedAppBusinessMessageOpensItsPageForThisMember() throws Exception {
        ChatActivity chat = openChat();
        JSONObject entity = new JSONObject().put("title", "Leave request").put("content", "Two days").put("from_type", "1")
                .put("extend_type", "businessMessage").put("qz_id", "1001").put("url", "http://example.com/approve?m=${memberid}");
        View card = receiveCard(chat, entity);
        assertEquals("Two days", ((TextView) card.findViewById(R.id.app_business_content)).getText().toString());
        card.findViewById(R.id.chat_item_app_business).performClick();

        Intent web = AppSession.waitForStart(chat, com.selrivo.youpu.attachment.WebBrowserActivity.class);
        assertEquals("http://example.com/approve?m=2001", web.getStringExtra("url"));
    }

    @Test
    public void tappedHonourCardLeavesNoSpinnerOverTheChat() throws Exception {
        ChatActivity chat = openChat();
        JSONObject entity = new JSONObject().put("title", "Thanks for the launch").put("content", "Thanks for the launch")
                .put("from_name", "Honour").put("from_id", "77").put("extend_type", "honourMessage");
        receiveCard(chat, entity);
        // the card as the chat shows it
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        list.getChildAt(indexOf(list, text(list, "Thanks for the launch")) - list.getFirstVisiblePosition())
                .findViewById(R.id.chat_item_frame).performClick();
        // the power is looked up and the page's code fetched
        final long until = System.currentTimeMillis() + 3000;
        AppSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return System.currentTimeMillis() > until;
        });
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue("the spinner still covers the chat", !(shown instanceof android.app.ProgressDialog) || !shown.isShowing());
        }
    }

    @Test
    public void groupAppCardOpensItsPageForThisMember() throws Exception {
        ChatActivity chat = openChat();
        JSONObject entity = new JSONObject().put("title", "Meeting room B2").put("from_type", "1")
                .put("extend_type", "chatGroupAppMessage").put("qz_id", "1001").put("url", "http://example.com/rooms?m=${memberid}")
                .put("customData", new JSONObject().put("showTextArray", new JSONArray().put(new JSONObject().put("Booked", "Thursday 3 pm"))).toString());
        receiveCard(chat, entity).findViewById(R.id.card_container).performClick();
        Intent web = AppSession.waitForStart(chat, com.selrivo.youpu.attachment.WebBrowserActivity.class);
        assertEquals("http://example.com/rooms?m=2001", web.getStringExtra("url"));
    }

    @Test
    public void webPageCardIsCollectedFromItsPageAndListedByItsTitle() throws Exception {
        ChatActivity chat = openChat();
        JSONObject entity = new JSONObject().put("title", "Harbour walk on Saturday").put("content", "Meet at pier 3")
                .put("extend_type", "shareMessage").put("url", session.server.getBaseUrl() + "/html/appmarket/joinGuide.html");
        receiveCard(chat, entity).findViewById(R.id.chat_item_app_business).performClick();
        Intent web = AppSession.waitForStart(chat, com.selrivo.youpu.attachment.WebBrowserActivity.class);

        // the page's share button: its dialog's 收藏 keeps the page in the favourites
        Activity page = Robolectric.buildActivity(com.selrivo.youpu.attachment.WebBrowserActivity.class, web).setup().get();
        page.findViewById(R.id.nav_right_bt).performClick();
        GridView share = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.social_share_grid);
        int collect = -1;
        for (int i = 0; i < share.getAdapter().getCount(); i++) {
            if ("[收藏]".equals(AppSession.texts(share.getAdapter().getView(i, null, share)).trim())) {
                collect = i;
            }
        }
        share.performItemClick(share.getAdapter().getView(collect, null, share), collect, collect);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // its row in 收藏 shows the page's title
        Activity favourites = Robolectric.buildActivity(com.selrivo.youpu.fav.FavoriteActivity.class).setup().get();
        final ListView rows = ((PullToRefreshListView) favourites.findViewById(R.id.favorite_list)).getRefreshableView();
        AppSession.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("Harbour walk on Saturday", ((TextView) row.findViewById(R.id.share_name)).getText().toString());
    }

    @Test
    public void receivedFileOpensInTheDocumentViewer() throws Exception {
        ChatActivity chat = openChat();
        String attachId = b.upload("plan.pdf", new byte[2048]);
        b.send("2001", ContentType.FILE, new JSONObject().put("attachId", attachId)
                .put("fileName", "plan.pdf").put("fileExtension", "pdf").put("fileSize", 2048));
        row(chat, arrived(chat, 4)).findViewById(R.id.chat_item_file).performClick();

        Intent open = AppSession.waitForStart(chat, com.selrivo.youpu.library.LibraryContentActivity.class);
        FileModel file = (FileModel) open.getSerializableExtra("model");
        assertEquals("plan.pdf", file.getFilename());
        assertEquals(attachId, file.getFileDownUrl());
    }

    @Test
    public void receivedFileOverTwoGigabytesOpensInTheDocumentViewer() throws Exception {
        ChatActivity chat = openChat();
        String attachId = b.upload("survey.mkv", new byte[2048]);
        b.send("2001", ContentType.FILE, new JSONObject().put("attachId", attachId)
                .put("fileName", "survey.mkv").put("fileExtension", "mkv").put("fileSize", 3000000000L));
        row(chat, arrived(chat, 4)).findViewById(R.id.chat_item_file).performClick();

        Intent open = AppSession.waitForStart(chat, com.selrivo.youpu.library.LibraryContentActivity.class);
        assertEquals("survey.mkv", ((FileModel) open.getSerializableExtra("model")).getFilename());
    }

    @Test
    public void libraryFilePickedOnTheExtendPanelIsSentAsAFile() throws Exception {
        // the user's new document in the company's folder Policies: stored, then filed as the library's upload does
        Store store = session.server.getStore();
        Store.StoredFile doc = new Store.StoredFile("Q3 targets.txt", "Grow key accounts by 8%.".getBytes("UTF-8"));
        doc.id = store.newId();
        store.files.put(doc.id, doc);
        new URL(session.server.getBaseUrl() + "/rest/doc/upload?third_type=6001&fid=" + doc.id
                + "&access_token=" + UserInfoManager.getInstance().getAccessToken()).openStream().close();

        ChatActivity chat = openChat();
        extendItem(chat, R.string.chat_extend_appendix);
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        ChooseFileActivity picker = Robolectric.buildActivity(ChooseFileActivity.class, request.intent).setup().get();
        AppSession.tapRow(picker, "Policies");
        AppSession.tapRow(picker, "Q3 targets.txt");
        picker.findViewById(R.id.btn_save).performClick();
        shadowOf(chat).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        View row = row(chat, arrived(chat, 4));
        assertEquals("Q3 targets", ((TextView) row.findViewById(R.id.chat_item_file_name)).getText().toString());
        waitForReceived(1);
        JSONObject file = new JSONObject(b.received.get(0).getContent());
        assertEquals("Q3 targets", file.getString("fileName"));
        assertEquals("Grow key accounts by 8%.", new Scanner(new URL(file.getString("attachId")).openStream(), "UTF-8").nextLine());
    }

    @Test
    public void linkInAReceivedTextOpensTheWebPage() throws Exception {
        ChatActivity chat = openChat();
        b.sendText("2001", "Agenda: http://example.com/agenda");
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return text(list, "Agenda: http://example.com/agenda") != null;
            }
        });
        TextView text = (TextView) row(chat, text(list, "Agenda: http://example.com/agenda")).findViewById(R.id.chat_item_message);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ClickableSpan.class);
        links[0].onClick(text);

        Intent web = AppSession.waitForStart(chat, com.selrivo.youpu.attachment.WebBrowserActivity.class);
        assertEquals("http://example.com/agenda", web.getStringExtra("url"));
    }

    /** Waits until a message of the type from the other user is in the list (an image or a voice with its file fetched). */
    private static YYMessage arrived(ChatActivity chat, final int type) {
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        final YYMessage[] found = new YYMessage[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                found[0] = last(list, type);
                return found[0] != null && (type != 8 || (found[0].getRes_thumb_local() != null && new File(found[0].getRes_thumb_local()).isFile()))
                        && (type != 64 || (found[0].getRes_local() != null && new File(found[0].getRes_local()).isFile()));
            }
        });
        return found[0];
    }

    private static View row(ChatActivity chat, YYMessage message) {
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        return list.getAdapter().getView(indexOf(list, message), null, list);
    }

    @Test
    public void receivedCombinedMessageOpensWithTheMessagesItHolds() throws Exception {
        ChatActivity chat = openChat();
        JSONArray messages = new JSONArray()
                .put(new JSONObject().put("id", "m1").put("from", "2002").put("oppId", "2003").put("contentType", 2)
                        .put("dateline", 1000).put("content", new JSONObject().put("message", "Plan A").put("type", 2).toString()))
                .put(new JSONObject().put("id", "m2").put("from", "2003").put("oppId", "2002").put("contentType", 2)
                        .put("dateline", 2000).put("content", new JSONObject().put("message", "Plan B").put("type", 2).toString()))
                .put(new JSONObject().put("id", "m3").put("from", "2002").put("oppId", "2003").put("contentType", 4).put("dateline", 3000)
                        .put("content", new JSONObject().put("fileName", "minutes.pdf").put("fileExtension", "pdf").put("fileSize", 2048).toString()))
                .put(new JSONObject().put("id", "m4").put("from", "2003").put("oppId", "2002").put("contentType", 128).put("dateline", 4000)
                        .put("content", new JSONObject().put("address", "Pier 3").put("latitude", 39.9).put("longitude", 116.39).toString()));
        b.send("2001", ContentType.COMBINED, new JSONObject().put("title", "Chat history").put("combineId", "c1")
                .put("message", "Wang Fang:Plan A\nZhao Lei:Plan B")
                .put("digests", new JSONArray().put("Wang Fang:Plan A").put("Zhao Lei:Plan B")).put("messages", messages));
        row(chat, arrived(chat, 15)).findViewById(R.id.chat_item_frame).performClick();

        Intent open = AppSession.waitForStart(chat, CombineMessageActivity.class);
        CombineMessageActivity history = Robolectric.buildActivity(CombineMessageActivity.class, open).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.listView);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 4;
            }
        });
        assertEquals("Plan A", ((YYCombineMessage) list.getAdapter().getItem(0)).getMessageContent().getMessage());
        assertEquals("Plan B", ((YYCombineMessage) list.getAdapter().getItem(1)).getMessageContent().getMessage());
        assertEquals("minutes.pdf", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.file_name)).getText().toString());
        assertEquals("Pier 3", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.location_desc)).getText().toString());
    }

    @Test
    public void pictureOfAReceivedHistoryOpensIsSavedAndForwarded() throws Exception {
        ImPeer c = new ImPeer(session.server, "13800000003", "secret03", "2003");
        c.sendText("2001", "Any news?");
        ChatActivity chat = openChat();
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6};
        JSONObject picture = new JSONObject().put("attachId", b.upload("rack.png", photo)).put("fileName", "rack.png")
                .put("fileExtension", "png").put("fileSize", photo.length).put("type", 8);
        JSONArray messages = new JSONArray().put(new JSONObject().put("id", "m1").put("from", "2002").put("oppId", "2003")
                .put("contentType", 8).put("dateline", 1000).put("content", picture.toString()));
        b.send("2001", ContentType.COMBINED, new JSONObject().put("title", "Chat history").put("combineId", "c1")
                .put("message", "Wang Fang:[图片]").put("digests", new JSONArray().put("Wang Fang:[图片]")).put("messages", messages));
        row(chat, arrived(chat, 15)).findViewById(R.id.chat_item_frame).performClick();
        CombineMessageActivity history = Robolectric.buildActivity(CombineMessageActivity.class,
                AppSession.waitForStart(chat, CombineMessageActivity.class)).setup().get();

        // the history fetches its picture; a tap on it opens the viewer
        final ListView list = (ListView) history.findViewById(R.id.listView);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getCount() == 1 && FileUtils.isFileExist(((YYCombineMessage) list.getAdapter().getItem(0)).getResPath());
            }
        });
        list.getAdapter().getView(0, null, list).findViewById(R.id.image).performClick();
        CombineImageScrollActivity viewer = Robolectric.buildActivity(CombineImageScrollActivity.class,
                AppSession.waitForStart(history, CombineImageScrollActivity.class)).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_pager);
        assertEquals(1, pager.getAdapter().getCount());

        // 保存图片 on the long press keeps the picture's bytes where the toast says
        imageMenu(pager, viewer.getString(R.string.zoom_image_save));
        String saved = ShadowToast.getTextOfLatestToast().substring(viewer.getString(R.string.im_image_save_path).length());
        assertTrue(Arrays.equals(photo, java.nio.file.Files.readAllBytes(new File(saved).toPath())));
        // 转发给朋友 sends it to another chat, dated when it is sent
        long sent = System.currentTimeMillis();
        imageMenu(pager, viewer.getString(R.string.im_image_forword));
        forwardTo(AppSession.waitForStart(viewer, ShareActivity.class), c);
        c.close();
        assertEquals(ContentType.IMAGE.value(), c.received.get(0).getContentType());
        JSONObject received = new JSONObject(c.received.get(0).getContent());
        assertTrue(Arrays.equals(photo, session.server.getStore().files.get(Integer.parseInt(received.getString("attachId"))).content));
        assertTrue("dateline " + received.getLong("dateline"), received.getLong("dateline") >= sent);
        ChatActivity withC = chatWithZhaoLei();
        assertTrue("date " + arrived(withC, 8).getDate(), arrived(withC, 8).getDate() >= sent);
    }

    @Test
    public void bigGifOfAReceivedHistoryOpensAgainOnASecondTap() throws Exception {
        ChatActivity chat = openChat();
        byte[] gif = java.nio.file.Files.readAllBytes(new File(getClass().getResource("two-frames.gif").toURI()).toPath());
        // the sender's file is over 500 KB: the history shows its compressed copy till the preview fetches the original
        JSONObject picture = new JSONObject().put("attachId", b.upload("fireworks.gif", gif)).put("fileName", "fireworks.gif")
                .put("fileExtension", "gif").put("fileSize", 600000).put("type", 8);
        JSONArray messages = new JSONArray().put(new JSONObject().put("id", "m1").put("from", "2002").put("oppId", "2003")
                .put("contentType", 8).put("dateline", 1000).put("content", picture.toString()));
        b.send("2001", ContentType.COMBINED, new JSONObject().put("title", "Chat history").put("combineId", "c1")
                .put("message", "Wang Fang:[图片]").put("digests", new JSONArray().put("Wang Fang:[图片]")).put("messages", messages));
        row(chat, arrived(chat, 15)).findViewById(R.id.chat_item_frame).performClick();
        CombineMessageActivity history = Robolectric.buildActivity(CombineMessageActivity.class,
                AppSession.waitForStart(chat, CombineMessageActivity.class)).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.listView);
        AppSession.waitFor(() -> list.getAdapter().getCount() == 1
                && FileUtils.isFileExist(((YYCombineMessage) list.getAdapter().getItem(0)).getResPath()));

        // the user taps it, leaves the preview before the original is there, and taps it again
        list.getAdapter().getView(0, null, list).findViewById(R.id.image).performClick();
        assertTrue(AppSession.waitForStart(history, GifImagePreviewActivity.class) != null);
        AppSession.tap(list.getAdapter().getView(0, null, list).findViewById(R.id.image));
        assertTrue("the second tap opened nothing", AppSession.waitForStart(history, GifImagePreviewActivity.class) != null);
    }

    @Test
    public void videoOfAReceivedHistoryWithoutItsSizeDownloadsOnATap() throws Exception {
        ChatActivity chat = openChat();
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        // the sender left the video's size out
        JSONObject video = new JSONObject().put("attachId", b.upload("walk.mp4", clip)).put("fileName", "walk.mp4")
                .put("fileExtension", "mp4").put("duration", 3).put("type", 10);
        JSONArray messages = new JSONArray().put(new JSONObject().put("id", "m1").put("from", "2002").put("oppId", "2003")
                .put("contentType", 10).put("dateline", 1000).put("content", video.toString()));
        b.send("2001", ContentType.COMBINED, new JSONObject().put("title", "Chat history").put("combineId", "c1")
                .put("message", "Wang Fang:[视频]").put("digests", new JSONArray().put("Wang Fang:[视频]")).put("messages", messages));
        row(chat, arrived(chat, 15)).findViewById(R.id.chat_item_frame).performClick();
        final CombineMessageActivity history = Robolectric.buildActivity(CombineMessageActivity.class,
                AppSession.waitForStart(chat, CombineMessageActivity.class)).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return history.findViewById(R.id.video_cover) != null;
            }
        });

        // a tap fetches the video, its progress circle turning as it comes, and hides the circle once it is there
        history.findViewById(R.id.video_cover).performClick();
        final ListView list = (ListView) history.findViewById(R.id.listView);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return FileUtils.isFileExist(((YYCombineMessage) list.getAdapter().getItem(0)).getResPath())
                        && history.findViewById(R.id.video_progresss).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, history.findViewById(R.id.video_progresss).getVisibility());
    }

    @Test
    public void receivedPictureCollectedShowsInTheFavouritesAndItsForwardShowsItInTheConfirmation() throws Exception {
        ImPeer c = new ImPeer(session.server, "13800000003", "secret03", "2003");
        c.sendText("2001", "Any news?");
        c.close();
        ChatActivity chat = openChat();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(37, 23, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        b.send("2001", ContentType.IMAGE, new JSONObject().put("attachId", b.upload("dock.png", png.toByteArray()))
                .put("fileName", "dock.png").put("fileExtension", "png").put("fileSize", png.size()));
        YYMessage image = arrived(chat, 8);

        // 收藏 on the long press: 我的收藏 shows the picture (its address the attachId alone)
        row(chat, image).findViewById(R.id.chat_item_image).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.collect).performClick();
        AppSession.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        Activity favourites = Robolectric.buildActivity(com.selrivo.youpu.fav.FavoriteActivity.class).setup().get();
        final ListView rows = ((PullToRefreshListView) favourites.findViewById(R.id.favorite_list)).getRefreshableView();
        AppSession.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        android.widget.ImageView collected = (android.widget.ImageView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.image);
        AppSession.waitFor(() -> shows(collected));
        assertTrue("collected picture: " + collected.getDrawable(), shows(collected));

        // 转发 on the long press: the confirmation shows the picture (its thumbnail's address, "<attachId>.thumb.jpg")
        row(chat, image).findViewById(R.id.chat_item_image).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forward).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        final ListView recent = (ListView) share.findViewById(R.id.recent_roster_list);
        AppSession.waitFor(() -> position(recent, "2003") >= 0);
        recent.performItemClick(null, position(recent, "2003"), position(recent, "2003"));
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ImageView preview = (android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_image);
        AppSession.waitFor(() -> shows(preview));
        assertTrue("forwarded picture: " + preview.getDrawable(), shows(preview));
    }

    @Test
    public void receivedPictureNeverOpenedIsForwardedAsItIsAndDatedNow() throws Exception {
        ImPeer c = new ImPeer(session.server, "13800000003", "secret03", "2003");
        c.sendText("2001", "Any news?");
        ChatActivity chat = openChat();
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(41, 29, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String attachId = b.upload("quay.jpg", jpeg.toByteArray());
        b.send("2001", ContentType.IMAGE, new JSONObject().put("attachId", attachId)
                .put("fileName", "quay.jpg").put("fileExtension", "jpg").put("fileSize", jpeg.size()));
        YYMessage image = arrived(chat, 8);

        // 转发 on the long press, without opening the picture: Zhao Lei gets the picture on the server
        long sent = System.currentTimeMillis();
        row(chat, image).findViewById(R.id.chat_item_image).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forward).performClick();
        forwardTo(shadowOf(chat).getNextStartedActivityForResult().intent, c);
        c.close();
        assertEquals(ContentType.IMAGE.value(), c.received.get(0).getContentType());
        assertEquals(attachId, new JSONObject(c.received.get(0).getContent()).getString("attachId"));
        assertTrue(Arrays.equals(jpeg.toByteArray(), session.server.getStore().files.get(Integer.parseInt(attachId)).content));
        // Li Ming's chat with Zhao Lei holds it, dated when it was sent
        ChatActivity withC = chatWithZhaoLei();
        YYMessage forwarded = arrived(withC, 8);
        assertEquals(attachId, forwarded.getChatContent().getAttachId());
        assertTrue("date " + forwarded.getDate(), forwarded.getDate() >= sent);
    }

    @Test
    public void receivedVideoNeverOpenedForwardedShowsThePlayIconInTheSendersChat() throws Exception {
        ImPeer c = new ImPeer(session.server, "13800000003", "secret03", "2003");
        c.sendText("2001", "Ferry times?");
        ChatActivity chat = openChat();
        b.send("2001", ContentType.MICROVIDEO, new JSONObject().put("attachId", b.upload("ferry.mp4", new byte[700]))
                .put("fileName", "ferry.mp4").put("fileExtension", "mp4").put("fileSize", 700).put("duration", 3));
        YYMessage video = arrived(chat, 10);

        // 转发 on the long press, without opening the video
        row(chat, video).findViewById(R.id.video_cover).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forward).performClick();
        forwardTo(shadowOf(chat).getNextStartedActivityForResult().intent, c);
        c.close();
        assertEquals(ContentType.MICROVIDEO.value(), c.received.get(0).getContentType());
        // Li Ming's copy, as stored, is on the server and not on this phone: the play icon, not the failed mark
        ChatActivity withC = chatWithZhaoLei();
        YYMessage forwarded = arrived(withC, 10);
        View copy = row(withC, forwarded);
        assertEquals(View.VISIBLE, copy.findViewById(R.id.video_play_icon).getVisibility());
        assertEquals(View.GONE, copy.findViewById(R.id.video_play_failed).getVisibility());
        assertEquals(Integer.valueOf(0), forwarded.getRes_status());
    }

    /** Whether the view shows the landscape picture (the placeholder is square). */
    private static boolean shows(android.widget.ImageView view) {
        shadowOf(Looper.getMainLooper()).idle();
        return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap().getWidth()
                > ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap().getHeight();
    }

    /** Long-presses the viewer's picture and picks the menu's item. */
    private static void imageMenu(ViewPager pager, String item) {
        View picture = pager.getChildAt(0).findViewById(R.id.imageview);
        touch(picture, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(picture, MotionEvent.ACTION_UP);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void replyInAGroupQuotesTheMemberWhoWroteTheMessage() throws Exception {
        String group = b.createGroup("Sales", "2001", "2003");
        b.sendGroupText(group, "Targets are out");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, JUMPHelper.getBareId(group))
                .putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "groupchat");
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return text(list, "Targets are out") != null;
            }
        });

        // 回复 on Wang Fang's message, then the answer
        longPress(list, text(list, "Targets are out")).findViewById(R.id.ll_reply).performClick();
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("Mine are in");
        chat.findViewById(R.id.chat_send_btn).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !b.groupReceived.isEmpty() && text(list, "Mine are in") != null
                        && "Wang Fang: Targets are out".equals(quote(chat, text(list, "Mine are in")));
            }
        });
        // the row quotes her, and so does what the other members get
        assertEquals("Wang Fang: Targets are out", quote(chat, text(list, "Mine are in")));
        JSONObject extend = new JSONObject(new JSONObject(b.groupReceived.get(0).getContent()).getString("extend"));
        assertEquals("2002", extend.getJSONObject("replyMessage").getString("from"));
    }

    /** The quote above a text row: who wrote the message it answers, and that message. */
    private static String quote(ChatActivity chat, YYMessage message) {
        return ((TextView) row(chat, message).findViewById(R.id.tv_reply)).getText().toString();
    }

    @Test
    public void cardSharedFromAProfileReachesTheChatAndOpensThatProfile() throws Exception {
        ChatActivity chat = openChat();
        b.sendText("2001", "Who handles the contract?");
        // what a member's profile (UserInfoActivity.shareCard) opens for Zhao Lei's card
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("SHARE_MARK", 10)
                .putExtra("extra_from_id", "2003").putExtra("extra_from_name", "Zhao Lei").putExtra("EXTRA_IMG", "");
        forwardTo(share, b);

        JSONObject card = new JSONObject(new JSONObject(b.received.get(b.received.size() - 1).getContent()).getString("extend"));
        assertEquals("cardMessage", card.getString("extend_type"));
        assertEquals("2003", card.getString("from_id"));
        // the card in the chat opens the profile of the member it names
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        final YYMessage[] sent = new YYMessage[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                sent[0] = last(list, 2);
                return sent[0] != null && sent[0].getChatContent().getYyAppBusinessEntity() != null;
            }
        });
        row(chat, sent[0]).findViewById(R.id.chat_item_card_business).performClick();
        Intent profile = AppSession.waitForStart(chat, com.selrivo.youpu.user.UserInfoActivity.class);
        assertEquals(2003, profile.getIntExtra("member_id", 0));
    }

    /** On the share screen the forward opens: picks the recent chat with the peer and sends; waits for it to arrive. */
    private static ShareActivity forwardTo(Intent forward, final ImPeer peer) {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, forward).setup().get();
        final ListView recent = (ListView) share.findViewById(R.id.recent_roster_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return position(recent, peer.memberId) >= 0;
            }
        });
        int row = position(recent, peer.memberId);
        recent.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_send).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !peer.received.isEmpty();
            }
        });
        return share;
    }

    /**
     * Once both texts show in the chat, chooses them ("more" on the second's long-press menu starts choosing; a tap on
     * the first adds it), combines them and forwards that to the peer.
     */
    private static void forwardCombined(ChatActivity chat, final String first, final String second, ImPeer peer) {
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return text(list, first) != null && text(list, second) != null;
            }
        });
        longPress(list, text(list, second)).findViewById(R.id.more).performClick();
        list.getAdapter().getView(indexOf(list, text(list, first)), null, list).findViewById(R.id.chat_item_message).performClick();
        chat.findViewById(R.id.combine_btn).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 1, 1);
        forwardTo(AppSession.waitForStart(chat, ShareActivity.class), peer);
    }

    private static YYMessage text(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof YYMessage && ((YYMessage) item).getType() == 2
                    && text.equals(((YYMessage) item).getChatContent().getMessage())) {
                return (YYMessage) item;
            }
        }
        return null;
    }

    /** Long-presses the message's row; returns the view of the actions dialog that opens. */
    private static View longPress(ListView list, YYMessage message) {
        View row = list.getAdapter().getView(indexOf(list, message), null, list);
        row.findViewById(R.id.chat_item_message).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static int position(ListView list, String userId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (userId.equals(((IUser) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps an item of the chat's extend panel (the "+" panel), found by its label. */
    private static void extendItem(ChatActivity chat, int label) {
        AppExtendLinearLayout panel = (AppExtendLinearLayout) chat.findViewById(R.id.chat_extend_view);
        // the panel is built as showing it builds it; it is not shown (see ChatFragment's layout listener)
        if (!panel.isInit()) {
            panel.initAppExtend();
        }
        GridView grid = (GridView) panel.getChildAt(0);
        String name = chat.getString(label);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("chat_extend_name"))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no extend item " + name);
    }

    private static YYMessage last(ListView list, int type) {
        ListAdapter adapter = list.getAdapter();
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            Object item = adapter.getItem(i);
            if (item instanceof YYMessage && ((YYMessage) item).getType() == type) {
                return (YYMessage) item;
            }
        }
        return null;
    }

    private static int indexOf(ListView list, YYMessage message) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof YYMessage && ((YYMessage) item).getPid().equals(message.getPid())) { // the chat reloads its rows as new objects
                return i;
            }
        }
        return -1;
    }
}

package com.galnovex.ai.xiaoyoulibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.R;
import com.galnovex.ai.xiaoyoulibrary.adapter.ChatMessageAdapter;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatMessageUtils;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.cache2.ImIntegrationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The assistant as a light app's page opens it (XiaoyouAiChatHandler): intelligent analysis is
 * switched on, then XYAIChatActivityNew gets "xiaoyou_params"; a typed question goes to the bot
 * over IM and its answer becomes a row of the chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class XYAIChatActivityNewTest extends ImSessionTest {

    @Before
    public void signInToIm() {
        ImIntegrationManager.getInstance().loginIm();
        AppSession.waitFor(() -> JUMPManager.getInstance().isAuthenticated());
    }

    private XYAIChatActivityNew openAssistant() {
        final boolean[] on = new boolean[1];
        YYIMChatManager.getInstance().setIntelligentAble(true, new YYIMSimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                on[0] = true;
            }
        });
        AppSession.waitFor(() -> on[0]);
        assertTrue(on[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XYAIChatActivityNew.class);
        intent.putExtra("xiaoyou_params", "{\"tenantid\":\"1001\",\"appcode\":\"xiaoyou\"}");
        return Robolectric.buildActivity(XYAIChatActivityNew.class, intent).setup().get();
    }

    private JSONObject ask(XYAIChatActivityNew chat, final String question) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.xiaoyou_list);
        final List<YYMessage> rows = ((ChatMessageAdapter) list.getAdapter()).getMessages();
        final int before = rows.size();
        EditText edit = (EditText) chat.findViewById(R.id.et_speech_text);
        edit.setText(question);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The question's row, then a "please wait" tip that the answer to the question replaces.
        AppSession.waitFor(() -> rows.size() >= before + 2 && question.equals(lastRow(rows).optString("originquestion")));
        return lastRow(rows);
    }

    private static JSONObject lastRow(List<YYMessage> rows) {
        JSONObject o = ChatMessageUtils.parseIntelligentResponse(rows.get(rows.size() - 1).getChatContent().getExtend());
        return o == null ? new JSONObject() : o;
    }

    @Test
    public void aQuestionGetsTheAssistantsAnswer() {
        XYAIChatActivityNew chat = openAssistant();
        JSONObject answer = ask(chat, "Where is Wang Fang?");
        assertEquals("Where is Wang Fang?", answer.optString("originquestion"));
        assertEquals(124, ChatMessageUtils.getIntentCode(answer));
        assertEquals("Sales lead", answer.optJSONArray("people").optJSONObject(0).optString("position"));
        // The answer row shows the person card.
        assertTrue(shows(chat.findViewById(R.id.xiaoyou_list), "Wang Fang"));
    }

    /** A FAQ answer (code 110000) whose hint is plain text, with no link in it, shows the hint. */
    @Test
    public void aFaqAnswerWithAPlainHintShowsTheHint() {
        XYAIChatActivityNew chat = openAssistant();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.xiaoyou_list);
        YYMessage faq = new YYMessage();
        faq.setType(YYMessage.CONTENT_TEXT);
        faq.setDirection(YYMessage.DIRECTION_RECEIVE);
        faq.setFromId("xiaoyou_ai_bot_pre");
        faq.setPid("faq1");
        faq.getChatContent().setExtend("{\"intelligentResponse\":\"{\\\"code\\\":110000,"
                + "\\\"hints\\\":\\\"Ask the front desk\\\"}\"}");
        ((ChatMessageAdapter) list.getAdapter()).addMessageAndAttach(faq, list);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame: the row is bound
        assertTrue(shows(list, "Ask the front desk"));
    }

    /** The phone carries out what the assistant is asked for: its CommandDispatcher gets the bot's command. */
    @Test
    public void aCallOrAPhotoAskedForIsCarriedOutByThePhone() {
        // The main screen registers the phone's command handlers.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            XYAIChatActivityNew chat = openAssistant();
            assertEquals("正在呼叫Zhao Lei", ask(chat, "请打电话给Zhao Lei").optString("text"));
            assertEquals("tel:13800000003", started(Intent.ACTION_DIAL).getDataString());
            assertEquals("正在打开相机", ask(chat, "帮我拍张照片").optString("text"));
            assertNotNull(started(MediaStore.ACTION_IMAGE_CAPTURE));
        } finally {
            main.pause().stop().destroy();
        }
    }

    /** The assistant's 设置: four labelled switches of a switch's size and a back; 帮助: what to ask; an answer page's WebView fills the page. */
    @Test
    public void settingsHelpAndAnswerPagesShowTheirViews() {
        XYAIChatActivityNew chat = openAssistant();
        chat.findViewById(R.id.rl_setting).performClick();
        XYAIChatSettingActivity setting = Robolectric.buildActivity(XYAIChatSettingActivity.class,
                AppSession.waitForStart(chat, XYAIChatSettingActivity.class)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame: the screen is laid out
        View screen = setting.getWindow().getDecorView();
        String shown = AppSession.texts(screen);
        assertTrue(shown, shown.matches("(?s).*置顶聊天.*消息免打扰.*语音唤醒.*语音回复.*"));
        for (int id : new int[] {R.id.sw_top, R.id.sw_disturb, R.id.sw_wake, R.id.sw_speech, R.id.rl_back}) {
            View v = setting.findViewById(id);
            assertTrue(v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0 && v.getHeight() < screen.getHeight() / 4);
        }
        com.galnovex.ai.xiaoyoulibrary.xyswitch.XYAISwitchView speech =
                (com.galnovex.ai.xiaoyoulibrary.xyswitch.XYAISwitchView) setting.findViewById(R.id.sw_speech);
        boolean before = speech.getState();
        speech.performClick();
        assertEquals(!before, speech.getState());
        setting.findViewById(R.id.rl_back).performClick();
        assertTrue(setting.isFinishing());

        chat.findViewById(R.id.rl_to_help).performClick();
        XYAIHelpActivity help = Robolectric.buildActivity(XYAIHelpActivity.class,
                AppSession.waitForStart(chat, XYAIHelpActivity.class)).setup().get();
        shown = AppSession.texts(help.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[给同事打电话]"));

        // an answer's link (BaseTextChatItem.openWebPage) hands its page on as "url"
        Intent page = new Intent(chat, XYWebViewActivity.class).putExtra("url", "<p>Harbour walk</p>");
        XYWebViewActivity answer = Robolectric.buildActivity(XYWebViewActivity.class, page).setup().get();
        // the host's WebView measures nothing itself: the page gives it the screen's width and the height below the bar
        android.widget.LinearLayout.LayoutParams room = (android.widget.LinearLayout.LayoutParams) answer.findViewById(R.id.web_view).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, room.width);
        assertEquals(1f, room.weight, 0f);
    }

    /** The app's next start of a screen for the action (its other starts passed over). */
    private static Intent started(final String action) {
        final Intent[] found = new Intent[1];
        AppSession.waitFor(() -> {
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null && found[0] == null;
                    i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                found[0] = action.equals(i.getAction()) ? i : null;
            }
            return found[0] != null;
        });
        assertNotNull("nothing started for " + action, found[0]);
        return found[0];
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

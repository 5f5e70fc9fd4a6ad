package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.ralnebex.redpacketsdk.RPSendPacketCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;
import com.ralnebex.redpacketui.ui.activity.RPTransferActivity;
import com.ralnebex.redpacketui.ui.activity.RPWebViewActivity;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeDispatcher;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The red packet jobs after the app's login, against the server stand-in (member 2001 holds
 * 100.00 with pay password 123456; member 2002's group packet hb-seed-1 holds 3 x 1.00): send from
 * the chat entry paid from the change, take a share from the chat row, a web page's reward paid as a
 * transfer; change, records and change details screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJobsTest {
    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
        // The app's start-up initialises the SDK on a pool thread.
        AppSession.waitFor(() -> RedPacket.getInstance().getRPInitRedPacketCallback() != null);
        // The SDK keeps its token in a process-wide singleton; each test's server is new.
        RPPreferenceManager.getInstance().setRPToken("");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void groupPacketFromTheChatIsPaidFromTheChangeWithThePassword() {
        MFragmentActivity chat = Robolectric.buildActivity(MFragmentActivity.class).setup().get();
        Fragment chatFragment = new Fragment();
        chat.getSupportFragmentManager().beginTransaction().add(chatFragment, "chat").commitNow();
        final RedPacketInfo[] sent = new RedPacketInfo[1];
        RedPackageManager.getIncetance().sendRedPackage(chatFragment, RedPackageManager.ChatType.CHATTYPE_GROUP,
                "g1", null, null, 3, new RPSendPacketCallback() {
                    @Override
                    public void onGenerateRedPacketId(String redPacketId) {
                    }

                    @Override
                    public void onSendPacketSuccess(RedPacketInfo redPacketInfo) {
                        sent[0] = redPacketInfo;
                    }
                });
        final RPRedPacketActivity form = Robolectric.buildActivity(RPRedPacketActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.et_money_amount)).setText("10");
        ((EditText) form.findViewById(R.id.et_money_count)).setText("3");
        form.findViewById(R.id.btn_group_put_money).performClick();
        AppSession.waitFor(() -> {
            Fragment d = form.getSupportFragmentManager().findFragmentByTag("pwdPayDialog");
            return d != null && d.getView() != null;
        });
        Fragment pwdDialog = form.getSupportFragmentManager().findFragmentByTag("pwdPayDialog");
        ((EditText) pwdDialog.getView().findViewById(R.id.inputView)).setText("123456");
        AppSession.waitFor(() -> sent[0] != null);
        assertNotNull("packet not sent", sent[0]);
        assertTrue(form.isFinishing());

        assertChangeShows(chat, "90.00");
    }

    @Test
    public void packetOfAnotherMemberIsTakenFromTheChatRowAndListedInTheRecords() {
        MFragmentActivity chat = Robolectric.buildActivity(MFragmentActivity.class).setup().get();
        final String[] myShare = new String[1];
        RedPackageManager.getIncetance().openRedPackage(chat, RedPackageManager.ChatType.CHATTYPE_GROUP,
                "hb-seed-1", false, (senderId, nickname, amount) -> myShare[0] = amount);
        AppSession.waitFor(() -> myShare[0] != null);
        assertEquals("1.00", myShare[0]);
        assertChangeShows(chat, "101.00");

        final RPRecordActivity records = Robolectric.buildActivity(RPRecordActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.record_list);
        AppSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Wang Fang", ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_name)).getText().toString());
    }

    @Test
    public void rewardFromAWebPageIsPaidFromTheChangeAndListedInItsDetails() throws Exception {
        // A web app's page asks the app's bridge for a reward to member 2002 (RedPacketTransferHandler).
        MFragmentActivity web = Robolectric.buildActivity(WebBrowserActivity.class,
                new Intent().putExtra("url", session.server.getBaseUrl() + "/")).setup().get();
        WebBrowserFragment page = (WebBrowserFragment) web.getSupportFragmentManager().findFragmentById(android.R.id.content);
        JsBridgeDispatcher.getInstance().dispatch("reward", page, new JSONObject("{\"function\":\"reward\",\"parameters\":"
                + "{\"muid\":\"2002\",\"username\":\"Wang Fang\",\"avatar\":\"\",\"appType\":\"feed\",\"appid\":\"4003\"}}"), data -> { });
        final RPTransferActivity form = Robolectric.buildActivity(RPTransferActivity.class,
                AppSession.waitForStart(web, RPTransferActivity.class)).setup().get();
        AppSession.waitFor(() -> RPPreferenceManager.getInstance().getRPToken().length() > 0);
        ((EditText) form.findViewById(R.id.et_transfer_money)).setText("7.50");
        form.findViewById(R.id.btn_transfer_money).performClick();
        AppSession.waitFor(() -> {
            Fragment d = form.getSupportFragmentManager().findFragmentByTag("pwdPayDialog");
            return d != null && d.getView() != null;
        });
        Fragment pwdDialog = form.getSupportFragmentManager().findFragmentByTag("pwdPayDialog");
        ((EditText) pwdDialog.getView().findViewById(R.id.inputView)).setText("123456");
        AppSession.waitFor(form::isFinishing);
        assertTrue("transfer not paid", form.isFinishing());
        RPChangeActivity change = assertChangeShows(web, "92.50");

        // 零钱明细 opens the bills page of this machine, which lists the reward.
        change.findViewById(R.id.tv_change_details).performClick();
        RPWebViewActivity details = Robolectric.buildActivity(RPWebViewActivity.class,
                AppSession.waitForStart(change, RPWebViewActivity.class)).setup().get();
        WebView view = (WebView) details.findViewById(R.id.yzh_web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(session.server.getBaseUrl() + "/app/bills", url);
        final Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        final String[] bills = new String[1];
        AppSession.waitFor(() -> (bills[0] = fetch(url, headers)).contains("打赏Wang Fang"));
        assertTrue(bills[0], bills[0].contains("<td>打赏Wang Fang</td><td>-7.50</td>"));
    }

    @Test
    public void rewardFromAWebPageAnswersThePageOnceTheTransferIsPaid() throws Exception {
        MFragmentActivity web = Robolectric.buildActivity(WebBrowserActivity.class,
                new Intent().putExtra("url", session.server.getBaseUrl() + "/")).setup().get();
        WebBrowserFragment page = (WebBrowserFragment) web.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final List<String> answers = new ArrayList<>();
        JsBridgeDispatcher.getInstance().dispatch("reward", page, new JSONObject("{\"function\":\"reward\",\"parameters\":"
                + "{\"muid\":\"2002\",\"username\":\"Wang Fang\",\"avatar\":\"\",\"appType\":\"feed\",\"appid\":\"4003\"}}"),
                data -> answers.add(String.valueOf(data)));
        final RPTransferActivity form = Robolectric.buildActivity(RPTransferActivity.class,
                AppSession.waitForStart(web, RPTransferActivity.class)).setup().get();
        AppSession.waitFor(() -> RPPreferenceManager.getInstance().getRPToken().length() > 0);
        ((EditText) form.findViewById(R.id.et_transfer_money)).setText("7.50");
        form.findViewById(R.id.btn_transfer_money).performClick();
        AppSession.waitFor(() -> {
            Fragment d = form.getSupportFragmentManager().findFragmentByTag("pwdPayDialog");
            return d != null && d.getView() != null;
        });
        Fragment pwdDialog = form.getSupportFragmentManager().findFragmentByTag("pwdPayDialog");
        ((EditText) pwdDialog.getView().findViewById(R.id.inputView)).setText("123456");
        AppSession.waitFor(() -> !answers.isEmpty());
        // one answer, after the payment: success with the transfer's data
        assertEquals(answers.toString(), 1, answers.size());
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals("0", answer.getString("error_code"));
        assertEquals("2002", answer.getJSONObject("data").getString("rewardId"));
    }

    /** The page at the address with the headers that the web view sent. */
    private static String fetch(String url, Map<String, String> headers) {
        try {
            URLConnection c = new URL(url).openConnection();
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The wallet entry of the "me" tab (UserFragment2) opens the change screen. */
    private static RPChangeActivity assertChangeShows(MFragmentActivity from, String balance) {
        RedPackageManager.getIncetance().openChange(from);
        final RPChangeActivity change = Robolectric.buildActivity(RPChangeActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        final TextView balanceText = (TextView) change.findViewById(R.id.tv_change_balance);
        AppSession.waitFor(() -> balanceText.getText().toString().contains(balance));
        assertTrue(balanceText.getText() + " should show " + balance, balanceText.getText().toString().contains(balance));
        return change;
    }
}

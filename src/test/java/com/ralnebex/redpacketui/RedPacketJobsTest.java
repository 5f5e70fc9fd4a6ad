package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPInitRedPacketCallback;
import com.ralnebex.redpacketsdk.RPSendPacketCallback;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketsdk.utils.SHA256Util;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPDetailActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;
import com.ralnebex.redpacketui.utils.RPRedPacketUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The red packet jobs against a loopback red packet server: send a group packet paid from the
 * change with the pay password, open a packet and see its details, see the records and the change balance.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJobsTest {
    private FakeRedPacketServer server;

    @Before
    public void setUp() throws Exception {
        server = new FakeRedPacketServer();
        server.answer("/token/sign", "{\"token\":\"tk1\",\"expiresIn\":7200}");
        server.answer("/api/hongbao/settings", "{\"Greetings\":[\"恭喜发财\"],\"HbImageOpen\":{\"1x\":\"\"},"
                + "\"HbImageView\":{\"1x\":\"\"},\"SingleHbQuota\":\"200\",\"MinMoney\":\"0.01\",\"OwnerName\":\"\","
                + "\"IsSetPasswordSha256\":1,\"TransMinMoney\":\"0.01\",\"TransMaxMoney\":\"1000\"}");
        RedPacket.getInstance().initRedPacket(RuntimeEnvironment.getApplication(), "AUTH_METHOD_SIGN", new RPInitRedPacketCallback() {
            @Override
            public void initTokenData(RPValueCallback<TokenData> callback) {
                TokenData data = new TokenData();
                data.appUserId = "42";
                data.authPartner = "partner";
                data.timestamp = "1";
                data.authSign = "sign";
                callback.onSuccess(data);
            }

            @Override
            public RedPacketInfo initCurrentUserSync() {
                RedPacketInfo user = new RedPacketInfo();
                user.currentUserId = "42";
                user.currentNickname = "me";
                return user;
            }
        });
        RPPreferenceManager.getInstance().setRPToken("");
    }

    @After
    public void tearDown() {
        RedPacket.getInstance().setRPSendPacketCallback(null);
        server.stop();
    }

    /**
     * Lets the request threads and the main looper run until the condition holds.
     */
    private void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out; requests: " + server.paths, condition.holds());
    }

    interface Condition {
        boolean holds();
    }

    @Test
    public void sendGroupPacketPaysWithPasswordAndReportsThePacket() throws Exception {
        server.answer("/api/hongbao/wallet", "{\"Balance\":100,\"NoPwdRemain\":0,\"SingleRemain\":200,\"IsPwd\":1}");
        server.answer("/api/hongbao/generate-id", "{\"ID\":\"rp-1\"}");
        server.answer("/api/hongbao/send", "{\"ID\":\"rp-1\"}");
        final RedPacketInfo[] sent = new RedPacketInfo[1];
        RedPacket.getInstance().setRPSendPacketCallback(new RPSendPacketCallback() {
            @Override
            public void onGenerateRedPacketId(String redPacketId) {
            }

            @Override
            public void onSendPacketSuccess(RedPacketInfo redPacketInfo) {
                sent[0] = redPacketInfo;
            }
        });
        RedPacketInfo info = new RedPacketInfo();
        info.chatType = 2;
        info.groupId = "g1";
        info.groupMemberCount = 5;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPRedPacketActivity.class);
        intent.putExtra("red_packet_info", info);
        ActivityController<RPRedPacketActivity> controller = Robolectric.buildActivity(RPRedPacketActivity.class, intent).setup();
        final RPRedPacketActivity activity = controller.get();
        waitFor(() -> server.paths.contains("/api/hongbao/settings"));
        assertEquals("tk1", RPPreferenceManager.getInstance().getRPToken());

        ((EditText) activity.findViewById(R.id.et_money_amount)).setText("10");
        ((EditText) activity.findViewById(R.id.et_money_count)).setText("5");
        activity.findViewById(R.id.btn_group_put_money).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("pwdPayDialog") != null
                && activity.getSupportFragmentManager().findFragmentByTag("pwdPayDialog").getView() != null);

        Fragment pwdDialog = activity.getSupportFragmentManager().findFragmentByTag("pwdPayDialog");
        ((EditText) pwdDialog.getView().findViewById(R.id.inputView)).setText("123456");
        waitFor(() -> sent[0] != null);

        assertEquals("rp-1", sent[0].redPacketId);
        assertEquals("g1", server.forms.get("/api/hongbao/send").get("GroupId"));
        assertEquals("5", server.forms.get("/api/hongbao/send").get("Count"));
        assertEquals("rand", server.forms.get("/api/hongbao/send").get("Type"));
        assertEquals("10.00", server.forms.get("/api/hongbao/send").get("Amount"));
        assertEquals(SHA256Util.SHA256("123456"), server.forms.get("/api/hongbao/send").get("PayPwd"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openPacketTakesTheShareThenDetailsListTheMembersShares() throws Exception {
        server.answer("/api/hongbao/detail", "{\"Info\":{\"ID\":\"rp-2\",\"Type\":\"rand\",\"Message\":\"hi\","
                + "\"SenderId\":\"7\",\"SenderNickname\":\"Ann\",\"Amount\":\"10.00\",\"Count\":2,\"TakenCount\":1,"
                + "\"TakenAmount\":\"4.00\",\"MyAmount\":\"\",\"Status\":0},"
                + "\"Records\":[{\"UserId\":\"8\",\"Nickname\":\"Bob\",\"Amount\":\"4.00\",\"Date\":\"12:00\"}],\"Offset\":0,\"Length\":12}");
        server.answer("/api/hongbao/receive", "{\"ID\":\"rp-2\",\"MyAmount\":\"6.00\",\"LandingPage\":\"\"}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RedPacketInfo toOpen = new RedPacketInfo();
        toOpen.redPacketId = "rp-2";
        final RedPacketInfo[] opened = new RedPacketInfo[1];
        RPRedPacketUtil.getInstance().openRedPacket(toOpen, host, new RPRedPacketUtil.RPOpenPacketCallback() {
            @Override
            public void onSuccess(RedPacketInfo redPacketInfo) {
                opened[0] = redPacketInfo;
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void onError(String code, String message) {
            }
        });
        waitFor(() -> opened[0] != null);
        assertEquals("6.00", opened[0].myAmount);
        assertEquals("rp-2", server.forms.get("/api/hongbao/receive").get("ID"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPDetailActivity.class);
        intent.putExtra("red_packet_info", opened[0]);
        final RPDetailActivity detail = Robolectric.buildActivity(RPDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.money_detail_list) != null);
        View row = ((android.view.ViewGroup) detail.findViewById(R.id.money_detail_list)).getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_money_to_user)).getText().toString());
    }

    @Test
    public void recordsListTheReceivedPacketsUnderTheirTotals() throws Exception {
        server.answer("/api/hongbao/received", "{\"Count\":1,\"Amount\":\"6.00\",\"BestCount\":1,"
                + "\"Records\":[{\"ID\":\"rp-2\",\"SenderNickname\":\"Ann\",\"Amount\":\"6.00\",\"Date\":\"12:00\",\"IsBest\":1}],"
                + "\"Offset\":0,\"Length\":12}");
        final RPRecordActivity activity = Robolectric.buildActivity(RPRecordActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.record_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("6.00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_received_money_amount)).getText().toString());
        assertEquals("Ann", ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_name)).getText().toString());
    }

    @Test
    public void changeScreenShowsTheBalance() throws Exception {
        server.answer("/api/hongbao/payment/money", "{\"IsPwd\":1,\"Balance\":\"88.50\",\"IsBindCard\":0}");
        final RPChangeActivity activity = Robolectric.buildActivity(RPChangeActivity.class).setup().get();
        waitFor(() -> server.paths.contains("/api/hongbao/payment/money"));
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_change_balance)).getText().length() > 0);
        assertTrue(((TextView) activity.findViewById(R.id.tv_change_balance)).getText().toString().contains("88.50"));
    }

    /**
     * Test double of the red packet server on loopback: answers with the JSON set for a path and
     * records the form of each request.
     */
    static class FakeRedPacketServer {
        private final HttpServer server;
        private final Map<String, String> answers = new HashMap<>();
        public final List<String> paths = new ArrayList<>();
        public final Map<String, Map<String, String>> forms = new HashMap<>();

        public FakeRedPacketServer() throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this::handle);
            server.start();
            System.setProperty("redpacket.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }

        public void answer(String path, String dataJson) {
            answers.put(path, "{\"code\":\"0000\",\"message\":\"ok\",\"data\":" + dataJson + "}");
        }

        public void fail(String path, String code, String message) {
            answers.put(path, "{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}");
        }

        private synchronized void handle(HttpExchange exchange) {
            try {
                String path = exchange.getRequestURI().getPath();
                paths.add(path);
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                Map<String, String> form = new HashMap<>();
                for (String pair : body.toString("UTF-8").split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                forms.put(path, form);
                String answer = answers.get(path);
                byte[] bytes = (answer == null ? "{\"code\":\"404\",\"message\":\"no answer\"}" : answer).getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void stop() {
            server.stop(0);
        }
    }
}

package com.selrivo.youpu.app.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The company red packets: the work app's list, opening a packet, my packets, and a new packet (a payment). */
@RunWith(RobolectricTestRunner.class)
public class RedPacketScreensTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitForRows(final ListView list, final int count) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(list) == count;
            }
        });
        assertEquals(count, rows(list));
    }

    /** The work app 160 (AppData) opens the list; waits for the company's 3 packets. */
    private static RedPacketListActivity openList() {
        RedPacketListActivity list = Robolectric.buildActivity(RedPacketListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedPacketListActivity.class)).setup().get();
        waitForRows(((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView(), 3);
        return list;
    }

    @Test
    public void theCompanysPacketsAreListedNewestFirst() {
        ListView rows = ((PullToRefreshListView) openList().findViewById(R.id.list)).getRefreshableView();
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("Harbor Light", text(first, R.id.sender));
        assertEquals("未领取", text(first, R.id.state_tv));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.amount).getVisibility());
        View last = rows.getAdapter().getView(rows.getHeaderViewsCount() + 2, null, rows);
        assertEquals("已领取", text(last, R.id.state_tv));
        assertEquals("0.50元", text(last, R.id.amount));
    }

    @Test
    public void anOpenedPacketShowsMyShareAndFillsMyBalance() {
        RedPacketListActivity list = openList();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, first);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.deconstruct).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "已领取".equals(text(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), R.id.state_tv));
            }
        });
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("mode", 0));

        RedPacketDetailActivity detail = Robolectric.buildActivity(RedPacketDetailActivity.class, opened).setup().get();
        assertEquals("1.00", text(detail.findViewById(R.id.ll_content), R.id.amount));
        ListView takers = ((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView();
        waitForRows(takers, 2);
        View mine = takers.getAdapter().getView(takers.getHeaderViewsCount(), null, takers);
        assertEquals("Li Ming", text(mine, R.id.deptname));

        assertEquals("6.0", openMine().second.getText().toString());
    }

    @Test
    public void aTakenPacketOpensItsDetailByIdWithoutTheDialog() {
        RedPacketListActivity list = openList();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        int last = rows.getHeaderViewsCount() + 2;
        rows.performItemClick(rows.getAdapter().getView(last, null, rows), last, last);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(9401, opened.getIntExtra("redpacket_id", 0));

        final RedPacketDetailActivity detail = Robolectric.buildActivity(RedPacketDetailActivity.class, opened).setup().get();
        ListView takers = ((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView();
        waitForRows(takers, 1);
        assertEquals("0.50", text(detail.findViewById(R.id.ll_content), R.id.amount));
        assertEquals("Thanks for the help", text(detail.findViewById(R.id.ll_content), R.id.content));
    }

    /** Opens my packets with the Intent of the user page's red packet dialog ("yes"); waits for the balance. */
    private static Pair<MRedPacketActivity, TextView> openMine() {
        final MRedPacketActivity mine = Robolectric.buildActivity(MRedPacketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MRedPacketActivity.class)).setup().get();
        final TextView[] amount = new TextView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                amount[0] = (TextView) mine.findViewById(R.id.tv_amount);
                return amount[0] != null && amount[0].getText().length() > 0;
            }
        });
        return Pair.create(mine, amount[0]);
    }

    @Test
    public void myPacketsShowTheReceivedAndTheSentOnes() {
        Pair<MRedPacketActivity, TextView> opened = openMine();
        assertEquals("5.0", opened.second.getText().toString());
        final TabHost tabs = (TabHost) opened.first.findViewById(android.R.id.tabhost);
        final View received = shadowOf(shadowOf(tabs).getSpecByTag("receive")).getIndicatorAsView();
        final View sent = shadowOf(shadowOf(tabs).getSpecByTag("send")).getIndicatorAsView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return text(received, R.id.tv_count).length() > 0 && text(sent, R.id.tv_count).length() > 0;
            }
        });
        assertEquals("收到 1 个", text(received, R.id.tv_count));
        assertEquals("0.5 元", text(received, R.id.tv_amount));
        assertEquals("发出 1 个", text(sent, R.id.tv_count));
        assertEquals("2.0 元", text(sent, R.id.tv_amount));

        ListView receivedRows = ((PullToRefreshListView) tabs.getCurrentView().findViewById(R.id.app_red_packet_list_receive)).getRefreshableView();
        waitForRows(receivedRows, 1);
        assertEquals("Zhao Lei", text(receivedRows.getAdapter().getView(receivedRows.getHeaderViewsCount(), null, receivedRows), R.id.name));
        tabs.setCurrentTab(1);
        ListView sentRows = ((PullToRefreshListView) tabs.getCurrentView().findViewById(R.id.app_red_packet_list_send)).getRefreshableView();
        waitForRows(sentRows, 1);
        assertEquals("2/2", text(sentRows.getAdapter().getView(sentRows.getHeaderViewsCount(), null, sentRows), R.id.tv_has_task_per));
    }

    @Test
    public void myPacketsInReceivedModeShowTheReceivedOnes() {
        // no redPacket_type extra: the received packets (8197)
        MyRedPacketActivity mine = Robolectric.buildActivity(MyRedPacketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyRedPacketActivity.class)).setup().get();
        final TextView received = (TextView) mine.findViewById(R.id.redPacket_receive_number);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return received.getText().length() > 0;
            }
        });
        assertEquals("0.5", received.getText().toString());
    }

    @Test
    public void aNewPacketFromAChatIsRefusedUnpaid() {
        // as ChatFragment.goRedPacket opens the single-chat packet form
        Bundle bundle = new Bundle();
        bundle.putBoolean("create_chat", false);
        bundle.putInt("mode", 2);
        final Intent[] form = new Intent[1];
        DispatchManager.getInstance().dispatchEvent(DispatchAction.RED_PACKET_PACK_SINGLE, RuntimeEnvironment.getApplication(), bundle,
                new IJumpCallBack() {
                    @Override
                    public void onJump(Intent intent) {
                        form[0] = intent;
                    }
                });
        final RedPacketPackActivity pack = Robolectric.buildActivity(RedPacketPackActivity.class, form[0]).setup().get();
        ((TextView) pack.findViewById(R.id.et_red_packet_amount)).setText("8");
        assertEquals("¥8.00", text(pack.findViewById(android.R.id.content), R.id.tv_red_packet_amount));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        pack.findViewById(R.id.bt_red_packet_pack).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("支付未完成，红包未发出", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pack).getResultCode());
    }

    @Test
    public void aPacketPackedForTheCallerClosesTheEntryScreenWithItsResult() {
        RedPacketActivity entry = Robolectric.buildActivity(RedPacketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedPacketActivity.class).putExtra("create_chat", false)).setup().get();
        entry.findViewById(R.id.bt_red_packet_normal).performClick();
        Intent form = shadowOf(entry).getNextStartedActivity();
        assertEquals(RedPacketPackActivity.class.getName(), form.getComponent().getClassName());
        // the packing screen hands back the packet as it does once packed
        shadowOf(entry).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("id", 7).putExtra("message", "恭喜发财"));
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        assertEquals(7, shadowOf(entry).getResultIntent().getIntExtra("id", 0));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aFixedAmountFormOverTheTotalLimitCannotBePacked() {
        // 100 packets of 200 each make 20000, above the 5000 a payment may hold
        final RedPacketPackActivity pack = Robolectric.buildActivity(RedPacketPackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedPacketPackActivity.class).putExtra("mode", 0)).setup().get();
        ((TextView) pack.findViewById(R.id.et_red_packet_num)).setText("100");
        ((TextView) pack.findViewById(R.id.et_red_packet_amount_each)).setText("200");
        assertEquals("单个支付总额不可超过5000元", text(pack.findViewById(android.R.id.content), R.id.tv_error));
        assertFalse(pack.findViewById(R.id.bt_red_packet_pack).isEnabled());
    }

    @Test
    public void aTapOnTheFormBeforeAnyInputLeavesItOpen() {
        final RedPacketPackActivity pack = Robolectric.buildActivity(RedPacketPackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedPacketPackActivity.class).putExtra("mode", 0)).setup().get();
        View touch = pack.findViewById(R.id.touch);
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(pack.isFinishing());
    }
}

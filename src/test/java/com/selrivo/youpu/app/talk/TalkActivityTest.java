package com.selrivo.youpu.app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.data.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** Conference calls as the apps tab opens them: a call, its records, the account page with the minutes left, coupons, recharge. */
@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Opens the account page from the calls screen's nav button and waits for the account. */
    private static TalkUserInfoActivity openAccount() {
        TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((TabHost) talk.findViewById(android.R.id.tabhost)).getCurrentView().findViewById(R.id.nav_right_bt)
                .performClick();
        Intent account = shadowOf(talk).getNextStartedActivity();
        TalkUserInfoActivity info = Robolectric.buildActivity(TalkUserInfoActivity.class, account).setup().get();
        final TextView rest = (TextView) info.findViewById(R.id.tv_rest_num);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "120".equals(rest.getText().toString());
            }
        });
        return info;
    }

    @Test
    public void accountPageShowsTheMinutesLeft() {
        TextView rest = (TextView) openAccount().findViewById(R.id.tv_rest_num);
        assertEquals("120", rest.getText().toString());
    }

    @Test
    public void couponsListTheAccountsCoupons() {
        TalkUserInfoActivity info = openAccount();
        info.findViewById(R.id.rt_coupon).performClick();
        final TalkCouponActivity coupons = Robolectric.buildActivity(TalkCouponActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        final ListView rows = ((PullToRefreshListView) coupons.findViewById(R.id.list)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2;
            }
        });
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        // the bar's right button opens the coupons' terms (说明)
        android.view.View terms = coupons.findViewById(R.id.nav_right_bt);
        assertTrue(terms.isShown());
        pause();
        terms.performClick();
        TalkCouponTermActivity term = Robolectric.buildActivity(TalkCouponTermActivity.class,
                AppSession.started(coupons, TalkCouponTermActivity.class)).setup().get();
        String shown = AppSession.texts(term.getWindow().getDecorView());
        assertTrue(shown, shown.contains("通话券说明"));
    }

    private static void pause() {
        try {
            Thread.sleep(600); // clicks are throttled (AntiFastClickListener)
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Picks Wang Fang in the contacts picker, lets the call screen dial, hangs up; returns the calls screen. */
    private static TalkActivity callAndHangUp() throws Exception {
        TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((TabHost) talk.findViewById(android.R.id.tabhost)).getCurrentView().findViewById(R.id.bt_call).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(talk).getNextStartedActivityForResult();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(UserData.newInstance(2002, "13800000002", "Wang Fang", "").toString());
        shadowOf(talk).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data2", picked));
        ShadowActivity.IntentForResult dial = shadowOf(talk).getNextStartedActivityForResult();
        final TalkCallActivity call = Robolectric.buildActivity(TalkCallActivity.class, dial.intent).setup().get();
        final View controls = call.findViewById(R.id.operation_lt);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return controls.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, controls.getVisibility());
        pause();
        call.findViewById(R.id.talk_close_lt).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return call.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());
        shadowOf(talk).receiveResult(dial.intent, Activity.RESULT_OK, null);
        return talk;
    }

    @Test
    public void aCallToAColleagueIsListedInTheRecentCalls() throws Exception {
        TalkActivity talk = callAndHangUp();
        final ListView rows = ((PullToRefreshListView) ((TabHost) talk.findViewById(android.R.id.tabhost))
                .getCurrentView().findViewById(R.id.list)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(rows) == 1;
            }
        });
        assertEquals(1, rows(rows));
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("Wang Fang", ((TextView) row.findViewById(R.id.name)).getText().toString().trim());
    }

    @Test
    public void aRecordOpensWithItsCallsAndIsDeleted() throws Exception {
        final TalkActivity talk = callAndHangUp();
        final ListView rows = ((PullToRefreshListView) ((TabHost) talk.findViewById(android.R.id.tabhost))
                .getCurrentView().findViewById(R.id.list)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(rows) == 1;
            }
        });
        pause();
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.call).performClick();
        ShadowActivity.IntentForResult open = shadowOf(talk).getNextStartedActivityForResult();
        final TalkRecordInfoActivity info = Robolectric.buildActivity(TalkRecordInfoActivity.class, open.intent).setup().get();
        final ExpandableListView calls = ((PullToRefreshExpandableListView) info.findViewById(R.id.group_lv)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return calls.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        assertEquals(1, calls.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Wang Fang", ((TextView) info.findViewById(R.id.name_tv)).getText().toString().trim());
        pause();
        info.findViewById(R.id.clear_all).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return info.isFinishing();
            }
        });
        shadowOf(talk).receiveResult(open.intent, shadowOf(info).getResultCode(), null);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(rows) == 0;
            }
        });
        assertEquals(0, rows(rows));
    }

    /** The code of the recharge picture that the server keeps for the form (one form open). */
    private String pictureCode() {
        AppSession.waitFor(() -> session.server.getStore().verifyCodes.size() == 1);
        return session.server.getStore().verifyCodes.values().iterator().next()[1];
    }

    @Test
    public void aRechargeNeedsThePicturesCodeAndTheCardIsRefusedByThePaymentService() {
        TalkUserInfoActivity info = openAccount();
        info.findViewById(R.id.rt_coupon).performClick();
        TalkCouponActivity coupons = Robolectric.buildActivity(TalkCouponActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        pause();
        coupons.findViewById(R.id.btn_activate).performClick();
        TalkRechargeActivity recharge = Robolectric.buildActivity(TalkRechargeActivity.class,
                shadowOf(coupons).getNextStartedActivity()).setup().get();
        final ImageView picture = (ImageView) recharge.findViewById(R.id.talk_recharge_code_img);
        AppSession.waitFor(() -> picture.getDrawable() != null);
        assertTrue(picture.getDrawable().getIntrinsicWidth() > 0);
        String first = pictureCode();
        final TextView wrong = (TextView) recharge.findViewById(R.id.talk_recharge_pwd_wrong);
        TextView code = (TextView) recharge.findViewById(R.id.talk_recharge_code);
        ((TextView) recharge.findViewById(R.id.talk_recharge_card)).setText("8888 0000 1111");
        code.setText(first.equals("1234") ? "4321" : "1234");
        final android.graphics.drawable.Drawable shown = picture.getDrawable();
        recharge.findViewById(R.id.talk_active_btn).performClick();
        AppSession.waitFor(() -> wrong.getText().length() > 0);
        assertEquals("图形验证码错误", wrong.getText().toString());
        assertEquals(0, code.getText().length());

        // a new picture comes with a new code; typed right as it shows, the card goes to the payment service
        AppSession.waitFor(() -> picture.getDrawable() != null && picture.getDrawable() != shown);
        String second = pictureCode();
        pause();
        code.setText(second);
        recharge.findViewById(R.id.talk_active_btn).performClick();
        AppSession.waitFor(() -> "充值卡号或密码错误".equals(wrong.getText().toString()));
        assertEquals("充值卡号或密码错误", wrong.getText().toString());
        assertEquals(0, code.getText().length());
    }
}

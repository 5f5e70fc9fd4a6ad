package com.selrivo.youpu.app.talk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Conference calls as the apps tab opens them: the account page with the minutes left, and its coupons. */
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
    }
}

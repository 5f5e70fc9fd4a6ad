package com.selrivo.youpu.app.schedule2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

/** The schedule app's messages (the calendar's message icon): a colleague's invitation, accepted from its row. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMessageActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** A request of another user's phone to the server. */
    private String get(String path) throws Exception {
        return new Scanner(new URL(session.server.getBaseUrl() + "/rest/" + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void anInvitationIsListedAndAcceptedFromItsRow() throws Exception {
        // Wang Fang makes a schedule with the user as participant, as the schedule app does
        String token = new JSONObject(get("oauth2/loginWithPhoneCode?phone=13800000002&code=secret02"))
                .getJSONObject("data").getString("access_token");
        long start = System.currentTimeMillis() / 1000 + 7200;
        int sid = new JSONObject(get("newSchedule/new?access_token=" + token + "&title=Supplier%20visit&start_time=" + start
                + "&end_time=" + (start + 3600) + "&partIds=2001")).getJSONObject("data").getInt("scheduleId");

        NewScheduleActivity calendar = Robolectric.buildActivity(NewScheduleActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        calendar.findViewById(R.id.iv_message).performClick();
        final ScheduleMessageActivity messages = Robolectric.buildActivity(ScheduleMessageActivity.class,
                AppSession.waitForStart(calendar, ScheduleMessageActivity.class)).setup().get();
        final ListView rows = ((PullToRefreshListView) messages.findViewById(R.id.schedule_message_listView)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
            }
        });
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        String shown = AppSession.texts(row);
        assertTrue(shown, shown.contains("[Supplier visit]") && shown.contains("[" + messages.getString(R.string.schedule_agree) + "]"));

        row.findViewById(R.id.tv_agree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.c1b_dialog_positive).performClick();
        final String answered = "msgPending/getPendingScheduleInvite?access_token=" + token + "&memberId=2001&sidList=[" + sid + "]";
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                try {
                    return new JSONObject(get(answered)).getJSONObject("data").getInt(String.valueOf(sid)) == 1;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        assertEquals(1, new JSONObject(get(answered)).getJSONObject("data").getInt(String.valueOf(sid)));
    }
}

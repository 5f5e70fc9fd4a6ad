package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.appnotify.AppDragFragment;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

/** App notifications ("notify_app") that the app's server pushes over IM, after the app's login and IM sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AppNotifyActivityTest extends ImSessionTest {

    private String get(String path) throws Exception {
        return new Scanner(new URL(session.server.getBaseUrl() + "/rest/" + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void scheduleInvitationArrivesAsAnAppNotificationAndIsAccepted() throws Exception {
        final MainActivity main = messagesTab("2002");
        // member 2002 makes a schedule with the user as participant, as the schedule app does
        String token = new JSONObject(get("oauth2/loginWithPhoneCode?phone=13800000002&code=secret02"))
                .getJSONObject("data").getString("access_token");
        long start = System.currentTimeMillis() / 1000 + 3600;
        int sid = new JSONObject(get("newSchedule/new?access_token=" + token + "&title=Budget%20review&start_time=" + start
                + "&end_time=" + (start + 3600) + "&partIds=2001")).getJSONObject("data").getInt("scheduleId");

        final AppNotifyActivity notify = openNotifications(main);
        final ListView[] notices = {noticeList(notify)};
        View item = notices[0].getAdapter().getView(row(notices[0]), null, notices[0]);
        assertEquals("Budget review", ((android.widget.TextView) item.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_operate_confirm).getVisibility());

        item.findViewById(R.id.tv_operate_confirm).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return row(notices[0]) >= 0 && ((YYMessage) notices[0].getAdapter().getItem(row(notices[0]))).getPendingeState() == 1;
            }
        });
        item = notices[0].getAdapter().getView(row(notices[0]), null, notices[0]);
        assertEquals(View.GONE, item.findViewById(R.id.tv_operate_confirm).getVisibility());
        // the server keeps the answer, and the pending call reports it
        assertEquals(1, new JSONObject(get("msgPending/getPendingScheduleInvite?access_token=" + token + "&memberId=2001&sidList=[" + sid + "]")).getJSONObject("data").getInt(String.valueOf(sid)));

        // the tab bar's sort button opens the panel where the notification tabs are dragged; "done" closes it
        Thread.sleep(600); // the screen's clicks are throttled (AntiFastClickListener)
        notify.findViewById(R.id.rl_icon_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment drag = notify.getSupportFragmentManager().findFragmentByTag(AppDragFragment.class.getSimpleName());
        RecyclerView tabs = AppSession.find(drag.getView(), RecyclerView.class);
        assertEquals(true, tabs.getAdapter().getItemCount() > 0);
        Thread.sleep(600);
        drag.getView().findViewById(R.id.dismiss_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, notify.getSupportFragmentManager().findFragmentByTag(AppDragFragment.class.getSimpleName()));
    }

    @Test
    public void aRequestToJoinATeamOpensFromItsNotificationAndIsAccepted() throws Exception {
        MainActivity main = messagesTab("2003");
        // Zhao Lei asks to join Li Ming's team, as its card's 申请加入 does
        String token = new JSONObject(get("oauth2/loginWithPhoneCode?phone=13800000003&code=secret03"))
                .getJSONObject("data").getString("access_token");
        assertEquals(1, new JSONObject(get("group/groupApplyJoin?access_token=" + token + "&gid=6001&qz_id=1001")).getJSONObject("data").getInt("state"));

        AppNotifyActivity notify = openNotifications(main);
        ListView notices = noticeList(notify);
        int row = row(notices);
        notices.performItemClick(notices.getAdapter().getView(row, null, notices), row, row);
        final GroupNoticeDetailActivity request = Robolectric.buildActivity(GroupNoticeDetailActivity.class,
                AppSession.waitForStart(notify, GroupNoticeDetailActivity.class)).setup().get();
        String shown = AppSession.texts(request.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Zhao Lei asks to join the team :\nLaunch team]"));
        assertEquals("同意", ((android.widget.TextView) request.findViewById(R.id.btn_ok)).getText().toString());
        AppSession.tap(request.findViewById(R.id.btn_ok));
        final android.widget.TextView result = (android.widget.TextView) request.findViewById(R.id.tv_result);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return result.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("已同意", result.getText().toString());
        // Zhao Lei is one of the team's members
        assertTrue(get("group/getGroupMemberList?access_token=" + token + "&gid=6001").contains("Zhao Lei"));
    }

    /** The main screen's messages tab, signed in to IM with the colleagues' cards (a row names the colleague). */
    private static MainActivity messagesTab(final String colleague) {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("chat");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                YYUser user = YYIMChatManager.getInstance().queryUser(colleague);
                return JUMPManager.getInstance().isAuthenticated() && user != null && user.getName() != null;
            }
        });
        return main;
    }

    /** The messages tab's row of the app notifications opens their screen. */
    private static AppNotifyActivity openNotifications(final MainActivity main) {
        // the messages tab gets the notifications' row
        final ListView[] list = new ListView[1];
        final int[] found = {-1};
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag("chat");
                list[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.recent_chat_list);
                for (int i = 0; list[0] != null && i < list[0].getAdapter().getCount(); i++) {
                    Object item = list[0].getAdapter().getItem(i);
                    if (item instanceof YYRecentChat && "notify_app".equals(((YYRecentChat) item).getFromId())) {
                        found[0] = i;
                    }
                }
                return found[0] >= 0;
            }
        });
        int row = found[0];
        // the row is named as its screen is
        assertEquals("应用通知", ((android.widget.TextView) list[0].getAdapter().getView(row, null, list[0])
                .findViewById(R.id.recent_chat_name)).getText().toString());
        list[0].performItemClick(list[0].getAdapter().getView(row, null, list[0]), row, row);
        Intent open = shadowOf(main).getNextStartedActivity();
        while (open != null && !AppNotifyActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(main).getNextStartedActivity();
        }
        final AppNotifyActivity notify = Robolectric.buildActivity(AppNotifyActivity.class, open).setup().get();
        return notify;
    }

    /** The notifications' list, once it holds a notification. */
    private static ListView noticeList(final AppNotifyActivity notify) {
        // the notification's row, its state asked of the server (waiting): accept and refuse shown
        final ListView[] notices = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                // the list is in a fragment of the tabs' pager, added once the tabs are loaded
                PullToRefreshListView view = (PullToRefreshListView) notify.findViewById(R.id.listView);
                notices[0] = view == null ? null : view.getRefreshableView();
                return notices[0] != null && notices[0].getAdapter() != null && row(notices[0]) >= 0;
            }
        });
        return notices[0];
    }

    private static int row(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof YYMessage) {
                return i;
            }
        }
        return -1;
    }
}

package com.galnovex.chaoke.micromail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.PostedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.PullRefreshSwipeListView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MemailLog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.micromail.R;
import com.selrivo.youpu.micromail.biz.api.MemailApi;
import com.selrivo.youpu.micromail.biz.api.ResultCallback2;
import com.selrivo.youpu.micromail.biz.data.MemailDir;
import com.selrivo.youpu.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Micro-mail as the app reaches it: written from a member's card (UserInfoActivity.openMail's
 * intent), then the apps tab's mail overview (MemailActivity), its boxes, the mail view and the
 * folders.
 */
@RunWith(RobolectricTestRunner.class)
public class MemailActivityTest {

    private AppSession session;
    /** The intent of the box that openFirstMail opened. */
    private Intent boxIntent;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Li Ming writes to Wang Fang (member 2002) from her card, as UserInfoActivity.openMail does. */
    private void writeToWangFang(String title, String content) throws Exception {
        ArrayList<String> receivers = new ArrayList<String>();
        receivers.add(UserData.newInstance(2002, "13800000002", "Wang Fang").toString());
        Intent intent = new Intent().putStringArrayListExtra("receiver_list", receivers)
                .putExtra("open_draft", false).putExtra("qz_id", 1001);
        final AddMemailActivity add = Robolectric.buildActivity(AddMemailActivity.class, intent).setup().get();
        assertEquals("Wang Fang", ((TextView) add.findViewById(R.id.memail_add_receivers)).getText().toString());
        ((EditText) add.findViewById(R.id.memail_add_title)).setText(title);
        ((EditText) add.findViewById(R.id.memail_add_content)).setText(content);
        add.findViewById(R.id.memail_add_send).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return add.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    private static MemailActivity openOverview() {
        return Robolectric.buildActivity(MemailActivity.class, new Intent()).setup().get();
    }

    private static void waitForText(final Activity activity, final int id, final String text) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                View v = activity.findViewById(id);
                return v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString());
            }
        });
        assertEquals(text, ((TextView) activity.findViewById(id)).getText().toString());
    }

    /** Opens a box of the overview, checks its newest mail's title and opens it in the mail view. */
    private ViewMemailActivity openFirstMail(MemailActivity overview, int boxId, String title) {
        overview.findViewById(boxId).performClick();
        boxIntent = shadowOf(overview).getNextStartedActivity();
        MemailBoxActivity box = Robolectric.buildActivity(MemailBoxActivity.class, boxIntent).setup().get();
        final ListView rows = ((PullRefreshSwipeListView) box.findViewById(R.id.xListView)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
            }
        });
        int row = rows.getHeaderViewsCount();
        // the rows the box lays out (the list had no height)
        AppSession.waitFor(() -> AppSession.texts(rows).contains("[" + title + "]"));
        assertTrue(AppSession.texts(rows), AppSession.texts(rows).contains("[" + title + "]"));
        rows.performItemClick(null, row, rows.getAdapter().getItemId(row));

        Intent viewIntent = shadowOf(box).getNextStartedActivity();
        final ViewMemailActivity view = Robolectric.buildActivity(ViewMemailActivity.class, viewIntent).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return shadowOf(view).getResultCode() == Activity.RESULT_OK;
            }
        });
        return view;
    }

    @Test
    public void sentMailIsCountedForSenderAndReceiver() throws Exception {
        writeToWangFang("Budget", "Please check the Q4 budget.");
        waitForText(openOverview(), R.id.tv_memail_sendNum, "1");

        session.login("13800000002", "secret02");
        MemailActivity overview = openOverview();
        waitForText(overview, R.id.tv_memail_receiveNum, "1");
        waitForText(overview, R.id.tv_memail_noreadNum, "1");
    }

    @Test
    public void receiverOpensTheMailFromTheInboxAndItIsRead() throws Exception {
        writeToWangFang("Budget", "Please check the Q4 budget.");
        session.login("13800000002", "secret02");
        final MemailActivity overview = openOverview();
        waitForText(overview, R.id.tv_memail_noreadNum, "1");

        ViewMemailActivity view = openFirstMail(overview, R.id.rl_memail_inbox, "Budget");
        assertEquals("Li Ming", ((TextView) view.findViewById(R.id.sender_name)).getText().toString());

        shadowOf(overview).receiveResult(boxIntent, Activity.RESULT_OK, null);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return overview.findViewById(R.id.tv_memail_noreadNum).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, overview.findViewById(R.id.tv_memail_noreadNum).getVisibility());
    }

    /** MemailBoxActivity.onResume: a mail posted while the box is hidden is listed once the box is back. */
    @Test
    public void mailPostedWhileTheBoxIsHiddenIsListedOnReturn() throws Exception {
        writeToWangFang("Budget", "Please check the Q4 budget.");
        MemailActivity overview = openOverview();
        overview.findViewById(R.id.rl_memail_outbox).performClick();
        ActivityController<MemailBoxActivity> box = Robolectric.buildActivity(MemailBoxActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup();
        final ListView rows = ((PullRefreshSwipeListView) box.get().findViewById(R.id.xListView)).getRefreshableView();
        AppSession.waitFor(() -> AppSession.texts(rows).contains("[Budget]"));
        box.pause();
        writeToWangFang("Agenda", "Monday at nine.");
        // as PostFeedOrMemailJob reports a mail (mode 11) it sent
        EventBus.getDefault().post(new PostedFeedOrMemailEvent(11, "{}", 0, "uk-1", 0));
        box.resume();
        AppSession.waitFor(() -> AppSession.texts(rows).contains("[Agenda]"));
        assertTrue(AppSession.texts(rows), AppSession.texts(rows).contains("[Agenda]"));
    }

    @Test
    public void mailWithALinkHoldingADollarShowsTheLink() throws Exception {
        writeToWangFang("Report", "Sales: https://reports.example/odata/Sales?$top=10");
        ViewMemailActivity view = openFirstMail(openOverview(), R.id.rl_memail_outbox, "Report");
        String body = shadowOf((android.webkit.WebView) view.findViewById(1)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("<a href=https://reports.example/odata/Sales?$top=10>"));
    }

    @Test
    public void senderSeesTheMailsLogFromItsView() throws Exception {
        Intent logIntent = openBudgetsLog();
        MemailLogActivity log = Robolectric.buildActivity(MemailLogActivity.class, logIntent).setup().get();
        final ListView rows = ((PullToRefreshListView) log.findViewById(R.id.timeListV)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
            }
        });
        MemailLog entry = (MemailLog) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        assertEquals("Li Ming", entry.getUser_name());
        assertEquals("发送了微邮", entry.getContent());
    }

    /** Li Ming writes "Budget" to Wang Fang, opens it from his outbox and asks for its log on the mail's operations menu. */
    private Intent openBudgetsLog() throws Exception {
        writeToWangFang("Budget", "Please check the Q4 budget.");
        ViewMemailActivity view = openFirstMail(openOverview(), R.id.rl_memail_outbox, "Budget");
        view.findViewById(R.id.memail_op_more).performClick();
        Thread.sleep(AntiFastClickListener.INTERVAL);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_log_top).performClick();
        return shadowOf(view).getNextStartedActivity();
    }

    /** 21 entries: the first page of 20 shows, and pulling up at its end adds the oldest below them. */
    @Test
    public void pullingUpTheLogShowsItsNextPageBelowTheFirst() throws Exception {
        Intent logIntent = openBudgetsLog();
        final int[] reminded = {0};
        for (int i = 1; i <= 20; i++) {
            MemailApi.remindMessage(1001, logIntent.getStringExtra("email_id"), "", "note " + i, new ResultCallback2() {
                @Override
                public void onSuccess(Object result) {
                    reminded[0]++;
                }

                @Override
                public void onResponse(Jmodel jmodel) {
                }
            });
        }
        AppSession.waitFor(() -> reminded[0] == 20);
        MemailLogActivity log = Robolectric.buildActivity(MemailLogActivity.class, logIntent).setup().get();
        final PullToRefreshListView refresh = (PullToRefreshListView) log.findViewById(R.id.timeListV);
        final ListView rows = refresh.getRefreshableView();
        AppSession.waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 20 + rows.getFooterViewsCount());
        rows.setSelection(rows.getCount() - 1);
        AppSession.waitFor(() -> rows.getLastVisiblePosition() == rows.getCount() - 1);
        AppSession.drag(refresh, -400);
        AppSession.waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + 20 + rows.getFooterViewsCount());
        int first = rows.getHeaderViewsCount();
        assertEquals(21, rows.getAdapter().getCount() - first - rows.getFooterViewsCount());
        assertTrue(((MemailLog) rows.getAdapter().getItem(first)).getContent().startsWith("设置了提醒 note "));
        assertEquals("发送了微邮", ((MemailLog) rows.getAdapter().getItem(first + 20)).getContent());
    }

    @Test
    public void senderSeesWhoHasNotReadTheMail() throws Exception {
        writeToWangFang("Budget", "Please check the Q4 budget.");
        ViewMemailActivity view = openFirstMail(openOverview(), R.id.rl_memail_outbox, "Budget");
        view.findViewById(R.id.rl_memail_receiver).performClick();
        MemailUsersActivity users = Robolectric.buildActivity(MemailUsersActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) users.findViewById(R.id.gv_memail_users);
        int first = 0;
        while (grid.getAdapter().getItemViewType(first) != 0) {
            first++;
        }
        View cell = grid.getAdapter().getView(first, null, grid);
        assertEquals("Wang Fang", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        assertEquals(users.getString(R.string.app_memail_content_noreaded),
                ((TextView) cell.findViewById(R.id.iv_memail_noread)).getText().toString());
    }

    @Test
    public void createdFolderIsListed() throws Exception {
        MemailActivity overview = openOverview();
        overview.findViewById(R.id.rl_memail_dir).performClick();
        Intent listIntent = shadowOf(overview).getNextStartedActivity();
        MemailDirListActivity dirs = Robolectric.buildActivity(MemailDirListActivity.class, listIntent).setup().get();
        dirs.findViewById(R.id.nav_right_bt).performClick();
        Thread.sleep(AntiFastClickListener.INTERVAL);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.new_dir_lt).performClick();
        Intent createIntent = shadowOf(dirs).getNextStartedActivity();
        final MemailDirCreateActivity create = Robolectric.buildActivity(MemailDirCreateActivity.class,
                createIntent).setup().get();
        ((EditText) create.findViewById(R.id.et_dir_name)).setText("Plans");
        create.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return create.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        shadowOf(dirs).receiveResult(createIntent, Activity.RESULT_OK, null);
        final ListView list = (ListView) dirs.findViewById(R.id.listview);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertEquals("Plans", ((MemailDir) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getName());
    }

    @Test
    public void folderIsDeletedFromTheManager() throws Exception {
        final boolean[] created = {false};
        MemailApi.createDir(1001, "Old", new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                created[0] = true;
            }

            @Override
            public void onResponse(Jmodel jmodel) {
            }
        });
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return created[0];
            }
        });
        MemailActivity overview = openOverview();
        overview.findViewById(R.id.rl_memail_dir).performClick();
        MemailDirListActivity dirs = Robolectric.buildActivity(MemailDirListActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) dirs.findViewById(R.id.listview);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getCount() == 1;
            }
        });
        dirs.findViewById(R.id.nav_right_bt).performClick();
        Thread.sleep(AntiFastClickListener.INTERVAL);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.manage_dir_lt).performClick();
        Intent manageIntent = shadowOf(dirs).getNextStartedActivity();
        final MemailDirManagerActivity manager = Robolectric.buildActivity(MemailDirManagerActivity.class,
                manageIntent).setup().get();
        final ListView rows = (ListView) manager.findViewById(R.id.lv_dir);
        // the row the screen lays out (the list had no height)
        AppSession.waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.tv_dir_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter().getCount() == 0;
            }
        });
        assertEquals(0, rows.getAdapter().getCount());

        manager.onBackPressed();
        shadowOf(dirs).receiveResult(manageIntent, shadowOf(manager).getResultCode(), null);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getCount() == 0;
            }
        });
        assertEquals(0, list.getAdapter().getCount());
    }
}

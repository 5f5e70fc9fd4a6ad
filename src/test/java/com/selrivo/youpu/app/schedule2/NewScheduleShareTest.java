package com.selrivo.youpu.app.schedule2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The schedule app's calendar sharing and settings, from the calendar's own buttons. */
@RunWith(RobolectricTestRunner.class)
public class NewScheduleShareTest {

    private AppSession session;

    @After
    public void tearDown() {
        session.stop();
    }

    /** The calendar's button opens that screen. */
    private static <T extends Activity> T open(int button, Class<T> screen) {
        NewScheduleActivity calendar = Robolectric.buildActivity(NewScheduleActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        calendar.findViewById(button).performClick();
        return Robolectric.buildActivity(screen, AppSession.waitForStart(calendar, screen)).setup().get();
    }

    /** The grid's tiles as they show, once it holds that many. */
    private static String tiles(final GridView grid, final int count) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        });
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            texts.append(AppSession.texts(grid.getAdapter().getView(i, null, grid)));
        }
        return texts.toString();
    }

    /** The calendar's search for the title's first word; its row opens the schedule's detail (the start). */
    private static Intent searchAndOpen(String title) {
        final NewScheduleSearchActivity search = open(R.id.iv_search, NewScheduleSearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.schedule_search_result_txt);
        box.setText(title.split(" ")[0]);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                search.findViewById(R.id.schedule_search_result_listView)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
            }
        });
        int row = rows.getHeaderViewsCount();
        assertTrue(AppSession.texts(rows.getAdapter().getView(row, null, rows)).contains("[" + title + "]"));
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return AppSession.waitForStart(search, NewScheduleDetailActivity.class);
    }

    @Test
    public void wangFangSharesHerCalendarAndZhaoLeiSeesIt() throws Exception {
        session = new AppSession().login("13800000002", "secret02");
        // her own schedule opens from the search (she takes part in it)
        assertTrue(searchAndOpen("Vendor contract review").getBooleanExtra("is_relation", false));
        NewScheduleShareActivity share = open(R.id.iv_share, NewScheduleShareActivity.class);
        final GridView grid = (GridView) share.findViewById(R.id.gv_share);
        assertEquals("\n  [邀请]", tiles(grid, 1));
        Thread.sleep(600); // the screen's clicks are throttled (AntiFastClickListener)
        share.findViewById(R.id.tv_my_share).performClick();
        assertEquals("\n  [添加]", tiles(grid, 1));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        NewScheduleActivityTest.pickColleague(share, "Zhao", "Zhao Lei");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "添加成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("\n  [添加]\n  [删除]\n  [Zhao Lei]", tiles(grid, 3));

        // Zhao Lei finds Wang Fang among the calendars shared with him, and her schedule in his search
        session.login("13800000003", "secret03");
        share = open(R.id.iv_share, NewScheduleShareActivity.class);
        assertEquals("\n  [邀请]\n  [删除]\n  [Wang Fang]", tiles((GridView) share.findViewById(R.id.gv_share), 3));
        Intent detail = searchAndOpen("Vendor contract review");
        assertTrue(detail.getBooleanExtra("is_share_to_me", false));
    }

    @Test
    public void aSwitchTurnedOnStaysOnAndSyncItemsKeepTheirState() throws Exception {
        session = new AppSession().login("13800000001", "secret01");
        NewScheduleSettingActivity settings = open(R.id.schedule_setting, NewScheduleSettingActivity.class);
        settings.findViewById(R.id.iv_contacts).performClick();
        final android.view.View contacts = settings.findViewById(R.id.iv_contacts);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return contacts.isSelected();
            }
        });
        final NewScheduleSettingActivity again = open(R.id.schedule_setting, NewScheduleSettingActivity.class);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return again.findViewById(R.id.iv_contacts).isSelected();
            }
        });
        assertTrue(again.findViewById(R.id.iv_contacts).isSelected());
        assertTrue(!again.findViewById(R.id.iv_share).isSelected());

        // 日程同步 lists the server's items; one turned off is off when the screen opens again
        again.findViewById(R.id.setting_synchronize_schedule).performClick();
        ScheduleSyncActivity sync = Robolectric.buildActivity(ScheduleSyncActivity.class,
                AppSession.waitForStart(again, ScheduleSyncActivity.class)).setup().get();
        ListView items = (ListView) sync.findViewById(R.id.sync_list_view);
        assertEquals("\n  [Schedules I start]\n  [Schedules I take part in]\n  [Calendars shared with me]", syncItems(items));
        items.getAdapter().getView(1, null, items).findViewById(R.id.iv_sync_select).performClick();
        final long settle = System.currentTimeMillis() + 1000; // the switch's request goes out
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > settle;
            }
        });
        sync = Robolectric.buildActivity(ScheduleSyncActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        items = (ListView) sync.findViewById(R.id.sync_list_view);
        syncItems(items);
        assertTrue(items.getAdapter().getView(0, null, items).findViewById(R.id.iv_sync_select).isSelected());
        assertTrue(!items.getAdapter().getView(1, null, items).findViewById(R.id.iv_sync_select).isSelected());
    }

    /** The sync screen's item titles, once they are there. */
    private static String syncItems(final ListView items) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return items.getAdapter().getCount() == 3;
            }
        });
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            texts.append(AppSession.texts(items.getAdapter().getView(i, null, items).findViewById(R.id.tv_sync_title)));
        }
        return texts.toString();
    }
}

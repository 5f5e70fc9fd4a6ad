package com.selrivo.youpu.app.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galnovex.chaoke.base.esn.data.SimpleSelectUser;
import com.galnovex.chaoke.base.esn.manager.ContactSelectManager;
import com.galnovex.chaoke.base.esn.vo.ScheduleSharedData;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.view.SearchView;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The calendar schedule app: create a schedule from the calendar, see it in the day list, open its detail; share my
 * calendar; settings (do not disturb, background); search (seed "schedules"), a schedule's participants (add one) and reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<?> c : OPENED) {
            c.pause().stop().destroy(); // unregisters the screens from the event bus the next test shares
        }
        OPENED.clear();
        session.stop();
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED =
            new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

    /** Opens a screen with the intent the app built (Robolectric's setup), to be closed after the test. */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(c);
        return c.get();
    }

    private static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The screen's next start of the given screen, past others (the main screen behind it). */
    private static ShadowActivity.IntentForResult next(Activity from, Class<?> screen) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        while (started.intent.getComponent() == null
                || !screen.getName().equals(started.intent.getComponent().getClassName())) {
            started = shadowOf(from).getNextStartedActivityForResult();
        }
        return started;
    }

    @Test
    public void createdScheduleIsListedForTheDayAndOpens() throws InterruptedException {
        ScheduleActivity calendar = start(ScheduleActivity.class, new Intent());
        final long until = System.currentTimeMillis() + 1500; // the empty day's first load comes back
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > until;
            }
        });
        calendar.findViewById(R.id.nav_right_bt2).performClick();
        ShadowActivity.IntentForResult create = next(calendar, CreateScheduleActivity.class);
        final CreateScheduleActivity form = start(CreateScheduleActivity.class, create.intent);
        ((EditText) form.findViewById(R.id.et_title)).setText("Budget review");
        Thread.sleep(900); // the form's clicks are throttled
        form.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return form.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(calendar).receiveResult(create.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());

        final ListView day = (ListView) calendar.findViewById(R.id.swipeView);
        AppSession.waitFor(new AppSession.Condition() { // the create job's posting and posted events both reload it
            long since;

            @Override
            public boolean done() {
                if (rows(day) != 1) {
                    since = 0;
                } else if (since == 0) {
                    since = System.currentTimeMillis();
                }
                return since > 0 && System.currentTimeMillis() - since > 1500;
            }
        });
        assertEquals(AppSession.texts(day), 1, rows(day));
        day.performItemClick(null, day.getHeaderViewsCount(), 0);
        ShadowActivity.IntentForResult open = next(calendar, ScheduleDetailActivity.class);
        ScheduleDetailActivity detail = start(ScheduleDetailActivity.class, open.intent);
        final android.widget.TextView title = (android.widget.TextView) detail.findViewById(R.id.schedule_title);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return title.getText().length() > 0;
            }
        });
        assertEquals("Budget review", title.getText().toString());
    }

    /** A colleague's shared calendar opens the form with that colleague as its participant. */
    @Test
    public void theFormOpensWithTheSharedColleagueAsParticipant() {
        Intent open = new Intent();
        open.putExtra("create_member", new ScheduleSharedData(2002, "Wang Fang", "", 0));
        CreateScheduleActivity form = start(CreateScheduleActivity.class, open);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<com.galnovex.chaoke.base.esn.data.UserData> part =
                ((com.galnovex.chaoke.base.esn.view.TokenContactsCompletionView) form.findViewById(R.id.tv_participants)).getObjects();
        assertEquals(1, part.size());
        assertEquals("Wang Fang", part.get(0).getName());
    }

    private static void settle() { // lets the screen's first load come back before the next tap
        final long until = System.currentTimeMillis() + 1500;
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > until;
            }
        });
    }

    /** The calendar's share entry: share my schedule with a colleague picked in the contacts picker. */
    @Test
    public void iShareMyScheduleWithAColleague() {
        ScheduleActivity calendar = start(ScheduleActivity.class, new Intent());
        settle();
        calendar.findViewById(R.id.ll_schedule_share).performClick();
        Intent open = next(calendar, ScheduleShareActivity.class).intent;
        ScheduleShareActivity share = start(ScheduleShareActivity.class, open);
        settle();
        share.findViewById(R.id.tv_my_share).performClick();
        settle();
        share.findViewById(R.id.ll_add).performClick();
        Intent picker = shadowOf(share).getNextStartedActivity();
        // the contacts picker hands its choice on as it does (ContactSelectManager.dispatchData)
        ContactSelectManager.getInstance().dispatchData(new SimpleSelectUser().setId("2002").setName("Wang Fang"),
                picker.getStringExtra("extra_selector_id"), false);
        settle();
        // opened again, the "my share" tab shows what the server keeps
        ScheduleShareActivity again = start(ScheduleShareActivity.class, open);
        settle();
        again.findViewById(R.id.tv_my_share).performClick();
        final GridView grid = (GridView) again.findViewById(R.id.gv_share);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return grid.getAdapter().getCount() == 3 && ((ScheduleSharedData) grid.getAdapter().getItem(2)).getName() != null;
            }
        });
        assertEquals("\n  [Wang Fang]", AppSession.texts(grid.getAdapter().getView(2, null, grid)));
    }

    /** The "my share" tab shown from the last visit: a colleague removed in delete mode before the list comes back. */
    @Test
    public void aSharedColleagueShownFromTheLastVisitIsRemovedBeforeTheListComesBack() {
        ScheduleActivity calendar = start(ScheduleActivity.class, new Intent());
        settle();
        calendar.findViewById(R.id.ll_schedule_share).performClick();
        Intent open = next(calendar, ScheduleShareActivity.class).intent;
        ScheduleShareActivity share = start(ScheduleShareActivity.class, open);
        settle();
        share.findViewById(R.id.tv_my_share).performClick();
        settle();
        share.findViewById(R.id.ll_add).performClick();
        Intent picker = shadowOf(share).getNextStartedActivity();
        ContactSelectManager.getInstance().dispatchData(new SimpleSelectUser().setId("2002").setName("Wang Fang"),
                picker.getStringExtra("extra_selector_id"), false);
        settle();
        ScheduleShareActivity again = start(ScheduleShareActivity.class, open);
        settle();
        again.findViewById(R.id.tv_my_share).performClick(); // its list is kept for the next visit
        settle();
        ScheduleShareActivity third = start(ScheduleShareActivity.class, open);
        settle();
        third.findViewById(R.id.tv_my_share).performClick();
        GridView grid = (GridView) third.findViewById(R.id.gv_share);
        assertEquals(3, grid.getAdapter().getCount()); // the kept rows, before the server answers
        grid.performItemClick(null, 1, 1); // delete mode
        grid.performItemClick(null, 2, 2);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void doNotDisturbIsSavedFromTheSettings() {
        ScheduleActivity calendar = start(ScheduleActivity.class, new Intent());
        settle();
        calendar.findViewById(R.id.ll_wallpaper).performClick();
        Intent open = next(calendar, ScheduleSettingActivity.class).intent;
        ScheduleSettingActivity settings = start(ScheduleSettingActivity.class, open);
        settle();
        CheckBox box = (CheckBox) settings.findViewById(R.id.checkbox);
        assertEquals(false, box.isChecked());
        box.performClick(); // turns it on
        settle();
        final CheckBox again = (CheckBox) start(ScheduleSettingActivity.class, open)
                .findViewById(R.id.checkbox);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return again.isChecked();
            }
        });
        assertEquals(true, again.isChecked());
    }

    @Test
    public void aPickedBackgroundIsKeptAndTheCalendarReopens() {
        ScheduleActivity calendar = start(ScheduleActivity.class, new Intent());
        settle();
        calendar.findViewById(R.id.ll_wallpaper).performClick();
        ScheduleSettingActivity settings = start(ScheduleSettingActivity.class, next(calendar, ScheduleSettingActivity.class).intent);
        settings.findViewById(R.id.rl_change_bg).performClick();
        ChangeBgActivity backgrounds = start(ChangeBgActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent);
        GridView grid = (GridView) backgrounds.findViewById(R.id.gv_bg_pic);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals("3", SharedPreferencesUtil.getString(backgrounds, "schedule_bg_pos", "-1"));
        assertEquals(ScheduleActivity.class.getName(), shadowOf(backgrounds).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, backgrounds.isFinishing());
    }

    /** Searches "contract" from the calendar's search button; returns the results screen. */
    private static ScheduleSearchResultActivity searchContract() {
        ScheduleActivity calendar = start(ScheduleActivity.class, new Intent());
        settle();
        calendar.findViewById(R.id.nav_right_bt).performClick();
        EditText words = ((SearchView) calendar.findViewById(R.id.ll_search)).getEditText();
        words.setText("contract");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ScheduleSearchResultActivity results = start(ScheduleSearchResultActivity.class, next(calendar, ScheduleSearchResultActivity.class).intent);
        final ListView rows = ((PullToRefreshListView) results.findViewById(R.id.schedule_search_result_listView))
                .getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(rows) == 1;
            }
        });
        assertEquals(true, AppSession.texts(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows))
                .contains("Vendor contract review"));
        return results;
    }

    @Test
    public void searchFindsTheScheduleByItsTitle() {
        searchContract();
    }

    /** The found schedule's detail, opened from the search results, once loaded. */
    private static ScheduleDetailActivity openFound(Intent[] opened) throws InterruptedException {
        ScheduleSearchResultActivity results = searchContract();
        ListView rows = ((PullToRefreshListView) results.findViewById(R.id.schedule_search_result_listView)).getRefreshableView();
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        opened[0] = next(results, ScheduleDetailActivity.class).intent;
        return loaded(opened[0]);
    }

    private static ScheduleDetailActivity loaded(Intent open) throws InterruptedException {
        ScheduleDetailActivity detail = start(ScheduleDetailActivity.class, open);
        final android.widget.TextView title = (android.widget.TextView) detail.findViewById(R.id.schedule_title);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return title.getText().length() > 0;
            }
        });
        Thread.sleep(600); // the detail's clicks are throttled
        return detail;
    }

    @Test
    public void aNewReminderTimeIsSavedFromTheDetail() throws InterruptedException {
        Intent[] open = new Intent[1];
        ScheduleDetailActivity detail = openFound(open);
        android.widget.TextView remind = (android.widget.TextView) detail.findViewById(R.id.tv_remind_time);
        String before = remind.getText().toString();
        remind.performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView times = (ListView) dialog.findViewById(R.id.list_view);
        times.performItemClick(null, 2, 2);
        Thread.sleep(600);
        dialog.findViewById(R.id.ok).performClick();
        final String chosen = remind.getText().toString();
        assertEquals(false, chosen.equals(before));
        settle();
        final android.widget.TextView again = (android.widget.TextView) loaded(open[0]).findViewById(R.id.tv_remind_time);
        assertEquals(chosen, again.getText().toString());
    }

    @Test
    public void theInitiatorAddsAParticipantFromTheDetail() throws InterruptedException {
        ScheduleDetailActivity detail = openFound(new Intent[1]);
        detail.findViewById(R.id.tv_participants).performClick();
        ScheduleUsersActivity users = start(ScheduleUsersActivity.class, shadowOf(detail).getNextStartedActivity());
        final GridView grid = (GridView) users.findViewById(R.id.gv_schedule_users);
        assertTrue(AppSession.texts(grid.getAdapter().getView(0, null, grid)).contains("[Wang Fang]"));
        grid.performItemClick(null, 1, 1); // the add cell after the members
        Intent picker = shadowOf(users).getNextStartedActivity();
        // the contacts picker hands its choice on as it does (ContactSelectManager.dispatchData)
        ContactSelectManager.getInstance().dispatchData(new SimpleSelectUser().setId("2003").setName("Zhao Lei"),
                picker.getStringExtra("extra_selector_id"), false);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() { // the server's answer names the added member
                return AppSession.texts(grid.getAdapter().getView(1, null, grid)).contains("[Zhao Lei]");
            }
        });
        assertTrue(AppSession.texts(grid.getAdapter().getView(1, null, grid)).contains("[Zhao Lei]"));
    }
}

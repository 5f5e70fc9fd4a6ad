package com.selrivo.youpu.app.schedule2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calendar's search: a found schedule of the user's own opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class NewScheduleSearchActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void aFoundScheduleOpensItsDetail() throws InterruptedException {
        NewScheduleActivity calendar = Robolectric.buildActivity(NewScheduleActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        calendar.findViewById(R.id.iv_search).performClick();
        final NewScheduleSearchActivity search = Robolectric.buildActivity(NewScheduleSearchActivity.class,
                AppSession.waitForStart(calendar, NewScheduleSearchActivity.class)).setup().get();
        EditText box = (EditText) search.findViewById(R.id.schedule_search_result_txt);
        box.setText("vendor");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = ((PullToRefreshListView) search.findViewById(R.id.schedule_search_result_listView)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(list).contains("Vendor contract review");
            }
        });
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent detail = AppSession.started(search, NewScheduleDetailActivity.class);
        assertNotNull("the row did not open", detail);
        assertEquals(9301, detail.getIntExtra("schedule_id", -1));
        assertEquals(true, detail.getBooleanExtra("is_relation", false));
    }

    @Test
    public void aPullDownBeforeAnyKeywordStopsRefreshing() {
        NewScheduleSearchActivity search = Robolectric.buildActivity(NewScheduleSearchActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.schedule_search_result_listView);
        list.setRefreshing(false); // as a pull down does; no keyword was entered
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isRefreshing());
    }
}

package com.selrivo.youpu.app.bookcar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Car booking as the apps tab opens it: use a car, then my orders, split into processing and processed. */
@RunWith(RobolectricTestRunner.class)
public class CarActivityTest {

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
    public void myOrdersListTheProcessingOrder() {
        CarActivity car = Robolectric.buildActivity(CarActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        car.findViewById(R.id.use_car).performClick();
        BookCarActivity book = Robolectric.buildActivity(BookCarActivity.class,
                shadowOf(car).getNextStartedActivity()).setup().get();
        book.findViewById(R.id.nav_right_tv).performClick();
        Intent orders = shadowOf(book).getNextStartedActivity();
        final BookCarOrderListActivity list = Robolectric.buildActivity(BookCarOrderListActivity.class, orders)
                .setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return processing(list) > 0;
            }
        });
        assertEquals(1, processing(list));
    }

    /** Rows of the processing tab (shown first). */
    private static int processing(BookCarOrderListActivity list) {
        View tab = ((TabHost) list.findViewById(android.R.id.tabhost)).getCurrentView();
        PullToRefreshListView view = tab == null ? null : (PullToRefreshListView) tab.findViewById(R.id.list_view);
        if (view == null) {
            return -1;
        }
        ListView rows = view.getRefreshableView();
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }
}

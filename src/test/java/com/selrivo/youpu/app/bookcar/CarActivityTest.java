package com.selrivo.youpu.app.bookcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Car booking as the apps tab opens it: book a car (destination, car, order, pay), my orders, detail, complaint. */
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
    public void myOrdersListTheProcessingOrderWhoseDetailTakesAComplaint() throws Exception {
        BookCarActivity book = openBooking();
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

        ListView rows = ((PullToRefreshListView) ((TabHost) list.findViewById(android.R.id.tabhost)).getCurrentView()
                .findViewById(R.id.list_view)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, first);
        BookCarOrderDetailActivity detail = Robolectric.buildActivity(BookCarOrderDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        click(detail, R.id.nav_right_tv);
        Intent complaint = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookCarComplaintActivity.class.getName(), complaint.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(BookCarComplaintActivity.class, complaint).setup().get());
    }

    @Test
    public void carAndDestinationPickedInTheFormMakeTheOrderThatGoesToPay() throws Exception {
        BookCarActivity book = openBooking();
        click(book, R.id.vehicle_units_rt);
        shadowOf(book).receiveResult(shadowOf(book).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("name", "Sales"));
        click(book, R.id.vehicle_user_rt);
        shadowOf(book).receiveResult(shadowOf(book).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result_name", "Li Lei"));
        ((TextView) book.findViewById(R.id.start_address)).setText("Head office");
        ((TextView) book.findViewById(R.id.phone)).setText("13800000001");
        click(book, R.id.time_rt);
        click(book, R.id.complete);

        click(book, R.id.end_address_rt);
        Intent asked = shadowOf(book).getNextStartedActivity();
        shadowOf(book).receiveResult(asked, Activity.RESULT_OK,
                pick(Robolectric.buildActivity(BookCarDestinationActivity.class, asked).setup().get()));
        assertEquals("Airport Terminal 2", text(book, R.id.end_address));

        click(book, R.id.select_car);
        asked = shadowOf(book).getNextStartedActivity();
        shadowOf(book).receiveResult(asked, Activity.RESULT_OK,
                pick(Robolectric.buildActivity(BookCarSelectActivity.class, asked).setup().get()));
        BookCarOrderActivity order = Robolectric.buildActivity(BookCarOrderActivity.class,
                shadowOf(book).getNextStartedActivity()).setup().get();
        assertEquals("Head office", text(order, R.id.start_address));
        assertEquals("Airport Terminal 2", text(order, R.id.end_address));
        assertEquals(text(book, R.id.time), text(order, R.id.time));
        assertEquals("Sedan  4座", text(order, R.id.car_type));
        click(order, R.id.commit);
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(BookCarPayActivity.class.getName(), pay.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(BookCarPayActivity.class, pay).setup().get());
    }

    private BookCarActivity openBooking() {
        CarActivity car = Robolectric.buildActivity(CarActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        car.findViewById(R.id.use_car).performClick();
        return Robolectric.buildActivity(BookCarActivity.class, shadowOf(car).getNextStartedActivity()).setup().get();
    }

    /** Waits for the picker's list from the server and taps its first row; returns the picker's result. */
    private static Intent pick(Activity picker) {
        final ListView rows = ((PullToRefreshListView) picker.findViewById(R.id.list_view)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
            }
        });
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, first);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /** Taps after the screen's anti-fast-click window. */
    private static void click(Activity screen, int id) throws InterruptedException {
        Thread.sleep(AntiFastClickListener.INTERVAL + 50);
        screen.findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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

package com.selrivo.youpu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.view.HorizontalListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app market after login: its sections come from the server's getIndexSuiteMarket answer, and
 * tapping an app opens the app's web page under its button name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMarketFragmentTest {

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
    public void tappingAnAppOpensItsPageUnderItsButtonName() throws Exception {
        AppMarketActivity activity = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertNotNull(list);

        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());

        layOut(list);
        View section = list.getChildAt(0);
        assertEquals("推荐", ((TextView) section.findViewById(R.id.tv_clssify)).getText().toString());
        HorizontalListView apps = (HorizontalListView) section.findViewById(R.id.h_scroll_view);
        assertEquals(2, apps.getAdapter().getCount());

        apps.performItemClick(null, 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Open notes", started.getStringExtra("nav_title"));
        assertEquals("http://apps.test/notes", started.getStringExtra("url"));
    }

    @Test
    public void moreOfASectionListsItsApps() {
        AppMarketActivity market = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
        final RecyclerView sections = (RecyclerView) market.findViewById(R.id.recycler_view);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return sections.getAdapter().getItemCount() == 2;
            }
        });
        layOut(sections);
        View office = sections.getChildAt(1);
        assertEquals("办公", ((TextView) office.findViewById(R.id.tv_clssify)).getText().toString());
        AppSession.find(office, "更多").performClick();

        Intent more = AppSession.waitForStart(market, AppMarketClssifyActivity.class);
        AppMarketClssifyActivity screen = Robolectric.buildActivity(AppMarketClssifyActivity.class, more).setup().get();
        final RecyclerView apps = (RecyclerView) screen.findViewById(R.id.rv_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return apps.getAdapter().getItemCount() > 0;
            }
        });
        layOut(apps);
        assertEquals("\n  [Meeting rooms]\n  [Roomly]\n  [Open rooms]"
                + "\n  [Visitor pass]\n  [" + screen.getString(R.string.no_description) + "]\n  [Open passes]",
                AppSession.texts(apps));

        apps.getChildAt(1).performClick();
        Intent page = AppSession.waitForStart(screen, WebBrowserActivity.class);
        assertEquals("http://apps.test/passes", page.getStringExtra("url"));
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}

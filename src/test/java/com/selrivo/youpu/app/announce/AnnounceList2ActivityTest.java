package com.selrivo.youpu.app.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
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

/** Announcements as the apps tab opens them: the list by class, then an announcement's page with its reply count. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceList2ActivityTest {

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
    public void listOpensAnAnnouncementWithItsReplyCount() {
        final AnnounceList2Activity list = Robolectric.buildActivity(AnnounceList2Activity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                PullToRefreshListView v = (PullToRefreshListView) list.findViewById(R.id.app_announcement_lv);
                return v != null && v.getRefreshableView().getAdapter() != null
                        && v.getRefreshableView().getAdapter().getCount() > v.getRefreshableView().getHeaderViewsCount();
            }
        });
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.app_announcement_lv)).getRefreshableView();
        assertTrue(rows.getAdapter().getCount() > 0);
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);

        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(AnnounceDetail2Activity.class.getName(), open.getComponent().getClassName());
        AnnounceDetail2Activity detail = Robolectric.buildActivity(AnnounceDetail2Activity.class, open).setup().get();
        final Button replies = (Button) detail.findViewById(R.id.share_button);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return replies.getText().toString().endsWith("(0)");
            }
        });
        assertEquals(detail.getString(R.string.app_announc_reply) + "(0)", replies.getText().toString());
    }
}

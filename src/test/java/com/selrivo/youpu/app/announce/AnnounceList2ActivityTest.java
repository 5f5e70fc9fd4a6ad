package com.selrivo.youpu.app.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.galnovex.chaoke.base.esn.data.AnnounceData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import esnserver.EsnServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Consumer;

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
    public void listOpensAnAnnouncementWithItsReplyCountAndPage() throws Exception {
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

        // Its page comes from the portal address (set to this machine), with the announcement's body.
        final android.view.View screen = detail.getWindow().getDecorView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                WebView page = AppSession.find(screen, WebView.class);
                return page != null && shadowOf(page).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(AppSession.find(screen, WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(session.server.getBaseUrl() + "/html/announce/index.html?aid=6501&"));
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("The office moves to the 5th floor on the 1st of next month."));
    }

    @Test
    public void searchFindsTheAnnouncementByItsTitle() {
        AnnounceList2Activity list = Robolectric.buildActivity(AnnounceList2Activity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        list.findViewById(R.id.nav_right_bt).performClick();
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(AnnounceSearchActivity.class.getName(), search.getComponent().getClassName());
        AnnounceSearchActivity screen = Robolectric.buildActivity(AnnounceSearchActivity.class, search).setup().get();
        EditText input = (EditText) screen.findViewById(R.id.search_bar_input);
        input.setText("leave");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the screen gives its list the id app_announce_list
        final ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.app_announce_list)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1;
            }
        });
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertEquals("New leave policy",
                ((AnnounceData) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getTitle());
    }

    /** Lets the test see each request of the stand-in's route, which then answers as before. */
    private void watch(String route, Consumer<EsnServer.Request> seen) {
        Map<String, EsnServer.Handler> routes = ReflectionHelpers.getField(session.server, "routes");
        final EsnServer.Handler handler = routes.get(route);
        routes.put(route, r -> {
            seen.accept(r);
            return handler.handle(r);
        });
    }

    @Test
    public void anAnnouncementsRepliesAskForTheirFirstPageAsAWholeNumber() {
        final String[] page = new String[1];
        watch("feed/getFeedReplyListInQz", r -> page[0] = r.get("page"));
        AnnounceDetail2Activity detail = Robolectric.buildActivity(AnnounceDetail2Activity.class,
                new Intent().putExtra("announce_id", 6501)).setup().get();
        final Button share = (Button) detail.findViewById(R.id.share_button);
        AppSession.waitFor(() -> share.getText().toString().endsWith("(0)"));
        share.performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(AnnounceReplyActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(AnnounceReplyActivity.class, open).setup();
        AppSession.waitFor(() -> page[0] != null);
        assertEquals("1", page[0]);
    }

    @Test
    public void anEmptySearchShowsTheAnnouncementsTheListKept() {
        final AnnounceList2Activity list = Robolectric.buildActivity(AnnounceList2Activity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        final ListView all = ((PullToRefreshListView) list.findViewById(R.id.app_announcement_lv)).getRefreshableView();
        AppSession.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > all.getHeaderViewsCount() + all.getFooterViewsCount());
        final int shown = all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount();
        final boolean[] asked = new boolean[1];
        watch("announce/searchAnnouncelist", r -> asked[0] |= r.get("keyword", "").isEmpty());
        list.findViewById(R.id.nav_right_bt).performClick();
        AnnounceSearchActivity screen = Robolectric.buildActivity(AnnounceSearchActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // an empty search shows the kept rows and asks the server for the whole list again
        ((EditText) screen.findViewById(R.id.search_bar_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.app_announce_list)).getRefreshableView();
        AppSession.waitFor(() -> asked[0] && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == shown);
        assertTrue("no list asked for", asked[0]);
        assertEquals(shown, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }
}

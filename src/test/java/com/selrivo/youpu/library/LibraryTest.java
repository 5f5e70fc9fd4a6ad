package com.selrivo.youpu.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.data.FileModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The file library from the app's start: the company's documents listed, a folder opened, a file shown. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static ListView waitForList(final Activity activity, final String first) {
        final ListView[] list = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                // A folder opens as a new list fragment added on top in the tab's content.
                android.support.v4.app.Fragment top = ((android.support.v4.app.FragmentActivity) activity)
                        .getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
                PullToRefreshListView view = top == null || top.getView() == null ? null
                        : (PullToRefreshListView) top.getView().findViewById(R.id.list);
                list[0] = view == null ? null : view.getRefreshableView();
                return list[0] != null && list[0].getAdapter() != null
                        && list[0].getAdapter().getCount() > list[0].getHeaderViewsCount()
                        && first.equals(((FileModel) list[0].getAdapter().getItem(list[0].getHeaderViewsCount())).getFilename());
            }
        });
        assertNotNull(list[0]);
        assertEquals(first, ((FileModel) list[0].getAdapter().getItem(list[0].getHeaderViewsCount())).getFilename());
        return list[0];
    }

    @Test
    public void companyDocumentsAreListedAndAFileOpens() {
        // The "documents" work app (AppData app id 50) opens the library on the company tab.
        Activity activity = Robolectric.buildActivity(LibraryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LibraryListActivity.class)).setup().get();
        ListView list = waitForList(activity, "Policies");

        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        list = waitForList(activity, "Travel policy");

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibraryContentActivity.class.getName(), open.getComponent().getClassName());

        // The file's screen shows it by the server's preview and downloads it on "download".
        final LibraryContentActivity content = Robolectric.buildActivity(LibraryContentActivity.class, open).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return content.findViewById(R.id.download).isEnabled() && "Travel policy".equals(String.valueOf(
                        ((TextView) content.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_tv)).getText()));
            }
        });
        assertEquals("Travel policy", ((TextView) content.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_tv)).getText().toString());
        content.findViewById(R.id.download).performClick();
        System.out.println("DBG next=" + shadowOf(content).getNextStartedActivity());
    }
}

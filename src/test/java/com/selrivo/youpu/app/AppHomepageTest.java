package com.selrivo.youpu.app;

import static com.selrivo.youpu.AppSession.find;
import static com.selrivo.youpu.AppSession.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.app.vote.VoteActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The work tab of the main screen: the company's apps from app/getList (a tap opens the app's screen), its plugin row and banners. */
@RunWith(RobolectricTestRunner.class)
public class AppHomepageTest {

    private AppSession session;

    @Before
    public void setUp() {
        // as in a fresh process (static instances outlive a test, and each test's clock starts anew): the app
        // tables are opened for this session, and no earlier tap holds back the next one
        AppDb.clearInstance();
        AppPluginDb.clearInstance();
        ReflectionHelpers.setStaticField(ImAppManager.class, "instance", null);
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void workTabShowsTheAppsAndOpensOne() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(main.getWindow().getDecorView()).contains("[Micromail]");
            }
        });
        String shown = AppSession.texts(main.getWindow().getDecorView());
        for (String name : new String[] {"Vote", "Schedule", "Announcements", "Micromail"}) {
            assertTrue(name + " not in " + shown, shown.contains("[" + name + "]"));
        }

        View cell = find(main.getWindow().getDecorView(), "Vote");
        assertNotNull(cell);
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        assertNotNull("no vote screen", started(main, VoteActivity.class));
    }

    @Test
    public void workTabShowsThePluginRowAndTheBannersAndOpensThem() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        final ViewPager[] banner = new ViewPager[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                banner[0] = find(main.getWindow().getDecorView(), ViewPager.class);
                return AppSession.texts(main.getWindow().getDecorView()).contains("[Approvals]")
                        && banner[0] != null && banner[0].isShown() && banner[0].getAdapter().getCount() == 2;
            }
        });
        String shown = AppSession.texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[2]\n  [Approvals]"));
        assertEquals(2, banner[0].getAdapter().getCount());

        // the banners in their places: the first page is the banner of place 1
        ((View) banner[0].getAdapter().instantiateItem(banner[0], 0)).performClick();
        Intent started = started(main, WebBrowserActivity.class);
        assertNotNull("no banner page", started);
        assertEquals("https://banners.example/welcome", started.getStringExtra("url"));

        View plugin = find(main.getWindow().getDecorView(), "Approvals");
        while (!(plugin.getParent() instanceof AdapterView)) {
            plugin = (View) plugin.getParent();
        }
        ((AdapterView<?>) plugin.getParent()).performItemClick(plugin, 0, 0);
        // a plugin the app does not hold yet is fetched first
        final Intent[] opened = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return (opened[0] = started(main, WebBrowserActivity.class)) != null;
            }
        });
        assertNotNull("no plugin page", opened[0]);
        started = opened[0];
        assertEquals("https://approvals.example/m/todo?token=" + UserInfoManager.getInstance().getAccessToken()
                + "&qzId=" + UserInfoManager.getInstance().getQzId(), started.getStringExtra("url"));
    }

    @Test
    public void aWebAppOpensWithTheOauthAddressTheServerGives() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(main.getWindow().getDecorView()).contains("[Expenses]");
            }
        });
        View cell = find(main.getWindow().getDecorView(), "Expenses");
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        final Intent[] started = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return (started[0] = started(main, WebBrowserActivity.class)) != null;
            }
        });
        assertNotNull("no web page opened", started[0]);
        assertEquals("Expenses", started[0].getStringExtra("nav_title"));
        assertTrue(started[0].getStringExtra("url"), started[0].getStringExtra("url").matches("https://expenses\\.example/m/index\\?code=\\w+"));
    }

}

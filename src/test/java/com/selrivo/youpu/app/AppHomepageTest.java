package com.selrivo.youpu.app;

import static com.selrivo.youpu.AppSession.find;
import static com.selrivo.youpu.AppSession.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.micromail.ui.AddMemailActivity;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.adapter.AppListAdapter;
import com.selrivo.youpu.app.vote.VoteActivity;
import com.selrivo.youpu.app.topic.TopicListActivity;
import com.selrivo.youpu.library.LibraryListActivity;
import com.selrivo.youpu.app.talk.TalkActivity;
import com.selrivo.youpu.app.sign.SignGuideActivity;
import com.galnovex.email.BindMailActivity;
import com.galnovex.email.MailMainActivity;
import com.selrivo.youpu.app.bookcar.CarActivity;
import com.selrivo.youpu.app.checking.CheckingMainActivity;
import com.selrivo.youpu.app.checking3.SignMainActivity2;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Scanner;

/**
 * The work tab of the main screen: the company's apps from app/getList (a tap opens the app's screen), its plugin row and
 * banners, and its write action (the create plugins).
 */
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
        AppSession.waitForApps(main, "Micromail");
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
        assertNotNull("no vote screen", AppSession.waitForStart(main, VoteActivity.class)); // from the app table, or the server when not yet stored
    }

    @Test
    public void theAppsOwnAppsOpenTheirScreensFromTheAppCentre() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitForApps(main, "更多");
        View more = find(main.getWindow().getDecorView(), main.getString(R.string.more));
        while (!(more.getParent() instanceof RecyclerView)) {
            more = (View) more.getParent();
        }
        more.performClick();
        final AppAllCenterActivity centre = Robolectric.buildActivity(AppAllCenterActivity.class, started(main, AppAllCenterActivity.class)).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(centre.getWindow().getDecorView()).contains("[Office]");
            }
        });
        RecyclerView list = (RecyclerView) centre.findViewById(R.id.recycler_view);
        Object[][] apps = {{"Topics", TopicListActivity.class}, {"Library", LibraryListActivity.class},
                {"Conference call", TalkActivity.class}, {"Sign", SignGuideActivity.class}, {"Mail", MailMainActivity.class},
                {"Car booking", CarActivity.class}, {"Attendance", CheckingMainActivity.class},
                {"Mobile sign", SignMainActivity2.class}, {"Sign 2.0", com.selrivo.youpu.app.diworkchecking.SignMainActivity.class}};
        for (Object[] app : apps) {
            // the centre's list scrolls down to the app's cell in its category's grid
            View cell = find(list, (String) app[0]);
            for (int i = 0; cell == null && i < 20; i++) {
                list.scrollBy(0, list.getHeight() / 2);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                cell = find(list, (String) app[0]);
            }
            assertNotNull(app[0] + " not in the app centre", cell);
            while (!(cell.getParent() instanceof GridView)) {
                cell = (View) cell.getParent();
            }
            GridView grid = (GridView) cell.getParent();
            Thread.sleep(600); // an app opens on one tap in half a second
            grid.performItemClick(cell, grid.getFirstVisiblePosition() + grid.indexOfChild(cell), 0);
            Class<? extends Activity> screen = (Class<? extends Activity>) app[1];
            Intent started = AppSession.waitForStart(centre, screen);
            assertNotNull(app[0] + " opened no " + screen.getSimpleName(), started);
            Activity opened = Robolectric.buildActivity(screen, started).setup().get();
            // (mobile sign closes when the stand-in gives it no sign token)
            assertTrue(app[0] + " closed at once", screen == SignMainActivity2.class || !opened.isFinishing());
            if (screen == MailMainActivity.class) {
                // no mailbox bound yet: the mail home asks for one
                assertNotNull("no mail binding", AppSession.waitForStart(opened, BindMailActivity.class));
            }
        }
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
    public void thePluginRowHiddenAndShownAgainKeepsEveryApp() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitFor(() -> AppSession.texts(main.getWindow().getDecorView()).contains("[Approvals]")
                && AppSession.texts(main.getWindow().getDecorView()).contains("[更多]"));
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_drag_layout);
        String before = AppSession.texts(list);
        // the home plugins come back empty, then again (refreshHomePlugins): the plugin row goes and comes back
        AppListAdapter adapter = (AppListAdapter) list.getAdapter();
        adapter.setPluginVisible(false);
        AppSession.waitFor(() -> !AppSession.texts(list).contains("[Approvals]"));
        adapter.setPluginVisible(true);
        AppSession.waitFor(() -> AppSession.texts(list).contains("[Approvals]"));
        assertEquals(before, AppSession.texts(list));
    }

    @Test
    public void theBarsWordOpensMoreAppsWithItsCreatePopup() {
        // Northfield's work tab is its own web page (qz/getCustomizationInfo): the title's company list switches to it
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitFor(() -> QzCacheManager.getInstance().getQzCount() == 2);
        main.findViewById(R.id.nav_tv).performClick();
        final ExpandableListView list = (ExpandableListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        AppSession.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        list.performItemClick(null, flat, flat);
        // its bar's word opens 工作台's more apps
        final String word = main.getString(R.string.desc_spread);
        AppSession.waitFor(() -> find(main.getNavBar(), word) != null);
        assertTrue("the work tab is not the company's web page", main.getCurrentModule().getFragment() instanceof AppFragment);
        AppSession.tap(find(main.getNavBar(), word));
        Intent opened = AppSession.waitForStart(main, AppMainpageMoreActivity.class);
        assertNotNull("the word opened no more apps", opened);
        final AppMainpageMoreActivity more = Robolectric.buildActivity(AppMainpageMoreActivity.class, opened).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(more.getWindow().getDecorView()).contains("[Vote]");
            }
        });
        assertTrue(AppSession.texts(more.getWindow().getDecorView()).contains("[Vote]"));
        // the bar's "+" shows the create popup over a backdrop; the backdrop's close takes both away
        View backdrop = more.findViewById(R.id.rl_create_plugin_pop_bg);
        assertEquals(View.GONE, backdrop.getVisibility());
        more.findViewById(R.id.nav_right_bt).performClick();
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        more.findViewById(R.id.iv_close_create_plugin_pop).performClick();
        assertEquals(View.GONE, backdrop.getVisibility());
    }

    @Test
    public void theWorkPageOpensInMoreApps() {
        AppMainpageMoreActivity more = Robolectric.buildActivity(AppMainpageMoreActivity.class).setup().get();
        AppFragment page = new AppFragment();
        more.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, page).commitNow();
        assertTrue(page.isAdded());
        assertNotNull(page.getView());
    }

    @Test
    public void theWorkTabsWebPageLoadsItsNewAddressWhenTheNetworkComesBack() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitForApps(main, "Micromail");
        // the tab's own ad answer lands first (no web ad here, so the banners), or it puts the banners back over the page
        AppSession.waitFor(() -> {
            ViewPager banner = find(main.getWindow().getDecorView(), ViewPager.class);
            return banner != null && banner.isShown() && banner.getAdapter() != null && banner.getAdapter().getCount() == 2;
        });
        // the company's ad is a web page at the head of the list (as showH5Banner sets it)
        AppListAdapter adapter = (AppListAdapter) ((RecyclerView) main.findViewById(R.id.rv_drag_layout)).getAdapter();
        adapter.setHeaderMode(1);
        adapter.setWebUrl("https://ads.example/first");
        adapter.notifyDataSetChanged();
        AppSession.waitFor(() -> webPage(main).contains("ads.example/first"));
        // the network comes back (setWebState(1)) and the list is bound again with the page's new address
        adapter.setWebState(1);
        adapter.setWebUrl("https://ads.example/second");
        adapter.notifyDataSetChanged();
        AppSession.waitFor(() -> webPage(main).contains("ads.example/second"));
        assertTrue(webPage(main), webPage(main).contains("ads.example/second"));
    }

    private static String webPage(MainActivity main) {
        View container = main.findViewById(R.id.fl_app_fragment_container);
        WebView page = container == null ? null : find(container, WebView.class);
        return page == null ? "" : String.valueOf(shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aWebAppOpensWithTheOauthAddressTheServerGives() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitForApps(main, "Expenses");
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

    @Test
    public void theWriteActionWritesAMicromailToTheColleaguesPicked() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(main.getWindow().getDecorView()).contains("[Micromail]")
                        && main.findViewById(R.id.nav_right_bt).isShown();
            }
        });
        // the work tab's write action (its bar's add button, shown once the create plugins are in) lists them; 写微邮 opens the mail form
        main.findViewById(R.id.nav_right_bt).performClick();
        final GridView plugins = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.create_plugin_gv);
        assertTrue(AppSession.texts(plugins.getAdapter().getView(0, null, plugins)).contains("[写微邮]"));
        plugins.performItemClick(plugins.getAdapter().getView(0, null, plugins), 0, 0);
        final Intent[] write = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return (write[0] = started(main, AddMemailActivity.class)) != null
                        || (write[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
            }
        });
        assertEquals(AddMemailActivity.class.getName(), write[0].getComponent().getClassName());
        AddMemailActivity add = Robolectric.buildActivity(AddMemailActivity.class, write[0]).setup().get();

        // its receiver row opens the contacts picker: a team's member is picked
        add.findViewById(R.id.memail_add_receivers).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ContactsSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        final ContactsSelectActivity picker = Robolectric.buildActivity(ContactsSelectActivity.class, pick.intent).setup().get();
        // (the picker's first list holds the common contacts; the team list takes its place)
        ListView home = find(picker.getWindow().getDecorView(), ListView.class);
        picker.findViewById(R.id.irv_all_group).performClick();
        final ListView teams = waitForList(picker, home);
        int team = teams.getHeaderViewsCount();
        teams.performItemClick(teams.getAdapter().getView(team, null, teams), team, team);
        ListView members = waitForList(picker, teams);
        int wang = members.getHeaderViewsCount() + 1;
        assertEquals("Wang Fang", ((UserData) members.getAdapter().getItem(wang)).getName());
        members.performItemClick(members.getAdapter().getView(wang, null, members), wang, wang);
        picker.findViewById(R.id.select_ok).performClick();
        shadowOf(add).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Wang Fang", ((TextView) add.findViewById(R.id.memail_add_receivers)).getText().toString());

        ((EditText) add.findViewById(R.id.memail_add_title)).setText("Offsite lunch");
        ((EditText) add.findViewById(R.id.memail_add_content)).setText("Please choose the lunch menu by Friday.");
        add.findViewById(R.id.memail_add_send).performClick();
        final AddMemailActivity sent = add;
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return sent.isFinishing();
            }
        });
        // the mail is in the picked colleague's inbox
        String token = new JSONObject(get("oauth2/loginWithPhoneCode?phone=13800000002&code=secret02"))
                .getJSONObject("data").getString("access_token");
        JSONArray inbox = new JSONObject(get("message/getmessagetlistbypage?type=0&access_token=" + token)).getJSONArray("data");
        assertEquals("Offsite lunch", inbox.getJSONObject(0).getString("title"));
    }

    private String get(String path) throws Exception {
        return new Scanner(new URL(session.server.getBaseUrl() + "/rest/" + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The picker's list (another than the one before) once it holds rows. */
    private static ListView waitForList(final ContactsSelectActivity picker, final ListView before) {
        final ListView[] found = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                found[0] = find(picker.getWindow().getDecorView(), ListView.class);
                return found[0] != null && found[0] != before && found[0].getAdapter() != null
                        && found[0].getAdapter().getCount() > found[0].getHeaderViewsCount() + found[0].getFooterViewsCount();
            }
        });
        return found[0];
    }
}

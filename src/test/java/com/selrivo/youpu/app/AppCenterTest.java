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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The work tab's apps as the user edits them: in the app centre ("more" tile: all apps by category, and its editor), or in the tab's delete mode. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {

    private AppSession session;

    @Before
    public void setUp() {
        // as in a fresh process: the app tables are opened for this session (the static instances outlive a test)
        AppDb.clearInstance();
        AppPluginDb.clearInstance();
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
        // these tests change the app tab: a later test opens its own app table
        AppDb.clearInstance();
    }

    @Test
    public void appCentreListsAllAppsAndItsEditorPutsOneOnTheWorkTab() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitForApps(main, "Micromail");
        assertFalse(AppSession.texts(main.getWindow().getDecorView()).contains("[News]"));

        cellOf(find(main.getWindow().getDecorView(), main.getString(R.string.more)), RecyclerView.class).performClick();
        Intent toCentre = started(main, AppAllCenterActivity.class);
        assertNotNull("no app centre", toCentre);
        AppAllCenterActivity centre = Robolectric.buildActivity(AppAllCenterActivity.class, toCentre).setup().get();
        waitForText(centre, "News");
        String shown = AppSession.texts(centre.getWindow().getDecorView());
        assertTrue(shown, shown.indexOf("[Office]") < shown.indexOf("[Vote]") && shown.indexOf("[Vote]") < shown.indexOf("[Info]")
                && shown.indexOf("[Info]") < shown.indexOf("[News]") && shown.contains("[Expenses]"));

        centre.findViewById(R.id.nav_right_tv).performClick();
        Intent toEditor = started(centre, AppCenterEditActivity.class);
        assertNotNull("no editor", toEditor);
        AppCenterEditActivity editor = Robolectric.buildActivity(AppCenterEditActivity.class, toEditor).setup().get();
        waitForText(editor, "News");
        View news = cellOf(find(editor.getWindow().getDecorView(), "News"), GridView.class);
        GridView grid = (GridView) news.getParent();
        grid.performItemClick(news, grid.indexOfChild(news), 0);
        editor.findViewById(R.id.nav_right_tv).performClick();
        assertTrue(editor.isFinishing());

        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "1".equals(isHomeOnServer("165"));
            }
        });
        assertEquals("1", isHomeOnServer("165"));
        assertEquals("1", isHomeOnServer("65"));

        shadowOf(centre).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        centre.findViewById(R.id.nav_left_bt).performClick();
        shadowOf(main).receiveResult(toCentre, Activity.RESULT_OK, shadowOf(centre).getResultIntent());
        waitForText(main, "News");
        // an added app goes after the tab's last one
        String tab = AppSession.texts(main.getWindow().getDecorView());
        assertTrue(tab, tab.indexOf("[Expenses]") < tab.indexOf("[News]") && tab.indexOf("[News]") < tab.indexOf("[更多]"));
    }

    @Test
    public void appCentreStillReportsAChangeAfterALaterEditWithoutOne() {
        AppAllCenterActivity centre = Robolectric.buildActivity(AppAllCenterActivity.class, new Intent()).setup().get();
        centre.findViewById(R.id.nav_right_tv).performClick();
        shadowOf(centre).receiveResult(started(centre, AppCenterEditActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("extra_is_app_change", true));
        centre.findViewById(R.id.nav_right_tv).performClick();
        shadowOf(centre).receiveResult(started(centre, AppCenterEditActivity.class), Activity.RESULT_OK, new Intent());
        centre.findViewById(R.id.nav_left_bt).performClick();
        assertTrue(shadowOf(centre).getResultIntent().getBooleanExtra("extra_is_app_change", false));
    }

    @Test
    public void anAppTakenOffTheWorkTabInDeleteModeLeavesItOnTheServerToo() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitForApps(main, "Schedule");
        // a long press starts delete mode; the app's mark takes it off the tab
        cellOf(find(main.getWindow().getDecorView(), "Schedule"), RecyclerView.class).performLongClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return cellOf(find(main.getWindow().getDecorView(), "Schedule"), RecyclerView.class)
                        .findViewById(R.id.icon_app_checked_status).isShown();
            }
        });
        cellOf(find(main.getWindow().getDecorView(), "Schedule"), RecyclerView.class).findViewById(R.id.icon_app_checked_status).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return find(main.getWindow().getDecorView(), "Schedule") == null;
            }
        });
        // a tap on the tab ends delete mode and saves the tab's apps
        cellOf(find(main.getWindow().getDecorView(), "Vote"), RecyclerView.class).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "0".equals(isHomeOnServer("25"));
            }
        });
        assertEquals("0", isHomeOnServer("25"));
        assertEquals("1", isHomeOnServer("65"));
    }

    /** is_home of an app in the server's app/getList for the signed-in user. */
    private String isHomeOnServer(String appId) {
        try {
            InputStream in = new URL(session.server.getBaseUrl() + "/rest/app/getList?access_token="
                    + UserInfoManager.getInstance().getAccessToken()).openStream();
            String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            for (JsonElement category : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("data")) {
                for (JsonElement app : category.getAsJsonObject().getAsJsonArray("app_datas")) {
                    if (appId.equals(app.getAsJsonObject().get("id").getAsString())) {
                        return app.getAsJsonObject().get("is_home").getAsString();
                    }
                }
            }
            return null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitForText(final Activity activity, final String text) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(activity.getWindow().getDecorView()).contains("[" + text + "]");
            }
        });
        String shown = AppSession.texts(activity.getWindow().getDecorView());
        assertTrue(text + " not in " + shown, shown.contains("[" + text + "]"));
    }

    /** The cell (direct child of a list of the given class) that holds the view. */
    private static View cellOf(View view, Class<?> listClass) {
        while (!listClass.isInstance(view.getParent())) {
            view = (View) view.getParent();
        }
        return view;
    }
}

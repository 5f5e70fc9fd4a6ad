package com.selrivo.youpu.cache2;

import static com.selrivo.youpu.AppSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.vo.app.SummerAppData;
import com.draveto.summer.OpenSummerActivity;
import com.galnovex.uap.um.control.UMChartView;
import com.galnovex.uap.um.core.Container;
import com.galnovex.uap.um.core.JSCore;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.app.UnifyAppManager;

import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.axes.AxisGridTextAndValues;
import garvalor.mobile.platform.charts.axes.AxisTextItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A light (summer) app opened from the app centre (UnifyAppManager.openApp): its appOauth answer
 * (sdkType "iuap") goes to SummerAppManager.openApp, which registers the device with the EMM
 * server, fetches the app list, installs the package and, on the next tap, opens OpenSummerActivity;
 * listed on the work tab, its page opens the app's native page (NWWindowActivity) built from a DSL page.
 */
@RunWith(RobolectricTestRunner.class)
public class SummerAppManagerTest {
    private AppSession session;
    private Application app;
    private final List<Integer> failures = new ArrayList<>();
    private final boolean[] installed = new boolean[1];

    @Before
    public void setUp() {
        session = new AppSession();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SummerAppManager.getInstance().addListener(new ListenerAdapter() {
            @Override
            public void onFailed(int status) {
                // 15: an EMM logout (sign-in, tearDown) sent to an earlier test's stopped server.
                if (status != 15) {
                    failures.add(status);
                }
            }

            @Override
            public void onInstallProgress(String extId, String appId, int percent, int total, boolean isFinish, JSONObject o) {
                installed[0] |= isFinish;
            }
        });
    }

    @After
    public void tearDown() {
        SummerAppManager.getInstance().logout();
        session.stop();
    }

    private SummerAppData appOauthData(String account) {
        String reply = "{\"error_code\":\"0\",\"data\":{\"sdkType\":\"iuap\",\"appid\":9001,\"extId\":\"9001\","
                + "\"account\":\"" + account + "\",\"companyId\":\"1001\","
                + "\"emmUrl\":\"" + session.server.getBaseUrl() + "\"}}";
        return (SummerAppData) GsonUtils.getJmodel(reply, SummerAppData.class).getData();
    }

    @Test
    public void openingALightAppRegistersTheDeviceInstallsAndOpensIt() throws Exception {
        session.login("13800000001", "secret01");
        // A tap on the app in the app centre; the first one installs, the second one opens.
        WeakReference<Activity> home = new WeakReference<>(Robolectric.buildActivity(Activity.class).setup().get());
        UnifyAppManager.getInstance().openApp("9001", "1001", home, null);
        AppSession.waitFor(() -> installed[0]);
        assertTrue("installed, failures " + failures, installed[0]);
        assertTrue(SummerAppManager.getInstance().isAppInstalled("9001"));

        while (shadowOf(app).getNextStartedActivity() != null) {
            // the login's MainActivity
        }
        UnifyAppManager.getInstance().openApp("9001", "1001", home, null);
        AppSession.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenSummerActivity.class.getName(), started.getComponent().getClassName());
        String root = started.getStringExtra("AndroidFilePath").substring("file:///".length());
        assertTrue(new File(root, "index.html").exists());
        assertTrue("failures " + failures, failures.isEmpty());

        // The light app's page: its web view loads the installed home page.
        OpenSummerActivity page = Robolectric.buildActivity(OpenSummerActivity.class, started).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        assertEquals(started.getStringExtra("AndroidFilePath") + "index.html", shadowOf(web).getLastLoadedUrl());

        // The page asks the EMM configuration through the plugin bridge; the answer goes back to its callback.
        Object bridge = shadowOf(web).getJavascriptInterface("summerPlugins");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, "XService", "call", "cb1", "[\"UMEMMService.autofind\",{\"callback\":\"onConfig\"}]");
        AppSession.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onConfig("));
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.contains("Harbor Light Trading Co.") && answer.contains("127.0.0.1:" + session.server.getPort()));
    }

    @Test
    public void theLightAppOnTheWorkTabOpensItsNativePageWithItsControls() throws Exception {
        session.login("13800000002", "secret02");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        // The first tap installs the light app, the next one (past the half second in which a tap repeats) opens it;
        // the cell is looked up for each tap, as the list's refreshes bind its cells again meanwhile.
        appCell(main).performClick();
        long tapped = System.currentTimeMillis();
        AppSession.waitFor(() -> installed[0] && System.currentTimeMillis() - tapped > 600);
        assertTrue("installed, failures " + failures, installed[0]);
        appCell(main).performClick();
        Intent started = AppSession.waitForStart(main, OpenSummerActivity.class);
        assertNotNull("no light app page, failures " + failures, started);
        OpenSummerActivity page = Robolectric.buildActivity(OpenSummerActivity.class, started).setup().get();

        // Its button runs the page's script, which calls the native page service through the plugin bridge
        // (no script engine on the host: the test hands the bridge the call that the script makes).
        File index = new File(started.getStringExtra("AndroidFilePath").substring("file:///".length()), "index.html");
        Matcher call = Pattern.compile("summerPlugins\\.exec\\(\"(\\w+)\", \"(\\w+)\", \"(\\w+)\", '([^']*)'\\)")
                .matcher(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        assertTrue("no service call in the page", call.find());
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        Object bridge = shadowOf(web).getJavascriptInterface("summerPlugins");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, call.group(1), call.group(2), call.group(3), call.group(4));

        // The project is fetched, its resources unpacked, and the native page opens at its start page.
        Intent nativePage = AppSession.waitForStart(page, NWWindowActivity.class);
        assertNotNull("no native page", nativePage);
        final NWWindowActivity window = Robolectric.buildActivity(NWWindowActivity.class, nativePage).setup().get();
        assertTrue(new File(window.getFilesDir(), nativePage.getStringExtra("appid") + "/logo.png").exists());
        // The page's controller loads in the script host; its engine reports the load finished.
        Field core = Container.class.getDeclaredField("core");
        core.setAccessible(true);
        WebView host = (WebView) ((JSCore) core.get(window.getContainer())).getView();
        shadowOf(host).getWebViewClient().onPageFinished(host, shadowOf(host).getLastLoadedUrl());

        // The DSL page's controls: the label, the button (its action sets the label), the chart of the data.
        AppSession.waitFor(() -> find(window.getWindow().getDecorView(), "本周销量") != null);
        String shown = AppSession.texts(window.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[本周销量]\n  [刷新]"));
        find(window.getWindow().getDecorView(), "刷新").performClick();
        shown = AppSession.texts(window.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[销量已刷新]\n  [刷新]"));

        UMChartView chart = find(window.getWindow().getDecorView(), UMChartView.class);
        assertTrue(chart.isShown() && chart.getWidth() > 0 && chart.getHeight() > 0);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        XYPlot plot = (XYPlot) chart.getChart().getPlot();
        StringBuilder days = new StringBuilder();
        for (AxisTextItem item : new AxisGridTextAndValues(plot.getAxisX()).getGridTexts().getItems()) {
            days.append(item.getText()).append(' ');
        }
        assertEquals("周一 周二 周三 周四 周五 ", days.toString());
        assertEquals(5, plot.getRegions().size());
    }

    /** The work tab's cell that shows the light app, found once the looper's due work (a rebind too) has run. */
    private static View appCell(MainActivity main) {
        AppSession.waitFor(() -> find(main.getWindow().getDecorView(), "Summer demo") != null);
        View cell = find(main.getWindow().getDecorView(), "Summer demo");
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        return cell;
    }

    @Test
    public void aDeviceTheEmmServerDoesNotKnowGetsNoAppList() {
        // Registered in an earlier login (the flag outlives restarts), unknown to this EMM server.
        SharedPreferencesUtil.saveBoolean(app, "summer_registered", true);
        SummerAppManager.getInstance().openApp(appOauthData("13800000001"), "9001", null);
        AppSession.waitFor(() -> !failures.isEmpty());
        assertEquals(Arrays.asList(17), failures);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** No-op listener; the test overrides what it watches. */
    private static class ListenerAdapter implements SummerAppManager.SummerListener {
        @Override
        public void onInstallProgress(String extId, String appId, int percent, int total, boolean isFinish, JSONObject o) {
        }

        @Override
        public void onFailed(int status) {
        }

        @Override
        public void onPermissionRequired() {
        }

        @Override
        public void onStartLoading() {
        }

        @Override
        public void onAppListLoaded() {
        }

        @Override
        public void onNetworkUnavailable() {
        }

        @Override
        public void onPreLoad() {
        }
    }
}

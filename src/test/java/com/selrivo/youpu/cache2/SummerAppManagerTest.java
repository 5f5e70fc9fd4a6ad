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
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.vo.app.SummerAppData;
import com.draveto.summer.OpenSummerActivity;
import com.draveto.summer.StartSummerActivity;
import com.draveto.summer.core2.SummerWelcomeActivity;
import com.draveto.summer.permissions.SummerPermissionsActivity;
import com.galnovex.uap.um.activity.XFileSelector;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
        OpenSummerActivity page = openFromWorkTab();
        Intent started = page.getIntent();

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

    @Test
    public void callbacksOfTheRuntimeReachTheLightAppsPage() throws Exception {
        OpenSummerActivity page = openFromWorkTab();
        // A database opened with a callback answers the page at once.
        call(page, "UMSQLite.openDB", "{\"db\":\"trips.db\",\"callback\":\"onOpened()\"}");
        assertEquals("javascript:onOpened({\"result\":\"success\"})", answer(page, "javascript:onOpened("));

        // The file selector opened as a page, with a callback: the picked file goes back to the page.
        File folder = new File(page.getFilesDir(), "receipts");
        assertTrue(folder.mkdirs() && new File(folder, "taxi-0312.pdf").createNewFile());
        call(page, "UMView.open", "{\"viewid\":\"" + XFileSelector.class.getName() + "\",\"path\":\"" + folder
                + "\",\"filter\":\".pdf\",\"callback\":\"onPicked()\"}");
        Intent opened = AppSession.waitForStart(page, XFileSelector.class);
        assertNotNull("no file selector", opened);
        XFileSelector selector = Robolectric.buildActivity(XFileSelector.class, opened).setup().get();
        ListView list = selector.getListView();
        list.performItemClick(list, 1, 1);   // "..", then the file
        shadowOf(page).receiveResult(opened, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        String picked = answer(page, "javascript:onPicked(");
        assertTrue(picked, picked.contains("\"file\":\"" + new File(folder, "taxi-0312.pdf").getPath().replace("/", "\\/") + "\""));
    }

    @Test
    public void aFileThePageReadsLandsInTheFieldItNames() throws Exception {
        OpenSummerActivity page = openFromWorkTab();
        File note = new File(page.getFilesDir(), "note.txt");
        Files.write(note.toPath(), "Meet at Pier 7".getBytes(StandardCharsets.UTF_8));
        call(page, "UMFile.read", "{\"path\":\"" + note + "\",\"bindfield\":\"note\",\"callback\":\"onRead()\"}");
        answer(page, "javascript:onRead(");
        assertEquals("Meet at Pier 7", contextValue(page, "note"));
    }

    @Test
    public void theAlbumThePageOffersIsTheUsersGallery() throws Exception {
        OpenSummerActivity page = openFromWorkTab();
        call(page, "UMDevice.capturePhoto", "{\"bindfield\":\"photo\",\"callback\":\"onPhoto()\"}");
        AppSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // 打开相册
        Intent pick = shadowOf(page).getNextStartedActivity();
        while (pick != null && !Intent.ACTION_PICK.equals(pick.getAction())) {
            pick = shadowOf(page).getNextStartedActivity();
        }
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void aScreenThePageOpensForAResultStartsOnce() throws Exception {
        OpenSummerActivity page = openFromWorkTab();
        plugin(page, "FrameManager", "openWin", "cb", "[{\"id\":\"detail\",\"url\":\"index.html\",\"create\":false}]");
        AppSession.waitFor(() -> !page.fragmentsList.isEmpty());
        // As its plugins do for a picker or the camera, with a second window on top.
        page.startActivityForResult(new Intent(page, XFileSelector.class), 7);
        int starts = 0;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
            starts += next.requestCode == 7 ? 1 : 0;
        }
        assertEquals(1, starts);
    }

    @Test
    public void aSettingThePageWritesIsAnswered() throws Exception {
        OpenSummerActivity page = openFromWorkTab();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        plugin(page, "YYStorage", "writeConfigure", "w1", "[{\"key\":\"city\",\"value\":\"Ningbo\"}]");
        AppSession.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("callbackFromNative('w1',true"));
        String answer = String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(answer, answer.contains("callbackFromNative('w1',true"));
    }

    @Test
    public void theDeviceServicesAnswerThePageAndKeepItsEventsPlaceAndAlarm() throws Exception {
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        OpenSummerActivity page = openFromWorkTab();
        // The place is looked up through the AMap locator (the manifest's mapsdk), then the page is answered.
        call(page, "UMDevice.uploadLocation", "{\"latitude\":\"31.2304\",\"longitude\":\"121.4737\",\"bindfield\":\"here\",\"callback\":\"onUploaded\"}");
        String uploaded = answer(page, "javascript:onUploaded(");
        assertTrue(uploaded, uploaded.contains("\"latitude\":\"31.2304\""));

        call(page, "UMDevice.addCalendarEvent", "{\"title\":\"Supplier visit\",\"startDate\":\"1767258000000\",\"endDate\":\"1767261600000\","
                + "\"location\":\"Pier 7, Harbour Rd\",\"alarmTime\":\"15\",\"callback\":\"onAdded\"}");
        String added = answer(page, "javascript:onAdded(");
        assertTrue(added, added.contains("添加日历事件成功"));
        assertEquals("Pier 7, Harbour Rd", Calendar.rows.get("events").get(0).getAsString(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(Integer.valueOf(-15), Calendar.rows.get("reminders").get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void theAppCentreListsTheLightAppInTheUsersOwnCategory() throws Exception {
        OpenSummerActivity page = openFromWorkTab();
        call(page, "UMEMMService.updateUserApps", "{\"apps\":[\"9001\"],\"categoryname\":\"差旅\",\"callback\":\"onMoved\"}");
        String moved = answer(page, "javascript:onMoved(");
        assertTrue(moved, moved.contains("修改成功"));
        call(page, "UMEMMService.getApps", "{\"callback\":\"onApps\"}");
        String apps = answer(page, "javascript:onApps(");
        assertTrue(apps, apps.contains("9001") && apps.contains("差旅"));
    }

    @Test
    public void theEmmConfigurationThePageFindsIsThatOfTheCompanyItNames() throws Exception {
        OpenSummerActivity page = openFromWorkTab();
        call(page, "UMEMMService.autofind", "{\"companyId\":\"1002\",\"callback\":\"onConfig\"}");
        String config = answer(page, "javascript:onConfig(");
        assertTrue(config, config.contains("Northfield Design Studio") && !config.contains("Harbor Light Trading Co."));
    }

    @Test
    public void theUapServerKeepsWhatThePagePostsAndUploadsAndPagesItBack() throws Exception {
        OpenSummerActivity page = openFromWorkTab();
        String url = "\"url\":\"" + session.server.getBaseUrl() + "/umserver/core\"";
        String[] cities = {"Ningbo", "Wuxi", "Xiamen"};
        for (int i = 0; i < cities.length; i++) {
            call(page, "UMService.post", "{" + url + ",\"viewid\":\"trips\",\"data\":{\"city\":\"" + cities[i] + "\"},\"callback\":\"onKept" + i + "\"}");
            assertTrue(answer(page, "javascript:onKept" + i + "(").contains("\"id\":\"" + (i + 1) + "\""));
        }
        call(page, "UMService.callAction", "{" + url + ",\"viewid\":\"trips\",\"startline\":\"2\",\"count\":\"2\",\"callback\":\"onTrips\"}");
        String trips = answer(page, "javascript:onTrips(");
        assertTrue(trips, trips.contains("Wuxi") && trips.contains("Xiamen") && !trips.contains("Ningbo") && trips.contains("\"total\":\"3\""));

        // The list service pages into the page's context; the page reads it back through the sync bridge.
        call(page, "UMList.getNextPage", "{" + url + ",\"viewid\":\"trips\",\"bindfield\":\"trips\",\"count\":\"2\"}");
        AppSession.waitFor(() -> contextValue(page, "trips").contains("Wuxi"));
        assertTrue(!contextValue(page, "trips").contains("Xiamen"));
        call(page, "UMList.getNextPage", "{" + url + ",\"viewid\":\"trips\",\"bindfield\":\"trips\",\"startline\":\"3\",\"count\":\"2\"}");
        AppSession.waitFor(() -> contextValue(page, "trips").contains("Xiamen"));
        String context = contextValue(page, "trips");
        assertTrue(context, context.matches(".*Ningbo.*Wuxi.*Xiamen.*"));

        // A picture on the device is uploaded and kept.
        File picture = new File(page.getFilesDir(), "receipt.png");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", picture);
        call(page, "UMImageService2.uploadImage", "{" + url + ",\"filepath\":\"" + picture + "\",\"callback\":\"onUploaded\"}");
        String uploaded = answer(page, "javascript:onUploaded(");
        assertTrue(uploaded, uploaded.contains("\"filename\":\"receipt.png\"") && !uploaded.contains("\"range\":\"0\""));

        // The device's database goes up, and comes back as it was.
        File db = new File(Environment.getExternalStorageDirectory(), "UMDataBase/expenses.db");
        assertTrue(db.getParentFile().mkdirs());
        SQLiteDatabase sqlite = SQLiteDatabase.openOrCreateDatabase(db, null);
        sqlite.execSQL("create table expense (city text, amount real)");
        sqlite.execSQL("insert into expense values ('Wuxi', 86.5)");
        sqlite.close();
        call(page, "UMSQLite.uploadDB", "{" + url + ",\"dbfile\":\"expenses.db\",\"filename\":\"expenses.db\",\"isonlymodified\":\"false\",\"callback\":\"onDbUp\"}");
        answer(page, "javascript:onDbUp(");
        call(page, "UMSQLite.downloadDB", "{" + url + ",\"dbfile\":\"expenses.db\",\"callback\":\"onDb\"}");
        String handed = answer(page, "javascript:onDb(").replace("\\/", "/");
        assertTrue(handed, handed.contains("\"fields\":\"" + java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(db.toPath())) + "\""));
    }

    @Test
    public void picturesGivenAsAListOfPathsAreUploaded() throws Exception {
        OpenSummerActivity page = openFromWorkTab();
        File picture = new File(page.getFilesDir(), "ticket.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 10, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        call(page, "UMImageService2.uploadImageMulti", "{\"url\":\"" + session.server.getBaseUrl() + "/umserver/core\",\"imagepaths\":[\"" + picture + "\"],\"callback\":\"onUploaded\"}");
        String uploaded = answer(page, "javascript:onUploaded(");
        assertTrue(uploaded, uploaded.contains("\"filename\":\"ticket.png\""));
    }

    @Test
    public void eachOfTheListsPagingCallsReadsTheVisitsPageByPageAndCallsThePageBack() throws Exception {
        OpenSummerActivity page = openFromWorkTab();
        String url = "\"url\":\"" + session.server.getBaseUrl() + "/umserver/core\"";
        String[] clients = {"Anchor", "Birch", "Cove", "Dune", "Elm", "Fjord"};
        for (int i = 0; i < clients.length; i++) {
            call(page, "UMService.post", "{" + url + ",\"viewid\":\"visits\",\"data\":{\"client\":\"" + clients[i] + "\"},\"callback\":\"onKept" + i + "\"}");
            answer(page, "javascript:onKept" + i + "(");
        }
        String[] pages = {".*Anchor.*Birch.*", ".*Cove.*Dune.*", ".*Elm.*Fjord.*"};
        for (int i = 0; i < 3; i++) {
            String paging = "{" + url + ",\"viewid\":\"visits\",\"bindfield\":\"visits\",\"startline\":\"" + (2 * i + 1) + "\",\"count\":\"2\",\"callback\":\"";
            // the next page is joined to the visits read so far
            call(page, "UMList.getNextPage", paging + "onNext" + i + "()\"}");
            answer(page, "javascript:onNext" + i + "(");
            String visits = contextValue(page, "visits");
            assertTrue(visits, visits.startsWith("[{\"client\":\"Anchor\"") && visits.matches(pages[i]) && visits.split("client").length == 2 * i + 3);
        }
        for (int i = 0; i < 3; i++) {
            String paging = "{" + url + ",\"viewid\":\"visits\",\"bindfield\":\"visits\",\"startline\":\"" + (2 * i + 1) + "\",\"count\":\"2\",\"callback\":\"";
            // the page read first takes the place of those before
            call(page, "UMList.getFirstPage", paging + "onFirst" + i + "()\"}");
            answer(page, "javascript:onFirst" + i + "(");
            String visits = contextValue(page, "visits");
            assertTrue(visits, visits.matches(pages[i]) && visits.split("client").length == 3);
            call(page, "UMList.getNextPageByPost", paging + "onPosted" + i + "\"}");
            String posted = answer(page, "javascript:onPosted" + i + "(");
            assertTrue(posted, posted.matches(pages[i]) && posted.split("client").length == 3);
        }
    }

    /** Wang Fang opens the light app from the work tab of the app's main screen; its page. */
    private OpenSummerActivity openFromWorkTab() {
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
        return Robolectric.buildActivity(OpenSummerActivity.class, started).setup().get();
    }

    /**
     * The page's script calls a runtime service through the plugin bridge (XService.call), as summer's
     * callService does; there is no script engine on the host, so the test hands the bridge that call.
     */
    private static void call(OpenSummerActivity page, String service, String params) throws Exception {
        Object bridge = shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("summerPlugins");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, "XService", "call", "cb", "[\"" + service + "\"," + params + "]");
    }

    /** The page's script calls a plugin's action through the plugin bridge (summerPlugins.exec). */
    private static void plugin(OpenSummerActivity page, String service, String action, String callbackId, String args) throws Exception {
        Object bridge = shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("summerPlugins");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, service, action, callbackId, args);
    }

    /** What the page reads of its context's field through the sync bridge (summerBridge.callSync, UMCtx.getValue). */
    private static String contextValue(OpenSummerActivity page, String field) {
        Object bridge = shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("summerBridge");
        try {
            Method callSync = bridge.getClass().getMethod("callSync", String.class, String.class);
            return String.valueOf(callSync.invoke(bridge, "UMCtx.getValue", "{\"expr\":\"#{" + field + "}\"}"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the page to be handed a script that starts so ("javascript:onOpened("); the script. */
    private static String answer(OpenSummerActivity page, String start) {
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        AppSession.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith(start));
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith(start));
        return script;
    }

    /** The work tab's cell that shows the light app, found once the looper's due work (a rebind too) has run. */
    private static View appCell(MainActivity main) {
        AppSession.waitForApps(main, "Summer demo");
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

    @Test
    public void theSplashGrantedItsPermissionsStartsTheRuntimeOnce() {
        ActivityController<SummerWelcomeActivity> splash = Robolectric.buildActivity(SummerWelcomeActivity.class).setup();
        Intent asked = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
        assertEquals(SummerPermissionsActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Back from the permission screen: the result comes between onStart and onResume.
        splash.pause().stop().restart();
        shadowOf(splash.get()).receiveResult(asked, SummerPermissionsActivity.PERMISSIONS_GRANTED, null);
        splash.resume();
        int starts = 0;
        for (Intent next; (next = shadowOf(splash.get()).getNextStartedActivity()) != null; ) {
            starts += StartSummerActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, starts);
    }

    /** The device's calendar: one account; events and reminders kept as inserted, by table. */
    public static class Calendar extends ContentProvider {
        static final Map<String, List<ContentValues>> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor accounts = new MatrixCursor(new String[] {CalendarContract.Calendars._ID});
            accounts.addRow(new Object[] {1});
            return accounts;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> table = rows.computeIfAbsent(uri.getLastPathSegment(), k -> new ArrayList<>());
            table.add(values);
            return ContentUris.withAppendedId(uri, table.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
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

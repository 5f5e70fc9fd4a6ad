package com.selrivo.youpu.cache2;

import static com.selrivo.youpu.AppSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.vo.app.SummerAppData;
import com.draveto.summer.OpenSummerActivity;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.app.UnifyAppManager;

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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A light (summer) app opened from the app centre (UnifyAppManager.openApp): its appOauth answer
 * (sdkType "iuap") goes to SummerAppManager.openApp, which registers the device with the EMM
 * server, fetches the app list, installs the package and, on the next tap, opens OpenSummerActivity.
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
        String reply = "{\"error_code\":\"0\",\"data\":{\"sdkType\":\"iuap\",\"appid\":9001,\"extId\":\"summerdemo\","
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
        assertTrue(SummerAppManager.getInstance().isAppInstalled("summerdemo"));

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

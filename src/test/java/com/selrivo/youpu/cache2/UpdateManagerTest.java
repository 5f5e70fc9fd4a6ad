package com.selrivo.youpu.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.sns.im.core.JUMPManager;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.ESNPushReceiver;
import com.selrivo.youpu.MainActivity;

import esnserver.VersionApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 版本更新 by broadcast: a newer version on the server, found by the IM's version check that the main
 * screen starts, is broadcast to the holders of the app's push permission, and ESNPushReceiver posts
 * 新版本通知.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Whether the app holds the permission: declared and asked for in its manifest. */
    private static boolean holds(Context app, String permission) {
        try {
            app.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return app.getPackageManager().checkPermission(permission, app.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    @Test
    public void aNewerVersionOnTheServerPostsTheUpdateNotice() {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the manifest's ESNPushReceiver a broadcast that asks for a permission only
        // while the app holds it. (Registered by hand: this host does not register the manifest's receivers.)
        String push = PermissionManager.getInstance().getPermissionPush();
        if (holds(app, push)) {
            app.registerReceiver(new ESNPushReceiver(), new IntentFilter("android.intent.action.PUSH_UPDATE"), push, null);
        }
        // the main screen opens, the IM signs in, and the user leaves the app
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppSession.waitFor(() -> JUMPManager.getInstance().getState() == JUMPManager.ConnectState.authed);
        main.pause().stop();

        // a newer version comes out; the main screen, made again in the background while the IM is signed
        // in, checks the version, and no update dialog of a main screen in front takes the broadcast
        VersionApi.latest(session.server.getStore()).addProperty("name", "2.0");
        Robolectric.buildActivity(MainActivity.class).create();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppSession.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse("no update notice", shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("新版本通知", shadowOf(notice).getContentTitle().toString());
        assertEquals(session.server.getBaseUrl() + "/html/download.html",
                shadowOf(notice.contentIntent).getSavedIntent().getDataString());
    }
}

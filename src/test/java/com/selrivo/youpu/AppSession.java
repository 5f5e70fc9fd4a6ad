package com.selrivo.youpu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import esnserver.EsnServer;

import java.time.Duration;

/**
 * Test helper: the server stand-in on loopback with the app's settings pointed at it, and a
 * session opened through the app's own login (LoginPresenter), as the login screen does it.
 */
public final class AppSession {

    public final EsnServer server;
    /** The main screen that openApp built, until the next login. */
    private static org.robolectric.android.controller.ActivityController<MainActivity> openedMain;

    public AppSession() {
        server = EsnServer.start(0);
        System.setProperty("esn.server.url", server.getBaseUrl());
        System.setProperty("im.server.address", server.getImAddress());
        System.setProperty("redpacket.server", server.getBaseUrl());
        System.setProperty("redpacket.web.url", server.getBaseUrl());
        System.setProperty("checkin.server.url", server.getBaseUrl());
        System.setProperty("portal.server.url", server.getBaseUrl());
        System.setProperty("zhumu.server.url", server.getBaseUrl());
        System.setProperty("checkin.web.url", server.getBaseUrl());
        System.setProperty("face.pubkey", server.getFacePublicKey());
        System.setProperty("pubaccount.server.url", server.getBaseUrl() + "/upesnpub/");
        System.setProperty("sports.server.url", server.getBaseUrl() + "/sports/api/");
        // UrlConfig reads its setting once, when the app's start first loads it
        com.selrivo.youpu.constant.UrlConfig.pubAccountUrl = System.getProperty("pubaccount.server.url");
        com.selrivo.youpu.constant.UrlConfig.sportsApiUrl = System.getProperty("sports.server.url");
        ESNUrlConstants.setServerUrl(server.getBaseUrl());
        // as on a fresh install: the app's cache (the work tab's last list of apps) lies in this test's files
        org.robolectric.util.ReflectionHelpers.setStaticField(com.galnovex.chaoke.base.esn.http.CacheUtil.class, "mInstance", null);
        // as in a fresh process: the app list's fetch drops one that comes within 0.5 s of the last, and the last test's
        // was that
        org.robolectric.util.ReflectionHelpers.setStaticField(com.selrivo.youpu.app.AppDataManager.class, "instance", null);
        // as in a fresh process: no headset listener is registered, the last test's went with its application
        org.robolectric.util.ReflectionHelpers.setField(com.galnovex.chaoke.base.esn.util.headset.YYIMHeadsetHandler.getInstance(), "mRegistered", false);
    }

    /** Logs in with a seeded account (e.g. 13800000001 / secret01) and waits for the session. */
    public AppSession login(String account, String password) {
        // the main screen that openApp left running goes, as a logout finishes it before the next login
        if (openedMain != null) {
            openedMain.pause().stop().destroy();
            openedMain = null;
        }
        final boolean[] result = new boolean[2];
        new LoginPresenter(new LoginPresenter.LoginCallback() {
            @Override
            public void showLoading(int messageId) {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void onLoginSuccess() {
                result[0] = true;
                result[1] = true;
            }

            @Override
            public void onLoginError(Jmodel jmodel) {
                result[1] = true;
            }
        }).login(account, password, "device-1");
        waitFor(new Condition() {
            @Override
            public boolean done() {
                return result[1];
            }
        });
        assertTrue("login as " + account + " failed", result[0]);
        return this;
    }

    public void stop() {
        // Requests that this test's screens still have under way (MAsyncTask's pool, the loaders' that their
        // replies start) land now, in two looks in a row, not in the next test with the stopped server's error.
        final int[] idleLooks = new int[1];
        waitFor(new Condition() {
            @Override
            public boolean done() {
                boolean idle = shadowOf(Looper.getMainLooper()).isIdle()
                        && idle("com.galnovex.chaoke.base.esn.task.MAsyncTask", "executorService")
                        && idle("android.support.v4.content.ModernAsyncTask", "THREAD_POOL_EXECUTOR");
                idleLooks[0] = idle ? idleLooks[0] + 1 : 0;
                return idleLooks[0] == 2;
            }
        });
        server.stop();
        openedMain = null;
        // What this test's screens put off on the app's static scheduler (the main screen's banner request and
        // contacts update 5 s after it opens, the contacts download's next page) goes with it, as with the process:
        // run in the next test, it asked the next server with no or the old token, whose error 100 logged out the
        // next test's user.
        com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor.getInstance().getExecutor().shutdownNow();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor.class, "sInstance", null);
        // Screens of this test stay subscribed to the app's static event bus; a fresh bus keeps them
        // from acting on the next test's events (as a new process would).
        try {
            java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the thread pool in the class's static field runs no task. */
    private static boolean idle(String type, String field) {
        try {
            return ((java.util.concurrent.ThreadPoolExecutor) org.robolectric.util.ReflectionHelpers.getStaticField(
                    Class.forName(type), field)).getActiveCount() == 0;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Condition {
        boolean done();
    }

    /** Runs the main looper (where replies are delivered) until the condition holds, for up to 60 s. */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.done() && System.currentTimeMillis() < end) {
            // runs what is due and moves the looper's clock with real time, so delayed posts run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The latest start of that screen by the activity, or null; the starts are looked at newest first, past
     * the others (the system's permission request MainActivity asks for, the login's start of MainActivity).
     */
    public static Intent started(Activity activity, Class<?> screen) {
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Waits for the activity to start that screen (its other starts are passed over); its Intent. */
    public static Intent waitForStart(final Activity activity, final Class<?> screen) {
        final Intent[] found = new Intent[1];
        waitFor(new Condition() {
            @Override
            public boolean done() {
                return (found[0] = started(activity, screen)) != null;
            }
        });
        return found[0];
    }

    /**
     * A tap as a person gives it, over half a second after the last: the app's AntiFastClickListener and
     * xUtils' @Event handlers let no quicker one through.
     */
    public static void tap(View view) {
        final long until = System.currentTimeMillis() + 600;
        waitFor(new Condition() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > until;
            }
        });
        view.performClick();
    }

    /** A finger dragged over the list, down for a positive dy, up for a negative one (once it is not refreshing). */
    public static void drag(final PullToRefreshListView view, float dy) {
        waitFor(new Condition() {
            @Override
            public boolean done() {
                return !view.isRefreshing();
            }
        });
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * Waits for the work tab to show this user's apps with that name among them: till the app/getList answer is in the
     * user's app table, the tab shows the list that the last session cached, and the app centre, which lists the table
     * once as it opens, stays empty.
     */
    public static void waitForApps(final Activity main, final String name) {
        waitFor(new Condition() {
            @Override
            public boolean done() {
                // the list is stored apps first, then its categories one by one: all stored once each app's category is
                java.util.Set<String> categories = new java.util.HashSet<String>();
                for (com.galnovex.chaoke.base.esn.vo.AppClassify c : com.galnovex.chaoke.base.esn.db.AppDb.getInstance().queryForAll(com.galnovex.chaoke.base.esn.vo.AppClassify.class)) {
                    categories.add(c.getId());
                }
                for (com.galnovex.chaoke.base.esn.vo.App a : com.galnovex.chaoke.base.esn.db.AppDb.getInstance().queryForAll(com.galnovex.chaoke.base.esn.vo.App.class)) {
                    if (!categories.contains(String.valueOf(a.getClassify_id()))) {
                        return false;
                    }
                }
                return !categories.isEmpty() && texts(main.getWindow().getDecorView()).contains("[" + name + "]");
            }
        });
    }

    /**
     * Waits till the local contacts' download has ended with its check of whom the user may see in each of his companies:
     * that check's writes close the contacts database under a search that runs meanwhile, and a person types a while later.
     */
    public void waitForContactsChecked(final int userId) {
        waitFor(() -> {
            for (esnserver.Store.Member mine : server.getStore().membershipsOf(userId)) {
                String checked = com.selrivo.youpu.contacts.manager.ContactsLocalHelper.getInstance().getQzContactsPermission();
                if (!String.valueOf(checked).contains("\"" + mine.qzId + "\"")) {
                    return false;
                }
            }
            return com.selrivo.youpu.contacts.manager.ContactsLocalHelper.getInstance().canLocalSearch();
        });
    }

    /**
     * Opens an app as a user does: the main screen's work tab, its 更多 (the app centre), then the app's cell
     * (the centre's list scrolled down to it); the Intent of the screen that the app starts, or null.
     */
    public static Intent openApp(final String name, Class<? extends Activity> screen) {
        // as in a fresh process: the app tables are opened for this session's user
        com.galnovex.chaoke.base.esn.db.AppDb.clearInstance();
        com.galnovex.chaoke.base.esn.db.AppPluginDb.clearInstance();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.selrivo.youpu.app.ImAppManager.class, "instance", null);
        openedMain = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = openedMain.get();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        waitForApps(main, main.getString(R.string.more));
        View more = find(main.getWindow().getDecorView(), main.getString(R.string.more));
        while (!(more.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            more = (View) more.getParent();
        }
        more.performClick();
        final Activity centre = org.robolectric.Robolectric.buildActivity(com.selrivo.youpu.app.AppAllCenterActivity.class,
                started(main, com.selrivo.youpu.app.AppAllCenterActivity.class)).setup().get();
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) centre.findViewById(R.id.recycler_view);
        final View[] cell = new View[1];
        waitFor(new Condition() {
            @Override
            public boolean done() {
                cell[0] = find(list, name);
                list.scrollBy(0, cell[0] == null ? list.getHeight() / 2 : 0);
                return cell[0] != null;
            }
        });
        while (!(cell[0].getParent() instanceof android.widget.GridView)) {
            cell[0] = (View) cell[0].getParent();
        }
        android.widget.GridView grid = (android.widget.GridView) cell[0].getParent();
        final long until = System.currentTimeMillis() + 600; // an app opens on one tap in half a second
        waitFor(new Condition() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > until;
            }
        });
        grid.performItemClick(cell[0], grid.getFirstVisiblePosition() + grid.indexOfChild(cell[0]), 0);
        return waitForStart(centre, screen);
    }

    /** Taps the list row that shows the text, once it shows. */
    public static void tapRow(Activity screen, String text) {
        waitFor(() -> find(screen.getWindow().getDecorView(), text) != null);
        View row = find(screen.getWindow().getDecorView(), text);
        assertTrue(texts(screen.getWindow().getDecorView()), row != null);
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The first view under a view (itself included) of the type, depth first; null: none. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown text view under a view whose text is the text; null: none. */
    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts (or hints) of the visible text views under a view, one "[text]" a line, as the screen shows them. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("\n  [").append(shown).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Whether a person can't see a line: it is hidden, or an opaque view drawn after the line's holder covers its whole place. */
    public static boolean unseen(View line, View over) {
        ViewGroup under = (ViewGroup) over.getParent();
        int[] lineAt = new int[2], overAt = new int[2];
        line.getLocationOnScreen(lineAt);
        over.getLocationOnScreen(overAt);
        return !line.isShown() || over.isShown() && under.indexOfChild((View) line.getParent()) >= 0
                && under.indexOfChild((View) line.getParent()) < under.indexOfChild(over)
                && over.getBackground() != null && over.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE
                && overAt[1] <= lineAt[1] && lineAt[1] + line.getHeight() <= overAt[1] + over.getHeight();
    }

    /** A provider of the device's own data (its media store, the phone's contacts): every query gets these rows. */
    public static class Rows extends android.content.ContentProvider {
        public static android.database.MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

package com.galnovex.chaoke.base.esn.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.events.AppUpdateEvent;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;
import com.selrivo.youpu.AppSession;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The user-info request of the login (UserInfoApiManager.requestUserInfo through MAsyncTask)
 * carries the session token: once the session has ended on the server the app is told to sign in
 * again (AppUpdateEvent 100).
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoApiManagerTest {

    private AppSession app;
    private final Events events = new Events();

    @Before
    public void setUp() {
        app = new AppSession().login("13800000002", "secret02");
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        app.stop();
    }

    @Test
    public void anEndedSessionSendsTheAppBackToSignIn() {
        app.server.getStore().sessions.remove(UserInfoManager.getInstance().getAccessToken());

        Reply reply = new Reply();
        UserInfoApiManager.requestUserInfo(reply);
        reply.await();

        assertNotNull(events.received);
        assertEquals(100, events.received.getType());
    }

    @Test
    public void eachAppGetsItsOwnAuthorization() {
        Authorization vote = new Authorization();
        UserInfoApiManager.getAppAuthorizeInfo(ESNBaseApplication.getContext(), "65", true, vote);
        vote.await();
        assertTrue(vote.data.getData().getHasPower());

        // a second app, asked without force: its own answer, not the cached one of the first app
        Authorization honor = new Authorization();
        UserInfoApiManager.getAppAuthorizeInfo(ESNBaseApplication.getContext(), ESNConstants.HONOR_COIN, false, honor);
        honor.await();
        assertFalse(honor.data.getData().getHasPower());
    }

    /** Subscriber of the events that MAsyncTask posts for session and update codes. */
    public static final class Events {
        volatile AppUpdateEvent received;

        public void onEvent(AppUpdateEvent event) {
            received = event;
        }
    }

    /** Keeps the authorization that UserInfoApiManager hands to its callback on the main looper. */
    private static final class Authorization implements ResultCallback<AppAuthorizeData> {
        volatile AppAuthorizeData data;

        @Override
        public void onResult(int status, AppAuthorizeData result) {
            data = result;
        }

        void await() {
            long end = System.currentTimeMillis() + 20000;
            while (data == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            assertTrue("no authorization from the server stand-in", data != null);
        }
    }

    /** Keeps the raw answer that MAsyncTask hands to its listener on the main looper. */
    private static final class Reply implements MAsyncTask.NewOnTaskListener<Object> {
        volatile String response;

        @Override
        public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method) {
        }

        @Override
        public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method, Object response) {
            this.response = (String) response;
        }

        void await() {
            long end = System.currentTimeMillis() + 20000;
            while (response == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            assertTrue("no answer from the server stand-in", response != null);
        }
    }
}

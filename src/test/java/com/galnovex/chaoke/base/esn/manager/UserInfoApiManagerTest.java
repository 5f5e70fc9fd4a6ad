package com.galnovex.chaoke.base.esn.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.AppUpdateEvent;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.vo.LoginInfo;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import esnserver.EsnServer;
import esnserver.Store;

/**
 * The user-info request of the login (UserInfoApiManager.requestUserInfo through MAsyncTask)
 * carries the session token: while the session lives it answers the signed-in member, and once it
 * has ended the app is told to sign in again (AppUpdateEvent 100).
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoApiManagerTest {

    private EsnServer server;
    private Store.Session session;
    private final Events events = new Events();

    @Before
    public void setUp() {
        ESNBaseApplication.init(RuntimeEnvironment.getApplication());
        server = EsnServer.start(0);
        ESNUrlConstants.setServerUrl(server.getBaseUrl());
        // Signed in as the seeded account 13800000002 (member 2002 of company 1001).
        Store store = server.getStore();
        session = store.openSession(store.accountByLogin("13800000002"), store.members.get(2002));
        LoginInfo info = new LoginInfo();
        info.setAccessToken(session.token);
        info.setQzId(1001);
        info.setMuid(2002);
        UserInfoManager.getInstance().setLoginInfo(info, false);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        server.stop();
    }

    @Test
    public void theSessionTokenGetsTheSignedInMember() throws Exception {
        Reply reply = new Reply();
        UserInfoApiManager.requestUserInfo(reply);
        reply.await();

        UserData user = UserData.newInstance(reply.response);
        assertEquals(2002, user.getMuid());
        assertEquals("Wang Fang", user.getName());
        assertEquals(null, events.received);
    }

    @Test
    public void anEndedSessionSendsTheAppBackToSignIn() {
        server.getStore().sessions.remove(session.token);

        Reply reply = new Reply();
        UserInfoApiManager.requestUserInfo(reply);
        reply.await();

        assertNotNull(events.received);
        assertEquals(100, events.received.getType());
    }

    /** Subscriber of the events that MAsyncTask posts for session and update codes. */
    public static final class Events {
        volatile AppUpdateEvent received;

        public void onEvent(AppUpdateEvent event) {
            received = event;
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

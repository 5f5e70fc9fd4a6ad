package com.selrivo.youpu.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import esnserver.EsnServer;

/**
 * The login request of LoginPresenter (LoginRequests.loginWithPhoneCode through MAsyncTask and
 * HttpDispatchManager) against the server stand-in, and the session token that the next request
 * of the login (UserInfoApiManager.requestUserInfo) carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRequestsTest {

    private EsnServer server;

    @Before
    public void setUp() {
        ESNBaseApplication.init(RuntimeEnvironment.getApplication());
        server = EsnServer.start(0);
        ESNUrlConstants.setServerUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void seededAccountGetsASessionThatTheUserInfoRequestCarries() throws Exception {
        Reply login = new Reply();
        LoginRequests.loginWithPhoneCode("13800000001", "secret01", "", login);
        login.await();

        Jmodel jmodel = GsonUtils.getJmodel(login.response, LoginInfo.class);
        assertEquals("0", jmodel.getError_code());
        LoginInfo info = (LoginInfo) jmodel.getData();
        assertNotNull(info);
        assertNotNull(server.getStore().session(info.getAccessToken()));
        assertEquals(0, info.getQzFlag());
        assertEquals(1001, info.getQzId());
        assertEquals(2001, info.getMuid());

        UserInfoManager.getInstance().setLoginInfo(info, false);
        Reply userInfo = new Reply();
        UserInfoApiManager.requestUserInfo(userInfo);
        userInfo.await();

        UserData user = UserData.newInstance(userInfo.response);
        assertEquals(2001, user.getMuid());
        assertEquals("Li Ming", user.getName());
    }

    @Test
    public void wrongPasswordIsRefusedWithoutASession() {
        Reply login = new Reply();
        LoginRequests.loginWithPhoneCode("13800000001", "not-the-password", "", login);
        login.await();

        Jmodel jmodel = GsonUtils.getJmodel(login.response, LoginInfo.class);
        assertFalse("0".equals(jmodel.getError_code()));
        assertNull(jmodel.getData());
        assertTrue(server.getStore().sessions.isEmpty());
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

        /** Runs the main looper until the answer came, for up to 20 s. */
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
            assertNotNull("no answer from the server stand-in", response);
        }
    }
}

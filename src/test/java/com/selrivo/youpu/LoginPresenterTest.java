package com.selrivo.youpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Login with account and password through the app's own path (LoginPresenter, LoginRequests,
 * MAsyncTask, HttpDispatchManager) against the server stand-in started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    private AppSession session;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() {
        session = new AppSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void seededAccountLogsInAndOpensTheMainScreen() {
        new LoginPresenter(callback).login("13800000001", "secret01", "device-1");

        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return callback.succeeded || callback.error != null;
            }
        });

        assertNull(callback.error);
        assertTrue(callback.succeeded);
        // The session the app holds is the one the server opened, in the account's default company.
        String token = UserInfoManager.getInstance().getAccessToken();
        assertNotNull(session.server.getStore().session(token));
        assertEquals(1001, UserInfoManager.getInstance().getQzId());
        assertEquals(2001, UserInfoManager.getInstance().getMuserId());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedAndNoSessionIsOpened() {
        new LoginPresenter(callback).login("13800000001", "not-the-password", "device-1");

        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return callback.succeeded || callback.error != null;
            }
        });

        assertFalse(callback.succeeded);
        assertFalse("0".equals(callback.error.getError_code()));
        assertTrue(session.server.getStore().sessions.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static final class RecordingCallback implements LoginPresenter.LoginCallback {
        volatile boolean succeeded;
        volatile Jmodel error;

        @Override
        public void showLoading(int messageId) {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void onLoginSuccess() {
            succeeded = true;
        }

        @Override
        public void onLoginError(Jmodel jmodel) {
            error = jmodel;
        }
    }
}

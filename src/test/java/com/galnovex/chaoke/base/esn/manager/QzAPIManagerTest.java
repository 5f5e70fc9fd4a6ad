package com.galnovex.chaoke.base.esn.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.chaoke.base.esn.vo.SwitchQz;
import com.selrivo.youpu.AppSession;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import esnserver.Store;

/**
 * Company choice of a signed-in member: the list of the member's companies and the switch to
 * one of them, through QzAPIManager and HttpManager against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QzAPIManagerTest {

    private AppSession app;
    private Store.Session session;

    @Before
    public void setUp() {
        // Signed in through the app's login as 13800000001, in its default company 1001 (member 2001).
        app = new AppSession().login("13800000001", "secret01");
        session = app.server.getStore().session(UserInfoManager.getInstance().getAccessToken());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void choosingAnotherCompanyMovesTheSessionThere() {
        final Result<Jmodel> list = new Result<Jmodel>();
        QzAPIManager.getInstance().getQzList(new RequestCallback<Jmodel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int status, Jmodel result) {
                list.set(result);
            }
        });
        list.await();
        @SuppressWarnings("unchecked")
        List<Quanzi> companies = (List<Quanzi>) list.value.getData();
        assertEquals(2, companies.size());
        Quanzi other = companies.get(1);
        assertEquals(1002, other.getQzId());

        final Result<SwitchQz> switched = new Result<SwitchQz>();
        QzAPIManager.getInstance().switchQz(other, false, new ResultCallback<SwitchQz>() {
            @Override
            public void onResult(int status, SwitchQz result) {
                switched.set(result);
            }
        });
        switched.await();

        assertEquals(0, switched.value.getErrorCode());
        assertEquals(1002, UserInfoManager.getInstance().getQzId());
        assertEquals(502, UserInfoManager.getInstance().getLoginInfo().getQz_instance_id());
        // The same token now speaks for the member of the chosen company.
        assertEquals(1002, session.qzId);
        assertEquals(2101, session.memberId);
    }

    @Test
    public void aCompanyTheUserIsNotInIsRefusedAndNothingMoves() {
        Quanzi foreign = new Quanzi();
        foreign.setQzId(4242);
        foreign.setShortName("Elsewhere");

        final Result<SwitchQz> switched = new Result<SwitchQz>();
        QzAPIManager.getInstance().switchQz(foreign, false, new ResultCallback<SwitchQz>() {
            @Override
            public void onResult(int status, SwitchQz result) {
                switched.set(result);
            }
        });
        switched.await();

        assertNotEquals(0, switched.value.getErrorCode());
        assertEquals(1001, UserInfoManager.getInstance().getQzId());
        assertEquals(1001, session.qzId);
        assertTrue(app.server.getStore().sessions.containsKey(session.token));
    }

    /** One callback value, delivered on the main looper, which this runs for up to 20 s. */
    private static final class Result<T> {
        volatile T value;
        volatile boolean done;

        void set(T v) {
            value = v;
            done = true;
        }

        void await() {
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            assertTrue("no answer from the server stand-in", done);
            assertNotNull(value);
        }
    }
}

package com.galnovex.sns.im;

import com.galnovex.sns.im.core.JUMPManager;
import com.selrivo.youpu.AppSession;

import org.junit.After;
import org.junit.Before;

/**
 * Test base: the IM's local state anew, then the app's own login as the first seeded user
 * (13800000001) against a fresh server stand-in; after the test its IM connection ends and the
 * session stops.
 */
public abstract class ImSessionTest {

    protected AppSession session;

    @Before
    public void signIn() {
        ImLocalState.reset();
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void signOut() {
        JUMPManager.getInstance().release();
        session.stop();
    }
}

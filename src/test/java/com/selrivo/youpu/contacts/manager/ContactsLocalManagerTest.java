package com.selrivo.youpu.contacts.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.LoginInfo;
import com.galnovex.chaoke.base.esn.data.ContactsMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import esnserver.EsnServer;
import esnserver.Store;

/**
 * The local contacts: init asks the server for its time and whether the company may be searched
 * on the device, downloads the members page by page into the local database, and then answers
 * searches from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsLocalManagerTest {

    private EsnServer server;

    @Before
    public void setUp() {
        server = EsnServer.start(0);
        ESNUrlConstants.setServerUrl(server.getBaseUrl());
        // Signed in as the seeded account 13800000002 (member 2002 of company 1001).
        Store store = server.getStore();
        Store.Session session = store.openSession(store.accountByLogin("13800000002"), store.members.get(2002));
        LoginInfo info = new LoginInfo();
        info.setAccessToken(session.token);
        info.setQzId(1001);
        info.setMuid(2002);
        UserInfoManager.getInstance().setLoginInfo(info, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initDownloadsTheCompanyAndSearchesItLocally() {
        ContactsLocalManager manager = ContactsLocalHelper.getInstance();
        manager.init();

        long end = System.currentTimeMillis() + 30000;
        while (!manager.canLocalSearch() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("the local contacts were not synchronised", manager.canLocalSearch());

        List<ContactsMember> found = manager.queryByPage("Zhao", 1, 20, 0);
        assertEquals(1, found.size());
        assertEquals("2003", found.get(0).getMemberId());
    }
}

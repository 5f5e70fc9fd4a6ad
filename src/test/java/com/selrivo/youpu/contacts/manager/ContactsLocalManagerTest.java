package com.selrivo.youpu.contacts.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.contacts.db.ContactsMemberDb;
import com.selrivo.youpu.contacts.db.MDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The local contacts: init asks the server for its time and whether the company may be searched
 * on the device, downloads the members page by page into the local database, and then answers
 * searches from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsLocalManagerTest {

    private AppSession session;

    @Before
    public void setUp() {
        // Signed in through the app's login as the seeded account 13800000002 (member 2002 of company 1001).
        session = new AppSession().login("13800000002", "secret02");
    }

    @After
    public void tearDown() {
        session.stop();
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
        session.waitForContactsChecked(2);

        List<ContactsMember> found = manager.queryByPage("Zhao", 1, 20, 0);
        assertEquals(1, found.size());
        assertEquals("2003", found.get(0).getMemberId());
    }

    @Test
    public void prefixQueryLeavesOutTheGivenMembers() {
        MDbHelper helper = MDbHelper.newInstance("contacts_member_prefix.db", ContactsMemberDb.DB_VERSION);
        for (String id : new String[]{"2003", "2004"}) {
            ContactsMember member = new ContactsMember();
            member.setMemberId(id);
            member.setPrimaryKey(id + "_1001");
            member.setName("Zhao " + id);
            helper.insertOrUpdate(member);
        }

        List<ContactsMember> found = helper.queryPreEq(ContactsMember.class, new String[]{"name"},
                new Object[]{"Zhao"}, new String[]{"2003"}, new String[]{"name"}, 0L, 20L, true);
        assertEquals(1, found.size());
        assertEquals("2004", found.get(0).getMemberId());
    }

    @Test
    public void prefixQuerySortsDescendingWhenAsked() {
        MDbHelper helper = MDbHelper.newInstance("contacts_member_sorted.db", ContactsMemberDb.DB_VERSION);
        for (String id : new String[]{"2003", "2004"}) {
            ContactsMember member = new ContactsMember();
            member.setMemberId(id);
            member.setPrimaryKey(id + "_1001");
            member.setName("Zhao " + id);
            helper.insertOrUpdate(member);
        }

        List<ContactsMember> found = helper.queryPreEq(ContactsMember.class, new String[]{"name"},
                new Object[]{"Zhao"}, null, new String[]{"name"}, 0L, 20L, true);
        assertEquals(2, found.size());
        assertEquals("2004", found.get(0).getMemberId());
        // with no order columns the matches come back unsorted, not as a failed query
        assertEquals(2, helper.queryPreEq(ContactsMember.class, new String[]{"name"},
                new Object[]{"Zhao"}, null, null, 0L, 20L, true).size());
    }
}

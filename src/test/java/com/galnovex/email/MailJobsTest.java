package com.galnovex.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.email.bean.MailApp;
import com.galnovex.email.custom.TagInputLayout;
import com.galnovex.email.service.EmailPoolService;
import com.galnovex.email.service.SendEmailService;
import com.galnovex.email.adapter.MailListAdapter;
import com.galnovex.email.db.MailDBHelper;
import com.selrivo.youpu.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The mail client after the app's login: the company mail servers come from the app server
 * (stand-ins on loopback, POP3 and SMTP); li.ming@example.com's mailbox password is secret01.
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {
    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The mail entry of the apps tab binds li.ming's mailbox on the bind screen it opens. */
    private MailMainActivity bindMailbox() {
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        Intent bindIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        final BindMailActivity bind = Robolectric.buildActivity(BindMailActivity.class, bindIntent).setup().get();
        AppSession.waitFor(() -> ((TextView) bind.findViewById(R.id.mail_name)).getText().length() > 0);
        assertEquals("@example.com", ((TextView) bind.findViewById(R.id.mail_name)).getText().toString());
        ((EditText) bind.findViewById(R.id.mail_account)).setText("li.ming");
        ((EditText) bind.findViewById(R.id.mail_password)).setText("secret01");
        bind.findViewById(R.id.bind_button).performClick();
        AppSession.waitFor(bind::isFinishing);
        assertTrue("bind screen still open", bind.isFinishing());
        shadowOf(main).receiveResult(bindIntent, 0, null);
        return main;
    }

    @Test
    public void mailboxIsBoundWithTheCompanyMailServer() {
        bindMailbox();
        assertNotNull(MailApp.session);
        assertEquals("li.ming", MailDBHelper.getInstance().getEmailUserInfo().getUserName());
    }

    @Test
    public void mailWrittenToTheOwnMailboxArrivesInTheInbox() {
        MailMainActivity main = bindMailbox();
        Intent pool = shadowOf(main).getNextStartedService();
        main.findViewById(R.id.rl_write_mail).performClick();
        NewEmailActivity write = Robolectric.buildActivity(NewEmailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((TagInputLayout) write.findViewById(R.id.tag_to)).addTag("Li Ming", "li.ming@example.com");
        ((EditText) write.findViewById(R.id.et_subject)).setText("Budget 2027");
        ((EditText) write.findViewById(R.id.et_content)).setText("Draft attached next week.");
        write.findViewById(R.id.right).performClick();
        Robolectric.buildService(SendEmailService.class, shadowOf(write).getNextStartedService()).create().startCommand(0, 1);
        AppSession.waitFor(() -> MailDBHelper.getInstance().getEmailCountByType(4) > 0); // kept as sent
        assertEquals(1, MailDBHelper.getInstance().getEmailCountByType(4));

        // The mail service that the main screen started fetches the inbox over POP3.
        Robolectric.buildService(EmailPoolService.class, pool).create().startCommand(0, 1);
        AppSession.waitFor(() -> MailDBHelper.getInstance().getEmailCountByType(1) > 0);
        main.findViewById(R.id.inbox_view).performClick();
        InBoxMailActivity inbox = Robolectric.buildActivity(InBoxMailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) inbox.findViewById(R.id.lv_mail_list);
        MailListAdapter adapter = (MailListAdapter) list.getAdapter();
        AppSession.waitFor(() -> adapter.getData().size() > 0);
        assertEquals("Budget 2027", adapter.getData().get(0).getSubject());
    }
}

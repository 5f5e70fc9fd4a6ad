package com.galnovex.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.email.bean.MailApp;
import com.galnovex.email.custom.AutoHorizontalView;
import com.galnovex.email.custom.TagInputLayout;
import com.galnovex.email.service.EmailPoolService;
import com.galnovex.email.service.SendEmailService;
import com.galnovex.email.adapter.MailListAdapter;
import com.galnovex.email.adapter.SearchRecordAdapter;
import com.galnovex.email.db.EmailContact;
import com.galnovex.email.db.MailDBHelper;
import com.galnovex.email.utils.EmailSharedPreferences;
import com.galnovex.email.utils.FileConfig;
import com.selrivo.youpu.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.activation.DataHandler;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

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
    public void tearDown() throws Exception {
        session.stop();
        // the next test's mail database lies in its own files, as on a fresh install (MailDBHelper and xUtils keep this one open)
        org.xutils.x.getDb(new org.xutils.DbManager.DaoConfig().setDbName("unify.app.mail.db")).close();
        org.robolectric.util.ReflectionHelpers.setStaticField(MailDBHelper.class, "instance", null);
    }

    /** The mail entry of the apps tab opens the bind screen while no mailbox is bound. */
    private static BindMailActivity openBindScreen(Intent bindIntent) {
        final BindMailActivity bind = Robolectric.buildActivity(BindMailActivity.class, bindIntent).setup().get();
        AppSession.waitFor(() -> ((TextView) bind.findViewById(R.id.mail_name)).getText().length() > 0);
        assertEquals("@example.com", ((TextView) bind.findViewById(R.id.mail_name)).getText().toString());
        return bind;
    }

    private static void enter(BindMailActivity bind, String account, String password) {
        ((EditText) bind.findViewById(R.id.mail_account)).setText(account);
        ((EditText) bind.findViewById(R.id.mail_password)).setText(password);
        bind.findViewById(R.id.bind_button).performClick();
    }

    /** Binds li.ming's mailbox and hands the bind screen's result back to the main mail screen. */
    private static MailMainActivity bindMailbox() {
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        Intent bindIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        final BindMailActivity bind = openBindScreen(bindIntent);
        enter(bind, "li.ming", "secret01");
        AppSession.waitFor(bind::isFinishing);
        assertTrue("bind screen still open", bind.isFinishing());
        shadowOf(main).receiveResult(bindIntent, 0, null);
        return main;
    }

    @Test
    public void mailboxIsBoundWithTheCompanyMailServer() {
        MailMainActivity main = bindMailbox();
        assertNotNull(MailApp.session);
        assertEquals("li.ming", MailDBHelper.getInstance().getEmailUserInfo().getUserName());
        // the mail home's folders, each found by the word it shows
        assertEquals("InBoxMailActivity 0", openFolder(main, "收件箱"));
        assertEquals("InBoxMailActivity 5", openFolder(main, "草稿箱"));
        assertEquals("MailSelectContactActivity 2", openFolder(main, "联系人"));
        assertEquals("InBoxMailActivity 4", openFolder(main, "已发送"));
        assertEquals("InBoxMailActivity 3", openFolder(main, "已删除"));
        assertEquals("InBoxMailActivity 2", openFolder(main, "垃圾邮件"));
    }

    /** Taps the folder row that shows the word: the screen it opens and the folder (TYPE) it asks for. */
    private static String openFolder(MailMainActivity main, String word) {
        View row = AppSession.find(main.getWindow().getDecorView(), word);
        assertTrue(AppSession.texts(main.getWindow().getDecorView()), row != null && row.getHeight() > 0);
        while (!(row instanceof AutoHorizontalView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        return started.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + started.getIntExtra("TYPE", 0);
    }

    /** Two mails sent one right after the other are both kept as sent, each under its own subject. */
    @Test
    public void twoMailsSentOneAfterTheOtherAreBothKeptAsSent() {
        MailMainActivity main = bindMailbox();
        shadowOf(main).getNextStartedService(); // the mail service that the main screen started
        Intent[] sends = new Intent[2];
        String[] subjects = {"Budget 2027", "Roster 2027"};
        for (int i = 0; i < sends.length; i++) {
            main.findViewById(R.id.rl_write_mail).performClick();
            NewEmailActivity write = Robolectric.buildActivity(NewEmailActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ((TagInputLayout) write.findViewById(R.id.tag_to)).addTag("Zhao Lei", "zhao.lei@example.com");
            ((EditText) write.findViewById(R.id.et_subject)).setText(subjects[i]);
            ((EditText) write.findViewById(R.id.et_content)).setText("The sheet follows.");
            write.findViewById(R.id.right).performClick();
            sends[i] = shadowOf(write).getNextStartedService();
        }
        ServiceController<SendEmailService> service = Robolectric.buildService(SendEmailService.class, sends[0]).create();
        service.startCommand(0, 1);
        service.withIntent(sends[1]).startCommand(0, 2);
        AppSession.waitFor(() -> MailDBHelper.getInstance().getEmailCountByType(4) == 2);
        assertEquals("[Budget 2027, Roster 2027]", MailDBHelper.getInstance().getEmailByType(4).stream()
                .map(sent -> sent.getSubject()).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    public void wrongMailboxPasswordIsRefusedAndTheBindScreenStays() {
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        final BindMailActivity bind = openBindScreen(shadowOf(main).getNextStartedActivityForResult().intent);
        enter(bind, "li.ming", "wrong");
        AppSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误，请重新输入!", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        assertNull(MailApp.info);
    }

    @Test
    public void contactIsAddedListedAndRenamed() {
        MailMainActivity main = bindMailbox();
        main.findViewById(R.id.contact_view).performClick();
        MailSelectContactActivity contacts = Robolectric.buildActivity(MailSelectContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EmailContactDetailActivity detail = addZhaoLeiAndOpenHim(contacts);
        assertEquals("zhao.lei@example.com", ((TextView) detail.findViewById(R.id.tv_userEmail)).getText().toString());
        detail.findViewById(R.id.tv_right).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        EmailContactEditActivity edit = Robolectric.buildActivity(EmailContactEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.et_item2)).setText("Lei Zhao");
        edit.findViewById(R.id.right).performClick();
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Lei Zhao", ((TextView) detail.findViewById(R.id.tv_userName)).getText().toString());
        AppSession.waitFor(() -> "Lei Zhao".equals(MailDBHelper.getInstance().getEmailContactByEmail("zhao.lei@example.com").getNickName()));
        assertEquals("Lei Zhao", MailDBHelper.getInstance().getEmailContactByEmail("zhao.lei@example.com").getNickName());
    }

    /** 删除 on the details of the only contact leaves the contact list empty. */
    @Test
    public void deletedLastContactLeavesTheList() {
        MailMainActivity main = bindMailbox();
        main.findViewById(R.id.contact_view).performClick();
        MailSelectContactActivity contacts = Robolectric.buildActivity(MailSelectContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EmailContactDetailActivity detail = addZhaoLeiAndOpenHim(contacts);
        final ListView people = (ListView) contacts.findViewById(R.id.listview);
        detail.findViewById(R.id.btn_delect).performClick();
        AppSession.waitFor(() -> rowOf(people, "zhao.lei@example.com") < 0);
        assertEquals(0, people.getAdapter().getCount());
    }

    @Test
    public void mailToTheOwnMailboxArrivesIsReadFoundAndItsSenderListed() {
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

        shadowOf(list).performItemClick(0);
        MailDetailsActivity details = Robolectric.buildActivity(MailDetailsActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        final WebView body = (WebView) details.findViewById(R.id.wb_mailcontent);
        AppSession.waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Draft attached next week."));

        inbox.findViewById(R.id.search_layout).performClick();
        SearchMailActivity search = Robolectric.buildActivity(SearchMailActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.app_list_search)).setText("Budget");
        search.findViewById(R.id.ll_search).performClick();
        final MailListAdapter found = (MailListAdapter) ((ListView) search.findViewById(R.id.lv_result)).getAdapter();
        AppSession.waitFor(() -> found.getCount() > 0);
        assertEquals("Budget 2027", found.getData().get(0).getSubject());

        main.findViewById(R.id.contact_view).performClick();
        MailSelectContactActivity contacts = Robolectric.buildActivity(MailSelectContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView people = (ListView) contacts.findViewById(R.id.listview);
        AppSession.waitFor(() -> rowOf(people, "li.ming@example.com") >= 0);
        assertTrue(rowOf(people, "li.ming@example.com") >= 0);
    }

    /** Both words searched in one visit are in the history that the next visit of the search screen lists. */
    @Test
    public void bothWordsOfOneSearchVisitAreInTheNextVisitsHistory() {
        MailMainActivity main = bindMailbox();
        main.findViewById(R.id.inbox_view).performClick();
        InBoxMailActivity inbox = Robolectric.buildActivity(InBoxMailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        inbox.findViewById(R.id.search_layout).performClick();
        SearchMailActivity search = Robolectric.buildActivity(SearchMailActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        for (String word : new String[] {"Budget", "Roster"}) {
            ((EditText) search.findViewById(R.id.app_list_search)).setText(word);
            search.findViewById(R.id.ll_search).performClick();
            AppSession.waitFor(() -> search.findViewById(R.id.tv_black_data).getVisibility() == View.VISIBLE);
        }
        inbox.findViewById(R.id.search_layout).performClick();
        SearchMailActivity again = Robolectric.buildActivity(SearchMailActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        ListView history = (ListView) again.findViewById(R.id.lv_history);
        assertEquals("[Budget, Roster]", ((SearchRecordAdapter) history.getAdapter()).getData().toString());
    }

    /** Wang Fang mails li.ming a file: its row in the mail's details opens the attachment screen, whose 下载 writes it. */
    @Test
    public void attachmentFromAnotherAccountIsOpenedAndDownloaded() throws Exception {
        MailMainActivity main = bindMailbox();
        byte[] file = fileOf(3 * 1024 + 200);
        MailDetailsActivity details = openMailFromWangFang(main, "bay3.zip", file);
        View row = ((ViewGroup) details.findViewById(R.id.ll_attachment_list)).getChildAt(0);
        assertTrue(AppSession.texts(row), AppSession.texts(row).contains("[bay3.zip]") && row.getHeight() > 0);
        row.performClick();

        MailAttachmentShowActivity show = Robolectric.buildActivity(MailAttachmentShowActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        final Button download = (Button) show.findViewById(R.id.btn_open);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        AppSession.waitFor(() -> show.getString(R.string.email_open).equals(download.getText().toString()));
        assertArrayEquals(file, Files.readAllBytes(new File(FileConfig.EMAIL_ATTACHMENT, "bay3.zip").toPath()));
    }

    /**
     * 转发 of a mail whose two files are not downloaded asks first; 确定 downloads them, the new-mail
     * screen lists both, one is taken off there and only the other arrives, whole.
     */
    @Test
    public void forwardDownloadsTheFilesAndSendsThoseLeftOnTheNewMailScreen() throws Exception {
        MailMainActivity main = bindMailbox();
        byte[] roster = fileOf(2 * 1024 + 77);
        MailDetailsActivity details = openMailFromWangFang(main, "quay4-roster.csv", roster, "crane-plan.pdf", fileOf(1500));
        details.findViewById(R.id.tv_mail_retransmission).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue("no question", ask != null && ask.isShowing() && AppSession.texts(ask.getWindow().getDecorView())
                .contains("[" + details.getString(R.string.email_transmit_notify) + "]"));
        ask.findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive).performClick();
        // the new-mail screen's start, once both are downloaded (past the mail home's start of the bind screen)
        Intent[] forward = new Intent[1];
        AppSession.waitFor(() -> (forward[0] = AppSession.started(details, NewEmailActivity.class)) != null);
        NewEmailActivity write = Robolectric.buildActivity(NewEmailActivity.class, forward[0]).setup().get();
        ViewGroup rows = (ViewGroup) write.findViewById(R.id.ll_attachment_list);
        assertEquals("[quay4-roster.csv][2KB][crane-plan.pdf][1KB]", AppSession.texts(rows).replaceAll("\\s", ""));
        rows.getChildAt(1).findViewById(R.id.iv_icon_delect_attachment).performClick();
        ((TagInputLayout) write.findViewById(R.id.tag_to)).addTag("Zhao Lei", "zhao.lei@example.com");
        write.findViewById(R.id.right).performClick();
        Robolectric.buildService(SendEmailService.class, shadowOf(write).getNextStartedService()).create().startCommand(0, 1);
        AppSession.waitFor(() -> MailDBHelper.getInstance().getEmailCountByType(4) > 0);

        Properties pop3 = new Properties();
        pop3.put("mail.pop3.port", String.valueOf(EmailSharedPreferences.getSharedPrefs(main).getEmailReceivePort()));
        javax.mail.Store store = Session.getInstance(pop3).getStore("pop3");
        store.connect("127.0.0.1", "zhao.lei@example.com", "secret03");
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        MimeMultipart arrived = (MimeMultipart) inbox.getMessage(1).getContent();
        StringBuilder files = new StringBuilder();
        for (int i = 0; i < arrived.getCount(); i++) {
            if (arrived.getBodyPart(i).getFileName() != null) {
                files.append(arrived.getBodyPart(i).getFileName()).append(' ');
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                arrived.getBodyPart(i).getDataHandler().writeTo(got);
                assertArrayEquals(roster, got.toByteArray());
            }
        }
        assertEquals("quay4-roster.csv ", files.toString());
        store.close();
    }

    /** Wang Fang forwards a whole mail, its body plain text, ahead of a file: the details still list the file. */
    @Test
    public void fileAfterAMailForwardedWholeIsListed() throws Exception {
        MailMainActivity main = bindMailbox();
        MimeMessage forwarded = new MimeMessage(Session.getInstance(new Properties()));
        forwarded.setFrom(new InternetAddress("zhao.lei@example.com", "Zhao Lei"));
        forwarded.setSubject("Bay 2 count");
        forwarded.setText("Bay 2 holds 40 boxes.", "utf-8");
        MailDetailsActivity details = openMailFromWangFang(main, null, forwarded, "bay3.zip", fileOf(1200));
        ViewGroup rows = (ViewGroup) details.findViewById(R.id.ll_attachment_list);
        assertTrue(AppSession.texts(rows), AppSession.texts(rows).contains("[bay3.zip]"));
    }

    /** Each pull of the inbox fetches the mail that arrived since, the second pull too. */
    @Test
    public void eachPullOfTheInboxFetchesTheMailArrivedSince() throws Exception {
        MailMainActivity main = bindMailbox();
        main.findViewById(R.id.inbox_view).performClick();
        InBoxMailActivity inbox = Robolectric.buildActivity(InBoxMailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        MailListAdapter adapter = (MailListAdapter) ((ListView) inbox.findViewById(R.id.lv_mail_list)).getAdapter();
        for (String subject : new String[] {"Bay 1 count", "Bay 2 count"}) {
            MimeMessage mail = mailFromWangFang(main, subject);
            mail.setText("The count follows.", "utf-8");
            Transport.send(mail, "wang.fang@example.com", "secret02");
            inbox.onRefresh(); // as the swipe down of its list does
            AppSession.waitFor(() -> adapter.getData().stream().anyMatch(got -> subject.equals(got.getSubject())));
            assertTrue(subject, adapter.getData().stream().anyMatch(got -> subject.equals(got.getSubject())));
        }
    }

    /** On the contact list, the add icon adds Zhao Lei (zhao.lei@example.com); his row, once listed, opens his details. */
    private static EmailContactDetailActivity addZhaoLeiAndOpenHim(MailSelectContactActivity contacts) {
        contacts.findViewById(R.id.iv_right).performClick();
        EmailContactEditActivity add = Robolectric.buildActivity(EmailContactEditActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_item1)).setText("zhao.lei@example.com");
        ((EditText) add.findViewById(R.id.et_item2)).setText("Zhao Lei");
        add.findViewById(R.id.right).performClick();
        assertTrue(add.isFinishing());

        final ListView people = (ListView) contacts.findViewById(R.id.listview);
        AppSession.waitFor(() -> rowOf(people, "zhao.lei@example.com") >= 0);
        shadowOf(people).performItemClick(rowOf(people, "zhao.lei@example.com"));
        return Robolectric.buildActivity(EmailContactDetailActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
    }

    private static byte[] fileOf(int size) {
        byte[] file = new byte[size];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 31 + size);
        }
        return file;
    }

    /** Wang Fang's mail to li.ming under the subject, to go over the company's SMTP server; its body still to be set. */
    private static MimeMessage mailFromWangFang(MailMainActivity main, String subject) throws Exception {
        Properties smtp = new Properties();
        smtp.put("mail.smtp.host", "127.0.0.1");
        smtp.put("mail.smtp.port", String.valueOf(EmailSharedPreferences.getSharedPrefs(main).getEmailSendPort()));
        smtp.put("mail.smtp.auth", "true");
        MimeMessage mail = new MimeMessage(Session.getInstance(smtp));
        mail.setFrom(new InternetAddress("wang.fang@example.com", "Wang Fang"));
        mail.setRecipient(Message.RecipientType.TO, new InternetAddress("li.ming@example.com"));
        mail.setSubject(subject);
        return mail;
    }

    /**
     * Wang Fang mails li.ming over SMTP (the files: each a name and its bytes, or no name and a mail
     * she forwards whole); the inbox fetches it and its details are opened, with a row for each file.
     */
    private static MailDetailsActivity openMailFromWangFang(MailMainActivity main, Object... files) throws Exception {
        Intent pool = shadowOf(main).getNextStartedService();
        MimeMessage mail = mailFromWangFang(main, "Bay 3 count");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("The count is attached.", "utf-8");
        MimeMultipart parts = new MimeMultipart(text);
        int named = 0;
        for (int i = 0; i < files.length; i += 2) {
            MimeBodyPart attached = new MimeBodyPart();
            if (files[i] == null) {
                attached.setContent(files[i + 1], "message/rfc822");
            } else {
                attached.setDataHandler(new DataHandler(new ByteArrayDataSource((byte[]) files[i + 1], "application/zip")));
                attached.setFileName((String) files[i]);
                named++;
            }
            parts.addBodyPart(attached);
        }
        final int fileRows = named;
        mail.setContent(parts);
        Transport.send(mail, "wang.fang@example.com", "secret02");

        Robolectric.buildService(EmailPoolService.class, pool).create().startCommand(0, 1);
        AppSession.waitFor(() -> MailDBHelper.getInstance().getEmailCountByType(1) > 0);
        main.findViewById(R.id.inbox_view).performClick();
        InBoxMailActivity inbox = Robolectric.buildActivity(InBoxMailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) inbox.findViewById(R.id.lv_mail_list);
        AppSession.waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        MailDetailsActivity details = Robolectric.buildActivity(MailDetailsActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        final ViewGroup rows = (ViewGroup) details.findViewById(R.id.ll_attachment_list);
        AppSession.waitFor(() -> rows.getChildCount() == fileRows && rows.getChildAt(0).getHeight() > 0);
        return details;
    }

    /** The row of the contact with this address, or -1. */
    private static int rowOf(ListView people, String email) {
        for (int i = 0; people.getAdapter() != null && i < people.getAdapter().getCount(); i++) {
            if (email.equals(((EmailContact) people.getAdapter().getItem(i)).getEmail())) {
                return i;
            }
        }
        return -1;
    }
}

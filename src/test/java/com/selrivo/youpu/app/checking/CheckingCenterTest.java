package com.selrivo.youpu.app.checking;

import static com.selrivo.youpu.AppSession.find;
import static com.selrivo.youpu.AppSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.CheckingSelectLocationBean;
import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.widget.InfoRowView;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Attendance past its first screen: 考勤中心's rows, fill-ins for picked days and their
 * approval by the company's admin, an out-of-office record with a project and its detail, and the
 * 外勤查询 page.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckingCenterTest {

    private AppSession session;

    @Before
    public void setUp() {
        System.setProperty("amap.location", "39.9087,116.3975,Tiananmen");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        session = new AppSession();
    }

    @After
    public void tearDown() {
        session.stop();
        System.clearProperty("amap.location");
    }

    /** The member logs in and opens the attendance app. */
    private CheckingMainActivity openApp(String account, String password) {
        session.login(account, password);
        return openApp();
    }

    /** The attendance app as the work tab opens it; its main screen once it knows the user. */
    private CheckingMainActivity openApp() {
        final CheckingMainActivity main = Robolectric.buildActivity(CheckingMainActivity.class,
                AppSession.openApp("Attendance", CheckingMainActivity.class)).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((ListView) main.findViewById(R.id.lv_checking_record)).getAdapter() != null;
            }
        });
        return main;
    }

    /** The screen that the activity starts next, opened. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = AppSession.waitForStart(from, screen);
        assertNotNull("no " + screen.getSimpleName(), intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** 考勤中心 from the main screen, then the row that reads the text. */
    private static <T extends Activity> T centerRow(CheckingMainActivity main, String row, Class<T> screen) {
        tap(main.findViewById(R.id.tv_checking_center));
        CheckingCenterActivity center = next(main, CheckingCenterActivity.class);
        View title = find(center.getWindow().getDecorView(), row);
        assertNotNull(row + " not in" + AppSession.texts(center.getWindow().getDecorView()), title);
        while (!(title instanceof InfoRowView)) {
            title = (View) title.getParent();
        }
        tap(title);
        return next(center, screen);
    }

    private static ListView listOf(final Activity screen, final int id, final int atLeast) {
        final ListView list = (ListView) screen.findViewById(id);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= atLeast;
            }
        });
        return list;
    }

    private static String status(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_status)).getText().toString();
    }

    /** Wang Fang's absence list (我的考勤 → its absences). */
    private AbsenceCheckingListActivity absences() {
        MyCheckinActivity mine = centerRow(openApp("13800000002", "secret02"), "我的考勤", MyCheckinActivity.class);
        tap(mine.findViewById(R.id.right));
        return next(mine, AbsenceCheckingListActivity.class);
    }

    @Test
    public void fillInListOpensAgainAfterTheUserCameBackWithoutAFillIn() {
        AbsenceCheckingListActivity absences = absences();
        ListView days = listOf(absences, R.id.lv_list, 1);
        Assume.assumeTrue(days.getAdapter().getCount() >= 1); // none on the checking month's first workday
        tap(absences.findViewById(R.id.tv_addCheckin));
        next(absences, AddCheckinListActivity.class);
        tap(absences.findViewById(R.id.tv_addCheckin));
        assertNotNull("the fill-in list does not open again", AppSession.waitForStart(absences, AddCheckinListActivity.class));
    }

    @Test
    public void fillInsForTwoPickedDaysAreApprovedByTheAdmin() {
        AbsenceCheckingListActivity absences = absences();
        ListView days = listOf(absences, R.id.lv_list, 2);
        Assume.assumeTrue(days.getAdapter().getCount() >= 2); // the checking month's first days have fewer absences
        String first = ((SignUser) days.getAdapter().getItem(0)).getDate();
        String second = ((SignUser) days.getAdapter().getItem(1)).getDate();

        tap(absences.findViewById(R.id.tv_addCheckin));
        AddCheckinListActivity pick = next(absences, AddCheckinListActivity.class);
        String page = AppSession.texts(pick.getWindow().getDecorView());
        assertTrue(page, page.contains("[全选]"));
        final TextView add = (TextView) pick.findViewById(R.id.btn_add_checking);
        assertEquals("补考勤", add.getText().toString());
        ListView picked = (ListView) pick.findViewById(R.id.ll_list);
        picked.performItemClick(null, 0, 0);
        picked.performItemClick(null, 1, 1);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return add.getText().toString().equals("补考勤(2)"); // as the rows show their ticks
            }
        });
        assertEquals("补考勤(2)", add.getText().toString());
        tap(pick.findViewById(R.id.btn_add_checking));
        final BatchAddCheckinActivity batch = next(pick, BatchAddCheckinActivity.class);
        assertEquals(first.substring(5) + "," + second.substring(5),
                ((TextView) batch.findViewById(R.id.tv_addCheckingDate)).getText().toString());
        tap(find(batch.getWindow().getDecorView(), "事假"));
        ((EditText) batch.findViewById(R.id.et_explain)).setText("Family visit in Ningbo");
        tap(batch.findViewById(R.id.tv_submit));
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return batch.isFinishing();
            }
        });
        assertTrue("the fill-in form stays open", batch.isFinishing());
        days = listOf(absences(), R.id.lv_list, 2);
        assertEquals("待审批", status(days, 0));
        assertEquals("待审批", status(days, 1));

        // Li Ming, the company's admin: 考勤审批 lists her with two fill-ins; he reads one and agrees to both
        final CheckingApproveActivity approve = centerRow(openApp("13800000001", "secret01"), "考勤审批",
                CheckingApproveActivity.class);
        ListView members = listOf(approve, R.id.lv_list, 2);
        int row = members.getHeaderViewsCount();
        SignUser wang = (SignUser) members.getAdapter().getItem(row);
        assertEquals("Wang Fang", wang.getName());
        assertEquals(2, wang.getUnCheckCount());
        members.performItemClick(null, row, row);
        CheckingApproveDetailActivity hers = next(approve, CheckingApproveDetailActivity.class);
        ListView pending = listOf(hers, R.id.lv_list, 2);
        assertEquals(2, pending.getAdapter().getCount());
        pending.performItemClick(null, 0, 0);
        AddCheckingDetailActivity request = next(hers, AddCheckingDetailActivity.class);
        ListView people = listOf(request, R.id.lv_list, 2);
        assertEquals(first, ((TextView) request.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("事假", ((TextView) request.findViewById(R.id.tv_reason)).getText().toString());
        assertEquals("Family visit in Ningbo", ((TextView) request.findViewById(R.id.tv_cause)).getText().toString());
        assertEquals("发起申请", status(people, 0));
        assertEquals("待审批", status(people, 1));

        ((android.widget.CheckBox) hers.findViewById(R.id.cb_all_select)).setChecked(true);
        tap(hers.findViewById(R.id.btn_agree));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive));
        final View bar = hers.findViewById(R.id.rl_bottombar);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return bar.getVisibility() == View.GONE; // nothing left to approve
            }
        });
        assertEquals("审批成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bar.getVisibility());

        // her record reads as approved: the absence rows, the day's detail and the fill-in's approver
        absences = absences();
        days = listOf(absences, R.id.lv_list, 2);
        assertEquals("已同意", status(days, 0));
        assertEquals("已同意", status(days, 1));
        days.performItemClick(null, 0, 0);
        CheckingDetailActivity day = next(absences, CheckingDetailActivity.class);
        ListView profiles = listOf(day, R.id.lv_list, 1);
        assertEquals("事假", ((TextView) profiles.getAdapter().getView(0, null, profiles).findViewById(R.id.tv_reason))
                .getText().toString());
        assertEquals("已同意", status(profiles, 0));
        assertEquals(View.GONE, day.findViewById(R.id.tv_submit).getVisibility());
        profiles.performItemClick(null, 0, 0);
        people = listOf(next(day, AddCheckingDetailActivity.class), R.id.lv_list, 2);
        assertEquals("Li Ming", ((TextView) people.getAdapter().getView(1, null, people).findViewById(R.id.tv_name))
                .getText().toString());
        assertEquals("已同意", status(people, 1));
    }
    @Test
    public void anOutOfOfficeRecordWithAProjectOpensItsDetailAndTheQueryPage() throws Exception {
        CheckingMainActivity main = openApp("13800000001", "secret01");
        tap(main.findViewById(R.id.tv_out_checkin));
        OutCheckingLocationActivity locate = next(main, OutCheckingLocationActivity.class);
        // the place as the location screen hands it to the upload form
        CheckingSelectLocationBean place = new CheckingSelectLocationBean();
        place.name = "Client HQ";
        place.address = "Client HQ";
        place.latitude = 39.9100;
        place.Longitude = 116.4000;
        final OutCheckingUploadingActivity upload = Robolectric.buildActivity(OutCheckingUploadingActivity.class,
                new Intent(locate, OutCheckingUploadingActivity.class).putExtra("LOCATION", place)).setup().get();
        ((EditText) upload.findViewById(R.id.et_clientName)).setText("Acme");

        // 关联项目: the sign types as tags, then the company's projects to pick from
        final View projectRow = upload.findViewById(R.id.relevence_projet);
        final android.view.ViewGroup types = (android.view.ViewGroup) projectRow.findViewById(R.id.fl_checkingType);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                // the switch falls back off while the types have not come
                projectRow.findViewById(R.id.toggleButton).performClick();
                return types.getChildCount() > 0;
            }
        });
        assertEquals(4, types.getChildCount());
        assertEquals("签到", ((TextView) types.getChildAt(0)).getText().toString());
        View project = projectRow.findViewById(R.id.i_item1);
        tap(project);
        Intent ask = AppSession.waitForStart(upload, SelectProjectActivity.class);
        SelectProjectActivity select = Robolectric.buildActivity(SelectProjectActivity.class, ask).setup().get();
        ListView projects = listOf(select, R.id.lv_list, 2);
        String listed = AppSession.texts(projects);
        assertTrue(listed, listed.contains("[Pier 4 cold store]") && listed.contains("[Customs portal]"));
        projects.performItemClick(null, 0, 0);
        shadowOf(upload).receiveResult(ask, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Pier 4 cold store", ((TextView) project.findViewById(R.id.tv_right)).getText().toString());
        assertEquals(View.VISIBLE, projectRow.findViewById(R.id.i_item2).getVisibility()); // its stages
        tap(upload.findViewById(R.id.tv_submit));
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return upload.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        // the record in the main screen's list opens its detail; the member, still logged in, opens the app
        // again (a second login while the first login's main screen still runs is none a user makes)
        main = openApp();
        ListView records = listOf(main, R.id.lv_checking_record, 1);
        records.performItemClick(null, 0, 0);
        final OutCheckingDetailActivity detail = next(main, OutCheckingDetailActivity.class);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((TextView) detail.findViewById(R.id.tv_project_name)).getText().length() > 0;
            }
        });
        assertEquals("Li Ming", ((TextView) detail.findViewById(R.id.tv_personName)).getText().toString());
        assertEquals("Client HQ", ((TextView) detail.findViewById(R.id.tv_locationInfo)).getText().toString());
        assertEquals("Acme", ((TextView) detail.findViewById(R.id.tv_client)).getText().toString());
        assertEquals("Pier 4 cold store", ((TextView) detail.findViewById(R.id.tv_project_name)).getText().toString());
        String read = AppSession.texts(detail.findViewById(R.id.ll_mainLayout));
        assertTrue(read, read.startsWith("\n  [Li Ming]") && read.contains("[外勤地点]\n  [Client HQ]")
                && read.contains("[客户]\n  [Acme]") && read.contains("[项目]\n  [Pier 4 cold store]"));

        // 考勤中心's rows in order; 外勤查询 opens the page of this machine that lists the record
        tap(main.findViewById(R.id.tv_checking_center));
        CheckingCenterActivity center = next(main, CheckingCenterActivity.class);
        String rows = AppSession.texts(center.getWindow().getDecorView());
        assertTrue(rows, rows.contains("[考勤中心]\n  [我的考勤]\n  [考勤审批]\n  [外勤查询]"));
        View query = find(center.getWindow().getDecorView(), "外勤查询");
        while (!(query instanceof InfoRowView)) {
            query = (View) query.getParent();
        }
        tap(query);
        Intent page = AppSession.waitForStart(center, FoundDetailsActivity.class);
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith(session.server.getBaseUrl() + "/worksearch.aspx?UserID="));
        String html = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("<td>Client HQ</td>") && html.contains("<td>Acme</td>"));
    }
}

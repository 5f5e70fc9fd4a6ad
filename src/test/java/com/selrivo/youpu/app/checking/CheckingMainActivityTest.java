package com.selrivo.youpu.app.checking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.CheckBean;
import com.selrivo.youpu.app.checking.bean.CheckingSelectLocationBean;
import com.selrivo.youpu.app.checking.bean.SignBean;
import com.selrivo.youpu.app.checking.bean.SignUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Attendance as the apps tab opens it (CheckingMainActivity): check in where the phone is, and the
 * out-of-office check-in (place near the phone, then the upload form); the records list shows both.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckingMainActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        System.setProperty("amap.location", "39.9087,116.3975,Tiananmen");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
        System.clearProperty("amap.location");
    }

    private static ListView records(final Activity main, final int count) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                ListView list = (ListView) main.findViewById(R.id.lv_checking_record);
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count;
            }
        });
        ListView list = (ListView) main.findViewById(R.id.lv_checking_record);
        assertEquals(count, list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount());
        return list;
    }

    private static CheckingMainActivity openMain() {
        CheckingMainActivity main = Robolectric.buildActivity(CheckingMainActivity.class,
                new Intent().putExtra("extra_app_id", "checkin")).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.lv_checking_record);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter() != null;
            }
        });
        return main;
    }

    @Test
    public void checkInWhereThePhoneIsAddsARecord() {
        CheckingMainActivity main = openMain();
        records(main, 0);
        main.findViewById(R.id.iv_sign).performClick();
        records(main, 1);
    }

    @Test
    public void checkInWithoutALocationFixSendsNothing() {
        System.clearProperty("amap.location");
        CheckingMainActivity main = openMain();
        records(main, 0);
        main.findViewById(R.id.iv_sign).performClick();
        final long until = System.currentTimeMillis() + 1000; // time for a reply, had a sign-in gone out
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > until;
            }
        });
        assertEquals(main.getString(R.string.locate_fail), ShadowToast.getTextOfLatestToast());
        records(main, 0);
    }

    @Test
    public void locationScreenWithoutAFixClosesItsProgress() {
        System.clearProperty("amap.location");
        final OutCheckingLocationActivity locate = Robolectric.buildActivity(OutCheckingLocationActivity.class,
                new Intent()).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(locate.getString(R.string.locate_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * From the main screen (which loads the user's attendance id), uploads an out-of-office
     * check-in at the place as the location screen hands it on.
     */
    private static CheckingMainActivity uploadAt(String place, double lat, double lng) {
        CheckingMainActivity main = openMain();
        CheckingSelectLocationBean location = new CheckingSelectLocationBean();
        location.name = place;
        location.address = place;
        location.latitude = lat;
        location.Longitude = lng;
        final OutCheckingUploadingActivity upload = Robolectric.buildActivity(OutCheckingUploadingActivity.class,
                new Intent().putExtra("LOCATION", location)).setup().get();
        ((EditText) upload.findViewById(R.id.et_clientName)).setText("Acme");
        AppSession.tap(upload.findViewById(R.id.tv_submit)); // xUtils lets no tap through within 300 ms of the last
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return upload.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        return main;
    }

    @Test
    public void outOfOfficeCheckInIsListedInMyRecords() {
        uploadAt("Client HQ", 39.9100, 116.4000);
        ListView list = records(openMain(), 1);
        assertEquals("Client HQ", ((SignBean) list.getAdapter().getItem(0)).getSignAddress());
    }

    @Test
    public void locationScreenOffersThePlaceNearThePhoneAndOpensTheUpload() {
        uploadAt("Client HQ", 39.9100, 116.4000);
        final OutCheckingLocationActivity locate = Robolectric.buildActivity(OutCheckingLocationActivity.class,
                new Intent()).setup().get();
        final ListView places = (ListView) locate.findViewById(R.id.lv_position);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return places.getAdapter().getCount() == 1;
            }
        });
        assertEquals(1, places.getAdapter().getCount());
        places.performItemClick(null, 0, 0);
        Intent next = shadowOf(locate).getNextStartedActivity();
        assertEquals(OutCheckingUploadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Client HQ", ((CheckingSelectLocationBean) next.getSerializableExtra("LOCATION")).name);
    }

    @Test
    public void absenceListShowsEachWorkdayOfTheMonthWithoutASignIn() {
        uploadAt("Client HQ", 39.9100, 116.4000); // today: not an absence
        AbsenceCheckingListActivity absences = Robolectric.buildActivity(AbsenceCheckingListActivity.class,
                new Intent()).setup().get();
        // the checking month runs from the 26th to the 25th; days before today count
        java.util.Calendar day = java.util.Calendar.getInstance();
        String today = String.format("%tF", day);
        day.add(java.util.Calendar.MONTH, day.get(java.util.Calendar.DAY_OF_MONTH) > 25 ? 1 : 0);
        final String month = (day.get(java.util.Calendar.MONTH) + 1) + "月";
        day.add(java.util.Calendar.MONTH, -1);
        day.set(java.util.Calendar.DAY_OF_MONTH, 26);
        java.util.List<String> workdays = new java.util.ArrayList<String>();
        for (; String.format("%tF", day).compareTo(today) < 0; day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            int weekday = day.get(java.util.Calendar.DAY_OF_WEEK);
            if (weekday != java.util.Calendar.SATURDAY && weekday != java.util.Calendar.SUNDAY) {
                workdays.add(String.format("%tF", day));
            }
        }
        final android.widget.TextView header = (android.widget.TextView) absences.findViewById(R.id.tv_date);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return month.equals(header.getText().toString());
            }
        });
        assertEquals(month, header.getText().toString());
        ListView list = (ListView) absences.findViewById(R.id.lv_list);
        assertEquals(workdays.size(), list.getAdapter().getCount());
        for (int i = 0; i < workdays.size(); i++) {
            assertEquals(workdays.get(i), ((SignUser) list.getAdapter().getItem(i)).getDate());
        }
    }

    @Test
    public void myAttendanceShowsTodaysCheckIns() {
        CheckingMainActivity main = openMain();
        main.findViewById(R.id.iv_sign).performClick();
        records(main, 1);
        MyCheckinActivity mine = Robolectric.buildActivity(MyCheckinActivity.class, new Intent()).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.lv_checkin_record);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(String.format("%tF", new java.util.Date()),
                ((android.widget.TextView) mine.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.btn_add_checking).getVisibility()); // not absent
    }

    /** Asks a fill-in (补考勤) for the first absent day of the month; the absence list then shows it 待审批. */
    private static void fillInTheFirstAbsence() {
        openMain();
        final AbsenceCheckingListActivity absences = Robolectric.buildActivity(AbsenceCheckingListActivity.class,
                new Intent()).setup().get();
        final ListView list = (ListView) absences.findViewById(R.id.lv_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getCount() > 0;
            }
        });
        org.junit.Assume.assumeTrue(list.getAdapter().getCount() > 0); // none on the month's first workday
        String day = ((SignUser) list.getAdapter().getItem(0)).getDate();
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(absences).getNextStartedActivity();
        assertEquals(AddCheckingActivity.class.getName(), next.getComponent().getClassName());
        final AddCheckingActivity fill = Robolectric.buildActivity(AddCheckingActivity.class, next).setup().get();
        AppSession.tap(fill.findViewById(R.id.tv_submit));
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return fill.isFinishing() && "1".equals(((SignUser) list.getAdapter().getItem(0)).getIsRecord());
            }
        });
        SignUser first = (SignUser) list.getAdapter().getItem(0);
        assertEquals(day, first.getDate());
        assertEquals(1, first.getStep());
        assertEquals("待审批", ((android.widget.TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_status)).getText().toString());
    }

    /** A member asks a fill-in for an absent day (待审批); the company's admin sees and approves it. */
    @Test
    public void adminApprovesAMembersFillIn() {
        session.login("13800000002", "secret02");
        fillInTheFirstAbsence();
        session.login("13800000001", "secret01");
        openMain();
        CheckingApproveActivity approve = Robolectric.buildActivity(CheckingApproveActivity.class, new Intent())
                .setup().get();
        final ListView list = (ListView) approve.findViewById(R.id.lv_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == 1;
            }
        });
        SignUser member = (SignUser) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("Wang Fang", member.getName());
        assertEquals(1, member.getUnCheckCount());
        ((android.widget.CheckBox) approve.findViewById(R.id.cb_all_select)).setChecked(true);
        approve.findViewById(R.id.btn_agree).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == 0;
            }
        });
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("2", session.server.getStore().signPatches.get("HL002").get(0).get("step").getAsString()); // 已同意
    }

    /** A member checks in out of office; the admin's 审批授权 opens the leader's page (portal address, this machine) listing it. */
    @Test
    public void leadersPageListsAMembersOutOfOfficeCheckIn() throws Exception {
        session.login("13800000002", "secret02");
        uploadAt("Dockside depot", 39.9120, 116.4010);
        session.login("13800000001", "secret01");
        openMain();
        CheckingApproveActivity approve = Robolectric.buildActivity(CheckingApproveActivity.class, new Intent())
                .setup().get();
        approve.findViewById(R.id.right).performClick();
        Intent page = shadowOf(approve).getNextStartedActivity();
        assertEquals(FoundDetailsActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith(session.server.getBaseUrl() + "/OutsideSignInPersonLeader.aspx?UserID="));
        String html = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("<td>Wang Fang</td>") && html.contains("<td>Dockside depot</td>"));
    }

    /** Has the attendance service answer method with the given response, and the rest as before. */
    private void answer(final String method, final String response) {
        java.util.Map<String, esnserver.EsnServer.Handler> routes = ReflectionHelpers.getField(session.server, "openRoutes");
        final esnserver.EsnServer.Handler handler = routes.get("ckesn/MobileService.ashx");
        routes.put("ckesn/MobileService.ashx", r -> {
            try {
                Class<?> api = Class.forName("esnserver.AttendanceApi");
                String body = ReflectionHelpers.callStaticMethod(api, "decode", ClassParameter.from(byte[].class, r.rawBody));
                if (!body.contains("\"method\":\"" + method + "\"")) {
                    return handler.handle(r);
                }
                r.rawReply = ReflectionHelpers.callStaticMethod(api, "encode", ClassParameter.from(String.class,
                        "{\"flag\":0,\"message\":\"\",\"response\":" + response + "}"));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return new com.google.gson.JsonObject();
        });
    }

    /** A checking month of last year (26th to 25th): each of its days has passed, so each can be tapped. */
    @Test
    public void eachDayOfACheckingMonthOfLastYearCanBeTapped() {
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.YEAR, -1);
        start.set(java.util.Calendar.DAY_OF_MONTH, 26);
        java.util.Calendar end = (java.util.Calendar) start.clone();
        end.add(java.util.Calendar.MONTH, 1);
        end.set(java.util.Calendar.DAY_OF_MONTH, 25);
        answer("GetClock", String.format("{\"maxsize\":0,\"month\":\"%tY-%<tm\",\"gap\":\"%tF至%<tF\",\"list\":[]}", end, start, end));
        openMain();
        MyCheckinActivity mine = Robolectric.buildActivity(MyCheckinActivity.class, new Intent()).setup().get();
        final android.widget.GridView month = (android.widget.GridView) mine.findViewById(R.id.gv_date);
        AppSession.waitFor(() -> month.getAdapter() != null && month.getAdapter().getCount() > 0);
        for (int i = 0; i < month.getAdapter().getCount(); i++) {
            CheckBean day = (CheckBean) month.getAdapter().getItem(i);
            if (day.getDate() > 0) {
                assertTrue(day.getCurrentDate(), month.getAdapter().getView(i, null, month).findViewById(R.id.tv_date).hasOnClickListeners());
            }
        }
    }

    /** A member's approved records (已审考勤): one that comes without its step is listed with the others. */
    @Test
    public void anApprovedRecordWithoutAStepIsListed() {
        answer("GetApprovedRecord", "{\"maxsize\":2,\"list\":[{\"data\":\"2026-01-05\",\"step\":\"2\"},{\"data\":\"2026-01-06\"}]}");
        openMain();
        CheckingApproveDetailActivity detail = Robolectric.buildActivity(CheckingApproveDetailActivity.class, new Intent()
                .putExtra("TYPE", 2).putExtra("ROCAL_ID", "HL002").putExtra("NAME", "Wang Fang")).setup().get();
        final ListView list = (ListView) detail.findViewById(R.id.lv_list);
        AppSession.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void tappingAnAbsentDayInTheMonthShowsItWithTheFillInButton() {
        openMain();
        final MyCheckinActivity mine = Robolectric.buildActivity(MyCheckinActivity.class, new Intent()).setup().get();
        final android.widget.GridView month = (android.widget.GridView) mine.findViewById(R.id.gv_date);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return month.getAdapter() != null && month.getAdapter().getCount() > 0;
            }
        });
        int absent = -1;
        for (int i = 0; i < month.getAdapter().getCount() && absent < 0; i++) {
            absent = "0".equals(((CheckBean) month.getAdapter().getItem(i)).getCheckStatus()) ? i : -1;
        }
        org.junit.Assume.assumeTrue(absent >= 0); // none on the month's first workday
        final String day = ((CheckBean) month.getAdapter().getItem(absent)).getCurrentDate();
        month.getAdapter().getView(absent, null, month).findViewById(R.id.tv_date).performClick();
        final android.widget.TextView date = (android.widget.TextView) mine.findViewById(R.id.tv_date);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return day.equals(date.getText().toString());
            }
        });
        assertEquals(day, date.getText().toString());
        assertEquals("无打卡记录", ((android.widget.TextView) mine.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_add_checking).getVisibility());
    }
}

package com.selrivo.youpu.app.checking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.CheckingSelectLocationBean;
import com.selrivo.youpu.app.checking.bean.SignBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
        upload.findViewById(R.id.tv_submit).performClick();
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
}

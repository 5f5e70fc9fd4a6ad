package com.selrivo.youpu.app.sign;

import static com.selrivo.youpu.AppSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.vo.Signer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sign app (app 205) from the work tab: its guide on the first visit, a sign-in each for Zhao Lei and
 * Li Ming on the same day, the day's rank, 我的签到 and its record.
 */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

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

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertNotNull("no " + screen.getSimpleName(), intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the foot print and waits for the sign-in's answer. */
    private static void signIn(SignActivity sign) {
        final View success = sign.findViewById(R.id.tv_sign_success);
        tap(sign.findViewById(R.id.iv_sign));
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return success.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, success.getVisibility());
    }

    /** A row of the menu under the nav bar's right button. */
    private static <T extends Activity> T menu(SignActivity sign, int row, Class<T> screen) {
        tap(sign.findViewById(R.id.nav_right_bt));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(popup.getContentView().findViewById(row));
        return open(AppSession.waitForStart(sign, screen), screen);
    }

    @Test
    public void twoSignInsOfADayAreRankedInOrderAndCountedInMySigns() {
        session.login("13800000003", "secret03");
        SignGuideActivity guide = open(AppSession.openApp("Sign", SignGuideActivity.class), SignGuideActivity.class);
        String words = AppSession.texts(guide.getWindow().getDecorView());
        assertTrue(words, words.contains("[签到]\n  [摇一摇手机，或点一下脚印，就签到了]"));
        View start = guide.findViewById(R.id.btn_start_sign);
        assertEquals("开始签到", ((TextView) start).getText().toString());
        tap(start);
        signIn(open(AppSession.waitForStart(guide, SignActivity.class), SignActivity.class));

        // the guide was seen: the app opens the sign screen itself
        session.login("13800000001", "secret01");
        SignActivity sign = open(AppSession.openApp("Sign", SignActivity.class), SignActivity.class);
        signIn(sign);

        SignRankActivity rank = menu(sign, R.id.tv_rank, SignRankActivity.class);
        final ListView rows = ((PullToRefreshListView) rank.findViewById(R.id.xlv_rank)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 3;
            }
        });
        int first = rows.getHeaderViewsCount();
        String[] expected = {"Li Ming 2", "Zhao Lei 1", "Li Ming 2"}; // his own row, then the day's order
        for (int i = 0; i < expected.length; i++) {
            Signer signer = (Signer) rows.getAdapter().getItem(first + i);
            assertEquals(expected[i], signer.getName() + " " + signer.getRank());
        }
        assertEquals("今日2人已签到", ((TextView) rank.findViewById(R.id.tv_total_signers)).getText().toString());

        final MySignActivity mine = menu(sign, R.id.tv_my_sign, MySignActivity.class);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((TextView) mine.findViewById(R.id.tv_month_sign_count)).getText().length() > 0;
            }
        });
        assertEquals("1", ((TextView) mine.findViewById(R.id.tv_month_sign_count)).getText().toString());
        tap(mine.findViewById(R.id.nav_right_tv));
        MySignRecordActivity record = open(AppSession.waitForStart(mine, MySignRecordActivity.class), MySignRecordActivity.class);
        final ListView days = ((PullToRefreshListView) record.findViewById(R.id.list)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return days.getAdapter() != null && days.getAdapter().getCount() - days.getHeaderViewsCount() - days.getFooterViewsCount() == 1;
            }
        });
        Signer day = (Signer) days.getAdapter().getItem(days.getHeaderViewsCount());
        assertEquals(String.format("%tF", new java.util.Date()),
                String.format("%tF", new java.util.Date(Long.parseLong(day.getSign_time()) * 1000)));
    }

    /** Location refused on the first tap: once it is allowed, the next tap signs in. */
    @Test
    public void aTapAfterARefusedLocationSignsIn() {
        session.login("13800000001", "secret01");
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        SignActivity sign = open(new Intent(RuntimeEnvironment.getApplication(), SignActivity.class), SignActivity.class);
        tap(sign.findViewById(R.id.iv_sign));
        sign.onRequestPermissionsResult(17, location,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        signIn(sign);
    }
}

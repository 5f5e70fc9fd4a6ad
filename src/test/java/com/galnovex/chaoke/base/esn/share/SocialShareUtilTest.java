package com.galnovex.chaoke.base.esn.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.user.profile.QrCodeShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing: the "me" tab's QR card (QrCodeShareDialog) -> share -> WeChat goes through SocialShareUtil; with no
 * WeChat on the device the user is told the share failed.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareUtilTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void qrCardSharedToWeChatReportsTheFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QrCodeShareDialog card = new QrCodeShareDialog(activity);
        card.showDialog();
        card.setMyInfo(null);

        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        Dialog platforms = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) platforms.findViewById(R.id.social_share_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        assertEquals(activity.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondShareReportsOnlyItsOwnOutcome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        SocialShareUtil.openShare(activity, 1, "Card", "Hello", "https://example.com/a", "");
        SocialShareUtil.openShare(activity, 1, "Card", "Hello", "https://example.com/b", "");

        // one failure toast per share: the first share's listener must not fire again
        assertEquals(2, ShadowToast.shownToastCount());
    }
}

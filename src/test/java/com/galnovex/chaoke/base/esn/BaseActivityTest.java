package com.galnovex.chaoke.base.esn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.galnovex.chaoke.base.AppResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The base screen's progress and notice dialogs, which every screen of the app uses.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void progressDialogShowsItsMessageAndClosesOnPause() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();

        activity.showProgressDialog("正在加载");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView text = (TextView) dialog.findViewById(AppResourceIds.IdRes2.dialog_text);
        assertEquals("正在加载", text.getText().toString());

        controller.pause();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noticeDialogClosesItselfAfterItsDelay() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        activity.showCustomDialog("发送成功", 1000L);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FeedDialog);
        assertTrue(dialog.isShowing());

        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
    }
}

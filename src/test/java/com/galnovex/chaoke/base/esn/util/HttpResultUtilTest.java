package com.galnovex.chaoke.base.esn.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * Server replies are read into a Jmodel and failures shown as their tip_level asks.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpResultUtilTest {

    @Test
    public void replyIsReadWithItsDataType() {
        Jmodel jmodel = GsonUtils.getJmodel(
                "{\"error_code\":\"0\",\"tip_level\":2,\"data\":[\"a\",\"b\"]}", String[].class);
        assertEquals("0", jmodel.getError_code());
        assertEquals(2, jmodel.getTip_level());
        assertEquals("b", ((String[]) jmodel.getData())[1]);

    }

    @Test
    public void tipLevelChoosesHowTheErrorIsShown() {
        Application app = RuntimeEnvironment.getApplication();

        HttpResultUtil.showErrorByTipLevel(app,
                GsonUtils.getJmodel("{\"error_code\":\"7\",\"tip_level\":2,\"error_description\":\"no right\"}", null));
        assertEquals("no right", ShadowToast.getTextOfLatestToast());

        HttpResultUtil.showErrorByTipLevel(app,
                GsonUtils.getJmodel("{\"error_code\":\"7\",\"tip_level\":-1,\"error_description\":\"hidden\"}", null));
        assertEquals(app.getString(R.string.tip_level_fail), ShadowToast.getTextOfLatestToast());

        int shown = ShadowToast.shownToastCount();
        HttpResultUtil.showErrorByTipLevel(app,
                GsonUtils.getJmodel("{\"error_code\":\"7\",\"tip_level\":0,\"error_description\":\"quiet\"}", null));
        assertEquals(shown, ShadowToast.shownToastCount());

        // Level 1 asks for a dialog; without a screen to show one it falls back to a toast.
        HttpResultUtil.showErrorByTipLevel(app,
                GsonUtils.getJmodel("{\"error_code\":\"7\",\"tip_level\":1,\"error_description\":\"in dialog\"}", null));
        assertEquals("in dialog", ShadowToast.getTextOfLatestToast());
    }
}

package com.galnovex.chaoke.base.esn.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.galnovex.chaoke.base.esn.contants.Consts;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * A picture opened in the image browser (as UserInfoActivity shows an avatar): a long press finds
 * the QR code in it, and the dialog's scan entry acts on it through ScanResult.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowserActivityTest {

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
    public void codeInAPictureOpensTheMembersPage() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("https://qr.example/card?upesntype=myqrcode&member_id=2003",
                BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        ImageIO.write(image, "png", picture);
        ArrayList<String> pictures = new ArrayList<String>();
        pictures.add("file://" + picture.getPath());
        Intent intent = new Intent().putExtra("key_all_model_files_info", pictures)
                .putExtra("key_current_display_index", 0).putExtra("image_browser_model", 273)
                .putExtra("extra_type", 4371);
        final ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, intent)
                .setup().get();

        browser.findViewById(R.id.image_pager_id).findViewById(R.id.iv_image).performLongClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return dialog.findViewById(R.id.scan).getVisibility() == View.VISIBLE;
            }
        });
        dialog.findViewById(R.id.scan).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return browser.isFinishing();
            }
        });
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(2003, opened.getIntExtra(Consts.UserInfo.EXTRA_MEMBER_ID, 0));
    }
}


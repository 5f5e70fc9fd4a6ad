package com.selrivo.youpu.library.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.galnovex.chaoke.base.esn.view.NavBar;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * PDF reading and signing: the preview screen opened as the web page's document handler
 * (DocFileHandler.startPdfPreview) opens it; the viewer licence check is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfPreviewActivityTest {
    private final AppSession session = new AppSession();

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void previewOpensAndTheViewerLicenceIsRefused() {
        session.login("13800000001", "secret01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File pdf = new File("/usr/share/doc/shared-mime-info/shared-mime-info-spec.pdf");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf));
        intent.setClassName(RuntimeEnvironment.getApplication(), PdfPreviewActivity.class.getName());
        intent.putExtra(PdfPreviewActivity.FILE_NAME, "spec.pdf");
        intent.putExtra(PdfPreviewActivity.FILE_PATH, pdf.getPath());
        intent.putExtra(PdfPreviewActivity.BE_SIGN, true);
        PdfPreviewActivity activity = Robolectric.buildActivity(PdfPreviewActivity.class, intent).setup().get();
        AppSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertEquals("授权验证失败", shadowOf(refused).getMessage().toString());
        assertEquals("spec.pdf", ((NavBar) activity.findViewById(R.id.nav_bar)).getTitle());
    }
}

package com.pelmetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.pelmetia.PhotoSDkApi;
import com.selrivo.youpu.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The SDK's OCR (PhotoSDkApi.StartPhotoOCR): the camera screen saves the shot and hands its file to the invoice screen. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityNewTest {

    @Test
    public void theShotIsSavedAndHandedToTheInvoiceScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PhotoSDkApi.init(app).StartPhotoOCR(app, new OCROptCallBack() {
            @Override
            public void OCRBack(String result) {
            }
        });
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(TakePhotoActivityNew.class.getName(), camera.getComponent().getClassName());
        final TakePhotoActivityNew take = Robolectric.buildActivity(TakePhotoActivityNew.class, camera).setup().get();

        // the camera hands over its picture
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 400, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        take.onPictureTaken2(jpeg.toByteArray(), null);
        Intent next = AppSession.waitForStart(take, MyOCR1002.class);
        File shot = new File(next.getStringExtra("path"));
        assertTrue(shot + " is missing", shot.isFile() && shot.length() > 0);
    }
}

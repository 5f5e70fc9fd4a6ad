package com.galnovex.chaoke.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Finding a QR code in a picture file, as the image browsers do on a long press.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeResultTest {

    private File write(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void decodesQrCodeFromFileUri() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("https://example.test/join?upesntype=qz&k=42",
                BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = write("qr.png", bitmap);

        assertEquals("https://example.test/join?upesntype=qz&k=42",
                QrCodeResult.decode("file://" + file.getPath()).getText());
    }

    @Test
    public void pictureWithoutCodeOrNoFileGivesNull() throws Exception {
        Bitmap plain = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);

        assertNull(QrCodeResult.decodeImage(write("plain.png", plain).getPath()));
        assertNull(QrCodeResult.decode("/no/such/file.png"));
    }
}

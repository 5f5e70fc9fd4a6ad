package com.galnovex.chaoke.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Finding a QR code in a picture file, as the image browsers do on a long press.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeResultTest {

    private File write(String name, BufferedImage image) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void decodesQrCodeFromFileUri() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("https://example.test/join?upesntype=qz&k=42",
                BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = write("qr.png", image);

        assertEquals("https://example.test/join?upesntype=qz&k=42",
                QrCodeResult.decode("file://" + file.getPath()).getText());
    }

    @Test
    public void pictureWithoutCodeOrNoFileGivesNull() throws Exception {
        BufferedImage plain = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);

        assertNull(QrCodeResult.decodeImage(write("plain.png", plain).getPath()));
        assertNull(QrCodeResult.decode("/no/such/file.png"));
    }
}

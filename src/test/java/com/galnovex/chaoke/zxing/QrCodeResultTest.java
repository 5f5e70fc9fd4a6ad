package com.galnovex.chaoke.zxing;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A picture without a QR code, or no picture at all, gives no scan result (the image browser then
 * offers no scan entry).
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeResultTest {

    private File write(String name, BufferedImage image) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void pictureWithoutCodeOrNoFileGivesNull() throws Exception {
        BufferedImage plain = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);

        assertNull(QrCodeResult.decodeImage(write("plain.png", plain).getPath()));
        assertNull(QrCodeResult.decode("/no/such/file.png"));
    }
}

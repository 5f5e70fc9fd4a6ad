// Stand-in for the MuPDF engine's page calls (MuPdfPage natives): bounds, rotation, rendering and text through Apache PDFBox.
package mupdf;

import android.graphics.Bitmap;

import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

/**
 * Pages are views onto their document: one handle per page for the document's life. Rendering
 * draws the page with PDFBox into an AWT image and copies its pixels into the Android bitmap.
 */
@Implements(value = MuPdfPage.class, isInAndroidSdk = false)
public class ShadowMuPdfPage {

    /** pageNo counts from 1; 0 when the document has no such page. */
    @Implementation
    protected static long open(long docHandle, int pageNo) {
        MuPdfEngine.Doc doc = MuPdfEngine.doc(docHandle);
        return doc == null ? 0 : MuPdfEngine.pageHandle(doc, pageNo - 1);
    }

    /** {0, 0, width, height} of the page as shown (turned by its rotation), in points. */
    @Implementation
    protected static void getBounds(long docHandle, long pageHandle, float[] bounds) {
        MuPdfEngine.Page page = MuPdfEngine.page(pageHandle);
        if (page == null) {
            return;
        }
        PDPage pd = page.pd();
        PDRectangle box = pd.getCropBox();
        boolean turned = pd.getRotation() % 180 != 0;
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = turned ? box.getHeight() : box.getWidth();
        bounds[3] = turned ? box.getWidth() : box.getHeight();
    }

    @Implementation
    protected static int getRotate(long docHandle, long pageHandle) {
        MuPdfEngine.Page page = MuPdfEngine.page(pageHandle);
        return page == null ? 0 : page.pd().getRotation();
    }

    /** matrix {a, b, c, d, e, f} takes page points (from the top-left corner) to bitmap pixels. */
    @Implementation
    protected static boolean renderPage(long docHandle, long pageHandle, int[] viewbox, float[] matrix, Bitmap bitmap) {
        MuPdfEngine.Page page = MuPdfEngine.page(pageHandle);
        if (page == null) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // PDFBox clears the page with the background colour
        g.setBackground(java.awt.Color.WHITE);
        g.clearRect(0, 0, w, h);
        g.transform(new AffineTransform(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]));
        try {
            synchronized (page.doc) {
                page.doc.renderer.renderPageToGraphics(page.index, g);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            g.dispose();
        }
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        return true;
    }

    /** The page's characters in reading order; boxes gets {left, top, right, bottom} of each. */
    @Implementation
    protected static String[] getText(long docHandle, long pageHandle, List<float[]> boxes) {
        MuPdfEngine.Page page = MuPdfEngine.page(pageHandle);
        if (page == null) {
            return new String[0];
        }
        List<String> chars = MuPdfEngine.text(page, boxes);
        return chars.toArray(new String[0]);
    }
}

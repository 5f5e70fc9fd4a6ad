// Stand-in for the MuPDF engine (native library "mupdf") behind MuPdfDocument and MuPdfPage: documents, pages and annotations known by handles, the work handed on to Apache PDFBox.
package mupdf;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's objects as the Java side sees them: every document, page and annotation is a
 * number (never 0 or -1, which the callers read as "none"). Page positions are in points from the
 * page's top-left corner, as the viewer counts them; PDF space counts from the bottom-left.
 */
final class MuPdfEngine {

    /** The viewer's own annotation data (type, author, file name) kept in the annotation. */
    static final COSName INFO = COSName.getPDFName("AnnotInfo");

    private static final Map<Long, Object> handles = new HashMap<Long, Object>();
    private static long next = 1;

    private MuPdfEngine() {
    }

    /** An open document; the file it came from is where save writes. */
    static final class Doc {
        final PDDocument pdf;
        final String path;
        final PDFRenderer renderer;
        final Map<Integer, Long> pages = new HashMap<Integer, Long>();
        final Map<COSDictionary, Long> annots = new IdentityHashMap<COSDictionary, Long>();

        Doc(PDDocument pdf, String path) {
            this.pdf = pdf;
            this.path = path;
            this.renderer = new PDFRenderer(pdf);
        }
    }

    static final class Page {
        final Doc doc;
        final int index;

        Page(Doc doc, int index) {
            this.doc = doc;
            this.index = index;
        }

        PDPage pd() {
            return doc.pdf.getPage(index);
        }
    }

    static final class Annot {
        final Page page;
        final PDAnnotation annotation;

        Annot(Page page, PDAnnotation annotation) {
            this.page = page;
            this.annotation = annotation;
        }

        COSDictionary dict() {
            return annotation.getCOSObject();
        }
    }

    static synchronized long open(byte[] data, String password, String path) {
        try {
            PDDocument pdf = Loader.loadPDF(data, password == null ? "" : password);
            return register(new Doc(pdf, path));
        } catch (IOException e) {
            throw new RuntimeException("cannot open document", e);
        }
    }

    private static synchronized long register(Object o) {
        long h = next++;
        handles.put(h, o);
        return h;
    }

    static synchronized Doc doc(long handle) {
        Object o = handles.get(handle);
        return o instanceof Doc ? (Doc) o : null;
    }

    static synchronized Page page(long handle) {
        Object o = handles.get(handle);
        return o instanceof Page ? (Page) o : null;
    }

    static synchronized Annot annot(long handle) {
        Object o = handles.get(handle);
        return o instanceof Annot ? (Annot) o : null;
    }

    /** The handle of the page (index from 0); one handle per page for the document's life. */
    static synchronized long pageHandle(Doc doc, int index) {
        if (index < 0 || index >= doc.pdf.getNumberOfPages()) {
            return 0;
        }
        Long h = doc.pages.get(index);
        if (h == null) {
            h = register(new Page(doc, index));
            doc.pages.put(index, h);
        }
        return h;
    }

    static synchronized long annotHandle(Page page, PDAnnotation annotation) {
        Long h = page.doc.annots.get(annotation.getCOSObject());
        if (h == null) {
            h = register(new Annot(page, annotation));
            page.doc.annots.put(annotation.getCOSObject(), h);
        }
        return h;
    }

    /** The page box from the top-left corner: {left, top, right, bottom} of a rect in PDF space. */
    static float[] toPage(PDPage page, PDRectangle r) {
        PDRectangle box = page.getCropBox();
        return new float[]{r.getLowerLeftX() - box.getLowerLeftX(), box.getUpperRightY() - r.getUpperRightY(),
                r.getUpperRightX() - box.getLowerLeftX(), box.getUpperRightY() - r.getLowerLeftY()};
    }

    /** A w x h rect whose top-left corner is (x, y) on the page, in PDF space. */
    static PDRectangle toPdf(PDPage page, float x, float y, float w, float h) {
        PDRectangle box = page.getCropBox();
        return new PDRectangle(box.getLowerLeftX() + x, box.getUpperRightY() - y - h, w, h);
    }

    /** Gives the annotation a normal appearance drawn by the content stream (in a 0,0,w,h box). */
    static PDAppearanceStream appearance(PDDocument pdf, PDAnnotation annotation, String content) throws IOException {
        PDRectangle r = annotation.getRectangle();
        PDAppearanceStream stream = new PDAppearanceStream(pdf);
        stream.setBBox(new PDRectangle(r.getWidth(), r.getHeight()));
        stream.setResources(new PDResources());
        OutputStream out = stream.getContentStream().createOutputStream();
        out.write(content.getBytes(StandardCharsets.US_ASCII));
        out.close();
        PDAppearanceDictionary ap = new PDAppearanceDictionary();
        ap.setNormalAppearance(stream);
        annotation.setAppearance(ap);
        return stream;
    }

    /** Puts the annotation on its page. */
    static long add(Page page, PDAnnotation annotation) throws IOException {
        List<PDAnnotation> all = page.pd().getAnnotations();
        all.add(annotation);
        page.pd().setAnnotations(all);
        return annotHandle(page, annotation);
    }

    /** Each character of the page in reading order, with its box in boxes. */
    static List<String> text(Page page, final List<float[]> boxes) {
        final List<String> chars = new ArrayList<String>();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    for (TextPosition t : positions) {
                        chars.add(t.getUnicode());
                        boxes.add(box(t));
                    }
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(page.index + 1);
            stripper.setEndPage(page.index + 1);
            synchronized (page.doc) {
                stripper.getText(page.doc.pdf);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return chars;
    }

    /** {left, top, right, bottom} of a character (points from the page's top-left corner). */
    private static float[] box(TextPosition t) {
        float left = t.getXDirAdj();
        float bottom = t.getYDirAdj();
        return new float[]{left, bottom - t.getHeightDir(), left + t.getWidthDirAdj(), bottom};
    }
}

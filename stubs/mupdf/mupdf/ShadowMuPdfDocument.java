// Stand-in for the MuPDF engine's document calls (MuPdfDocument natives): open, pages, annotations, save and save-as through Apache PDFBox.
package mupdf;

import com.almetix.iapppdf.core.codec.CodecPageInfo;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSound;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.util.DateConverter;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Positions passed in and out are points from the page's top-left corner. An annotation keeps the
 * viewer's JSON info (type, author, file name) under /AnnotInfo; its subtype is that type. Where
 * a caller passes a creation date ("D:yyyyMMddHHmmss..." or "yyyyMMddHHmmss") it is kept,
 * otherwise the annotation is dated now.
 */
@Implements(value = MuPdfDocument.class, isInAndroidSdk = false)
public class ShadowMuPdfDocument {

    private static final COSName SOUND = COSName.getPDFName("Sound");
    private static final COSName IMAGE = COSName.getPDFName("Im");

    @Implementation
    protected static long open(int storageSizeInBytes, int format, String path, String password, String[] encodingName) {
        try {
            return MuPdfEngine.open(Files.readAllBytes(new File(path).toPath()), password, path);
        } catch (IOException e) {
            throw new RuntimeException("cannot open " + path, e);
        }
    }

    @Implementation
    protected static long openFromBuffer(int storageSizeInBytes, int format, byte[] buffer, String password, String[] encodingName) {
        return MuPdfEngine.open(buffer, password, null);
    }

    @Implementation
    protected static int getPageCount(long handle) {
        MuPdfEngine.Doc doc = MuPdfEngine.doc(handle);
        return doc == null ? 0 : doc.pdf.getNumberOfPages();
    }

    /** Size (points, unturned) and rotation of page pageNo (from 1); -1 when there is no such page. */
    @Implementation
    protected static int getPageInfo(long handle, int pageNo, CodecPageInfo pageInfo) {
        MuPdfEngine.Doc doc = MuPdfEngine.doc(handle);
        if (doc == null || pageNo < 1 || pageNo > doc.pdf.getNumberOfPages()) {
            return -1;
        }
        PDPage page = doc.pdf.getPage(pageNo - 1);
        pageInfo.width = Math.round(page.getCropBox().getWidth());
        pageInfo.height = Math.round(page.getCropBox().getHeight());
        pageInfo.rotation = page.getRotation();
        pageInfo.dpi = 72;
        return 0;
    }

    /** Writes the document back to the file it was opened from; -1 for a document from a buffer. */
    @Implementation
    protected static long save(long handle) {
        MuPdfEngine.Doc doc = MuPdfEngine.doc(handle);
        return doc == null || doc.path == null ? -1 : write(doc, doc.path);
    }

    @Implementation
    protected static long saveAs(long handle, String path) {
        MuPdfEngine.Doc doc = MuPdfEngine.doc(handle);
        return doc == null ? -1 : write(doc, path);
    }

    private static long write(MuPdfEngine.Doc doc, String path) {
        synchronized (doc) {
            try {
                doc.pdf.save(new File(path));
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }
    }

    /** A text note (an icon 20 x 18 centred on x, y) holding txt; answers its id. */
    @Implementation
    protected static String insertAnnotByPos(long handle, int pageIndex, long pageHandle, float x, float y, String txt,
            String author, String created, String info, String stamp, String savePath) {
        MuPdfEngine.Page page = MuPdfEngine.page(pageHandle);
        if (page == null) {
            return null;
        }
        synchronized (page.doc) {
            PDAnnotationText note = new PDAnnotationText();
            note.setName(PDAnnotationText.NAME_COMMENT);
            note.setColor(new PDColor(new float[]{1f, 0.8f, 0f}, PDDeviceRGB.INSTANCE));
            note.setContents(txt);
            note.setRectangle(MuPdfEngine.toPdf(page.pd(), x - 10, y - 9, 20, 18));
            note.constructAppearances(page.doc.pdf);
            return add(page, note, author, created, info);
        }
    }

    /** A sound (raw samples with their rate, channels and bits) under an icon 20 x 20 centred on x, y. */
    @Implementation
    protected static long insertSoundByPosNew(long handle, int pageIndex, long pageHandle, float x, float y, String name,
            String author, byte[] raw, int rate, int channels, int bits, String info, String created) {
        MuPdfEngine.Page page = MuPdfEngine.page(pageHandle);
        if (page == null) {
            return -1;
        }
        synchronized (page.doc) {
            try {
                PDAnnotationSound sound = new PDAnnotationSound();
                sound.setContents(name);
                sound.setRectangle(MuPdfEngine.toPdf(page.pd(), x - 10, y - 10, 20, 20));
                COSStream samples = page.doc.pdf.getDocument().createCOSStream();
                OutputStream out = samples.createOutputStream();
                out.write(raw == null ? new byte[0] : raw);
                out.close();
                samples.setItem(COSName.TYPE, SOUND);
                samples.setInt(COSName.R, rate);
                samples.setInt(COSName.C, channels);
                samples.setInt(COSName.B, bits);
                samples.setItem(COSName.E, COSName.getPDFName("Signed"));
                sound.getCOSObject().setItem(SOUND, samples);
                // PDFBox draws no sound icon: a blue square with a white bar
                MuPdfEngine.appearance(page.doc.pdf, sound, "0.13 0.59 0.95 rg 0 0 20 20 re f 1 g 6 5 8 10 re f");
                add(page, sound, author, created, info);
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }
    }

    /** Handwriting: PDF drawing operators (in a 0, 0, w, h box) shown in the box at x, y. */
    @Implementation
    protected static String insertVectorByPos(long handle, int pageIndex, long pageHandle, float x, float y, float w, float h,
            String author, String content, String color, String info, String created, boolean saveVector, String password) {
        MuPdfEngine.Page page = MuPdfEngine.page(pageHandle);
        if (page == null) {
            return null;
        }
        synchronized (page.doc) {
            try {
                PDAnnotation ink = stamp(info);
                ink.setRectangle(MuPdfEngine.toPdf(page.pd(), x, y, w, h));
                MuPdfEngine.appearance(page.doc.pdf, ink, content);
                return add(page, ink, author, created, info);
            } catch (IOException e) {
                return null;
            }
        }
    }

    /** A picture (the PNG file at path, whatever its name ends in) shown in the w x h box at x, y; answers its id. */
    @Implementation
    protected static String insertPNGImageByPos(long handle, int pageIndex, long pageHandle, float x, float y, float w, float h,
            String path, String name, String author, String info, String stamp, String savePath) {
        MuPdfEngine.Page page = MuPdfEngine.page(pageHandle);
        if (page == null) {
            return null;
        }
        synchronized (page.doc) {
            try {
                PDImageXObject image = PDImageXObject.createFromFileByContent(new File(path), page.doc.pdf);
                PDAnnotation picture = stamp(info);
                picture.setRectangle(MuPdfEngine.toPdf(page.pd(), x, y, w, h));
                MuPdfEngine.appearance(page.doc.pdf, picture, String.format(Locale.ROOT, "q %.3f 0 0 %.3f 0 0 cm /Im Do Q", w, h))
                        .getResources().put(IMAGE, image);
                return add(page, picture, author, null, info);
            } catch (IOException e) {
                return null;
            }
        }
    }

    /** An annotation of the info's type ("Stamp" when it names none). */
    private static PDAnnotation stamp(String info) {
        String type = field(info, "type");
        if (type.isEmpty() || PDAnnotationRubberStamp.SUB_TYPE.equals(type)) {
            return new PDAnnotationRubberStamp();
        }
        COSDictionary dict = new COSDictionary();
        dict.setItem(COSName.TYPE, COSName.ANNOT);
        dict.setName(COSName.SUBTYPE, type);
        try {
            return PDAnnotation.createAnnotation(dict);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String add(MuPdfEngine.Page page, PDAnnotation annotation, String author, String created, String info) {
        String id = UUID.randomUUID().toString();
        COSDictionary dict = annotation.getCOSObject();
        dict.setString(COSName.T, author);
        dict.setString(COSName.NM, id);
        String date = date(created);
        dict.setString(COSName.CREATION_DATE, date);
        dict.setString(COSName.M, date);
        dict.setString(MuPdfEngine.INFO, info);
        annotation.setPrinted(true);
        try {
            MuPdfEngine.add(page, annotation);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return id;
    }

    private static String date(String given) {
        if (given != null) {
            String digits = given.startsWith("D:") ? given.substring(2) : given;
            if (digits.matches("\\d{14}.*")) {
                return "D:" + digits;
            }
        }
        return DateConverter.toString(Calendar.getInstance());
    }

    private static String field(String json, String key) {
        if (json == null || json.isEmpty()) {
            return "";
        }
        try {
            return new JSONObject(json).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    /** The annotations of the page whose box meets the area (top, bottom, left, right). */
    @Implementation
    protected static long[] getAnnoInArea(long pageHandle, float top, float bottom, float left, float right) {
        MuPdfEngine.Page page = MuPdfEngine.page(pageHandle);
        if (page == null) {
            return new long[0];
        }
        List<Long> found = new ArrayList<Long>();
        synchronized (page.doc) {
            try {
                PDPage pd = page.pd();
                for (PDAnnotation a : pd.getAnnotations()) {
                    float[] r = MuPdfEngine.toPage(pd, a.getRectangle());
                    if (r[0] <= right && r[2] >= left && r[1] <= bottom && r[3] >= top) {
                        found.add(MuPdfEngine.annotHandle(page, a));
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        long[] out = new long[found.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = found.get(i);
        }
        return out;
    }

    @Implementation
    protected static String getAnnotSubType(long handle) {
        MuPdfEngine.Annot a = MuPdfEngine.annot(handle);
        return a == null ? "" : a.annotation.getSubtype();
    }

    @Implementation
    protected static String getAnnotInfo(long handle) {
        return string(handle, MuPdfEngine.INFO);
    }

    @Implementation
    protected static String getAnnotAuthor(long handle) {
        return string(handle, COSName.T);
    }

    @Implementation
    protected static String getAnnotText(long handle) {
        return string(handle, COSName.CONTENTS);
    }

    @Implementation
    protected static String getAnnotCreateTime(long handle) {
        return string(handle, COSName.CREATION_DATE);
    }

    private static String string(long handle, COSName key) {
        MuPdfEngine.Annot a = MuPdfEngine.annot(handle);
        if (a == null) {
            return "";
        }
        String value = a.dict().getString(key);
        return value == null ? "" : value;
    }

    @Implementation
    protected static int getAnnotFlag(long handle) {
        MuPdfEngine.Annot a = MuPdfEngine.annot(handle);
        return a == null ? 0 : a.annotation.getAnnotationFlags();
    }

    @Implementation
    protected static int getAnnotSoundRate(long handle) {
        COSStream s = sound(handle);
        return s == null ? -1 : s.getInt(COSName.R);
    }

    @Implementation
    protected static int getAnnotSoundChannels(long handle) {
        COSStream s = sound(handle);
        return s == null ? -1 : s.getInt(COSName.C, 1);
    }

    @Implementation
    protected static int getAnnotSoundBitspersample(long handle) {
        COSStream s = sound(handle);
        return s == null ? -1 : s.getInt(COSName.B, 8);
    }

    @Implementation
    protected static byte[] getAnnotSoundRaw(long handle) {
        COSStream s = sound(handle);
        if (s == null) {
            return null;
        }
        try (InputStream in = s.createInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static COSStream sound(long handle) {
        MuPdfEngine.Annot a = MuPdfEngine.annot(handle);
        COSBase s = a == null ? null : a.dict().getDictionaryObject(SOUND);
        return s instanceof COSStream ? (COSStream) s : null;
    }

    /**
     * The signature field on the page that holds the point (PDF space, from the bottom-left):
     * {field, widget}, both its widget's handle, or {-1, -1}.
     */
    @Implementation
    protected static long[] getSignatureInRect(long handle, int pageIndex, float x, float y) {
        long found = widgetAt(handle, pageIndex, x, y, true);
        return new long[]{found, found};
    }

    /** The form field widget on the page that holds the point (PDF space), or -1. */
    @Implementation
    protected static long getFieldInRect(long handle, int pageIndex, float x, float y) {
        return widgetAt(handle, pageIndex, x, y, false);
    }

    private static long widgetAt(long handle, int pageIndex, float x, float y, boolean signature) {
        MuPdfEngine.Doc doc = MuPdfEngine.doc(handle);
        MuPdfEngine.Page page = doc == null ? null : MuPdfEngine.page(MuPdfEngine.pageHandle(doc, pageIndex));
        if (page == null) {
            return -1;
        }
        synchronized (doc) {
            try {
                for (PDAnnotation a : page.pd().getAnnotations()) {
                    // the field's type is on the widget or on the field above it
                    COSName type = null;
                    for (COSDictionary d = a.getCOSObject(); d != null && type == null; d = d.getCOSDictionary(COSName.PARENT)) {
                        type = d.getCOSName(COSName.FT);
                    }
                    if (a instanceof PDAnnotationWidget && type != null && signature == COSName.SIG.equals(type)
                            && a.getRectangle() != null && a.getRectangle().contains(x, y)) {
                        return MuPdfEngine.annotHandle(page, a);
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return -1;
    }
}

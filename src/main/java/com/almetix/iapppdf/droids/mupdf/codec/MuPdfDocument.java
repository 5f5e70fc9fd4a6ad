/*
 * Wraps a natively opened document handle for the codec layer. The constructors open a file path
 * or an in-memory byte buffer through static native calls and pass the returned handle to the base
 * constructor. The methods below read it back as documentHandle for page access, page count, page
 * info, outline and freeing. The Java side turns 0-based page indexes into the 1-based page
 * numbers the natives take, folds rotation into 0..359 and turns link target points into page
 * fractions. The many public static natives take raw handles, so other code can work on
 * annotations, fields, signatures, attachments and saving directly.
 */
package com.almetix.iapppdf.droids.mupdf.codec;

import android.graphics.RectF;
import android.util.Log;

import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.core.codec.AbstractCodecDocument;
import com.almetix.iapppdf.core.codec.CodecPage;
import com.almetix.iapppdf.core.codec.CodecPageInfo;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.pdfservice.Attachment;

import java.util.ArrayList;
import java.util.List;

public class MuPdfDocument extends AbstractCodecDocument
{
    /**
     * Value 0 for the format argument that both constructors forward to the native open calls.
     */
    public static final int FORMAT_PDF = 0;

    MuPdfDocument(MuPdfContext muPdfContext, int format, String path, String password, String encodingName[])
    {
        // open must be static because it runs inside the super(...) argument, before this object
        // exists. The storage size from settings is shifted left by 20, turning megabytes into
        // bytes: 64 becomes 67,108,864. Because the shift is on an int, only settings below 2048
        // give a positive byte count.
        super(muPdfContext, open((AppSettings.current().getPdfStorageSize()) << (20), format, path, password, encodingName));
        // These three log lines run only after the native open has returned and the base
        // constructor has finished, all under the tag "pdf".
        Log.d("pdf", String.valueOf(AppSettings.current().getPdfStorageSize()));
        Log.d("pdf", String.valueOf(format));
        Log.d("pdf", String.valueOf(path));
    }


    /**
     * Same as the path constructor, including the megabyte-to-byte budget, but the document bytes
     * come from the given array instead of a file.
     */
    MuPdfDocument(MuPdfContext muPdfContext, int format, byte buffer[], String password, String encodingName[])
    {
        super(muPdfContext, openFromBuffer((AppSettings.current().getPdfStorageSize()) << (20), format, buffer, password, encodingName));
    }

    public static native void addAttachment(long handle, byte attachmentData[], String attachmentName);

    public static native void deleteAnnotWithAuthor(long handle, String tYes, String in);

    public static native void deleteAttachment(long handle, int pageNo);

    public static native void deleteImage(long l, String initdata);

    public static native void deleteOneImage(long l);

    public static native void encryptionDocument(long l, String s);

    public static native void free(long l);

    public static native void freePage(long l);

    public static native long[] getAllAnnotations(long handle);

    public static native long[] getAllAnnotationsBySubType(long l, String s);

    public static native long getAnno(long l, float f, float f1);

    public static native long getAnnoByRect(long l, float f, float f1, float f2, float f3);

    public static native long[] getAnnoInArea(long l, float f, float f1, float f2, float f3);

    public static native String getAnnotAuthor(long l);

    public static native String getAnnotCreateTime(long l);

    public static native int getAnnotFlag(long l);

    public static native String getAnnotId(long l);

    public static native String getAnnotInfo(long l);

    public static native String getAnnotModifyTime(long l);

    public static native String getAnnotProtectedContent(long l);

    public static native float[] getAnnotRect(long l);

    public static native float[] getAnnotRectToUser(long l, long l1);

    public static native long[] getAnnotSignatures(long l, String s);

    public static native int getAnnotSoundBitspersample(long l);

    public static native int getAnnotSoundChannels(long l);

    public static native String getAnnotSoundData(long l);

    public static native int getAnnotSoundRate(long l);

    public static native byte[] getAnnotSoundRaw(long l);

    public static native String getAnnotSubType(long l);

    public static native String getAnnotText(long l);

    public static native String getAnnotType(long l);

    public static native String getAnnotVerctorData(long l);

    public static native byte[] getAnnotVerctorDataByte(long l);

    public static native long[] getAnnotations(long handle, String subType);

    public static native long[] getAnnotationsByRect(long l, float f, float f1, float f2, float f3);

    public static native ArrayList<Attachment> getAttachments(long handle);

    public static native Object[] getDataNameArr(long l);

    public static native String getFieldContent(long l);

    public static native String getFieldContentFormat(long l);

    public static native int getFieldContentType(long l);

    public static native long getFieldInRect(long l, int i, float f, float f1);

    public static native float[] getFieldRect(long l);

    public static native int getFieldType(long l);

    public static native long[] getFieldsIndocument(long l);

    /**
     * Private overload taking the raw handle; the public getPageCount() below is the entry point
     * and supplies documentHandle.
     */
    private static native int getPageCount(long handle);

    /**
     * Fills the passed CodecPageInfo in place. Both callers here treat a return of -1 as failure;
     * the page argument is the 1-based number, not an index.
     */
    static native int getPageInfo(long handle, int pageNo, CodecPageInfo pageInfo);

    public static native int[] getPageNumbersWithFieldName(long l, String s);

    public static native int getPageRotate(long l);

    public static native boolean getSignFlag(long l);

    public static native int[] getSignatureByteRange(long l);

    public static native byte[] getSignatureContent(long l);

    public static native long[] getSignatureInRect(long l, int i, float f, float f1);

    public static native String getSignatureSubfilter(long l);

    public static native long hasField(long l, String s);

    public static native long hasFieldInDocument(long l, String s);

    public static native int hasSigned(long handle);

    public static native String insertAnnotByPos(long l, int i, long l1, float f, float f1, String s, String s1, String s2, String s3, String s4, 
            String s5);

    public static native long insertBlankPage(long l, int i);

    public static native String insertImageByPos(long l, int i, long l1, float f, float f1, float f2, float f3, String s, String s1, String s2, 
            String s3, String s4, String s5);

    public static native long insertImageByPosWithPNG(long l, int i, long l1, float f, float f1, float f2, float f3, int j, int k, String s, 
            String s1, String s2, String s3, byte data[], int l2, String s4);

    public static native long insertImageToSignature(long l, int i, long l1, float f, float f1, float f2, float f3, String s, String s1, String s2, 
            String s3, String s4);

    public static native long insertKGSignatureByPos(long l, int i, float f, float f1, float f2, float f3, String s, String s1, String s2, String s3);

    public static native long insertLineByPos(long l, int i, long l1, float f, float f1, float f2, float f3, String s, String s1, String s2);

    public static native String insertPNGImageByPos(long l, int i, long l1, float f, float f1, float f2, float f3, String s, String s1, String s2, 
            String s3, String s4, String s5);

    public static native long insertRectByPos(long l, int i, long l1, float f, float f1, float f2, float f3, String s, String s1, String s2);

    public static native long insertSignature(long l, int i, long l1, float f, float f1, float f2, float f3, String s, String s1, String s2, 
            String s3, String s4, String s5, byte data[], int l2, String s6);

    public static native long insertSoundByPosNew(long l, int i, long l1, float f, float f1, String s, String s1, byte raw[], int rate, int chan, 
            int bps, String s2, String s3);

    public static native String insertVectorByPos(long l, int i, long l1, float f, float f1, float f2, float f3, String s, String s1, String s2, 
            String s3, String s4, boolean flag, String s5);

    public static native String insertVectorByPosForNew(long l, int i, long annot, float widthInPoint, float heightInPoint, float f2, float f3, 
            String s, String s1, String s2, String s3, String s4, boolean flag, String s5);

    public static native int isDocumentDamaged(long l);

    public static native int isDocumentModified(long handle);

    /**
     * Returns the handle that the path constructor hands to the base class; storageSizeInBytes
     * receives the shifted settings value.
     */
    public static native long open(int storageSizeInBytes, int format, String path, String inPassword, String encodingName[]);

    /**
     * Buffer counterpart of open; its first argument gets the same byte budget computed in the
     * buffer constructor.
     */
    public static native long openFromBuffer(int i2, int fileformat, byte buffer[], String inPassword, String encodingName[]);

    public static native long openPage(long l, int initdata);

    public static native long save(long l);

    public static native long saveAs(long l, String initdata);

    public static native void setAllAnnotVisibleInPage(long l, int i, boolean flag);

    public static native void setAllFieldVisibleInPage(long handle, int pageNo, String SigFieldSubType, boolean visible);

    public static native void setAnnotFlag(long l, int i);

    public static native void setCheckFieldState(long l, int i, long l1);

    public static native void setFieldContent(long l, long l1, String s);

    public static native long setFieldContentNew(long l, String s, String s1);

    public static native void setFieldEditContent(long l, long l1, String s, int i);

    public static native void setSignatureInvalid(long l, long l1, int i);

    public static native void updateAnnot(long l, String s);

    public static native void updateAnnotRect(long l, long l1, int i, float f, float f1);

    public static native void updateImageRect(long l, long l1, int i, float f, float f1);

    public static native void updatePage(long handle, int pageNo);

    public static native void updateVector(long l, long l1, int i, String s);

    public static native void updateVector(long l, long l1, int i, String s, String s1);

    @Override
    public CodecPage getPage(int pageIndex)
    {
        // Native page numbers start at 1, so index 0 asks for page 1.
        return MuPdfPage.createPage(documentHandle, pageIndex + 1);
    }

    @Override
    public int getPageCount()
    {
        return getPageCount(documentHandle);
    }

    @Override
    public CodecPageInfo getPageInfo(int pageIndex)
    {
        CodecPageInfo pageInfo = new CodecPageInfo();
        // On a -1 result the method returns null instead of a half-filled object, so callers must
        // check for null.
        if (getPageInfo(documentHandle, pageIndex + 1, pageInfo) == -1)
        {
            pageInfo = null;
        } else
        {
            // Adding 360 before the modulo folds negative angles into range: -90 gives 270, and
            // 450 gives 90. An angle below -360 would still come out negative, for example -450
            // gives -90.
            pageInfo.rotation = (pageInfo.rotation + 360) % 360;
        }
        return pageInfo;
    }

    @Override
    protected void freeDocument()
    {
        // Releases the native document; after this, documentHandle and any copy taken through
        // getDocumentHandle must not be passed to the natives again.
        free(documentHandle);
    }

    /**
     * Converts a link target given in page units into fractions of the page size, writing the
     * result into link_rect itself. pageIndex goes to the native call unchanged, so callers must
     * already pass the 1-based page number.
     */
    static void normalizeLinkTargetRect(long pageInfoHandle, int pageIndex, RectF link_rect, int type)
    {
        // When the low four bits of type are all zero, the target carries no position, and the
        // rect is zeroed so it reads as the top-left corner with no offset.
        if ((type & 0xf) == 0)
        {
            link_rect.bottom = link_rect.top = link_rect.right = link_rect.left = 0f;
            return;
        } else
        {
            // The return code of getPageInfo is not checked here, so a failed lookup leaves
            // pageInfo as a new, unfilled CodecPageInfo.
            CodecPageInfo pageInfo = new CodecPageInfo();
            getPageInfo(pageInfoHandle, pageIndex, pageInfo);
            // Only the left/top corner is read; the rect is collapsed to a single point, so right
            // equals left and bottom equals top.
            float x = link_rect.left;
            float y = link_rect.top;
            // A quarter-turn rotation (90 or 270, and also -90, since -1 % 2 is -1) swaps which
            // page side divides which coordinate.
            if (((pageInfo.rotation / 90) % 2) != 0)
            {
                link_rect.right = link_rect.left = x / pageInfo.height;
                // Subtracting from 1.0 flips the vertical axis, so the value measures from the top
                // edge of the page.
                link_rect.bottom = link_rect.top = 1.0f - y / pageInfo.width;
                return;
            } else
            {
                // Example with width 600, height 800 and rotation 0: a point at (300, 200) gives
                // left 0.5 and top 1 - 200/800 = 0.75.
                link_rect.right = link_rect.left = x / pageInfo.width;
                link_rect.bottom = link_rect.top = 1.0f - y / pageInfo.height;
                return;
            }
        }
    }

    @Override
    public List<OutlineLink> getOutline()
    {
        // A new MuPdfOutline is built on every call, so the outline is read again from the handle
        // each time.
        MuPdfOutline outline = new MuPdfOutline();
        return outline.getOutline(documentHandle);
    }

    /**
     * Exposes the raw handle so callers can use the static natives above; it is only valid until
     * freeDocument runs.
     */
    public long getDocumentHandle()
    {
        return documentHandle;
    }
}

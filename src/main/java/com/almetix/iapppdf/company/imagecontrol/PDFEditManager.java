/*
 * Turns edit requests for one open MuPDF document into static native calls on MuPdfDocument,
 * covering vector ink, image stamps, sound, text notes, lines, rectangles, signatures and form
 * fields. Most insert methods follow one path: build a JSON info string with annotInfo2Json,
 * resolve a page handle through getPageHandle, call the native routine, sometimes report the
 * result to synchronizationOptionListener with coordinates remapped for page rotation, then post a
 * reset event so the view redraws. The constructor or updateState must have set muPdfDocument
 * before page calls can succeed. documentHandle is static, so every instance works on the last
 * handle any constructor stored. Most int results are 0 for success and -1 otherwise.
 */
package com.almetix.iapppdf.company.imagecontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Log;

import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.EventPool;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.iapppdf.ui.viewer.ViewerActivityController;
import com.almetix.pdfservice.SignaturePosition;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFEditManager implements AlmetixConstant {
    /**
     * Native handle of the open document, read by nearly every method here. It is also the outer
     * key into the per-document maps on IAppPDFActivity. It is static, so a second instance
     * overwrites the value the first one stored, and updateState does not refresh it.
     */
    public static long documentHandle;
    private ViewerActivityController viewerActivityController;
    private IAppPDFActivity viewerActivity;

    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private DecodeServiceBase decodeServiceBase;
    private MuPdfDocument muPdfDocument;

    /**
     * Top and bottom edges of the current page's bounds at the current zoom. Only setActWAndH
     * writes them, and only when the model has a current page object, so they stay 0 until then.
     * They are read back through getTop and getBottom.
     */
    private float top;
    private float bottom;

    /**
     * Takes the decode service from the controller's document model and casts its document to
     * MuPdfDocument, so the viewer must be backed by MuPDF or the cast throws ClassCastException.
     * It then copies the native handle into the static documentHandle that every later native call
     * uses.
     */
    public PDFEditManager(Intent intent, IAppPDFActivity viewerActivity, ViewerActivityController viewerActivityController) {
        this.viewerActivity = viewerActivity;
        this.viewerActivityController = viewerActivityController;
        DecodeServiceBase decodeService = viewerActivityController.getDocumentModel().decodeService;
        this.decodeServiceBase = decodeService;
        this.muPdfDocument = (MuPdfDocument) decodeService.document;
        documentHandle = muPdfDocument.getDocumentHandle();
    }

    /**
     * Re-reads the decode service and its document from the model, for when the model has replaced
     * them. documentHandle keeps the value the constructor stored.
     */
    public void updateState() {
        this.decodeServiceBase = viewerActivityController.getDocumentModel().decodeService;
        this.muPdfDocument = (MuPdfDocument) decodeServiceBase.document;
    }

    /**
     * Fills the activity-wide actWidth and actHeight from the current page's unzoomed bounds, but
     * only while either one is still zero. The first page measured therefore sets both values, and
     * later page changes leave them alone. After that it stores the zoomed top and bottom of the
     * current page object.
     */
    public void setActWAndH() {
        Page page = viewerActivityController.getDocumentModel().getCurrentPageObject();
        int pageIndex = viewerActivityController.getDocumentModel().getCurrentDocPageIndex();
        float zoom = viewerActivityController.getZoomModel().getZoom();

        if (IAppPDFActivity.actWidth == 0 || IAppPDFActivity.actHeight == 0) {
            RectF pageBounds = getPageBounds(pageIndex);
            IAppPDFActivity.actWidth = pageBounds.width();
            IAppPDFActivity.actHeight = pageBounds.height();
        }

        if (page != null) {
            RectF bounds = page.getBounds(zoom);

            top = bounds.top;
            bottom = bounds.bottom;
        }
    }

    /**
     * Builds a reset event from the pool for the document controller, runs it for the single page
     * at index, and releases the event back to the pool.
     */
    public void refreshPage(int index) {
        EventPool.newEventReset(viewerActivityController.getDocumentController(), null, true).processPage(index).release();
    }


    /**
     * Looks first in IAppPDFActivity.docHandles, a map of documents to maps keyed by 1-based page
     * number, which is why pageIndex + 1 is used; pageIndex 0 looks up key 1. Otherwise it loads
     * the page from muPdfDocument and reads its handle while holding the page's monitor. It
     * returns 0 when neither source gives a handle, and every caller in this class treats 0 as
     * "page unavailable".
     */
    public long getPageHandle(int pageIndex) {
        long pageHandle = 0;
        if (IAppPDFActivity.docHandles.containsKey(PDFEditManager.documentHandle) && IAppPDFActivity.docHandles.get(PDFEditManager.documentHandle).containsKey(pageIndex + 1)) {
            Log.d("Rowan", "getPageHandle pageHandle exists");
            pageHandle = IAppPDFActivity.docHandles.get(PDFEditManager.documentHandle).get(pageIndex + 1);
        } else if (muPdfDocument != null) {
            MuPdfPage muPdfPage = (MuPdfPage) muPdfDocument.getPage(pageIndex);
            if (muPdfPage != null) {
                synchronized (muPdfPage) {
                    pageHandle = muPdfPage.getPageHandle();
                }
            }
        }
        return pageHandle;
    }

    /**
     * Uses the same two-step lookup as getPageHandle, reading from docRatotes or the page's
     * getRatote. It returns -1 when nothing is found. Callers switch on 0, 90, 180 and 270 only,
     * so -1 or any other angle skips the listener notification.
     */
    public int getPageRotate(int pageIndex) {
        int ratote = -1;
        if (IAppPDFActivity.docRatotes.containsKey(PDFEditManager.documentHandle) && IAppPDFActivity.docRatotes.get(PDFEditManager.documentHandle).containsKey(pageIndex + 1)) {
            Log.d("Rowan", "getPageRotate pageRatote exists");
            ratote = IAppPDFActivity.docRatotes.get(PDFEditManager.documentHandle).get(pageIndex + 1);
        } else if (muPdfDocument != null) {
            MuPdfPage muPdfPage = (MuPdfPage) muPdfDocument.getPage(pageIndex);
            if (muPdfPage != null) {
                synchronized (muPdfPage) {
                    ratote = muPdfPage.getRatote();
                }
            }
        }
        return ratote;
    }

    /**
     * Uses the same cache-then-page lookup, with docBounds keyed by 1-based page number. It
     * returns null when the document is null or the page cannot be loaded.
     */
    public RectF getPageBounds(int pageIndex) {
        RectF bounds = null;
        if (IAppPDFActivity.docBounds.containsKey(PDFEditManager.documentHandle) && IAppPDFActivity.docBounds.get(PDFEditManager.documentHandle).containsKey(pageIndex + 1)) {
            Log.d("Rowan", "getPageBounds pageBounds exists");
            bounds = IAppPDFActivity.docBounds.get(PDFEditManager.documentHandle).get(pageIndex + 1);
        } else if (muPdfDocument != null) {
            MuPdfPage muPdfPage = (MuPdfPage) muPdfDocument.getPage(pageIndex);
            if (muPdfPage != null) {
                synchronized (muPdfPage) {
                    bounds = muPdfPage.getBounds();
                }
            }
        }
        return bounds;
    }

    /**
     * Passes the 0-based pageIndex straight to the native update; unlike the cache lookups, no +1
     * is added.
     */
    public void updatePage(int pageIndex) {
        MuPdfDocument.updatePage(PDFEditManager.documentHandle, pageIndex);
    }


    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    /**
     * Synchronized on this manager, so it cannot run at the same time as the other synchronized
     * native calls here. It returns the native modification status unchanged.
     */
    public synchronized int isDocumentModified() {
        return MuPdfDocument.isDocumentModified(PDFEditManager.documentHandle);
    }

    /**
     * 插入矢量注释
     *
     * @param content 内容
     * @param index   页索引
     * @param x       坐标x
     * @param y       坐标y
     * @param w       宽度
     * @param h       高度
     * @param auth    作者
     * @param color   颜色
     * @return 返回值
     */
    public int insertVectorByPosForNew(String content, int index, float x, float y,
                                       float w, float h, String auth, String color, String stamp, int type, String signPwd) {
        // Maps the numeric type to the JSON subtype: 1 gives "Stamp" and 3 gives "Sign". Any other
        // value, for example 2, leaves the subtype empty, so the JSON carries "type":"".
        String subType = "";
        switch (type) {
            case 1:
                subType = "Stamp";
                break;
            case 3:
                subType = "Sign";
                break;
            default:
                break;
        }
        String txtDic = annotInfo2Json(subType, auth, "", null);
        int retValue = -1;
        try {
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    // Forwards stamp, signPwd and the global isSaveVector flag to the native
                    // ForNew routine. It returns 0 as soon as that call returns. It does not
                    // redraw the page or notify the listener.
                    MuPdfDocument.insertVectorByPosForNew(PDFEditManager.documentHandle, index, pageHandle, x, y, w, h, auth, content, color, txtDic, stamp, IAppPDFActivity.isSaveVector, signPwd);
                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }


    /**
     * 插入矢量注释
     *
     * @param content 内容
     * @param index   页索引
     * @param x       坐标x
     * @param y       坐标y
     * @param w       宽度
     * @param h       高度
     * @param auth    作者
     * @param color   颜色
     * @return 返回值
     */
    public int insertVectorByPos(String content, int index, float x, float y,
                                 float w, float h, String auth, String color) {
        String txtDic = annotInfo2Json("Stamp", auth, "", null);
        int retValue = -1;
        try {
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    // The empty loop after this line spins the calling thread until another thread
                    // sets IAppPDFActivity.progressBarStatus to 0. Only then does the native
                    // insertion run.
                    Log.d("Rowan", "documentHandle : " + PDFEditManager.documentHandle + " , " + index);
                    while (IAppPDFActivity.progressBarStatus != 0) ;
                    Log.d("Rowan", "IAppPDFActivity.progressBarStatus : " + IAppPDFActivity.progressBarStatus);
                    Log.d("Rowan", "insertVectorByPos author = " +  auth + ", line = " + content + ", annotInfo = " + txtDic);
                    // The native call returns the new annotation's id, which is passed on to the
                    // listener. It gets null for both the stamp and the password arguments.
                    String annoId = MuPdfDocument.insertVectorByPos(PDFEditManager.documentHandle, index, pageHandle, x, y, w, h, auth, content, color, txtDic, null, IAppPDFActivity.isSaveVector, null);
                    if (this.viewerActivity.synchronizationOptionListener != null) {
                        // The page size is truncated to whole units before use, so a width of
                        // 595.3 becomes 595 in the remapped coordinates.
                        RectF pageBounds = getPageBounds(index);
                        int pageWidth = (int) pageBounds.width();
                        int pageHeight = (int) pageBounds.height();
                        // Converts the inserted box into the listener's frame, depending on page
                        // rotation. For a 600x800 page with x=100, y=200, w=50 and h=30: rotation
                        // 0 gives (100, 570, 50, 30), since y counts from the opposite edge
                        // (800-30-200). Rotation 90 swaps the axes to (200, 100, 30, 50). Rotation
                        // 180 gives (450, 200, 50, 30). Rotation 270 gives (370, 650, 30, 50).
                        switch (getPageRotate(index)) {
                            case 0:
                                this.viewerActivity.synchronizationOptionListener.onInsertVectorAnnot(index, annoId, x, pageHeight - h - y, w, h, auth, content, txtDic, IAppPDFActivity.isSaveVector);
                                break;
                            case 90:
                                this.viewerActivity.synchronizationOptionListener.onInsertVectorAnnot(index, annoId, y, x, h, w, auth, content, txtDic, IAppPDFActivity.isSaveVector);
                                break;
                            case 180:
                                this.viewerActivity.synchronizationOptionListener.onInsertVectorAnnot(index, annoId, pageWidth - x - w, y, w, h, auth, content, txtDic, IAppPDFActivity.isSaveVector);
                                break;
                            case 270:
                                this.viewerActivity.synchronizationOptionListener.onInsertVectorAnnot(index, annoId, pageWidth - y - h, pageHeight - x - w, h, w, auth, content, txtDic, IAppPDFActivity.isSaveVector);
                                break;
                        }
                    }

                    // Success is reported once the native insert has returned, whether or not a
                    // listener exists. This method does not redraw the page.
                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }


    /**
     * 批量插入矢量注释
     *
     * @param content 内容
     * @param index   页索引
     * @param x       坐标x
     * @param y       坐标y
     * @param w       宽度
     * @param h       高度
     * @param auth    作者
     * @param color   颜色
     * @return 返回值
     */
    public int insertVectorByPosBat(String content, int index, float x, float y,
                                    float w, float h, String auth, String color, String stamp, int type, String signPwd) {
        String subType = "";
        switch (type) {
            case 1:
                subType = "Stamp";
                break;
            case 3:
                subType = "Sign";
                break;
            default:
                break;
        }
        String txtDic = annotInfo2Json(subType, auth, "", null);
        int retValue = -1;
        try {
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    // Uses the plain native insertVectorByPos, unlike insertVectorByPosForNew,
                    // while still forwarding stamp and signPwd. It does not notify the listener
                    // and does not redraw.
                    MuPdfDocument.insertVectorByPos(PDFEditManager.documentHandle, index, pageHandle, x, y, w, h, auth, content, color, txtDic, stamp, IAppPDFActivity.isSaveVector, signPwd);
                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }


    /**
     * Has no result value. The page reset at the end runs whenever the document exists, even when
     * no page handle was found and nothing was inserted. Only the file's name, not its full path,
     * goes into the JSON info.
     */
    public void insertImageBySocket(Context context, String filePath, int pageIndex, float x, float y, float w, float h, String auth) {
        File file = new File(filePath);
        String txtDic = annotInfo2Json("Stamp", auth, file.getName(), null);
        if (muPdfDocument != null) {
            long pageHandle = getPageHandle(pageIndex);
            if (pageHandle != 0) {
                MuPdfDocument.insertImageByPos(PDFEditManager.documentHandle, pageIndex, pageHandle, x, y, w, h, filePath, file.getName(), auth, txtDic, null, null);
            }

            EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).processPage(pageIndex).release();
        }
    }

    /**
     * 插入PNG图片印章
     *
     * @param filePath 文件路径
     * @param index    页索引
     * @param x        坐标x
     * @param y        坐标y
     * @param w        宽度
     * @param h        高度
     * @param auth     作者
     * @param width    图片像素宽度
     * @param height   图片像素高度
     * @return 返回值
     */
    public int insertImageByPosWithPNG(String filePath, int index, float x, float y, float w, float h, int width, int height,
                                       String auth, byte[] dwidth, int dheight) {
        // Forwards both the drawn box w and h and the pixel width and height. dwidth and dheight
        // go into the same native argument slots that insertImageByPosBatWithPNG fills with picLen
        // and isSave, and the final argument is null. It does not redraw the page.
        int retValue = -1;
        try {
            File file = new File(filePath);
            String txtDic = annotInfo2Json("Stamp", auth, file.getName(), null);
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    MuPdfDocument.insertImageByPosWithPNG(PDFEditManager.documentHandle, index, pageHandle, x, y, w, h, width, height, filePath, file.getName(), auth, txtDic, dwidth, dheight, null);
                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }


    public int insertImageByPos(String filePath, int index, float x, float y, float w, float h, String auth) {
        int retValue = -1;
        try {
            File file = new File(filePath);
            String txtDic = annotInfo2Json("Stamp", auth, file.getName(), null);
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    // The returned annotation id is reported through onInsertHandwriteAnnot. The
                    // box is remapped by rotation exactly as in insertVectorByPos, with the full
                    // path and the file name added. The page is then redrawn.
                    String annoId = MuPdfDocument.insertImageByPos(PDFEditManager.documentHandle, index, pageHandle, x, y, w, h, filePath, file.getName(), auth, txtDic, null, null);
                    if (this.viewerActivity.synchronizationOptionListener != null) {
                        RectF pageBounds = getPageBounds(index);
                        int pageWidth = (int) pageBounds.width();
                        int pageHeight = (int) pageBounds.height();
                        switch (getPageRotate(index)) {
                            case 0:
                                this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(index, annoId, x, pageHeight - h - y, w, h, filePath, file.getName(), auth, txtDic);
                                break;
                            case 90:
                                this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(index, annoId, y, x, h, w, filePath, file.getName(), auth, txtDic);
                                break;
                            case 180:
                                this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(index, annoId, pageWidth - x - w, y, w, h, filePath, file.getName(), auth, txtDic);
                                break;
                            case 270:
                                this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(index, annoId, pageWidth - y - h, pageHeight - x - w, h, w, filePath, file.getName(), auth, txtDic);
                                break;
                        }
                    }
                    EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).processPage(index).release();

                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * 插入PNG印章
     *
     * @param filePath 文件路径
     * @param index    页索引
     * @param x        坐标x
     * @param y        坐标y
     * @param w        宽度
     * @param h        高度
     * @param auth     作者
     * @return 返回值
     */
    public int insertPNGImageByPos(String filePath, int index, float x, float y, float w, float h, String auth) {
        int retValue = -1;
        try {
            File file = new File(filePath);
            String txtDic = annotInfo2Json("Stamp", auth, file.getName(), null);
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    // Follows the same flow as insertImageByPos, but calls the native
                    // insertPNGImageByPos. Listener coordinates are remapped per rotation in the
                    // same way, and the page is redrawn afterwards.
                    String annoId = MuPdfDocument.insertPNGImageByPos(PDFEditManager.documentHandle, index, pageHandle, x, y, w, h, filePath, file.getName(), auth, txtDic, null, null);
                    if (this.viewerActivity.synchronizationOptionListener != null) {
                        RectF pageBounds = getPageBounds(index);
                        int pageWidth = (int) pageBounds.width();
                        int pageHeight = (int) pageBounds.height();
                        switch (getPageRotate(index)) {
                            case 0:
                                this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(index, annoId, x, pageHeight - h - y, w, h, filePath, file.getName(), auth, txtDic);
                                break;
                            case 90:
                                this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(index, annoId, y, x, h, w, filePath, file.getName(), auth, txtDic);
                                break;
                            case 180:
                                this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(index, annoId, pageWidth - x - w, y, w, h, filePath, file.getName(), auth, txtDic);
                                break;
                            case 270:
                                this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(index, annoId, pageWidth - y - h, pageHeight - x - w, h, w, filePath, file.getName(), auth, txtDic);
                                break;
                        }
                    }
                    EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).processPage(index).release();

                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }


    public int insertImageToSignature(String filePath, int index, float x, float y, float w, float h, String auth) {
        int retValue = -1;
        try {
            File file = new File(filePath);
            // "Convert2Signature" is both the JSON subtype and an explicit native argument. This
            // method sends no listener notification, but the page is redrawn after the insert.
            String txtDic = annotInfo2Json("Convert2Signature", auth, file.getName(), null);
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    MuPdfDocument.insertImageToSignature(PDFEditManager.documentHandle, index, pageHandle, x, y, w, h, filePath, "Convert2Signature", file.getName(), auth, txtDic);

                    EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).processPage(index).release();
                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * 插入PNG 印章(批量)
     *
     * @param picFilePath 图片路径
     * @param index       页索引
     * @param x           坐标x
     * @param y           坐标y
     * @param w           宽度
     * @param h           高度
     * @param width       图片px宽度
     * @param height      图片px高度
     * @param auth        作者
     * @return 返回值
     */
    public int insertImageByPosBatWithPNG(String picFilePath, int index, float x, float y, float w, float h, int width, int height,
                                          String auth, String stamp, byte[] picLen, int isSave) {
        int retValue = -1;
        try {
            // The index must not exceed pageCount - 1; with 5 pages, indexes 0 to 4 pass and 5
            // returns -1. If muPdfDocument is null, getPageCount throws and the catch leaves -1.
            if (index <= muPdfDocument.getPageCount() - 1) {
                File file = new File(picFilePath);
                String txtDic = annotInfo2Json("Stamp", auth, file.getName(), null);
                if (muPdfDocument != null) {
                    long pageHandle = getPageHandle(index);
                    if (pageHandle != 0) {
                        // picLen, isSave and stamp fill the native slots that the interactive
                        // insert leaves null or 0. There is no listener call and no redraw here.
                        MuPdfDocument.insertImageByPosWithPNG(PDFEditManager.documentHandle, index, pageHandle, x, y, w, h, width, height, picFilePath, file.getName(), auth, txtDic, picLen, isSave, stamp);
                        retValue = 0;
                    } else {
                        retValue = -1;
                    }
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * 批量插入图片印章
     *
     * @param filePath   图片路径
     * @param index      页索引
     * @param x          坐标x
     * @param y          坐标y
     * @param w          宽度
     * @param h          高度
     * @param auth       作者
     * @return 返回值
     */
    public int insertImageByPosBat(String filePath, int index, float x, float y, float w, float h, String auth, String stamp, String isSavePath) {
        int retValue = -1;
        try {
            // Applies the same page-count bound as the PNG batch variant. stamp and isSavePath are
            // forwarded in the two final native slots that the interactive insertImageByPos passes
            // as null.
            if (index <= muPdfDocument.getPageCount() - 1) {
                File file = new File(filePath);
                String txtDic = annotInfo2Json("Stamp", auth, file.getName(), null);
                if (muPdfDocument != null) {
                    long pageHandle = getPageHandle(index);
                    if (pageHandle != 0) {
                        MuPdfDocument.insertImageByPos(PDFEditManager.documentHandle, index, pageHandle, x, y, w, h, filePath, file.getName(), auth, txtDic, stamp, isSavePath);
                        retValue = 0;
                    } else {
                        retValue = -1;
                    }
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }


    /**
     * Differs from the previous overload only in taking the subtype from type: 1 gives Stamp, 3
     * gives Sign, and anything else gives an empty subtype.
     */
    public int insertImageByPosBat(String filePath, int index, float x, float y, float w, float h, String auth, String stamp, int type, String isSavePath) {
        String subType = "";
        switch (type) {
            case 1:
                subType = "Stamp";
                break;
            case 3:
                subType = "Sign";
                break;
            default:
                break;
        }
        int retValue = -1;
        try {
            if (index <= muPdfDocument.getPageCount() - 1) {
                File file = new File(filePath);
                String txtDic = annotInfo2Json(subType, auth, file.getName(), null);
                if (muPdfDocument != null) {
                    long pageHandle = getPageHandle(index);
                    if (pageHandle != 0) {
                        MuPdfDocument.insertImageByPos(PDFEditManager.documentHandle, index, pageHandle, x, y, w, h, filePath, file.getName(), auth, txtDic, stamp, isSavePath);
                        retValue = 0;
                    } else {
                        retValue = -1;
                    }
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }


    public int insertSoundByPosNew(String filePath, int index, float x, float y, String auth, byte[] soundData,
                                   int rate, int channel, int bitsper) {
        int retValue = -1;
        try {
            File file = new File(filePath);
            // Only the file's name goes into the JSON info and the native name argument. The audio
            // bytes and the rate, channel and bitsper values are forwarded unchanged, and the page
            // is redrawn afterwards.
            String txtDic = annotInfo2Json("Sound", auth, file.getName(), null);
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    MuPdfDocument.insertSoundByPosNew(PDFEditManager.documentHandle, index, pageHandle, x, y, file.getName(), auth, soundData, rate, channel, bitsper, txtDic, null);

                    EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).processPage(index).release();
                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }


    public int insertSoundByPosNewBat(String filePath, int index, float x, float y, String auth, byte[] soundData,
                                      int rate, int channel, int bitsper, String isSaveVector) {
        int retValue = -1;
        try {
            // Unlike insertSoundByPosNew, this passes the whole filePath as both the JSON filename
            // and the native name argument, with isSaveVector as the final native argument.
            String txtDic = annotInfo2Json("Sound", auth, filePath, null);
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    MuPdfDocument.insertSoundByPosNew(PDFEditManager.documentHandle, index, pageHandle, x, y, filePath, auth, soundData, rate, channel, bitsper, txtDic, isSaveVector);

                    EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).processPage(index).release();
                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * Adds a text note at a point. Like insertVectorByPos, it waits for progressBarStatus to reach
     * 0 before the native call.
     */
    public int insertAnnotByPos(String auth, String txt, int index, float x, float y, String color) {
        String txtDic = annotInfo2Json("Text", auth, "", null);
        int retValue = -1;
        try {
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    Log.d("iAppPDF.so", "insertAnnotByPos");

                    while (IAppPDFActivity.progressBarStatus != 0) ;

                    String annoId = MuPdfDocument.insertAnnotByPos(PDFEditManager.documentHandle, index, pageHandle, x, y, txt, auth, color, txtDic, null, null);
                    Log.d("iAppPDF.so", "insertAnnotByPos1");
                    if (this.viewerActivity.synchronizationOptionListener != null) {

                        RectF pageBounds = getPageBounds(index);
                        int pageWidth = (int) pageBounds.width();
                        int pageHeight = (int) pageBounds.height();

                        // Reports the note position with fixed offsets of 10 and 9. For a 600x800
                        // page with x=100 and y=200: rotation 0 gives (90, 591), 90 gives (191,
                        // 90), 180 gives (490, 191), and 270 gives (390, 691).
                        switch (getPageRotate(index)) {
                            case 0:
                                this.viewerActivity.synchronizationOptionListener.onInsertTextAnnot(index, annoId, x - 10, pageHeight - y - 9, txt, auth, txtDic);
                                break;
                            case 90:
                                this.viewerActivity.synchronizationOptionListener.onInsertTextAnnot(index, annoId, y - 9, x - 10, txt, auth, txtDic);
                                break;
                            case 180:
                                this.viewerActivity.synchronizationOptionListener.onInsertTextAnnot(index, annoId, pageWidth - x - 10, y - 9, txt, auth, txtDic);
                                break;
                            case 270:
                                this.viewerActivity.synchronizationOptionListener.onInsertTextAnnot(index, annoId, pageWidth - y - 10, pageHeight - x - 9, txt, auth, txtDic);
                                break;
                        }
                    }

                    EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).processPage(index).release();

                    Log.d("iAppPDF.so", "insertAnnotByPos2");
                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }

    public long getAnnotHandle(int index, float x, float y) {
        try {
            long pageHandle = getPageHandle(index);
            if (pageHandle != 0) {
                // Queries a 30-unit square centred on the point, with the y range passed before
                // the x range. For x=100 and y=200, that is 185 to 215, then 85 to 115.
                long[] handles = MuPdfDocument.getAnnoInArea(pageHandle, y - 15, y + 15, x - 15, x + 15);
                long sealHandle = 0;
                long soundHandle = 0;
                long signHandle = 0;
                long postilHandle = 0;
                long stampHandle = 0;
                long convertHandle = 0;

                for (int i = 0; i < handles.length; i++) {
                    long handle = handles[i];
                    String subtype = MuPdfDocument.getAnnotSubType(handle);
                    Log.v("tbz", "getAnnotHandle::v = " + subtype);
                    // Subtypes outside the seven listed are ignored. If the native subtype is
                    // null, equals throws, the catch runs and the method returns -1.
                    if (subtype.equals("Text")) {
                        return handle;
                    } else if (subtype.equals("Sound")) {
                        soundHandle = handle;
                    } else if (subtype.equals("Sign")) {
                        signHandle = handle;
                    } else if (subtype.equals("Postil")) {
                        postilHandle = handle;
                    } else if (subtype.equals("Stamp")) {
                        stampHandle = handle;
                    } else if (subtype.equals("GoldGrid:AddSeal")) {
                        sealHandle = handle;
                    } else if (subtype.equals("Convert2Signature")) {
                        convertHandle = handle;
                    }
                }
                // a text annotation wins at once, otherwise the last handle of the first present type in this order
                if (soundHandle != 0) {
                    return soundHandle;
                }
                if (signHandle != 0) {
                    return signHandle;
                }
                if (postilHandle != 0) {
                    return postilHandle;
                }
                if (stampHandle != 0) {
                    return stampHandle;
                }
                if (sealHandle != 0) {
                    return sealHandle;
                }
                if (convertHandle != 0) {
                    return convertHandle;
                }
            }
        } catch (Exception e) {
        }
        // Returns -1 when the page handle is 0, when no annotation of a listed subtype is found,
        // or when anything throws.
        return -1;
    }

    /**
     * Returns -1 when the page handle is 0 or the native lookup throws; otherwise it returns
     * whatever the native rectangle lookup gives.
     */
    public long getAnnotHandleByRect(int index, float x1, float y1, float x2, float y2) {
        long handle = -1;
        try {
            long pageHandle = getPageHandle(index);
            if (pageHandle != 0) {
                handle = MuPdfDocument.getAnnoByRect(pageHandle, x1, y1, x2, y2);
            }
        } catch (Exception e) {
        }
        return handle;
    }

    /**
     * Returns null when the page handle is 0 or the native call throws, so callers must check for
     * null before reading the length.
     */
    public long[] getAnnotHandleListByRect(int index, float x1, float y1, float x2, float y2) {
        long[] handles = null;
        try {
            long pageHandle = getPageHandle(index);
            if (pageHandle != 0) {
                handles = MuPdfDocument.getAnnotationsByRect(pageHandle, x1, y1, x2, y2);
            }
        } catch (Exception e) {
        }
        return handles;
    }

    public synchronized byte[] getAnnotVerctorDataByte(long handle) {
        byte[] bs = null;
        try {
            bs = MuPdfDocument.getAnnotVerctorDataByte(handle);
        } catch (Exception e) {
        }
        return bs;
    }


    /**
     * The page handle only confirms the page is available. The native field lookup itself takes
     * the document handle and the page index.
     */
    public long getFieldInRect(int index, float x, float y) {
        long handle = -1;
        try {
            long pageHandle = getPageHandle(index);
            if (pageHandle != 0) {
                handle = MuPdfDocument.getFieldInRect(PDFEditManager.documentHandle, index, x, y);
            }
        } catch (Exception e) {
        }
        return handle;
    }

    /**
     * Both slots are -1 when the page is unavailable or the call throws. Otherwise the array comes
     * straight from the native call, and its length is not checked here.
     */
    public long[] getSignatureInRect(int index, float x, float y) {
        long[] handles = new long[2];
        try {
            long pageHandle = getPageHandle(index);
            if (pageHandle != 0) {
                handles = MuPdfDocument.getSignatureInRect(PDFEditManager.documentHandle, index, x, y);
            } else {
                handles[0] = -1;
                handles[1] = -1;
            }
        } catch (Exception e) {
            handles[0] = -1;
            handles[1] = -1;
        }
        return handles;
    }

    /**
     * These signature getters are synchronized on this manager and return null when the native
     * call throws, so a null result can mean either a failure or an absent value.
     */
    public synchronized byte[] getSignatureContent(long fieldHandle) {
        byte[] data = null;
        try {
            data = MuPdfDocument.getSignatureContent(fieldHandle);
        } catch (Exception e) {
        }
        return data;
    }

    public synchronized int[] getSignatureByteRange(long fieldHandle) {
        int[] data = null;
        try {
            data = MuPdfDocument.getSignatureByteRange(fieldHandle);
        } catch (Exception e) {
        }
        return data;
    }


    public synchronized String getSignatureSubfilter(long fieldHandle) {
        String subfilter = null;
        try {
            subfilter = MuPdfDocument.getSignatureSubfilter(fieldHandle);
        } catch (Exception e) {
        }
        return subfilter;
    }


    /**
     * No exception is caught here, so a native failure reaches the caller. The same holds for
     * setCheckFieldState.
     */
    public synchronized void setSignatureInvalid(long fieldHandle, int signatureInvalid) {
        MuPdfDocument.setSignatureInvalid(PDFEditManager.documentHandle, fieldHandle, signatureInvalid);
    }

    public synchronized void setCheckFieldState(int isCheck, long fieldHandle) {
        MuPdfDocument.setCheckFieldState(PDFEditManager.documentHandle, isCheck, fieldHandle);
    }


    /**
     * Casts the native result to a String array with no catch, so a failed cast or native error
     * propagates to the caller.
     */
    public synchronized String[] getDataNameArr(long fieldHandle) {
        String[] dataName = null;
        dataName = (String[]) MuPdfDocument.getDataNameArr(fieldHandle);
        return dataName;
    }


    /**
     * Like the other field getters up to getFieldContent, this forwards the handle directly under
     * this manager's monitor and catches nothing.
     */
    public synchronized int getFieldType(long fieldHandle) {
        return MuPdfDocument.getFieldType(fieldHandle);
    }

    public synchronized int getFieldContentType(long fieldHandle) {
        return MuPdfDocument.getFieldContentType(fieldHandle);
    }

    public synchronized String getFieldContentFormat(long fieldHandle) {
        return MuPdfDocument.getFieldContentFormat(fieldHandle);
    }

    public synchronized String getFieldContent(long fieldHandle) {
        return MuPdfDocument.getFieldContent(fieldHandle);
    }


    public synchronized String getAnnotId(long handle) {
        String value = null;
        try {
            value = MuPdfDocument.getAnnotId(handle);
        } catch (Exception e) {
        }
        return value;
    }

    public synchronized String getAnnotAuthor(long handle) {
        String value = null;
        try {
            value = MuPdfDocument.getAnnotAuthor(handle);
        } catch (Exception e) {
        }
        return value;
    }

    public synchronized String getAnnotSubType(long handle) {
        String value = null;
        try {
            value = MuPdfDocument.getAnnotSubType(handle);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Reads the native getAnnotType value. Like every annotation getter around it, it returns null
     * when the native call throws.
     */
    public synchronized String getAnnotUnType(long handle) {
        String value = null;
        try {
            value = MuPdfDocument.getAnnotType(handle);
        } catch (Exception e) {
        }
        return value;
    }

    public synchronized String getAnnotContent(long handle) {
        String value = null;
        try {
            value = MuPdfDocument.getAnnotText(handle);
        } catch (Exception e) {
        }
        return value;
    }

    public synchronized String getAnnotModifyTime(long handle) {
        String value = null;
        try {
            value = MuPdfDocument.getAnnotModifyTime(handle);
        } catch (Exception e) {
        }
        return value;
    }

    public synchronized String getAnnotCreateTime(long handle) {
        String value = null;
        try {
            value = MuPdfDocument.getAnnotCreateTime(handle);
        } catch (Exception e) {
        }
        return value;
    }

    public synchronized float[] getAnnotRect(long handle) {
        float[] rect = null;
        try {
            rect = MuPdfDocument.getAnnotRect(handle);
        } catch (Exception e) {
        }
        return rect;
    }

    public synchronized String getAnnotVerctorData(long handle) {
        String value = null;
        try {
            value = MuPdfDocument.getAnnotVerctorData(handle);
        } catch (Exception e) {
        }
        return value;
    }

    public synchronized String getAnnotInfo(long handle) {
        String value = null;
        try {
            value = MuPdfDocument.getAnnotInfo(handle);
        } catch (Exception e) {
        }
        return value;
    }

    public synchronized String getAnnotSoundData(long handle) {
        String value = null;
        try {
            value = MuPdfDocument.getAnnotSoundData(handle);
        } catch (Exception e) {
        }
        return value;
    }

    public synchronized byte[] getAnnotSoundDataRaw(long handle) {
        byte[] value = null;
        try {
            value = MuPdfDocument.getAnnotSoundRaw(handle);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * The three sound-format getters return -1 when the native call throws. Callers should treat
     * -1 as unknown rather than as a real rate, channel count or sample size.
     */
    public synchronized int getAnnotSoundRate(long handle) {
        int value = -1;
        try {
            value = MuPdfDocument.getAnnotSoundRate(handle);
        } catch (Exception e) {
        }
        return value;
    }

    public synchronized int getAnnotSoundChannels(long handle) {
        int value = -1;
        try {
            value = MuPdfDocument.getAnnotSoundChannels(handle);
        } catch (Exception e) {
        }
        return value;
    }

    public synchronized int getAnnotSoundBitspersample(long handle) {
        int value = -1;
        try {
            value = MuPdfDocument.getAnnotSoundBitspersample(handle);
        } catch (Exception e) {
        }
        return value;
    }


    public int insertImageByPos(String filePath, int index, float x, float y, float w, float h, String auth, String isSaveVector) {
        int retValue = -1;
        try {
            File file = new File(filePath);
            // isSaveVector is stored only in the JSON info, under the keySN key. The native insert
            // itself receives null for both trailing arguments, and the page is redrawn
            // afterwards.
            String txtDic = annotInfo2Json("Stamp", auth, file.getName(), isSaveVector);
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    MuPdfDocument.insertImageByPos(PDFEditManager.documentHandle, index, pageHandle, x, y, w, h, filePath, file.getName(), auth, txtDic, null, null);

                    EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).processPage(index).release();
                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }


    /**
     * 批量插入图片
     *
     * @param picFilePath 图片路径
     * @param scale       缩放倍数
     * @param list        坐标集合
     * @return 返回值
     */
    public synchronized int insertImageByPos(String picFilePath, float scale, List<SignaturePosition> list) {
        int retValue = -1;
        try {
            File file = new File(picFilePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile reads only the image header and fills
            // outWidth and outHeight without building a bitmap. The drawn size is the pixel size
            // times scale, so a 200x100 image at 0.5 becomes 100x50.
            BitmapFactory.decodeFile(picFilePath, options);
            options.inJustDecodeBounds = false;
            float width = options.outWidth * scale;
            float height = options.outHeight * scale;
            String txtDic = annotInfo2Json("Sign", IAppPDFActivity.userName, file.getName(), null);

            for (int i = 0; i < list.size(); i++) {
                SignaturePosition signaturePosition = list.get(i);
                // The page number string is parsed and used directly as the page index, with no 1
                // subtracted. A non-numeric value throws, returns -1 and leaves any earlier
                // positions already inserted.
                int index = Integer.parseInt(signaturePosition.getSignature_page_num());
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    MuPdfDocument.insertImageByPos(PDFEditManager.documentHandle, index, pageHandle, signaturePosition.getSignature_x(), signaturePosition.getSignature_y(), width, height, picFilePath, file.getName(), IAppPDFActivity.userName, txtDic, null, null);
                }
            }
            // Success is reported after the loop even when some pages had no handle and were
            // skipped. This method does not redraw.
            retValue = 0;
        } catch (Exception e) {
            e.printStackTrace();
            retValue = -1;
        }
        return retValue;
    }

    /**
     * 所有域插入图片
     *
     * @param filePath  文件路径
     * @param fieldName 域名称
     * @param scale     缩放比例
     * @return 返回值
     */
    public synchronized int insertImageInField(String filePath, String fieldName, float scale) {
        int retValue = -1;
        try {
            File file = new File(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;
            float width = options.outWidth * scale;
            float height = options.outHeight * scale;
            String txtDic = annotInfo2Json("Sign", IAppPDFActivity.userName, file.getName(), null);
            int pageCount = muPdfDocument.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                long pageHandle = getPageHandle(i);

                if (pageHandle != 0) {
                    long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);
                    for (int j = 0; j < annotHandles.length; j++) {
                        float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                        Log.d("Rowan", "annotRect:" + annotRect.toString());
                        float cx = (annotRect[0] + annotRect[2]) / 2.0f;
                        float cy = (annotRect[1] + annotRect[3]) / 2.0f;

                        float x = 0;
                        float y = 0;

                        // Centres the scaled image on the field's rectangle and clamps it to 0
                        // when half the image is larger than the centre. For a rect of [100, 200,
                        // 300, 260] and a 150x60 image, the centre is (200, 230), which gives
                        // x=125 and y=200.
                        if (width / 2 <= cx) {
                            x = cx - width / 2;
                        }
                        if (height / 2 <= cy) {
                            y = cy - height / 2;
                        }

                        MuPdfDocument.insertImageByPos(PDFEditManager.documentHandle, i, pageHandle, x, y, width, height, filePath, file.getName(), IAppPDFActivity.userName, txtDic, null, null);
                    }
                }
            }
            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * 搜索关键字插入印章
     *
     * @param filePath 文件路径
     * @param keyword  关键字
     * @param w        宽度
     * @param h        高度
     * @return 返回值
     */
    public synchronized int insertImageInText(String filePath, String keyword, float w, float h) {
        int retValue = -1;
        try {
            File file = new File(filePath);
            String txtDic = annotInfo2Json("Sign", IAppPDFActivity.userName, file.getName(), null);
            int pageCount = muPdfDocument.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                // Loads each page directly rather than through getPageHandle, and searches and
                // reads the handle while holding that page's monitor.
                MuPdfPage muPdfPage = (MuPdfPage) muPdfDocument.getPage(i);
                synchronized (muPdfPage) {
                    long pageHandle = muPdfPage.getPageHandle();
                    List<RectF> textRectF = muPdfPage.searchText1(keyword);

                    Log.d("Rowan", "textRectF:" + textRectF.size());
                    for (int j = 0; j < textRectF.size(); j++) {
                        float cx = (textRectF.get(j).left + textRectF.get(j).right) / 2.0f;
                        float cy = (textRectF.get(j).top + textRectF.get(j).bottom) / 2.0f;

                        float t_x = 0;
                        float t_y = 0;

                        // Uses the same centring and clamp as insertImageInField. A hit spanning
                        // left 50 to right 90 and top 400 to bottom 420, with w=60 and h=40, gives
                        // a centre of (70, 410), so t_x=40 and t_y=390.
                        if (w / 2 <= cx) {
                            t_x = cx - w / 2;
                        }
                        if (h / 2 <= cy) {
                            t_y = cy - h / 2;
                        }

                        MuPdfDocument.insertImageByPos(PDFEditManager.documentHandle, i, pageHandle, t_x, t_y, w, h, filePath, file.getName(), IAppPDFActivity.userName, txtDic, null, null);
                    }
                }
            }
            // After every page is handled, one reset event redraws the whole document instead of
            // page by page.
            EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).process().release();
            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    public synchronized int updateAnnotContent(long annotHandle, String content) {
        int retValue = -1;
        try {
            String annotId = null;
            if (this.viewerActivity.synchronizationOptionListener != null) {
                // The id is only needed for the listener, so it is fetched only when a listener
                // exists. It is read before the update so the id given to the listener matches
                // this handle. This method does not redraw.
                annotId = getAnnotId(annotHandle);
            }

            MuPdfDocument.updateAnnot(annotHandle, content);

            if (this.viewerActivity.synchronizationOptionListener != null) {
                this.viewerActivity.synchronizationOptionListener.onUpdateTextAnnotContent(annotId, content);
            }

            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    public synchronized int updateAnnotRect(long annotHandle, int index, float x, float y) {
        int retValue = -1;
        try {
            String annotId = null;
            if (this.viewerActivity.synchronizationOptionListener != null) {
                annotId = getAnnotId(annotHandle);
            }

            // x and y go to both the native update and the listener unchanged, with no rotation
            // remapping, unlike the insert methods. The whole document is then redrawn.
            MuPdfDocument.updateAnnotRect(PDFEditManager.documentHandle, annotHandle, index, x, y);

            if (this.viewerActivity.synchronizationOptionListener != null) {
                this.viewerActivity.synchronizationOptionListener.onUpdataTextAnnotRect(annotId, index, x, y);
            }

            EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).process().release();

            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    public synchronized int updateSignatureRect(long annotHandle, int index, float x, float y) {
        int retValue = -1;
        try {
            // Unlike updateAnnotRect, the id is read even without a listener. The move uses the
            // native updateImageRect, and only the given page is redrawn.
            String annotId = getAnnotId(annotHandle);

            MuPdfDocument.updateImageRect(PDFEditManager.documentHandle, annotHandle, index, x, y);

            if (this.viewerActivity.synchronizationOptionListener != null) {
                this.viewerActivity.synchronizationOptionListener.onUpdateHandwriteAnnot(annotId, index, x, y);
            }

            EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).processPage(index).release();

            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * 批量插入批注
     *
     * @param auth       作者
     * @param txt        内容
     * @param index      页索引
     * @param x          坐标x
     * @param y          坐标y
     * @param color      颜色
     * @return 返回值
     */
    public int insertAnnotByPosBat(String auth, String txt, int index, float x, float y, String color, String stamp, String isSavePath) {
        String txtDic = annotInfo2Json("Text", auth, "", null);
        int retValue = -1;
        try {
            if (index <= muPdfDocument.getPageCount() - 1) {
                // Encodes txt with the platform default charset and decodes the bytes as UTF-8. On
                // Android the default is UTF-8, so the result normally equals txt.
                String xml2 = new String(txt.getBytes(), "UTF-8");
                if (muPdfDocument != null) {
                    long pageHandle = getPageHandle(index);
                    if (pageHandle != 0) {
                        MuPdfDocument.insertAnnotByPos(PDFEditManager.documentHandle, index, pageHandle, x, y, xml2, auth, color, txtDic, stamp, isSavePath);
                        retValue = 0;
                    } else {
                        retValue = -1;
                    }
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * Redraws every page, unlike refreshPage, which processes one page.
     */
    public void refreshDocument() {
        EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).process().release();
    }

    public void gotoPage(int pageNumber) {
        // Posts a scroll event that moves the view to pageNumber through the document controller.
        EventPool.newEventScrollTo(this.viewerActivityController.getDocumentController(), pageNumber).process().release();
    }

    /**
     * 关键字插入矢量签
     *
     * @param keyword    关键字
     * @param pageNumber 页码
     * @return 返回值
     */
    public int insertVectorInPage(String keyword, String colorStr, int pageNumber) {
        int retValue = -1;
        try {
            // pageNumber is 1-based here, so page 1 uses index 0.
            long pageHandle = getPageHandle(pageNumber - 1);
            if (pageHandle != 0) {
                long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, keyword);
                Log.d("Rowan", "annotHandles:" + annotHandles.length);
                for (int j = 0; j < annotHandles.length; j++) {
                    float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                    Log.d("Rowan", "annotRect:" + annotRect.toString());
                    String txtDic = annotInfo2Json("Sign", IAppPDFActivity.userName, "", null);
                    // Turns each matching annotation rect [x0, y0, x1, y1] into position plus
                    // size; [100, 200, 250, 260] becomes x=100, y=200, w=150, h=60.
                    MuPdfDocument.insertVectorByPos(PDFEditManager.documentHandle, pageNumber - 1, pageHandle, annotRect[0], annotRect[1], annotRect[2] - annotRect[0], annotRect[3] - annotRect[1], IAppPDFActivity.userName, colorStr, "", txtDic, null, IAppPDFActivity.isSaveVector, null);
                }
            }
            // Returns 0 even when the page is unavailable or no annotation matches keyword. This
            // method does not redraw.
            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * 全文插入矢量签
     *
     * @param keyword  关键字
     * @return 返回值
     */
    public int insertVector(String keyword, String colorStr) {
        int retValue = -1;
        try {
            // Applies the same rect-to-box conversion as insertVectorInPage on every page,
            // skipping pages whose handle is 0. It returns 0 unless something throws.
            int pageCount = muPdfDocument.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                long pageHandle = getPageHandle(i);
                if (pageHandle != 0) {
                    long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, keyword);
                    Log.d("Rowan", "annotHandles:" + annotHandles.length);
                    for (int j = 0; j < annotHandles.length; j++) {
                        float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                        Log.d("Rowan", "annotRect:" + annotRect.toString());
                        String txtDic = annotInfo2Json("Sign", IAppPDFActivity.userName, "", null);
                        MuPdfDocument.insertVectorByPos(PDFEditManager.documentHandle, i, pageHandle, annotRect[0], annotRect[1], annotRect[2] - annotRect[0], annotRect[3] - annotRect[1], IAppPDFActivity.userName, colorStr, "", txtDic, null, IAppPDFActivity.isSaveVector, null);
                    }
                }
            }

            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * 按注释类型插入图片
     *
     * @param pageIndex  页索引
     * @param file       文件
     * @param x          坐标x
     * @param y          坐标y
     * @param w          宽度
     * @param h          高度
     * @param signPppath 注释类型
     */
    public void insertImageByPosWithType(int pageIndex, File file, float x, float y, float w, float h, String signPppath) {
        String txtDic = annotInfo2Json(signPppath, IAppPDFActivity.userName, file.getName(), null);
        // The subtype comes from signPppath. A value of "Convert2Signature" inserts nothing.
        // Otherwise the file's absolute path is used, and the page is redrawn only when an insert
        // happens.
        if (!signPppath.equals("Convert2Signature") && muPdfDocument != null) {
            long pageHandle = getPageHandle(pageIndex);
            if (pageHandle != 0) {
                MuPdfDocument.insertImageByPos(PDFEditManager.documentHandle, pageIndex, pageHandle, x, y, w, h, file.getAbsolutePath(), file.getName(), IAppPDFActivity.userName, txtDic, null, null);
                this.refreshPage(pageIndex);
            }
        }
    }

    /**
     * 域插入图片
     *
     * @param filePath  文件路径
     * @param fieldName 域名称
     * @param keyId     KEYID
     * @return 返回值
     */
    public int insertImageInField(String filePath, String fieldName, String keyId) {
        int retValue = -1;
        try {
            File file = new File(filePath);
            // keyId is stored as keySN in the JSON info. Each matching field's rect is filled
            // exactly by the image, with no centring or scaling.
            String txtDic = annotInfo2Json("Sign", IAppPDFActivity.userName, file.getName(), keyId);
            int pageCount = muPdfDocument.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                long pageHandle = getPageHandle(i);
                long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);

                Log.d("Rowan", "annotHandles:" + annotHandles.length);
                for (int j = 0; j < annotHandles.length; j++) {
                    float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                    Log.d("Rowan", "annotRect:" + annotRect.toString());
                    MuPdfDocument.insertImageByPos(PDFEditManager.documentHandle, i, pageHandle, annotRect[0], annotRect[1], annotRect[2] - annotRect[0], annotRect[3] - annotRect[1], filePath, file.getName(), IAppPDFActivity.userName, txtDic, null, null);
                }
            }
            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * 域插章
     *
     * @param filePath   图片路径
     * @param fieldName  域名称
     * @param icSavePath 是否转为签名
     * @param pageNumber 页码
     * @return 返回值
     */
    public int insertImageByFieldInPage(String filePath, String fieldName, boolean icSavePath, int pageNumber) {
        int retValue = -1;
        try {
            File file = new File(filePath);
            String txtDic;
            // The flag picks the pair used: false gives the Sign subtype with insertImageByPos,
            // and true gives Convert2Signature with insertImageToSignature. pageNumber is 1-based.
            if (!icSavePath) {
                txtDic = annotInfo2Json("Sign", IAppPDFActivity.userName, file.getName(), null);
            } else {
                txtDic = annotInfo2Json("Convert2Signature", IAppPDFActivity.userName, file.getName(), null);
            }
            long pageHandle = getPageHandle(pageNumber - 1);
            long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);

            Log.d("Rowan", "annotHandles:" + annotHandles.length);
            for (int j = 0; j < annotHandles.length; j++) {
                float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                Log.d("Rowan", "annotRect:" + annotRect.toString());
                if (!icSavePath) {
                    MuPdfDocument.insertImageByPos(PDFEditManager.documentHandle, pageNumber - 1, pageHandle, annotRect[0], annotRect[1], annotRect[2] - annotRect[0], annotRect[3] - annotRect[1], filePath, file.getName(), IAppPDFActivity.userName, txtDic, null, null);
                } else {
                    MuPdfDocument.insertImageToSignature(PDFEditManager.documentHandle, pageNumber - 1, pageHandle, annotRect[0], annotRect[1], annotRect[2] - annotRect[0], annotRect[3] - annotRect[1], filePath, "Convert2Signature", file.getName(), IAppPDFActivity.userName, txtDic);
                }
            }
            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * 域插章
     *
     * @param filePath     图片路径
     * @param fieldName    域名称
     * @param isConvertPDF 是否转为签名
     * @return 返回值
     */
    public int insertImageInField(String filePath, String fieldName, boolean isConvertPDF) {
        int retValue = -1;
        try {
            File file = new File(filePath);
            String txtDic;
            // Makes the same Sign or Convert2Signature choice as insertImageByFieldInPage, applied
            // to every page of the document. Each image is stretched to its field rectangle.
            if (!isConvertPDF) {
                txtDic = annotInfo2Json("Sign", IAppPDFActivity.userName, file.getName(), null);
            } else {
                txtDic = annotInfo2Json("Convert2Signature", IAppPDFActivity.userName, file.getName(), null);
            }
            int pageCount = muPdfDocument.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                long pageHandle = getPageHandle(i);
                long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);

                Log.d("Rowan", "annotHandles:" + annotHandles.length);
                for (int j = 0; j < annotHandles.length; j++) {
                    float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                    Log.d("Rowan", "annotRect:" + annotRect.toString());
                    if (!isConvertPDF) {
                        MuPdfDocument.insertImageByPos(PDFEditManager.documentHandle, i, pageHandle, annotRect[0], annotRect[1], annotRect[2] - annotRect[0], annotRect[3] - annotRect[1], filePath, file.getName(), IAppPDFActivity.userName, txtDic, null, null);
                    } else {
                        MuPdfDocument.insertImageToSignature(PDFEditManager.documentHandle, i, pageHandle, annotRect[0], annotRect[1], annotRect[2] - annotRect[0], annotRect[3] - annotRect[1], filePath, "Convert2Signature", file.getName(), IAppPDFActivity.userName, txtDic);
                    }
                }
            }
            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    public boolean getSignFlag() {
        return MuPdfDocument.getSignFlag(PDFEditManager.documentHandle);
    }

    public int insertSignatureSM2(String signKey, int index, float x, float y, float width, float height, String user, String certificateKey, byte[] picSign, int indexSign, String signLabel) {
        int retValue = -1;
        try {
            File file = new File(signKey);
            // Uses the "Widget" subtype and takes the JSON filename from signKey's last path
            // segment.
            String txtDic = annotInfo2Json("Widget", IAppPDFActivity.userName, file.getName(), null);
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(index);
                if (pageHandle != 0) {
                    MuPdfDocument.insertSignature(PDFEditManager.documentHandle, index, pageHandle, x, y, width, height, signKey, file.getName(), IAppPDFActivity.userName, txtDic, user, certificateKey, picSign, indexSign, signLabel);
                }
            }
            // Returns 0 whenever nothing throws, including when the document is null or the page
            // handle is 0 and no signature was inserted.
            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * 所有域插入签名
     *
     * @param signKey         文件路径
     * @param FieldName       域名称
     * @return 返回值
     */
    public int insertSignatureSM2(String signKey, String FieldName, String sign_cert, String certificate_key, byte[] sign_digest, int sign_modifined, String sign_type) {
        int retValue = -1;
        try {
            File file = new File(signKey);
            String txtDic = annotInfo2Json("Widget", IAppPDFActivity.userName, file.getName(), null);
            int pageCount = muPdfDocument.getPageCount();
            Log.d("Rowan", "pageCount:" + pageCount);

            for (int i = 0; i < pageCount; i++) {
                long pageHandle = getPageHandle(i);
                long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, FieldName);
                for (int j = 0; j < annotHandles.length; j++) {
                    float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                    Log.d("Rowan", "annotRect:" + annotRect.toString());
                    // Places a signature widget over each matching annotation's rect. Width and
                    // height come from the differences between the rect corners.
                    MuPdfDocument.insertSignature(PDFEditManager.documentHandle, i, pageHandle,
                            annotRect[0], annotRect[1],
                            annotRect[2] - annotRect[0],
                            annotRect[3] - annotRect[1],
                            signKey, file.getName(),
                            IAppPDFActivity.userName, txtDic, sign_cert,
                            certificate_key, sign_digest, sign_modifined, sign_type);
                }
            }
            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * 数字签名
     *
     * @return 返回值
     */
    public int insertSignature(String fieldName, String sign_cert, String certificate_key, String signLabel, byte[] sign_digest, int sign_modifined) {
        // Delegates to the seven-argument insertSignatureSM2, passing an empty string as its final
        // sign_type argument.
        return insertSignatureSM2(fieldName, sign_cert, certificate_key, signLabel, sign_digest, sign_modifined, "");
    }

    /**
     * 判断文档中是否存在域
     *
     * @param FieldName 域名称
     * @return 返回值
     */
    public long hasField(String FieldName) {
        // Starts at 1 and checks pages in order, stopping at the first page where the native call
        // returns 0. Otherwise the result is the last page's value. With pages returning 1 then 0,
        // it stops on the second page and returns 0; a document with no pages returns 1.
        long result = 1;
        int pageCount = muPdfDocument.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            long pageHandle = getPageHandle(i);
            result = MuPdfDocument.hasField(pageHandle, FieldName);
            Log.d("Rowan", "hasField:" + result);
            if (result == 0) {
                break;
            }
        }

        return result;
    }

    /**
     * 判断文档中域是否存在
     *
     * @param FieldName 域名称
     * @return 返回值
     */
    public long hasFieldInDocument(String FieldName) {
        long result = -1;

        // Asks the native layer once for the whole document instead of looping over pages as
        // hasField does.
        result = MuPdfDocument.hasFieldInDocument(documentHandle, FieldName);

        Log.d("Rowan", "hasField:" + result);
        return result;
    }

    public boolean existFieldInDocument(long result) {
        boolean flag = true;

        // Reads 1 and -1 as "absent" and any other value as present; 0 gives true and 1 gives
        // false. This matches the values hasField and hasFieldInDocument return.
        if (result == 1 || result == -1) {
            flag = false;
        }
        return flag;
    }

    public synchronized float[] getFieldRect(long fieldHandle) {
        float[] annotRect = null;
        try {
            annotRect = MuPdfDocument.getFieldRect(fieldHandle);
        } catch (Exception e) {
        }
        return annotRect;
    }

    public synchronized int saveDocument() {
        int retValue = -1;
        try {
            // Success means only that the native save returned without throwing.
            MuPdfDocument.save(PDFEditManager.documentHandle);
            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    public synchronized int updateVector(String auth, String content, int index, long vectorId) {
        int retValue = -1;
        try {
            // The native argument order differs from this method's parameters: vectorId comes
            // before index, and auth is last.
            MuPdfDocument.updateVector(PDFEditManager.documentHandle, vectorId, index, content, auth);
            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    public synchronized int saveAsDocument(String filePath) {
        int retValue = -1;
        try {
            MuPdfDocument.saveAs(PDFEditManager.documentHandle, filePath);
            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    public synchronized int deleteSignature(String fieldName) {
        int retValue = -1;
        try {
            // fieldName is passed to the native deleteImage, and the whole document is redrawn
            // afterwards.
            MuPdfDocument.deleteImage(PDFEditManager.documentHandle, fieldName);

            EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).process().release();

            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    public int deleteAnnotWithAuthor(String fieldName, String auth) {
        int retValue = -1;
        try {
            // Removing "Stamp" annotations also removes "Postil" annotations by the same author,
            // first. A null fieldName throws and leaves -1.
            if (fieldName.equals("Stamp")) {
                MuPdfDocument.deleteAnnotWithAuthor(PDFEditManager.documentHandle, "Postil", auth);
            }

            MuPdfDocument.deleteAnnotWithAuthor(PDFEditManager.documentHandle, fieldName, auth);

            EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).process().release();

            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    public int deleteAnnotWithAuthorNew(String fieldName, String auth) {
        int retValue = -1;
        try {
            // Same body as deleteAnnotWithAuthor, but this method is not synchronized.
            if (fieldName.equals("Stamp")) {
                MuPdfDocument.deleteAnnotWithAuthor(PDFEditManager.documentHandle, "Postil", auth);
            }

            MuPdfDocument.deleteAnnotWithAuthor(PDFEditManager.documentHandle, fieldName, auth);

            EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).process().release();

            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    public synchronized int deleteOneSignature(long annotHandle) {
        int retValue = -1;
        try {
            Log.d("Rowan", "muPdfDocument:" + muPdfDocument);
            if (muPdfDocument != null) {
                String annotId = null;
                if (this.viewerActivity.synchronizationOptionListener != null) {
                    // The id is read before the native delete so the listener can be told which
                    // annotation was removed. This method does not redraw.
                    annotId = getAnnotId(annotHandle);
                }

                Log.d("Rowan", "annotHandle:" + annotHandle);

                MuPdfDocument.deleteOneImage(annotHandle);

                if (this.viewerActivity.synchronizationOptionListener != null) {
                    this.viewerActivity.synchronizationOptionListener.onDeleteAnnot(annotId);
                }
            }
            Log.d("Rowan", "deleteOneImage:" + annotHandle);
            // Reached even when muPdfDocument is null, in which case nothing was deleted but 0 is
            // still returned.
            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    public synchronized int deleteAllSignature() {
        int retValue = -1;
        try {
            // Removes the three subtypes in this order. If a later call throws, the earlier
            // deletions stay and -1 is returned. There is no redraw.
            MuPdfDocument.deleteImage(PDFEditManager.documentHandle, "Postil");
            MuPdfDocument.deleteImage(PDFEditManager.documentHandle, "Stamp");
            MuPdfDocument.deleteImage(PDFEditManager.documentHandle, "Text");

            retValue = 0;
        } catch (Exception e) {
        }
        return retValue;
    }

    protected static byte[] getByte(String filePath) {
        FileInputStream in = null;
        ByteArrayOutputStream swapStream = null;
        byte[] bytes = null;
        try {
            in = new FileInputStream(filePath);
            swapStream = new ByteArrayOutputStream(4096);
            bytes = null;
            byte[] buff = new byte[4096];

            int rc = 0;

            // Copies the file in 4096-byte chunks until read returns -1. Closing a
            // ByteArrayOutputStream has no effect on its contents, so toByteArray after close
            // still returns every byte.
            while ((rc = in.read(buff)) != -1) {
                swapStream.write(buff, 0, rc);
            }
            in.close();
            swapStream.close();
            bytes = swapStream.toByteArray();
            Log.i("byteArray", bytes + "");
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (swapStream != null) {
                try {
                    swapStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Returns null when opening or reading fails; both streams are closed on that path as
        // well.
        return bytes;
    }

    public void setFieldEditContent(long fieldHandle, String fieldContent, int pageIndex) {
        try {
            // Uses the same default-charset-to-UTF-8 round trip as insertAnnotByPosBat. The page
            // is redrawn after the native update.
            String xml2 = new String(fieldContent.getBytes(), "UTF-8");
            MuPdfDocument.setFieldEditContent(PDFEditManager.documentHandle, fieldHandle, xml2, pageIndex);

            EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).processPage(pageIndex).release();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setFieldContent(long fieldHandle, String fieldContent) {
        try {
            String xml2 = new String(fieldContent.getBytes(), "UTF-8");
            // Same conversion as setFieldEditContent, but with no page index and no redraw
            // afterwards.
            MuPdfDocument.setFieldContent(PDFEditManager.documentHandle, fieldHandle, xml2);
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
    }

    /**
     * 文件以字符串形式返回
     *
     * @param filePath 文件路径
     * @return 返回值
     * @throws Exception 抛出异常
     */
    public String encodeBase64File(String filePath) throws Exception {
        File file = new File(filePath);
        FileInputStream inputFile = new FileInputStream(file);
        // The buffer is sized from the file length cast to int. Base64.DEFAULT output includes
        // line breaks, so the returned string spans several lines for larger files.
        byte[] buffer = new byte[(int) file.length()];
        try {
            inputFile.read(buffer);
        } finally {
            inputFile.close();
        }
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * 增加空白页
     *
     * @param pageIndex 页索引
     */
    public void addBlankPage(int pageIndex) {
        MuPdfDocument.insertBlankPage(PDFEditManager.documentHandle, pageIndex);
    }

    /**
     * 将Base64位编码的数据解码成文件
     *
     * @param base64Str  Base64字符串
     * @param targetPath targetPath
     * @throws Exception 抛出异常
     */
    public void decoderBase64File(String base64Str, String targetPath) throws Exception {
        // Base64.DEFAULT decoding accepts line-broken input, such as the output of
        // encodeBase64File. Malformed input throws IllegalArgumentException before any file is
        // created.
        byte[] buffer = Base64.decode(base64Str, Base64.DEFAULT);

        FileOutputStream out = new FileOutputStream(targetPath);
        BufferedOutputStream bos = new BufferedOutputStream(out);
        bos.write(buffer);
        bos.flush();
        bos.close();
        out.flush();
        out.close();
    }

    public String annotInfo2Json(String type, String author, String filename, String keySN) {
        String jsonString = "";
        JSONObject object = new JSONObject();
        try {
            // The result looks like {"type":"Stamp","author":"a","filename":"s.png"}. org.json
            // drops a key whose value is null, so a null author leaves out "author". keySN is
            // added only when it is non-null.
            object.put("type", type);
            object.put("author", author);
            object.put("filename", filename);
            if (keySN != null) {
                object.put("keySN", keySN);
            }
            jsonString = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonString;
    }

    public String[] parseAnnotInfo2String(String jsonStr) {
        // The slots follow the key order of annotInfo2Json: type, author, filename, keySN. A
        // missing key leaves its slot null, and text that is not valid JSON leaves all four slots
        // null.
        String result[] = new String[4];
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (object.has("type")) {
                result[0] = object.getString("type");
            }
            if (object.has("author")) {
                result[1] = object.getString("author");
            }
            if (object.has("filename")) {
                result[2] = object.getString("filename");
            }
            if (object.has("keySN")) {
                result[3] = object.getString("keySN");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Hands the password to the native routine for the current document; nothing is saved or
     * redrawn here.
     */
    public void encryptionDocument(String password) {
        MuPdfDocument.encryptionDocument(PDFEditManager.documentHandle, password);
    }

    public void addAttachment(byte[] source, String target) {
        MuPdfDocument.addAttachment(PDFEditManager.documentHandle, source, target);
    }

    /**
     * 画线
     *
     * @param pageIndex 页索引
     * @param x         坐标x
     * @param y         坐标y
     * @param x1        坐标x1
     * @param y1        坐标y1
     * @param auth      作者
     * @return 返回值
     */
    public int insertLineByPos(int pageIndex, float x, float y, float x1, float y1, String auth) {
        int retValue = -1;
        try {
            // Uses the Line subtype. x, y and x1, y1 are the two end points, not a size, and the
            // page is redrawn after the native insert.
            String txtDic = annotInfo2Json("Line", auth, "", null);
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(pageIndex);
                if (pageHandle != 0) {
                    MuPdfDocument.insertLineByPos(PDFEditManager.documentHandle, pageIndex, pageHandle, x, y, x1, y1, auth, txtDic, null);
                    EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).processPage(pageIndex).release();
                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;

    }

    /**
     * 画矩形
     *
     * @param pageIndex 页索引
     * @param x         坐标x
     * @param y         坐标y
     * @param w         宽度
     * @param h         高度
     * @param auth      作者
     * @return 返回值
     */
    public int insertRectByPos(int pageIndex, float x, float y, float w, float h, String auth) {
        int retValue = -1;
        try {
            // Uses the Square subtype with a position and size, then redraws only the affected
            // page.
            String txtDic = annotInfo2Json("Square", auth, "", null);
            if (muPdfDocument != null) {
                long pageHandle = getPageHandle(pageIndex);
                if (pageHandle != 0) {
                    MuPdfDocument.insertRectByPos(PDFEditManager.documentHandle, pageIndex, pageHandle, x, y, w, h, auth, txtDic, null);
                    EventPool.newEventReset(this.viewerActivityController.getDocumentController(), null, true).processPage(pageIndex).release();
                    retValue = 0;
                } else {
                    retValue = -1;
                }
            } else {
                retValue = -1;
            }
        } catch (Exception e) {
        }
        return retValue;

    }
}

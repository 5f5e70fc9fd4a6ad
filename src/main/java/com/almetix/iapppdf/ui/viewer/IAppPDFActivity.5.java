package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.pdfservice.Annotation;
import com.almetix.signature.commen.FileUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Activity that reads, hides and inserts annotations through PDFEditManager and the MuPdfDocument
 * handles. Positions go from screen pixels to PDF units.
 */
@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {

    public static HashMap<Integer, RectF> pageBounds;
    public static int insertVertorFlag = 0;//Whether to insert cursive 1:insert;0:Not inserted
    public static final DisplayMetrics DM = new DisplayMetrics();
    public static String userName = "admin";
    public static String signaturePath = FILEDIR_PATH + "/tempsignatures/";
    /**
     * Set by getInsertXY and getInsertXYForSinglePage, together with actHeight and rotate. The
     * save methods read it right after that call, so the call must come first.
     */
    public static float actWidth = 0.0f;//Page width
    public static float actHeight = 0.0f;//Page height
    public static int rotate = 0;
    private ViewGroup parentLayout;
    public PDFEditManager pdfEditManager;
    public IView view;
    public boolean isVectorSign = false;
    public boolean isLocked = false;//Whether the system screen is locked
    MyHandler myHandler = new MyHandler(this);
    public boolean isSupportEbenT7Mode = false;
    private float[] insertXY = null;
    /**
     * Zero-based page that the last getInsertXY* call chose. The save methods use it, and it is
     * sent with message 2101.
     */
    public int insertPageNo;

    /**
     * Compares each annotation's create time, parsed as "yyyy-MM-dd HH:mm:ss", with dateTime.
     * Returns false on an empty list or a parse failure.
     */
    public boolean hasNewAnnot(String token, long dateTime) {
        Date date = new Date(dateTime);
        boolean has = false;
        Iterator iterator = this.getAnnotationsForList(token, "").iterator();
        while (iterator.hasNext()) {
            Annotation annotation = (Annotation) iterator.next();

            // SimpleDateFormat is not thread-safe, so a new one is made for each annotation.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                String createtime = annotation.getCreateTime();
                Date date2 = formatter.parse(createtime);
                has = date.before(date2);
            } catch (ParseException e) {
                e.printStackTrace();
                has = false;
            }
        }

        return has;
    }

    /**
     * Builds light Annotation records: author, one-based page, subtype, create time and id. Only
     * Text entries carry content.
     */
    protected ArrayList<Annotation> getAnnotationsForList(String authorName, String type) {
        ArrayList<Annotation> list = new ArrayList<Annotation>();
        int count = getController().getDocumentModel().getPageCount();

        if(pdfEditManager==null){
            pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        }
        for (int i = 0; i < count; i++) {
            long pageHandle = pdfEditManager.getPageHandle(i);
            long[] annoHandles = null;
            // An empty authorName takes every annotation, or only the given subtype. A non-empty
            // authorName filters by author only, and type is ignored here.
            if (authorName.equals("")) {
                if (type.equals("")) {
                    annoHandles = MuPdfDocument.getAllAnnotations(pageHandle);
                } else {
                    annoHandles = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, type);
                }
            } else {
                annoHandles = MuPdfDocument.getAnnotations(pageHandle, authorName);
            }
            Log.v("IAppPDFActivity", "getAnnotationsForList length = " + annoHandles.length);
            for (int j = 0; j < annoHandles.length; j++) {
                String type_ = MuPdfDocument.getAnnotSubType(annoHandles[j]);
                String authorID = MuPdfDocument.getAnnotInfo(annoHandles[j]);

                String authorName_ = "";
                Log.d("Kevin","List getAnnotInfo : "+authorID+" , "+type_);
                if (!TextUtils.isEmpty(authorID)) {
                    if(pdfEditManager==null){
                        pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
                    }
                    // Element 1 of the parsed info string is used as the author name. When the
                    // info is empty, the PDF author entry is used.
                    authorName_ = (String) pdfEditManager
                            .parseAnnotInfo2String(authorID)[1];
                }

                // Only these five subtypes are returned. Every other subtype is skipped, even when
                // no type filter is set.
                if (type_.equals("Postil") || type_.equals("Text")
                        || type_.equals("Sign") || type_.equals("Stamp")
                        || type_.equals("Sound")) {
                    Annotation annot = new Annotation();
                    if (type_.equals("Text")) {
                        String text = MuPdfDocument.getAnnotText(annoHandles[j]);
                        annot.setAnnoContent(text);
                    }
                    if (!authorName_.equals("")) {
                        annot.setAuthorName(authorName_);
                    } else {
                        annot.setAuthorName(MuPdfDocument.getAnnotAuthor(annoHandles[j]));
                    }
                    // Page numbers are stored one-based, as strings.
                    annot.setPageNo(String.valueOf(i + 1));
                    annot.setStyleName(type_);
                    annot.setCreateTime(CommonMethodAndStringUtil.formatDateTime(MuPdfDocument
                            .getAnnotCreateTime(annoHandles[j])));
                    annot.setAnnotId(MuPdfDocument.getAnnotId(annoHandles[j]));
                    list.add(annot);
                }
            }
        }

        return list;
    }

    protected ArrayList<Annotation> getAnnotationNewList(int tag) {
        return this.getAnnotationNewList(userName, tag);
    }

    protected ArrayList<Annotation> getAnnotationNewList(String token, int tag) {
        String type = "";
        // Tag 1 Stamp, 2 Text, 3 Sign, 4 Sound. Any other tag leaves type empty, which means no
        // subtype filter.
        switch (tag) {
            case 1:
                type = "Stamp";//印章
                break;
            case 2:
                type = "Text";//批注
                break;
            case 3:
                type = "Sign";//普通签名
                break;
            case 4:
                type = "Sound";//语音
                break;
        }

        return this.getAnnotationsForList(token, type);
    }

    protected ArrayList<Annotation> getAnnotationList(int tag) {
        return this.getAnnotationList(userName, tag);
    }

    protected ArrayList<Annotation> getAnnotationList(String token, int tag) {
        String type = "";
        switch (tag) {
            case 1:
                type = "Stamp";//印章
                break;
            case 2:
                type = "Text";//批注
                break;
            case 3:
                type = "Sign";//普通签名
                break;
            case 4:
                type = "Sound";//语音
                break;
        }
        return getAnnotations(token, type);
    }

    /**
     * 获取指定作者与类型的批注
     */
    private synchronized ArrayList<Annotation> getAnnotations(String authorName, String type) {
        // Full records, including handle, position and size in PDF user space. Synchronized so
        // that two callers do not walk the page handles at once.
        MuPdfDocument doc = (MuPdfDocument) ((DecodeServiceBase) (this.getController().getDecodeService())).document;
        ArrayList<Annotation> list = new ArrayList<Annotation>();
        int count = doc.getPageCount();

        if ( pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        }
        for (int i = 0; i < count; i++) {
            long pageHandle = pdfEditManager.getPageHandle(i);
            long[] annoHandles = null;
            if (authorName.equals("")) {
                if (type.equals("")) {
                    annoHandles = MuPdfDocument.getAllAnnotations(pageHandle);
                } else {
                    annoHandles = MuPdfDocument.getAllAnnotationsBySubType(
                            pageHandle, type);
                }
            } else {
                annoHandles = MuPdfDocument
                        .getAnnotations(pageHandle, authorName);
            }
            Log.v("IAppPDFActivity", "length = " + annoHandles.length);
            for (int j = 0; j < annoHandles.length; j++) {
                String type_ = MuPdfDocument.getAnnotSubType(annoHandles[j]);
                // Applies the type filter again, because the author lookup above returns every
                // subtype.
                if (type.equals("") || type_.equals(type)) {
                    String authorID = MuPdfDocument.getAnnotInfo(annoHandles[j]);
                    Log.d("Kevin","getAnnotInfo : "+authorID+" , "+type_);
                    String authorName_ = "";
                    if (!TextUtils.isEmpty(authorID)) {
                        if (pdfEditManager == null) {
                            pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
                        }
                        authorName_ = (String) pdfEditManager
                                .parseAnnotInfo2String(authorID)[1];
                    }

                    if (type_.equals("Postil") || type_.equals("Text")
                            || type_.equals("Sign") || type_.equals("Stamp")
                            || type_.equals("Sound")) {
                        Annotation annot = new Annotation();
                        if (type_.equals("Text")) {
                            String text = MuPdfDocument
                                    .getAnnotText(annoHandles[j]);
                            annot.setAnnoContent(text);

                        } else if (type_.equals("Sound")) {
                            float soundRate = MuPdfDocument
                                    .getAnnotSoundRate(annoHandles[j]);
                            int soundChannels = MuPdfDocument
                                    .getAnnotSoundChannels(annoHandles[j]);
                            int soundBitspersample = MuPdfDocument
                                    .getAnnotSoundBitspersample(annoHandles[j]);
                            byte[] soundRaw = MuPdfDocument
                                    .getAnnotSoundRaw(annoHandles[j]);
                            annot.setSoundRate(soundRate);
                            annot.setSoundChannels(soundChannels);
                            annot.setSoundBitspersample(soundBitspersample);
                            annot.setSoundData(soundRaw);
                        } else {
                            // Sign, Stamp and Postil keep vector data when present. Otherwise the
                            // content becomes signaturePath joined with getAnnotType's value.
                            String vector = MuPdfDocument
                                    .getAnnotVerctorData(annoHandles[j]);
                            Log.v("Kevin", "vector = " + vector);
                            if (!TextUtils.isEmpty(vector)) {
                                annot.setAnnoContent(vector);
                            } else {
                                String picData = MuPdfDocument
                                        .getAnnotType(annoHandles[j]);
                                annot.setAnnoContent(signaturePath + picData);
                                annot.annotSignature = null;
                            }
                        }
                        if (!authorName_.equals("")) {
                            annot.setAuthorName(authorName_);
                        } else {
                            annot.setAuthorName(MuPdfDocument
                                    .getAnnotAuthor(annoHandles[j]));
                        }
                        // CurDateTime holds the modify time, and CreateTime further down holds the
                        // create time.
                        annot.setCurDateTime(CommonMethodAndStringUtil.formatDateTime(MuPdfDocument
                                .getAnnotModifyTime(annoHandles[j])));
                        annot.setPageNo(String.valueOf(i + 1));
                        annot.setStyleName(type_);
                        annot.setUnType(MuPdfDocument.getAnnotType(annoHandles[j]));
                        Log.d("Kevin","getAnnotType : "+MuPdfDocument.getAnnotType(annoHandles[j]));

                        // The rect is left, top, right, bottom. For example, [100, 200, 250, 260]
                        // gives x 100, y 200, width 150 and height 60.
                        float[] rects = MuPdfDocument.getAnnotRectToUser(
                                pageHandle, annoHandles[j]);

                        annot.setX(String.valueOf(rects[0]));
                        annot.setY(String.valueOf(rects[1]));
                        annot.setWidth(String.valueOf(rects[2] - rects[0]));
                        annot.setHeight(String.valueOf(rects[3] - rects[1]));
                        annot.setAnnotHandle(annoHandles[j]);
                        annot.setAnnotId(MuPdfDocument.getAnnotId(annoHandles[j]));
                        annot.setAuthorId("");
                        annot.setCreateTime(CommonMethodAndStringUtil.formatDateTime(MuPdfDocument
                                .getAnnotCreateTime(annoHandles[j])));
                        list.add(annot);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Sets the visibility of every annotation on every page of the open document.
     */
    protected void setAllAnnotationsVisible(boolean annotVisible) {
        MuPdfDocument doc = (MuPdfDocument) ((DecodeServiceBase) (this.getController().getDecodeService())).document;
        int count = doc.getPageCount();
        for (int i = 0; i < count; i++) {
            MuPdfDocument.setAllAnnotVisibleInPage(doc.getDocumentHandle(), i, annotVisible);
        }
    }

    protected void setAllFieldVisibleInPage(String fieldName, boolean annotVisible) {
        MuPdfDocument doc = (MuPdfDocument) ((DecodeServiceBase) (this.getController().getDecodeService())).document;
        int count = doc.getPageCount();
        for (int i = 0; i < count; i++) {
            MuPdfDocument.setAllFieldVisibleInPage(doc.getDocumentHandle(), i,
                    fieldName, annotVisible);
        }
    }

    /**
     * Shows or hides annotations whose author resolves to a non-empty name. Annotations without
     * any author are left unchanged.
     */
    protected void setAnnotationsVisible(boolean visible, String authorName) {
        MuPdfDocument doc = (MuPdfDocument) ((DecodeServiceBase) (this.getController().getDecodeService())).document;
        int count = doc.getPageCount();
        if(pdfEditManager==null){
            pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        }
        for (int i = 0; i < count; i++) {
            long pageHandle = pdfEditManager.getPageHandle(i);
            long[] annotHandles = MuPdfDocument.getAnnotations(pageHandle, authorName);
            for (int j = 0; j < annotHandles.length; j++) {
                String authorID = MuPdfDocument.getAnnotInfo(annotHandles[j]);
                String authorName_ = "";
                if (!TextUtils.isEmpty(authorID)) {
                    authorName_ = (String) pdfEditManager
                            .parseAnnotInfo2String(authorID)[1];
                }
                if (authorName_.equals("")) {
                    authorName_ = MuPdfDocument.getAnnotAuthor(annotHandles[j]);
                }

                if (!authorName_.equals("")) {
                    if (visible) {

                        // Value 0 clears all annotation flags. Value 2 is the PDF Hidden flag bit.
                        MuPdfDocument.setAnnotFlag(annotHandles[j], 0);
                    } else {

                        MuPdfDocument.setAnnotFlag(annotHandles[j], 2);
                    }
                }
            }
            // Refreshes each page after its flags change, so the screen matches.
            pdfEditManager.updatePage(i);
        }

    }

    /**
     * Maps a touch point to PDF units when pages are aligned by height. Returns {-1, -1} when no
     * page is current, and callers test xy[0] for that.
     */
    public float[] getInsertXYForSinglePage(float x, float y, boolean isImage, int reportType) {
        float xy[] = new float[2];
        this.insertPageNo = this.getController().getDocumentModel().getCurrentViewPageIndex();
        float zoom = this.getController().getZoomModel().getZoom();
        Page page = ((ViewerActivityController) getController()).getDocumentModel().getCurrentPageObject();
        if (page == null) {
            xy[0] = -1f;
            xy[1] = -1f;
        } else {
            RectF rectF = page.getBounds(zoom);
            Log.d("Kevin", "rectF : " + rectF.toString());
            float bSingleY = rectF.top;
            float bSingleWeight = rectF.bottom;
            // Despite the names, singleWeight is the left edge and singleHeight the right edge.
            // Their difference is the page width on screen.
            float singleWeight = rectF.left;
            float singleHeight = rectF.right;

            float radio = this.getDelta();

            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
            }

            // Stores the size and rotation of the insert page in the static fields that the save
            // methods read next.
            RectF rectFPage = pdfEditManager.getPageBounds(insertPageNo);
            actWidth = rectFPage.width();
            actHeight = rectFPage.height();
            rotate = pdfEditManager.getPageRotate(insertPageNo);
            Log.d("Kevin", "rectF : " + actWidth + "       h : " + actHeight);
            int scrollX = view.getView().getScrollX();
            int smallY = view.getView().getScrollY();

            //手写签批
            //x坐标相对于页面的，转换到pdf
            if (scrollX == 0) {
                // Example: left 0, right 1200, actWidth 600, scrollX 0 and x 100 give (100 + 4) *
                // 600 / 1200 = 52.
                xy[0] = (x - singleWeight + 4) * actWidth / (singleHeight - singleWeight);
            } else {
                xy[0] = (scrollX + x - singleWeight + 4) * actWidth / (singleHeight - singleWeight);
            }

            // y uses the same width ratio as x. The page top is not subtracted here.
            xy[1] = (smallY + y + 4) * actWidth / (singleHeight - singleWeight);
            Log.d("Kevin", " x : " + scrollX + "       y : " + smallY + "     delta : " + zoom * radio);
        }

        return xy;
    }

    /**
     * Maps a touch point to PDF units in continuous mode. The point may land on the page before or
     * after the current one.
     */
    public float[] getInsertXY(float x, float y, boolean isImage, int reportType) {
        float xy[] = new float[2];
        int pageNo = this.getController().getDocumentModel().getCurrentViewPageIndex();
        float zoom = this.getController().getZoomModel().getZoom();
        Page page = ((ViewerActivityController) getController()).getDocumentModel().getCurrentPageObject();
        int count = ((ViewerActivityController) getController()).getDocumentModel().getPageCount();
        if (page == null) {
            xy[0] = -1f;
            xy[1] = -1f;
        } else {
            RectF rectF = page.getBounds(zoom);
            float bSingleY = rectF.top;
            float bSingleWeight = rectF.bottom;
            float singleWeight = rectF.left;
            float singleHeight = rectF.right;
            // Above the current page top, the previous page is used, kept at 0 or above.
            if ((view.getView().getScrollY() + y) < (int) rectF.top) {
                insertPageNo = pageNo - 1;
                if (insertPageNo < 0) {
                    insertPageNo = 0;
                }
                RectF rectF1 = ((ViewerActivityController) getController()).getDocumentModel().getPageByDocIndex(insertPageNo).getBounds(zoom);
                bSingleY = rectF1.top;
                bSingleWeight = rectF1.bottom;
            } else if ((view.getView().getScrollY() + y) > bSingleWeight) {
                insertPageNo = pageNo + 1;
                Log.d("Kevin", "insertPageNo : " + insertPageNo);
                if (insertPageNo == count) {
                    insertPageNo = count - 1;
                }
                RectF rectF1 = ((ViewerActivityController) getController()).getDocumentModel().getPageByDocIndex(insertPageNo).getBounds(zoom);
                bSingleY = rectF1.top;
                bSingleWeight = rectF1.bottom;
            } else {
                insertPageNo = pageNo;
            }

            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
            }

            // The bounds of the chosen page set the scale and fill actWidth, actHeight and rotate.
            RectF rectFPage = pdfEditManager.getPageBounds(insertPageNo);
            actWidth = rectFPage.width();
            actHeight = rectFPage.height();
            rotate = pdfEditManager.getPageRotate(insertPageNo);

            //手写签批
            //x坐标相对于页面的，转换到pdf
            xy[0] = (view.getView().getScrollX() + x + 4) * actHeight / (bSingleWeight - bSingleY);
            // Both axes scale by actHeight over the page height on screen. Example: top 2000,
            // bottom 3000, actHeight 842, scrollY 1900 and y 150 give y (1900 + 150 + 4 - 2000) *
            // 842 / 1000 = 45.468.
            xy[1] = (view.getView().getScrollY() + y + 4 - bSingleY) * actHeight / (bSingleWeight - bSingleY);
        }

        return xy;
    }

    /**
     * Unlocks the screen and clears the strokes. In EbenT7 mode the view stays attached to
     * parentLayout.
     */
    public void doCloseHandwriteInfo(View view, PDFHandWriteView pdfHandWriteView) {
        isLocked = false;
        this.unLockScreen();
        if (pdfHandWriteView != null) {
            pdfHandWriteView.doClearHandwriteInfo();
        }

        if (!isSupportEbenT7Mode) {
            parentLayout.removeView(view);
        }
    }


    /**
     * Exports only the drawn area as a bitmap and inserts it as an image at the mapped position.
     * Sends 2102 when the file cannot be saved or no page is current.
     */
    private void doSavaImageHandwriteInfo(boolean isSave, boolean isimage, PDFHandWriteView pdfHandWriteView) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        }


        Bitmap.CompressFormat bmpFormat = null;

        // PNG when isimage is set, JPEG otherwise.
        bmpFormat = isimage ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

        //取像素最大的矩形边界
        RectF f = pdfHandWriteView.getAdjustiveCoordinatesRect(1);
        Bitmap bmp = pdfHandWriteView.exportToBitmapArea(f);


        float sx, sy;
        Message msg = new Message();
        float[] xy = null;
        String fileName = FileUtils.getPdfWriteImagePath();
        if (FileUtils.saveImage(bmp, fileName, bmpFormat, null)) {

            float zoom = ((GLView) this.view).getBase().getZoomModel().getZoom();
            // getInsertXY* must run before sx and sy are worked out, because it sets actWidth for
            // the insert page.
            if (!this.getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
                xy = this.getInsertXY(f.left, f.top, true, 0);
                // Screen size becomes PDF size. Example: 300 px wide, actWidth 600, view 1080 and
                // zoom 1.5 give 300 * 600 / 1080 / 1.5 = 111.1. Height uses the same ratio, so the
                // aspect ratio holds.
                sx = f.width() * actWidth / this.view.getWidth() / zoom;
                sy = f.height() * actWidth / this.view.getWidth() / zoom;
            } else {
                xy = this.getInsertXYForSinglePage(f.left, f.top, true, 0);
                // In height alignment, the width available to the page is the view width minus
                // getDelta on each side.
                sx = f.width() * actWidth / (this.view.getWidth() - 2 * this.getDelta()) / zoom;
                sy = f.height() * actWidth / (this.view.getWidth() - 2 * this.getDelta()) / zoom;
            }

            if (xy[0] == -1) {
                msg.what = 2102;
                myHandler.sendMessage(msg);
                return;
            }
            // PNG bytes are passed only for the image path.
            byte pic[] = null;
            if (isimage) {
                pic = getImageData(bmp);
            }

            if (isimage) {
                pdfEditManager.insertImageByPosWithPNG(fileName, insertPageNo,
                        xy[0], xy[1], sx, sy, (int) f.width(), (int) f.height(), userName, pic, 8);
            } else {

                Log.v("tbz", "insertXY = " + xy[0] + "," + xy[1]);
                pdfEditManager.insertImageByPos(fileName, insertPageNo,
                        xy[0], xy[1], sx, sy, userName);
            }
        } else {
            msg.what = 2102;
            myHandler.sendMessage(msg);
            return;
        }

    }

    /**
     * Inserts the strokes as vector data instead of a bitmap. The scale and width follow the same
     * alignment rule as the image path.
     */
    private void doSaveVectorHandwriteInfo(boolean isSave, PDFHandWriteView pdfHandWriteView) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        }
        Message msg = new Message();
        float[] xy = null;
        int width = 0;
        float sx, sy;
        float zoom = ((GLView) this.view).getBase().getZoomModel().getZoom();
        RectF f = pdfHandWriteView.getAdjustiveCoordinatesRect(1);
        String vertorInfo = "";
        if (!this.getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
            xy = this.getInsertXY(f.left, f.top, true, 0);
            sx = f.width() * actWidth / this.view.getWidth() / zoom;
            sy = f.height() * actWidth / this.view.getWidth() / zoom;
            width = this.view.getView().getWidth();
            // The strokes are turned into vector text using the page width on screen, the screen
            // density, the zoom, actWidth and rotate. actWidth and rotate must already be
            // refreshed by getInsertXY.
            vertorInfo = pdfHandWriteView.getVertorInfo(width, DM.density, this.getController().getZoomModel().getZoom(), actWidth,
                    f.left, f.bottom, f.right, f.top, 1, rotate);
        } else {
            xy = this.getInsertXYForSinglePage(f.left, f.top, true, 0);
            sx = f.width() * actWidth / (this.view.getWidth() - 2 * this.getDelta()) / zoom;
            sy = f.height() * actWidth / (this.view.getWidth() - 2 * this.getDelta()) / zoom;
            // The same margin rule as the scale: the view width minus getDelta on both sides.
            width = (int) (this.view.getView().getWidth() - 2 * this.getDelta());
            vertorInfo = pdfHandWriteView.getVertorInfo(width, DM.density,
                    this.getController().getZoomModel().getZoom(), actWidth, f.left, f.bottom, f.right, f.top, 1, rotate);
        }

        if (xy[0] == -1) {
            msg.what = 2102;
            myHandler.sendMessage(msg);
            return;
        }
        String fileName = "";
        pdfEditManager.insertVectorByPos(vertorInfo, insertPageNo,
                xy[0], xy[1], sx, sy, userName, fileName);

    }

    /**
     * Entry point for saving handwriting. Returns without sending any message when the view is
     * null or empty.
     */
    public void doSaveHandwriteInfo(boolean isSave, boolean isimage, PDFHandWriteView pdfHandWriteView) {
        Message msg = new Message();
        if (pdfHandWriteView == null || (pdfHandWriteView.isEmpty())) {
            return;
        }
        // Marks that cursive is being inserted, before either save path runs.
        insertVertorFlag = 1;
        // Vector insertion happens only in EbenT7 or vector-sign mode with pen type 0. Every other
        // case is saved as an image.
        if (isSupportEbenT7Mode || isVectorSign) {
            if (pdfHandWriteView.getPenType() == 0) {
                this.doSaveVectorHandwriteInfo(isSave, pdfHandWriteView);
            } else {
                this.doSavaImageHandwriteInfo(isSave, isimage, pdfHandWriteView);
            }
        } else {
            this.doSavaImageHandwriteInfo(isSave, isimage, pdfHandWriteView);
        }
        // Sends 2101 with the page chosen during the save and the isSave flag as isRefresh.
        Bundle data = new Bundle();
        data.putInt("pageNo", insertPageNo);
        data.putBoolean("isRefresh", isSave);
        msg.obj = pdfHandWriteView;
        msg.setData(data);
        msg.what = 2101;
        myHandler.sendMessage(msg);
    }

}

package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.cut.ImagePiece;
import com.almetix.iapppdf.company.cut.ImageSplitter;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.viewers.Mode;
import com.almetix.iapppdf.ui.viewer.viewers.SelectRectView;
import com.almetix.iapppdf.ui.viewer.views.HorizontalScrollViewAdapter;
import com.almetix.iapppdf.ui.viewer.views.MyHorizontalScrollView;
import com.almetix.signature.commen.FileUtils;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {

    public IView view;

    public Mode mode = Mode.Viewing;
    public enum LongTouchAnnotState {
        NONE, DELETE, SELECTTEXT
    }

    private LongTouchAnnotState longTouchAnnotState = LongTouchAnnotState.NONE;

    public boolean isLongTouchSelectState = false;

    private float longTouchTime = 1;//长按选择时间
    public float screenWidth;//view width


    public static HashMap<Integer, RectF> pageBounds = null;

    public OnPageLongPressListener onPageLongPressListener;
    public SelectStateListener onSelectStateListener;

    public static String userName = "admin";
    public static String signaturePath = FILEDIR_PATH+"/tempsignatures/";
    public static float actWidth = 0f;
    public static float actHeight = 0f;
    public static int progressBarStatus = 0;

    /**
     * 缩略图与页码的view
     */
    private LinearLayout thumnailContainer;
    public SparseArray<ByteBufferBitmap> thumnails;
    public MyHorizontalScrollView thumnailView;
    private HorizontalScrollViewAdapter thumnailApdater;
    private int firstThumnailIndex;
    private int lastThumnailIndex;
    /**
     * 进度条 Handler 和 Context
     */
    MyHandler myHandler = new MyHandler(this);
    private Context context;
    private ViewGroup parentLayout;
    public PDFEditManager pdfEditManager;//IappPDF印章插件对象
    public int insertPageNo;           //pdf当前插入的页码
    private String selectText;//当前长按选择的文字
    //文字选择框
    private SelectRectView select_view;
    public long currAnnotation;
    private LinkedList<PageText> select_texts;

    private float[] insertXY = null;
    public TouchReadOnlyListener touchReadOnlyListener;


    /**
     * Builds and shows the thumbnail strip only when it is not already on screen; while it is
     * shown, calls do nothing. The strip is anchored at the bottom of parentLayout, with
     * headerView right-aligned above it.
     */
    public void showThumnailsView(final int thumnailWidth, View progressView, View headerView, final int itemGap, final int textSize, final boolean isDismissAfterClick) {
        if (thumnailContainer == null || !thumnailContainer.isShown()) {
            // Slots visible across the screen plus two spare. Example: screenWidth 1080 and
            // thumnailWidth 120 give 9 + 2 = 11.
            int count = (int) (screenWidth / thumnailWidth) + 2;
            Log.d("tbz", "count = " + count);
            // Centres the window on the current page and clamps it at page 0. With count 11 and
            // current page 20, the window starts at 15.
            firstThumnailIndex = getController().getDocumentModel().getCurrentDocPageIndex() - count/2;
            if (firstThumnailIndex < 0) {
                firstThumnailIndex = 0;
            }
            // Preloads three screens' worth of thumbnails past the first index, clamped to the
            // last page.
            lastThumnailIndex = firstThumnailIndex + count * 3;
            if (lastThumnailIndex > getPageCount() - 1) {
                lastThumnailIndex = getPageCount() - 1;
                // When clamping leaves less than three screens' worth, the window is widened back
                // to page 0.
                if (lastThumnailIndex - firstThumnailIndex < count*3) {
                    firstThumnailIndex = 0;
                }
            }
            // Renders off the UI thread. Message 48 carries textSize in arg1 and tells myHandler
            // that thumnails is filled.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    thumnails = getThumnails(thumnailWidth, firstThumnailIndex, lastThumnailIndex);
                    Message m = new Message();
                    m.what = 48;
                    m.arg1 = textSize;
                    myHandler.sendMessage(m);
                }
            }).start();
            Page page = getController().getDocumentModel().getCurrentPageObject();
            RectF rectF = page.getBounds(1);
            // Height of a thumbnail rendered at thumnailWidth, keeping the page's aspect ratio at
            // zoom 1.
            int itemWidth = (int)(thumnailWidth * rectF.height() / rectF.width());
            thumnailView = new MyHorizontalScrollView(this, firstThumnailIndex, itemWidth, itemGap);
            thumnailView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
                @Override
                public void onClick(View view, int pos) {
                    jumpToPage(pos);
                    if (isDismissAfterClick) {
                        removeThumnailsView();
                    }
                }
            });
            // Widens the loaded window by one page at the end being scrolled toward, never past
            // the first or last page. Each missing thumbnail is then rendered on its own thread.
            thumnailView.setOnCurrentItemChangeListener(new MyHorizontalScrollView.OnCurrentItemChangeListener() {
                @Override
                public void onCurrentItemChanged(boolean next) {
                    if (next) {
                        if (lastThumnailIndex < getPageCount() - 1) {
                            lastThumnailIndex++;
                        }
                    } else {
                        if(firstThumnailIndex > 0) {
                            firstThumnailIndex--;
                        }
                    }
                    Log.d("tbz", "firstThumnailIndex = " + firstThumnailIndex +", lastThumnailIndex = " + lastThumnailIndex);
                    for (int i = firstThumnailIndex; i <= lastThumnailIndex; i++) {
                        if(thumnails.get(i) == null) {
                            // Stops queuing renders while progressBarStatus is 1.
                            if(progressBarStatus == 1){
                                return;
                            }
                            final int index = i;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ByteBufferBitmap thumnail = getThumnail(thumnailWidth, index);
                                    thumnails.put(index, thumnail);
                                    thumnailApdater.updateData(thumnails);
                                }
                            }).start();
                        }
                    }
                }
            });
            thumnailView.showProgressView(progressView);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            thumnailContainer = new LinearLayout(context);
            thumnailContainer.setOrientation(LinearLayout.VERTICAL);
            layoutParams.gravity = Gravity.BOTTOM;
            thumnailContainer.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            innerParams.gravity = Gravity.RIGHT;
            headerView.setLayoutParams(innerParams);
            thumnailContainer.addView(headerView);
            thumnailContainer.addView(thumnailView);
            parentLayout.addView(thumnailContainer);
        }
    }

    /**
     * Clearing thumnailContainer lets the next showThumnailsView build a new strip.
     */
    public void removeThumnailsView() {
        if (thumnailContainer != null && thumnailContainer.isShown()) {
            parentLayout.removeView(thumnailContainer);
            thumnailContainer = null;
        }
    }
    /**
     * 设置长按事件回调
     */
    public void setOnPageLongPressListener(OnPageLongPressListener onPageLongPressListener) {
        this.onPageLongPressListener = onPageLongPressListener;
    }
    /**
     * 页面长按事件回调
     *
     */
    public interface OnPageLongPressListener {
        boolean onPageLongPress(float x, float y);
    }
    /**
     * Returns false when the point maps outside any page. Otherwise it looks up the annotation at
     * that point on insertPageNo, stores its handle in currAnnotation, and reports whether that is
     * a form field.
     */
    public boolean hasField(float x, float y) {
        boolean flag = true;
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        float[] insertXY = null;
        // Pages aligned by HEIGHT need the single-page coordinate conversion.
        if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
            insertXY = getInsertXY(x, y, true, 0);
        } else {
            insertXY = getInsertXYForSinglePage(x, y, true, 0);
        }
        if (insertXY[0] == -1) {
            flag = false;
            return flag;
        }
        currAnnotation = pdfEditManager.getAnnotHandle(insertPageNo, insertXY[0], insertXY[1]);
        flag = pdfEditManager.existFieldInDocument(currAnnotation);
        return flag;
    }

    public SelectRectView getSelectView() {
        return select_view;
    }

    /**
     * 选择框内的所有文字，结果加入 select_text
     */
    public void selectText(float x1, float y1, float x2, float y2,
                           LinkedList<PageText> thisDocPageText,
                           LinkedList<PageText> select_text, float top, float bottom) {

        if (select_view.getVisibility() != View.VISIBLE)
            select_view.setVisibility(View.VISIBLE);
        for (PageText pt : thisDocPageText) {
            if (!TextUtils.isEmpty(pt.getCodeValue()) && !pt.getCodeValue().equals(" ")) {
                float tempTop = pt.getCodeRectF().top + (pt.getCodeRectF().height()) / 2;

                RectF rt = new RectF(pt.getCodeRectF().left, tempTop -5, pt.getCodeRectF().right, tempTop  +5);
                RectF tempRect = new RectF(0, top, actWidth, bottom);
                // RectF.intersect changes the rect it is called on, so each test works on a copy
                // and tempRect stays unchanged.
                boolean inSideFlag = new RectF(tempRect).contains(rt);
                boolean touchFlag = new RectF(tempRect).intersect(rt);
                if (inSideFlag) {
                    select_text.add(pt);

                } else if (touchFlag && (rt.right <= x2 || rt.bottom <= y2) && (rt.left >= x1 || rt.top >= y1)) {
                    select_text.add(pt);
                }

            }
        }
    }
    /**
     * 文档坐标转换为屏幕坐标，页面不存在时返回 null
     */
    public RectF getScreenRectByDocumentRect(RectF thisRectF) {
        float[] drawPointfs = new float[4];
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        RectF rectF = pdfEditManager.getPageBounds(insertPageNo);
        actWidth = rectF.width();
        actHeight = rectF.height();
        float scale = ( ((GLView) view).getBase().getZoomModel().getZoom());
        RectF rect = null;
        Page page = getController().getDocumentModel().getPageByDocIndex(insertPageNo);
        if (page == null) {
            return rect;
        } else {
            RectF PageBoundRect = page.getBounds(scale);
            float rectTop = PageBoundRect.top;
            float rectBottom = PageBoundRect.bottom;
            float rectLeft = PageBoundRect.left;
            float rectRight = PageBoundRect.right;

            if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
                // Document units are scaled by the page's on-screen height over its document
                // height. Example: document height 800 shown 1600 tall gives factor 2, so a left
                // of 100 becomes 200 before the scroll is subtracted.
                drawPointfs[0] = (thisRectF.left * (rectBottom - rectTop) / actHeight) - ((GLView) view).getScrollX();
            } else {
                if (((GLView) view).getScrollX() == 0) {
                    // With HEIGHT alignment and no horizontal scroll, the page is offset by
                    // getDelta.
                    drawPointfs[0] = (thisRectF.left * (rectBottom - rectTop) / actHeight) + getDelta() - ((GLView) view).getScrollX();
                } else {
                    drawPointfs[0] = thisRectF.left * (rectBottom - rectTop) / actHeight - (view.getView().getScrollX() - rectLeft);
                }
            }


            // Page top is added so the y value lands inside the page as laid out on screen.
            drawPointfs[1] = thisRectF.top * (rectBottom - rectTop) / actHeight - ((GLView) view)
                    .getScrollY() + rectTop;
            drawPointfs[2] = (thisRectF.right - thisRectF.left)
                    * (rectBottom - rectTop) / actHeight + drawPointfs[0];
            drawPointfs[3] = (thisRectF.bottom - thisRectF.top)
                    * (rectBottom - rectTop) / actHeight + drawPointfs[1];
            rect = new RectF(drawPointfs[0], drawPointfs[1], drawPointfs[2], drawPointfs[3]);
        }
        return rect;
    }

    /**
     * 获取当前页所有文字，并补全缺少的屏幕坐标
     *
     * @return
     */
    public LinkedList<PageText> getPageAllText() {
        MuPdfDocument doc = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        MuPdfPage page = (MuPdfPage) doc.getPage(insertPageNo);


        LinkedList<PageText> result = page.getPageAllText();
        for(PageText pageText : result){
            if(pageText.getScreen_rect()==null || pageText.getScreen_rect().isEmpty()){
                pageText.setScreen_rect(getScreenRectByDocumentRect(pageText.getCodeRectF()));
            }
        }
        return result;
    }

    /**
     * 设置选择改变后的事件
     */
    public void setOnSelectStateListener(SelectStateListener onSelectStateListener) {
        // Registering a listener also switches long-press selection on.
        this.isLongTouchSelectState = true;
        this.onSelectStateListener = onSelectStateListener;
    }

    public interface SelectStateListener {
        void onSelectState(boolean selected);
    }

    /**
     * A commit stores the selection on the page and repaints it, but only if something was
     * selected. Either way the mode goes back to Viewing and the selection box is reset and
     * hidden.
     */
    public void cancelSelect(boolean isCommit) {

        if (isCommit) {
            if (!select_texts.isEmpty()) {
                getController().getDocumentModel().getPageByDocIndex(insertPageNo).setSelectPageText(select_texts);
                refreshPage(insertPageNo);
            }
        }
        mode = Mode.Viewing;
        select_view.reset();
        select_view.setVisibility(View.GONE);
    }

    public void setSelectText(LinkedList<PageText> select_text) {
        this.select_texts = select_text;
    }

    /**
     * Joins the characters in list order. Needs setSelectText to have been called first.
     */
    public String getSelectText() {
        StringBuilder sb = new StringBuilder();
        PageText[] array_tmp = select_texts.toArray(new PageText[select_texts.size()]);
        for (int i = 0; i < array_tmp.length; i++) {
            sb.append(array_tmp[i].getCodeValue());
        }
        return sb.toString();
    }

    public float getLongTouchTime() {
        return longTouchTime;
    }

    public void setLongTouchTime(float longTouchTime) {
        this.longTouchTime = longTouchTime;
    }

    public LongTouchAnnotState getLongTouchAnnotState() {
        return longTouchAnnotState;
    }

    public void setLongTouchAnnotState(LongTouchAnnotState longTouchAnnotState) {
        this.longTouchAnnotState = longTouchAnnotState;
    }

    public DelDifUserListener delDifUserListener;

    public void setOnDelDifUserListener(DelDifUserListener delDifUserListener) {
        this.delDifUserListener = delDifUserListener;
    }
    public void setOnTouchReadOnlyListener(TouchReadOnlyListener touchReadOnlyListener) {
        this.touchReadOnlyListener = touchReadOnlyListener;
    }

    public interface TouchReadOnlyListener {
        void onTouchBack();
    }
    public interface DelDifUserListener {
        void onDel();
    }
    /**
     * Largest number of slices the perforation seal image is cut into per group of pages.
     */
    public int perforation_max_size = 5;
    /**
     * 保存骑缝章，页数不足两页时提示
     */
    public void doSavePerforationSideSeal(final Bitmap bitmap, final float offset) {

        final int pageCount = getPageCount();
        if (pageCount >= 2) {

            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date();


            String svrTime = formatter.format(curDate);
            final String updateTime = CommonMethodAndStringUtil.formatDateTimeToPDF(svrTime);

            String filePath = signaturePath + userName + "_";
            //相同用户的切片文件路径相同，会被覆盖
            int realDivPieceNum = pageCount > perforation_max_size + 1 ? perforation_max_size
                    : pageCount;
            List<ImagePiece> pieces = ImageSplitter.split(bitmap, realDivPieceNum, 1, filePath);


            int  tail = 0;
            int  iter = 1;
            if (pageCount > perforation_max_size + 1) {


                // A single page left over is merged into the last group as six slices, so no page
                // carries a whole seal alone. Example: 11 pages gives tail 1 and iter 1, so pages
                // 0-4 are stamped, then pages 5-10. With 12 pages, tail is 2 and iter is 2, so
                // pages 0-9 are stamped, then 10-11 as two slices.
                tail = pageCount % perforation_max_size;
                // 没有尾页，或尾页多于一页
                if (tail == 0 || tail > 1) {
                    iter = pageCount / perforation_max_size;
                }
                // 只有一页尾页
                else if (tail == 1) {
                    iter = pageCount / perforation_max_size - 1 < 1 ? 1 : pageCount
                            / perforation_max_size - 1;
                }



            }


            // 完整的分组
            for (int i = 0; i < iter; i++) {

                for (int j = 0; j < pieces.size(); j++) {
                    int page = i * perforation_max_size + j;
                    File thisMarkedImgFile = new File(pieces.get(j)
                            .getFilePath());



                    Bitmap pageBitmap =pieces.get(j)
                            .getBitmap();
                    // An existing file at the slice path is used as it is; only missing ones are
                    // written. When a write fails, that page is skipped.
                    if (!thisMarkedImgFile.exists()) {
                        if (!FileUtils.saveImage(pageBitmap,
                                thisMarkedImgFile.getAbsolutePath(), Bitmap.CompressFormat.JPEG, null)) {
                            Log.e("IAppPDFActivity", thisMarkedImgFile.getAbsolutePath() + "保存失败");
                            continue;
                        }
                    }
                    insertSideSeal(userName, page, thisMarkedImgFile, offset, pageBitmap.getWidth(), pageBitmap.getHeight(), updateTime);
                }


            }
            //尾页为一页，与最后一组合并
            if (tail == 1) {
                int lastIters = perforation_max_size + tail ;
                List<ImagePiece> end_pieces = ImageSplitter.split(bitmap, lastIters, 1, filePath);
                // These slices are not written here. insertSideSeal inserts only when the slice
                // file exists.
                for (int k = 0; k < lastIters; k++) {

                    int page = iter * perforation_max_size + k;
                    Bitmap pageBitmap =end_pieces.get(k).getBitmap();

                    File thisMarkedImgFile = new File(end_pieces.get(k).getFilePath());


                    insertSideSeal(userName, page, thisMarkedImgFile, offset,  pageBitmap.getWidth(), pageBitmap.getHeight(), updateTime);

                }
            }
            //尾页大于1
            else if (tail > 1) {

                int lastIter = tail;
                List<ImagePiece> end_pieces = ImageSplitter.split(bitmap, lastIter, 1, filePath);
                for (int k = 0; k < lastIter; k++) {

                    int page = iter * perforation_max_size + k;
                    Bitmap pageBitmap =end_pieces.get(k).getBitmap();

                    File thisMarkedImgFile = new File(end_pieces.get(k).getFilePath());


                    insertSideSeal(userName, page, thisMarkedImgFile, offset,  pageBitmap.getWidth(), pageBitmap.getHeight(), updateTime);

                }
            }
            refreshDocument();
        } else {
            //提示文档页数不够，骑缝章验证不通过
            Toast.makeText(context, "页数不够，无法盖骑缝章，请在两页或两页以上的文档重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pages beyond the document are ignored, so a slice index past the end inserts nothing.
     */
    private void insertSideSeal(String userName, int i, File thisMarkedImgFile, float offset,  float currentPieceWidth,
                                   float currentPieceHeight, String updateTime) {

        if (i < getPageCount()) {
            RectF rectF = pdfEditManager.getPageBounds(i);
            actWidth = rectF.width();
            actHeight = rectF.height();
            float scale = ( ((GLView) view).getBase().getZoomModel().getZoom());

            // Converts screen pixels to document units at the current zoom. Example: page width
            // 600, view width 1200 and zoom 1 give 0.5, so a 200 px slice is 100 units wide.
            float base_scale = (actWidth / view.getWidth()) / scale;// 屏幕像素到文档坐标的比例

            float showPieceWidth = currentPieceWidth * base_scale;  //图片在文档中的宽度
            float showPieceHeight = currentPieceHeight * base_scale;
            // Puts the slice flush with the right edge; in the example above it starts at x 500.
            float customOffset = actWidth - showPieceWidth;
            if(thisMarkedImgFile.exists()){

                pdfEditManager.insertImageByPosBat(
                        thisMarkedImgFile.getAbsolutePath(), i, customOffset, offset,
                        showPieceWidth, showPieceHeight,
                        userName, updateTime,null);
            }else{
                Log.e("IAppPDFActivity", thisMarkedImgFile.getAbsolutePath()+"不存在");
            }
        }
    }


    /**
     * The seal is cut into two halves so it straddles every page boundary. The first page gets the
     * left half at its right edge, the last page gets the right half at its left edge, and each
     * middle page gets both.
     */
    public void doSavePerforationDivSeal(final Bitmap bitmap, float offset) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        int pageCount = getPageCount();
        if(pageCount>= 2){
            List<ImagePiece> pieces = ImageSplitter.split(bitmap, 2, 1, signaturePath + userName + "_");
            Bitmap leftPiece = pieces.get(0).getBitmap();
            Bitmap rightPiece = pieces.get(1).getBitmap();
            String lefarFilePath = pieces.get(0).getFilePath();
            String rightFilePath = pieces.get(1).getFilePath();
            File leftFile = new File(lefarFilePath);
            File rightFile = new File(rightFilePath);
            // Inserts only when both half files exist on disk. Both half bitmaps are recycled
            // afterwards, even when nothing was inserted.
            boolean saveSucceed = (leftFile.exists() && rightFile.exists());
            if(saveSucceed){
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date();

                String svrTime = formatter.format(curDate);
                String updateTime = CommonMethodAndStringUtil.formatDateTimeToPDF(svrTime);
                float zoom = ( ((GLView) view).getBase().getZoomModel().getZoom());
                for (int i = 0; i < pageCount; i++) {
                    RectF rectF = pdfEditManager.getPageBounds(i);
                    actWidth = rectF.width();
                    actHeight = rectF.height();
                    float scale = zoom;
                    float base_scale = (actWidth / view.getWidth()) / scale;// 屏幕像素到文档坐标的比例

                    float leftWidth = leftPiece.getWidth() * base_scale;  //图片在文档中的宽度
                    float leftHeight = leftPiece.getHeight() * base_scale;
                    float rightWidth = rightPiece.getWidth() * base_scale;  //图片在文档中的宽度
                    float rightHeight = rightPiece.getHeight() * base_scale;

                    float leftPos_x = actWidth - leftWidth;
                    float rightPos_x = 0;
                    if(i == 0){
                        pdfEditManager.insertImageByPosBat(lefarFilePath, i, leftPos_x, offset,
                                leftWidth, leftHeight, userName, updateTime,null);
                    }else if(i == pageCount-1){
                        pdfEditManager.insertImageByPosBat(rightFilePath, i, rightPos_x, offset,
                                rightWidth, rightHeight, userName, updateTime,null);
                    }else{
                        pdfEditManager.insertImageByPosBat(lefarFilePath, i, leftPos_x, offset,
                                leftWidth, leftHeight, userName, updateTime, null);
                        pdfEditManager.insertImageByPosBat(rightFilePath, i, rightPos_x, offset,
                                rightWidth, rightHeight, userName, updateTime,null);
                    }
                }
            }else{
                Log.e("IAppPDFActivity", "保存失败");

            }
            leftPiece.recycle();
            rightPiece.recycle();
            refreshDocument();
        }else{
            Toast.makeText(context, "页数不够，无法盖骑缝章，请在两页以上的文档重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 弹出骑缝章签名控件
     */
    public void openLocatePerforationSignature(Bitmap bitmap) {
        openLocateSignature(bitmap, 2, Color.WHITE, false, getLocateDefaultRectF(0, bitmap));
    }


    /**
     * Synchronized so the thumbnail threads render one page at a time. The whole page (excerpt
     * 0..1) is rendered at the given width, with height kept in the page's aspect ratio.
     */
    private synchronized ByteBufferBitmap getThumnail(int width, int pageIndex) {
        MuPdfDocument doc = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        Page page = getController().getDocumentModel().getPageObject(pageIndex);
        ViewState viewState = ViewState.get(getController().getDocumentController());
        RectF rectF = page.getBounds(1);
        RectF excerpt = new RectF(0, 0, 1, 1);// normalised
        MuPdfPage mupdfPage = (MuPdfPage) doc.getPage(pageIndex);
        int height = (int) (width * rectF.height() / rectF.width());
        ByteBufferBitmap thumnail = mupdfPage.renderBitmap(viewState, width, height, excerpt);
        return thumnail;
    }

}

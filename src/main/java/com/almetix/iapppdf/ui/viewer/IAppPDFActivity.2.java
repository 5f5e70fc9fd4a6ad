package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.common.settings.types.ToastPosition;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.emdev.ui.uimanager.IUIManager;
import com.almetix.iapppdf.emdev.utils.LengthUtils;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {
    public IView view;
    public long currAnnotation;
    public int insertPageNo;
    /**
     * actWidth and actHeight hold the document size of the page last passed to
     * getScreenRectByDocumentRect.
     */
    public static float actWidth = 0;
    public static float actHeight = 0;

    public static float densityCoefficient;
    /**
     * These static flags are shared by every instance of this activity.
     */
    public static boolean isSound = false;
    public static boolean isFinger = false;
    public static boolean isAnnotation = false;

    public PDFEditManager pdfEditManager;
    private Context context;
    private ViewGroup parentLayout;
    private View text_rect_options_view;
    private Button delete_btn;

    private Toast zoomToast;
    private Toast pageNumberToast;
    public static String fileName;
    public static String userName = "admin";

    MyHandler myHandler = new MyHandler(this);
    public boolean isEbenT9 = false;
    private OnPageChangeListener pageChangeListener = null;
    private boolean onTouchPageFlag = false;

    ImageView ebenRect = null;
    private float[] insertXY = null;

    private void addEbenNoteRect(final PDFEditManager pdfEditManager,
                                 final int insertPageNoEben, float[] eben, final String noteType) {
        final float widthNote = eben[2] - eben[0];
        final float heightNote = eben[3] - eben[1];

        float[] position = getScreenRectByDocumentRect(insertPageNoEben, eben);
        float v_x;
        // The marker is padded by 10 density units per side. Only the left and top are clamped at
        // 0; the right and bottom may exceed the view.
        if (position[0] - 10 * densityCoefficient >= 0) {
            v_x = position[0] - 10 * densityCoefficient;
        } else {
            v_x = 0;
        }
        final float x0 = v_x;

        final float x1 = position[2] + 10 * densityCoefficient;
        float v_y;
        if (position[1] - 10 * densityCoefficient >= 0) {
            v_y = position[1] - 10 * densityCoefficient;
        } else {
            v_y = 0;
        }
        final float y0 = v_y;

        final float y1 = position[3] + 10 * densityCoefficient;

        Log.d("Kevin", "v_x : " + v_x + "    v_y : " + v_y);

        ebenRect = new ImageView(context);

        if (noteType.equals("Text")) {
            ebenRect.setImageResource(getResId("flag_text", "drawable"));
        } else if (noteType.equals("Sound")) {
            ebenRect.setImageResource(getResId("flag_sound", "drawable"));
        }

        ViewGroup.LayoutParams ebenRectLayout = new FrameLayout.LayoutParams(
                (int) Math.abs(x1 - v_x), (int) Math.abs(y1 - v_y));

        ebenRect.setLayoutParams(ebenRectLayout);
        ebenRect.setX(v_x);
        ebenRect.setY(v_y);

        parentLayout.addView(ebenRect);

        // The text is cleared so only the drawable background shows.
        delete_btn.setText("");
        delete_btn.setBackgroundResource(getResId("btn_delete", "drawable"));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (Math.abs(x1 - v_x) * 1.4), (int) (Math.abs(y1 - v_y) * 0.8));
        delete_btn.setLayoutParams(layoutParams);
        // The options view is added to parentLayout on every call. It is removed again on an
        // outside touch or a drop.
        parentLayout.addView(text_rect_options_view);
        text_rect_options_view.setVisibility(View.VISIBLE);

        text_rect_options_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();

                if (v.getVisibility() == View.VISIBLE) {
                    // The raw screen coordinates of any touch outside the padded marker rect
                    // dismiss both the marker and the options view.
                    if (rawX > x1 || rawX < x0) {
                        parentLayout.removeView(ebenRect);
                        parentLayout.removeView(text_rect_options_view);
                        hiddenNoteRightOptions();
                        return true;
                    }
                    if (rawY > y1 || rawY < y0) {
                        parentLayout.removeView(ebenRect);
                        parentLayout.removeView(text_rect_options_view);
                        hiddenNoteRightOptions();
                        return true;
                    }
                }
                return false;
            }
        });


        // The delete button is 1.4 times the rect width, so 0.7 times the width on each side
        // centers it. For example, with x0=100 and x1=200, left is 150-70=80.
        final float x_center = (x1 + x0) / 2;

        float left;
        if (x0 <= 0) {
            left = 2;
        } else {
            // If the centered button would pass the right edge of the view, it is aligned to that
            // edge instead.
            if (x_center + Math.abs(x1 - x0) * 0.7 > view.getWidth()) {
                left = (float) (view.getWidth() - Math.abs(x1 - x0) * 1.4);
            } else {
                left = (float) (x_center - Math.abs(x1 - x0) * 0.7);
            }
        }

        float top;
        // The button sits above the rect when there is room, otherwise below it.
        if (y0 - Math.abs(y1 - y0) * 0.8 - 10 < 0) {
            top = y1 + 5 * densityCoefficient;
        } else {
            top = (float) (y0 - 5 * densityCoefficient - Math.abs(y1 - y0) * 0.8);
        }
        delete_btn.setX(left);
        delete_btn.setY(top);

        ebenRect.setClickable(true);
        delete_btn.bringToFront();

        ebenRect.setOnTouchListener(new View.OnTouchListener() {

            private int lastX;
            private int lastY = 0;
            private int firstX;
            private int firstY;

            int top = 0;
            int bottom = 0;
            int left = 0;
            int right = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                        lastY = (int) event.getRawY();
                        firstX = lastX;// 设置首次触摸的X坐标和Y坐标：
                        firstY = lastY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 注意：ACTION_MOVE可以在这里执行按钮的移动操作：

                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        top = v.getTop() + dy;
                        bottom = v.getBottom() + dy;
                        left = v.getLeft() + dx;
                        right = v.getRight() + dx;

                        v.layout(left, top, right, bottom);

                        lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        parentLayout.removeView(ebenRect);
                        parentLayout.removeView(text_rect_options_view);
                        hiddenNoteRightOptions();

                        // The drop point is the padded marker origin x0/y0 moved by the total drag
                        // distance since ACTION_DOWN.
                        float[] insertXY = getInsertXY(lastX + x0 - firstX,
                                lastY + y0 - firstY, true, insertPageNoEben);

                        // An x of -1 means the drop point is on no page, so the note is left
                        // unchanged.
                        if (insertXY[0] != -1) {
                            // A note moves only within its own page. A drop on another page shows
                            // a prompt instead.
                            if (insertPageNo == insertPageNoEben) {

                                // This clamps the note so it stays inside the page. For example,
                                // with actWidth 600, a note width of 50 and x=580, x becomes 550.
                                if (insertXY[0] <= 0) {
                                    insertXY[0] = 0;
                                } else if (insertXY[0] + widthNote > actWidth) {
                                    insertXY[0] = actWidth - widthNote;
                                }

                                if (insertXY[1] <= 0) {
                                    insertXY[1] = 0;
                                } else if (insertXY[1] + heightNote > actHeight) {
                                    insertXY[1] = actHeight - heightNote;
                                }

                                pdfEditManager.updateAnnotRect(
                                        currAnnotation, insertPageNoEben,
                                        insertXY[0], insertXY[1]);
                            } else {
                                Toast.makeText(IAppPDFActivity.this,
                                        getString(getResId("move_note_propmt", "string")),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the events also reach the view's own handlers.
                return false;
            }

        });

    }

    @Override
    protected void onStartImpl() {
        super.onStartImpl();
    }

    @Override
    protected void onResumeImpl() {
        IUIManager.instance.onResume(this);
    }

    @Override
    protected void onPauseImpl(boolean finalOnPause) {
        IUIManager.instance.onPause(this);
    }

    @Override
    protected void onDestroyImpl(boolean finalOnDestroy) {
        view.onDestroy();
    }

    @Override
    protected void onPostCreateImpl(Bundle savedInstanceState) {
        super.onPostCreateImpl(savedInstanceState);
    }

    public Handler getHandler() {
        return myHandler;
    }

    /**
     * The flag is only ever set to true here, never cleared.
     */
    public void setPageListenerFlag() {
        if (!onTouchPageFlag) {
            onTouchPageFlag = true;
        }
    }

    public float getOffsetX() {
        return getController().getBookSettings().offsetX;
    }

    public float getOffsetY() {
        return getController().getBookSettings().offsetY;
    }

    public void currentPageChanged(String pageText, String fileName) {
        if (!LengthUtils.isEmpty(pageText)) {
            AppSettings appSettings = AppSettings.current();
            if (!isEbenT9) {
                if (appSettings.isPageInTitle()) {
                    if (pageChangeListener != null) {
                        // pageText must contain "/"; otherwise substring gets -1 and throws. Only
                        // the part before the slash is passed on.
                        pageChangeListener.onPageChange(pageText
                                .substring(0, pageText.indexOf("/")));
                    }

                    if (IUIManager.instance.isTitleVisible(this))
                        getWindow().setTitle("(" + pageText + ") " + fileName);
                } else if (appSettings.getPageNumberToastPosition() != ToastPosition.Invisible) {
                    // One toast is reused, so rapid page changes update it instead of stacking new
                    // toasts.
                    if (pageNumberToast != null)
                        pageNumberToast.setText(pageText);
                    else
                        pageNumberToast = Toast.makeText(this, pageText,
                                Toast.LENGTH_SHORT);
                    pageNumberToast
                            .setGravity(appSettings.getPageNumberToastPosition().position,
                                    0, 0);
                    pageNumberToast.show();
                }
            }
        }
    }

    public float getPageZoom() {
        return getController().getBookSettings().getZoom();
    }

    public void setPageZoom(float zoomFloat) {
        getController().getZoomModel().setZoom(zoomFloat);
        getController().getZoomModel().commit();
    }


    public void zoomChanged(float newZoom) {
        final AppSettings appSettings = AppSettings.current();
        if (appSettings.getZoomToastPosition() != ToastPosition.Invisible
                && !isEbenT9) {
            String text = String.format("%.2f", newZoom) + "x";
            // One toast is reused for the same reason. For example, a zoom of 1.5 shows "1.50x".
            if (zoomToast != null)
                zoomToast.setText(text);
            else
                zoomToast = Toast
                        .makeText(this, text, Toast.LENGTH_SHORT);

            zoomToast.setGravity(appSettings.getZoomToastPosition().position, 0, 0);
            zoomToast.show();
        }
    }

    protected void refreshDocument() {
        Intent sender = getIntent();
        // Each refresh or save builds a new PDFEditManager from the current intent and replaces
        // the field.
        pdfEditManager = new PDFEditManager(sender, this, getController());
        pdfEditManager.refreshDocument();
    }

    protected void refreshPage(int pageNo) {
        Intent sender = getIntent();
        pdfEditManager = new PDFEditManager(sender, this, getController());
        pdfEditManager.refreshPage(pageNo);
    }

    public int getPageCount() {
        return getController().getDocumentModel().getPageCount();
    }

    public int getCurrentPageNo() {
        return getController().getDocumentModel().getCurrentDocPageIndex();
    }

    /**
     * This always returns true; success is also reported as the string "TRUE" in the broadcast.
     */
    public boolean saveDocument() {
        Intent sender = getIntent();
        pdfEditManager = new PDFEditManager(sender, this, getController());
        pdfEditManager.saveDocument();

        // 向全局转发信息，指定文档存储完毕
        Intent intent = new Intent(
                "com.almetix.iapppdf.broadcast.savepdf");
        intent.putExtra("success", "TRUE");
        intent.putExtra("userName", userName);
        intent.putExtra("fileName", fileName);
        // The flag lets receivers in apps that are in the stopped state also get the broadcast.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES); // 0x00000020
        sendBroadcast(intent);
        return true;
    }

    public void openTextAnnotation() {
        setAnnotOpeFalse();
        isAnnotation = true;
        if (!isEbenT9) {
            Toast toast = Toast
                    .makeText(
                            this,
                            getResources().getString(getResId("note_add", "string")),
                            Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * The annotation modes are exclusive. Each open method clears all of them before setting its
     * own.
     */
    public void setAnnotOpeFalse() {
        isSound = false;
        isAnnotation = false;
        isFinger = false;
    }

    public void openSoundAnnotation() {
        setAnnotOpeFalse();
        isSound = true;
        if (!isEbenT9) {
            Toast toast = Toast
                    .makeText(
                            this,
                            getResources().getString(getResId("sound_add", "string")),
                            Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void openFingerAnnotation() {
        setAnnotOpeFalse();
        isFinger = true;
        if (!isEbenT9) {
            Toast toast = Toast
                    .makeText(
                            this,
                            getResources().getString(getResId("finger_add", "string")),
                            Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Side effect: this overwrites the static actWidth and actHeight with the page's document
     * size, which later drag clamping and rect scaling read. The scale is rendered page height
     * over document height. For example, with actHeight 842 and a rendered height of 1684, the
     * scale is 2, so x=100 maps to 200 minus the horizontal scroll.
     */
    private float[] getScreenRectByDocumentRect(int pageIndex, float[] rect){
        float[] result = new float[4];
        // The manager is created lazily when the field is still null.
        if (pdfEditManager == null) pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        RectF bounds = pdfEditManager.getPageBounds(pageIndex);
        actWidth = bounds.width();
        actHeight = bounds.height();
        float zoom = ((GLView) view).getBase().getZoomModel().getZoom();

        Page currentPage = getController().getDocumentModel().getPageByDocIndex(pageIndex);
        // A page with no Page object yields all -1, which callers must treat as "not on screen".
        if (currentPage == null) {
            result[0] = -1;
            result[1] = -1;
            result[2] = -1;
            result[3] = -1;
        } else {
            RectF current_rect = currentPage.getBounds(zoom);
            float top = current_rect.top;
            float bottom = current_rect.bottom;
            float left = current_rect.left;
            float right = current_rect.right;
            if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
                result[0] = (rect[0] * (bottom - top) / actHeight)
                        - ((GLView) view).getScrollX();

            } else {
                // With height alignment and no horizontal scroll, getDelta() is added to the x
                // offset. Otherwise the page's left edge is subtracted from the view's scroll.
                if (((GLView) view).getScrollX() == 0) {
                    result[0] = (rect[0] * (bottom - top) / actHeight) + getDelta()
                            - ((GLView) view).getScrollX();
                } else {
                    result[0] = (rect[0] * (bottom - top) / actHeight)
                            - (view.getView().getScrollX() - left);
                }
            }
            result[1] = (rect[1] * (bottom - top) / actHeight) - ((GLView) view).getScrollY() + top;
            result[2] = ((rect[2] - rect[0]) * (bottom - top) / actHeight) + result[0];
            result[3] = ((rect[3] - rect[1]) * (bottom - top) / actHeight) + result[1];
            Log.d("rect", "result : " + result[0] + "," + result[1] + "," + result[2] + "," + result[3]);
        }
        return result;
    }

    private void hiddenNoteRightOptions() {
        // INVISIBLE keeps the view in the layout, so it can be shown again without re-adding it.
        if (text_rect_options_view.getVisibility() == View.VISIBLE) {
            text_rect_options_view.setVisibility(View.INVISIBLE);
        }
    }

    // Keeps only the "Q"-terminated segments none of whose move-to points lies inside the given rectangle
    public String cutVertorInfo( String vectorinfo, final float x1, final float y1, final float x2, final float y2) {
        String sv = "";
        String[] caus = vectorinfo.split("Q \n");
        for (int i = 0;i<caus.length;i++) {
            String[] rows = caus[i].split("\n");
            for (int idx = 0; idx<rows.length; idx++) {
                String row = rows[idx];
                System.out.println("每行数据：" + row);
                if(row!=null&&!"".equals(row)&&row.indexOf(" m")>0){
                    double aa = Double.parseDouble(row.split(" ")[0]);
                    double bb = Double.parseDouble(row.split(" ")[1]);
                    if(x1>=aa&&aa>=x2&&y1>=bb&&bb>=y2){
                        break;
                    }else if(x1<=aa&&aa<=x2&&y1<=bb&&bb<=y2){
                        break;
                    }else if(x1>=aa&&aa>=x2&&y1<=bb&&bb<=y2){
                        break;
                    }else if(x1<=aa&&aa<=x2&&y1>=bb&&bb>=y2){
                        break;
                    }
                }
                // A segment is kept only when the row loop reaches its last row without a break.
                // An empty segment splits to one empty row, so it is kept and re-emitted as "Q
                // \n".
                if(idx==rows.length-1){
                    sv += (caus[i]+"Q \n");
                }
            }
        }
        return sv;
    }

    public void doDeletePostilByErase(final float leftX, final float topY, final float rightX, final float bottomY){
        // The dialog is shown before the worker thread starts, and the erase runs off the UI
        // thread.
        ClearVectorThread vectorThread = new ClearVectorThread(leftX, topY, rightX, bottomY);
        showVectorDialog();
        Thread thread = new Thread(vectorThread);
        thread.start();
    }

    public ArrayList<String> getVectorData(String annotSubtype) {
        DecodeServiceBase ds = (DecodeServiceBase)getController().getDecodeService();
        MuPdfDocument document = (MuPdfDocument) ds.document;
        int all_count = document.getPageCount();

        ArrayList<String> vectorDataArr = new ArrayList<String>();
        if (pdfEditManager == null) pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        for (int idx = 0; idx < all_count; idx++) {
            long pageHandle = pdfEditManager.getPageHandle(idx);
            long[] annotations;
            // An empty subtype queries "Sign" annotations, but the output entries then carry the
            // empty argument as their subtype.
            if (annotSubtype.equals("")) {
                annotations = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, "Sign");
            } else {
                annotations = MuPdfDocument.getAnnotations(pageHandle, annotSubtype);
            }

            Log.v("IAppPDFActivity", "getVectorData::length = " + annotations.length);
            for (int jdx =0 ; jdx<annotations.length; jdx++) {
                String annotType = MuPdfDocument.getAnnotSubType(annotations[jdx]);
                Log.v("IAppPDFActivity", "getVectorData::annotSubType = " + annotType);
                // Only Sign and Stamp annotations with non-empty vector data are returned.
                if (annotType.equals("Sign") || annotType.equals("Stamp")) {
                    String vector_data = MuPdfDocument.getAnnotVerctorData(annotations[jdx]);
                    Log.v("IAppPDFActivity", "getVectorData::vector_data = " + vector_data);
                    if (!TextUtils.isEmpty(vector_data)) {
                        Log.d("Kevin", "getAnnotType : " + MuPdfDocument.getAnnotType(annotations[jdx]));
                        String pageNo = String.valueOf(idx + 1);
                        float[] annotRect = MuPdfDocument.getAnnotRectToUser(pageHandle, annotations[jdx]);
                        // Each entry is "subtype;page;x;y;width;height;data" with a 1-based page
                        // number. For example, the rect [10,20,110,70] on page index 0 gives
                        // "…;1;10.0;20.0;100.0;50.0;…".
                        String bound = annotRect[0] + ";" + annotRect[1] + ";"
                                + (annotRect[2] - annotRect[0]) + ";" + (annotRect[3] - annotRect[1]);
                        vectorDataArr.add(annotSubtype + ";" + pageNo + ";" + bound + ";" + vector_data);
                    }
                }
            }

        }
        return vectorDataArr;
    }

    public long getAnnotHandleByRect(final float top,
                                     final float bottom, final float left, final float right) {
        if (pdfEditManager == null) pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        float[] eben;

        if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
            eben = getInsertXY(left, top, true, 0);
        } else {
            eben = getInsertXYForSinglePage(left, top, true, 0);
        }
        // -1 means the touch hit no page; no lookup is done.
        if (eben[0] == -1)
            return -1;

        if (pdfEditManager != null) {
            // Converts screen pixels to document units. For example, with a 200 px span, view
            // width 1080, actWidth 540 and zoom 2, the width is 200*540/1080/2 = 50. Height is
            // scaled by the same width ratio.
            float width = ((right - left) * actWidth / view.getView().getWidth())
                    / getController().getZoomModel().getZoom();
            float height = ((bottom - top) * actWidth / view.getView().getWidth())
                    / getController().getZoomModel().getZoom();
            // The lookup uses insertPageNo rather than a page passed in, and it also replaces the
            // field currAnnotation.
            currAnnotation = pdfEditManager.getAnnotHandleByRect(insertPageNo,
                    eben[1], eben[1] + height, eben[0], eben[0] + width);


        }
        return currAnnotation;
    }

    public long[] getAnnotHandleListByRect(final float top,
                                     final float bottom, final float left, final float right) {
        if (pdfEditManager == null) pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        float[] eben;

        if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
            eben = getInsertXY(left, top, true, 0);
        } else {
            eben = getInsertXYForSinglePage(left, top, true, 0);
        }
        // Returns null, not an empty array, when the touch hit no page.
        if (eben[0] == -1)
            return null;

        long[] currAnnotations = null;

        if (pdfEditManager != null) {
            float width = ((right - left) * actWidth / view.getView().getWidth())
                    / getController().getZoomModel().getZoom();
            float height = ((bottom - top) * actWidth / view.getView().getWidth())
                    / getController().getZoomModel().getZoom();
            currAnnotations = pdfEditManager.getAnnotHandleListByRect(insertPageNo,
                    eben[1], eben[1] + height, eben[0], eben[0] + width);
        }
        return currAnnotations;
    }

}

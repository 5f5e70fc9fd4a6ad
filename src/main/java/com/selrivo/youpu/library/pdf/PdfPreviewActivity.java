/*
 * Shows a PDF in the inherited viewer and, when the document is open for signing (not finished and
 * BE_SIGN set), lets the user add typed signatures, handwriting, text notes and voice notes to
 * selected text. onCreateImpl inflates the views and asks for four runtime permissions; only when
 * all four are granted does it read the intent extras, set the viewer fields, open the viewer in
 * fl_book and attach the listeners. After the first page load, LoadAnnotations imports annotations
 * from a text file on a worker thread and then posts message 203 to myHandler; handwriting saves
 * also run off the UI thread and post 201. Leaving the screen either uploads the file with OkHttp
 * and then calls saveFinish, or calls saveFinish directly, and both paths finish the activity and
 * kill the process.
 */
package com.selrivo.youpu.library.pdf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView;
import com.almetix.iapppdf.ui.viewer.ViewerActivityController;
import com.almetix.iappsignature.TFUtil;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.PageViewMode;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.pdf.popup.OnClickMenuListener;
import com.selrivo.youpu.library.pdf.popup.PdfMenuPopup;
import com.selrivo.youpu.library.pdf.popup.WordSignWindow;
import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.ProgressDialogUtil;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.popup.EasyPopup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@SuppressLint("NewApi")
public class PdfPreviewActivity extends IAppPDFActivity {
        
        /**
         * Intent extra keys read in initIntent: FROMTYPE, QZ_ID and NEED_DOWNLOAD are read as
         * ints, ISFINISHED and BE_SIGN as booleans, and the others as strings.
         */
        public static final String FROMTYPE = "from_type";
        
        public static final String QZ_ID = "qz_id";
        
        public static final String MODEL = "model";
        
        public static final String FIDS = "fids";
        
        public static final String FILE_PATH = "file_path";

        public static final String FILE_TYPE = "file_type";

        public static final String UPLOAD_URL = "upload_url";

        /**
         * HTTP header name used on the upload request, not an intent extra key.
         */
        public static final String AGENT = "User-Agent";

        public static final String ISFINISHED = "isfinished";

        public static final String FILE_NAME = "file_name";

        public static final String NEED_DOWNLOAD = "need_download";

        private NavBar mNavBar;

        private RelativeLayout mMaskView;

        private ImageView mIvMaskView;

        /**
         * Key in the "user_info" preferences that records that the first-run mask has already been
         * shown.
         */
        private static final String NOFIRSTIN = "nofirstin";

        public static final String BE_SIGN = "be_sign";

        private File mPdfFile;

        private PdfUtil mPdfUtil;

        private FrameLayout fl_book;

        /**
         * Set to this in intView and used as the context for toasts, popups and permission checks,
         * so intView must run before requestPermission.
         */
        private Activity mContext;

        private AnnotUtil mAnnotUtil;

        private PDFHandWriteView mFullHandWriteView;

        /**
         * Replaced by each call to showHandWriteView; message 201 hides whichever layout is
         * current.
         */
        private View mHandwriteViewLayout;

        private TFUtil mTFUtil;

        private EasyPopup mEasyPopup;

        private String mFilePath;

        private String mUploadUrl;

        private String mFileType;

        private String mFileName;
        
        private String mFidAndUrl;
        
        private int mFromType;
        
        private int mQzId;
        
        private int mNeed_download;

        /**
         * Together with mBeSign this decides the editing mode: editing tools are enabled only when
         * mIsFinished is false and mBeSign is true.
         */
        private boolean mIsFinished;

        private boolean mBeSign;

        /**
         * Created on the first selection and reused for later ones, so its menu listeners are
         * attached only once.
         */
        PdfMenuPopup pdfMenuPopup = null;

        /**
         * Set only when all four permissions are granted; onBackPressed uses it to choose between
         * saving or uploading and a plain exit.
         */
        private boolean isHavePremission = false;
        
        /**
         * The handler is built while the activity is constructed, so it is tied to the main
         * looper, and worker threads use it to hand UI work back to the main thread.
         */
        private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent after a handwriting save; msg.obj carries the progress view, which is
                // removed together with the handwriting layout before the main nav bar is shown
                // again.
                case 201:
                    View view = (View) msg.obj;
                    hiddenViewFromPDF(view);
                    hiddenViewFromPDF(mHandwriteViewLayout);
                    mNavBar.setVisibility(View.VISIBLE);
                    break;
                // Sent when LoadAnnotations finishes; it re-enables the touch that LoadAnnotations
                // turned off and then redraws the document with the imported annotations.
                case 203:
                    if (!IAppPDFActivity.touchEnable) {
                        IAppPDFActivity.touchEnable = true;
                    }
                    refreshDocument();
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });

        /**
         * Keeps the annotation import to the first call of the page-load listener, so later calls
         * do not insert the same annotations again.
         */
        private boolean hasLoaded = false;
        
        /**
         * Maps a request code to the callback that waits for the system result; it is created
         * lazily in initPermission together with mSuccessList.
         */
        private SparseArray<PermissionCallBack> mPermissionMap;

        /**
         * onCreateImpl opens the viewer only when the number of granted permissions equals the
         * length of this array.
         */
        private static final String[] permissionManifest = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        };
        
        /**
         * Collects granted permissions across requestPermission and onRequestPermissionsResult,
         * and is cleared after each delivery to a PermissionCallBack.
         */
        private ArrayList<String> mSuccessList;

        @Override
        protected void onCreateImpl(Bundle savedInstanceState) {
            // intView must run before requestPermission because the permission checks use
            // mContext.
            super.onCreateImpl(savedInstanceState);
            setContentView(R.layout.activity_pdf_preview);
            intView();
            //Android 6.0权限适配
            requestPermission(1000, permissionManifest, new PermissionCallBack() {
                @Override
                public void permissionResult(String[] successPermissions, String[] failurePermissions) {
                    // Success is judged by count only. For example, if the phone and audio
                    // permissions were already granted and both storage permissions are granted in
                    // the dialog, mSuccessList holds 4 entries and the viewer opens; with 3 of 4
                    // the warning dialog is shown and the viewer is never set up.
                    if (successPermissions == null || successPermissions.length != permissionManifest.length) {
                        permissionNotify();
                    }else {
                        isHavePremission = true;
                        initIntent();
                        initNavBar();
                        initPDFParams();
                        initPDFView(fl_book);
                        initParentListener();
                    }
                }
            });

        }
       
        /**
         * Finds the layout views and shows the one-time mask on the first launch.
         */
        private void intView() {
            fl_book = (FrameLayout) findViewById(R.id.book_frame);
            mNavBar = (NavBar) findViewById(R.id.nav_bar);
            mMaskView = (RelativeLayout) findViewById(R.id.mask_view);
            mIvMaskView = (ImageView) findViewById(R.id.iv_mask_view);

            SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            boolean nofirstin = sp.getBoolean(NOFIRSTIN, false);
            // On the first launch the flag is absent and reads as false, so the mask is shown and
            // true is stored; later launches skip the mask.
            if (!nofirstin) {
                mMaskView.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(NOFIRSTIN, true);
                editor.apply();
            }

            mContext = this;
        }
      
        /**
         * Copies the launch extras into fields; a missing bundle or key leaves the default null, 0
         * or false.
         */
        private void initIntent() {
                mPdfUtil = PdfUtil.getIntance();
                Bundle bundle = this.getIntent().getExtras();
                if (bundle != null) {
                    mFidAndUrl = bundle.getString(FIDS);
                    mFromType = bundle.getInt(FROMTYPE);
                    mQzId = bundle.getInt(QZ_ID);
                    mFileName = bundle.getString(FILE_NAME);
                    mNeed_download = bundle.getInt(NEED_DOWNLOAD);
                    mFileType = bundle.getString(FILE_TYPE);
                    mUploadUrl = bundle.getString(UPLOAD_URL);
                    mFilePath = bundle.getString(FILE_PATH);
                    mIsFinished = bundle.getBoolean(ISFINISHED);
                    mBeSign = bundle.getBoolean(BE_SIGN);
                }
        }

        private void initNavBar() {
            mNavBar.setRightMode(NavBar.RightMode.DISABLED);
            mNavBar.setTitle(mFileName);
        }

        /**
         * Fills the inherited viewer fields from the current user and the launch extras;
         * onCreateImpl calls it just before initPDFView.
         */
        private void initPDFParams() {
            String userName = UserInfoManager.getInstance().getUserName();
            String userId = UserInfoManager.getInstance().getUserInfo().getStrId();
            mAnnotUtil = new AnnotUtil(this, userName, userId);
            // userName is accessed through the class name, so it is a static field shared by every
            // instance.
            PdfPreviewActivity.userName = userName;

            copyRight = "SxD/phFsuhBWZSmMVtSjKZmm/c/3zSMrkV2Bbj5tznSkEVZmTwJv0wwMmH/+p6wLiUHbjadYueX9v51H9GgnjUhmNW1xPkB++KQqSv/VKLDsR8V6RvNmv0xyTLOrQoGzAT81iKFYb1SZ/Zera1cjGwQSq79AcI/N/6DgBIfpnlwiEiP2am/4w4+38lfUELaNFry8HbpbpTqV4sqXN1WpeJ7CHHwcDBnMVj8djMthFaapMFm/i6swvGEQ2JoygFU3W8onCO1AgMAD2SkxfJXM/mX1uF23u5oNhx5kpmkBkb3x6aD2yiupr6ji7hzsE6/Qng3l3AbK2vtwyJLdcl2md6r5JJO51PJS2vAlVxcmvGGVWEbHWAH22+t7LdPt+jENOIq5GN/n4KME0L/SFgUD1b8zb/8DFI+sDLA8bVOqHBiSgCNRP4FpYjl8hG/IVrYXOzDNrpoUGsPwMMlLKBA40uW8fXpxdRHfEuWC1PB9ruQ=";
            // Viewer options (field editing, vector save and sign, vertical scroll) set here so
            // they are in place before initPDFView runs.
            isFieldEidt = true;
            isSaveVector = true;
            isVectorSign = true;
            pageViewMode = PageViewMode.VSCROLL;
            // 每次加载前尝试加载PDF阅读器中的上一次配置
            loadPDFReaderCache = true;

            fileName = mFileName;
            fileData = mPdfUtil.file2ByteArray(mPdfFile);

            // 设置语音样式
            soundAnnotStyle = 1;
            // 设置长按时间(秒)
            setLongTouchTime(0.3f);
        }

        /**
         * Attaches every viewer and UI listener; it relies on mIsFinished and mBeSign already
         * being read by initIntent.
         */
        private void initParentListener() {
            mIvMaskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaskView.setVisibility(View.GONE);
                }
            });

            // Shows a toast when the user tries to delete an annotation that belongs to another
            // user.
            super.setOnDelDifUserListener(new DelDifUserListener() {

                @Override
                public void onDel() {
                    ToastUtil.showShortToast(mContext, "您不能删除其他用户的注释");
                }
            });

            super.setOnTouchReadOnlyListener(new TouchReadOnlyListener() {

                @Override
                public void onTouchBack() {
                }
            });

            // 设置长按注释时的状态
            if (!mIsFinished && mBeSign) {
                // A long press on an annotation offers deletion only in the signable state;
                // otherwise it does nothing.
                super.setLongTouchAnnotState(LongTouchAnnotState.DELETE);
            } else {
                super.setLongTouchAnnotState(LongTouchAnnotState.NONE);
            }

            // 单文档设置 页面加载完成后可以触发任意操作
            getController().setLoadPageFinishedListener(new ViewerActivityController.LoadPageFinishedListener() {

                @Override
                public void onLoadPageFinished() {
                    // 页面加载完成后，加载注释
                    Log.d("tbz", "onLoadPageFinished");
                    // On the first call this caps the zoom at 2.0 and starts the import on a new
                    // thread; hasLoaded is set on the same thread that reads it, so the import
                    // does not start twice.
                    if (!hasLoaded) {
                        getController().getZoomModel().setMaxZoom(2.0f);
                        new Thread(new LoadAnnotations()).start();
                        hasLoaded = true;
                    }
                }
            });

            super.setOnViewTouchShowAnnotListener(new OnViewTouchShowAnnotListener() {

                @Override
                public void onTouchTextAnnot(Annotation annot) {
                    // Tapping an existing text or sound annotation opens it through AnnotUtil,
                    // which is passed both mode flags.
                    mAnnotUtil.showTextAnnot(fl_book, annot, mIsFinished, mBeSign);
                }

                @Override
                public void onTouchSoundAnnot(Annotation annot) {
                    mAnnotUtil.showSoundAnnot(fl_book, annot, mIsFinished, mBeSign);
                }
            });

            if (!mIsFinished && mBeSign) {
                super.setOnSelectStateListener(new SelectStateListener() {

                    @Override
                    public void onSelectState(boolean state) {
                        // When no popup exists yet, only a selection event with state true creates
                        // it; it is placed at the top edge of the selection's screen rectangle.
                        if (pdfMenuPopup == null) {
                            if (state) {
                                RectF showRect = getSelectView().getScreent_rect();
                                pdfMenuPopup = (PdfMenuPopup) new PdfMenuPopup(mContext).createPopup();
                                pdfMenuPopup.showAtLocation(fl_book, Gravity.TOP, 0, (int) showRect.top);
                                // Typed signature: closes the menu and opens the signature window
                                // for the selected text.
                                pdfMenuPopup.setWordSignOnClickListener(new OnClickMenuListener() {
                                    @Override
                                    public void onClickMenu(View v, EasyPopup popup) {
                                        popup.dismiss();
                                        showTextAnnotWindow();
                                    }
                                });

                                pdfMenuPopup.setHandWriteSignOnClickListener(new OnClickMenuListener() {
                                    @Override
                                    public void onClickMenu(View v, EasyPopup popup) {
                                        popup.dismiss();
                                        // Hides the main nav bar, ends any running scroll so the
                                        // page stays still, and clears the selection before the
                                        // full-screen handwriting layer opens.
                                        mNavBar.setVisibility(View.GONE);
                                        if (!getController().getView().isScrollFinished()) {
                                            getController().getView().forceFinishScroll();
                                        }
                                        cancelSelect(false);
                                        showHandWriteView();
                                    }
                                });

                                pdfMenuPopup.setWordAnnotOnClickListener(new OnClickMenuListener() {
                                    @Override
                                    public void onClickMenu(View v, EasyPopup popup) {
                                        popup.dismiss();
                                        RectF getRect = getSelectView().getDoc_Rect();
                                        // The note is anchored at the right edge of the selection
                                        // in document coordinates: for a rectangle from 100 to
                                        // 300, centerX 200 plus half the width 100 gives x = 300,
                                        // and y is the top.
                                        mAnnotUtil.addTextAnnot(fl_book, getSelectText(), getRect.centerX() + getRect.width() / 2, getRect.top);
                                    }
                                });

                                pdfMenuPopup.setVoiceAnnotOnClickListener(new OnClickMenuListener() {
                                    @Override
                                    public void onClickMenu(View v, EasyPopup popup) {
                                        popup.dismiss();
                                        // The rectangle is captured before the permission request
                                        // because the callback runs later, after the selection may
                                        // have changed.
                                        final RectF dRect = getSelectView().getDoc_Rect();
                                        PermissionManager.getInstance().requestPermission(PdfPreviewActivity.this,
                                            1001, new PermissionManager.PermissionCallback() {
                                            @Override
                                            public void permissionResult(int requestCode, @NonNull List<String> successPermissions, @NonNull List<String> failurePermissions) {
                                                // Places the voice note at the selection's right
                                                // edge and vertical centre once RECORD_AUDIO has
                                                // been requested under code 1001.
                                                mAnnotUtil.addSoundAnnot(fl_book, dRect.centerX() + dRect.width() / 2, dRect.centerY());
                                            }
                                        }, Manifest.permission.RECORD_AUDIO);
                                    }
                                });
                            }

                        } else {

                            // With the popup already built, a new selection shows it again at the
                            // selection's top, and losing the selection clears it.
                            if (state) {
                                RectF showRect = getSelectView().getScreent_rect();
                                pdfMenuPopup.showAtLocation(fl_book, Gravity.TOP, 0, (int) showRect.top);
                            } else {
                                cancelSelect(false);
                            }
                        }
                    }

                });
            } else {
                // In read-only mode every selection change is cancelled at once, so text never
                // stays selected.
                super.setOnSelectStateListener(new SelectStateListener() {

                    @Override
                    public void onSelectState(boolean state) {
                        cancelSelect(false);
                    }
                });

            }

            mNavBar.setOnClickListener(new AntiFastClickListener() {
                @Override
                protected void onValidClick(View v) {
                    int vId = v.getId();
                    // Only the left nav button is handled, and it goes through onBackPressed so
                    // that uploading or saving happens as it does for the system back key.
                    if(vId == R.id.nav_left_bt){
                        onBackPressed();
                    }
                }
            });


        }

        @Override
        public void showAnnotInfo(String annotId[], String systemArchiveId) {
            // Requires annotId to have at least two elements. For example, {"a", "17"} with "x9"
            // produces the toast "17 x9".
            String fwqId = annotId[1];
            fwqId += " " + systemArchiveId;
            ToastUtil.showShortToast(mContext, fwqId);
        }

        private void showHandWriteView() {
            // A fresh layout is inflated each time and kept in the field so that message 201 can
            // remove it after saving.
            mHandwriteViewLayout = View.inflate(mContext, R.layout.layout_handwritten_sign, null);
            mFullHandWriteView = (PDFHandWriteView) mHandwriteViewLayout.findViewById(R.id.hand_canvas);
            initHandwriteMenuView(mHandwriteViewLayout);
            openHandwriteAnnotation(mHandwriteViewLayout, mFullHandWriteView);
        }


        private void initHandwriteMenuView(final View layout) {
            LinearLayout ll_iv_pen = (LinearLayout) layout.findViewById(R.id.ll_iv_pen);
            LinearLayout ll_iv_undo = (LinearLayout) layout.findViewById(R.id.ll_iv_undo);
            LinearLayout ll_iv_redo = (LinearLayout) layout.findViewById(R.id.ll_iv_redo);
            NavBar navBar = (NavBar) layout.findViewById(R.id.hand_nav_bar);
            navBar.setTitle(R.string.handwritten_sign);
            // Resets the values stored in "pen_info" under the same key names passed to
            // setPenSettingInfoName: type 0, width 6 and the opaque colour ARGB(255, 219, 88, 50).
            mFullHandWriteView.setPenSettingInfoName("demo_type", "demo_size", "demo_color");

            SharedPreferences.Editor editor = getSharedPreferences("pen_info", Context.MODE_PRIVATE).edit();
            editor.putInt("demo_type", 0);
            editor.putFloat("demo_size", 6f);
            editor.putInt("demo_color", Color.argb(255, 219, 88, 50));
            editor.apply();
            navBar.setOnClickListener(new AntiFastClickListener() {
                @Override
                protected void onValidClick(View v) {
                    int i = v.getId();
                    if(i == R.id.nav_left_tv){
                        // Cancel closes the handwriting layer without saving and shows the main
                        // nav bar again.
                        doCloseHandwriteInfo(layout, mFullHandWriteView);
                        mNavBar.setVisibility(View.VISIBLE);
                    }else if(i == R.id.nav_right_tv){
                        // Save works only when there is content and insertVertorFlag is 0; in any
                        // other case a click on save does nothing.
                        if (mFullHandWriteView.canSave()) {
                            if (IAppPDFActivity.insertVertorFlag == 0) {// 如果不是插入矢量成功时
                                final View viewInsert = getLayoutInflater().inflate(R.layout.insert_progress, null);
                                showViewToPDF(viewInsert);

                                // The save runs on a worker thread while the progress view is
                                // shown; message 201 then removes the progress view and the layer
                                // on the UI thread.
                                Runnable save = new Runnable() {
                                    @Override
                                    public void run() {
                                        doSaveHandwriteInfo(true, false, mFullHandWriteView);
                                        Message message = new Message();
                                        message.what = 201;
                                        message.obj = viewInsert;
                                        myHandler.sendMessage(message);
                                    }
                                };
                                new Thread(save).start();
                            }
                        } else {
                            ToastUtil.showLowToast(mContext, getResources().getString(R.string.no_save_content));
                        }
                    }
                }
            });

            ll_iv_pen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFullHandWriteView.doSettingHandwriteInfo();
                }
            });

            ll_iv_undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFullHandWriteView.doUndoHandwriteInfo();
                }
            });

            ll_iv_redo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFullHandWriteView.doRedoHandwriteInfo();
                }
            });
        }
        /**
         * Opens the typed-signature window for the selected text; confirming it places the
         * rendered bitmap above the selection.
         */
        private void showTextAnnotWindow() {
            final WordSignWindow wordSignWindow = (WordSignWindow) new WordSignWindow(
                    this, getSelectText()).createPopup();
            wordSignWindow.setCancelOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelSelect(false);
                    wordSignWindow.closeWindow();
                }

            });

            wordSignWindow
                    .setSureOnClickListener(new WordSignWindow.OnSaveSignListener() {

                        @Override
                        public void onSignSave(Bitmap bitmap, String annotSignature) {

                            // The selection is cancelled first and its screen rectangle is read
                            // afterwards for placement.
                            cancelSelect(true);
                            RectF showRect = getSelectView().getScreent_rect();

                            // The bitmap is centred horizontally on the selection, and its bottom
                            // edge sits on the selection's top, since centerY minus half the
                            // height is the top. For a selection (100,400)-(300,440) and an 80x30
                            // bitmap, left = 200 - 40 = 160, top = 420 - 20 = 400, and rect =
                            // (160, 370, 240, 400).
                            float left = showRect.centerX()
                                    - (bitmap.getWidth() / 2);
                            float top = showRect.centerY()
                                    - (showRect.height() / 2);
                            RectF rect = null;
                            // If either coordinate is exactly -1, rect stays null and null is
                            // passed to openPNGLocateSignature.
                            if (left != -1 && top != -1) {
                                rect = new RectF(left, top - bitmap.getHeight(),
                                        left + bitmap.getWidth(), top);
                            }
                            openPNGLocateSignature(bitmap, rect);
                        }

                    });
            wordSignWindow.showAtLocation(getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);

        }
        @Override
        public void onBackPressed() {
            // Without the permissions the viewer was never opened, so the activity simply ends and
            // the process is killed. A signable document is uploaded; any other document is closed
            // and its local file is deleted.
            if (isHavePremission){
                if (!mIsFinished && mBeSign) {
                    uploadPdf();
                } else {
                    saveFinish(true, null);
                }
            }else {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        /**
         * Saves the document (and the reader settings when loadPDFReaderCache is set) before
         * posting the file at mFilePath as a multipart form part named "FileData". The loading
         * dialog stays up until saveFinish stops it.
         */
        private void uploadPdf() {
            final ProgressDialogUtil loadAPIUtil = new ProgressDialogUtil(mContext);
            loadAPIUtil.showLoading("");
            saveDocument();
            if (loadPDFReaderCache) {
                savePDFReadSettings();
            }

            RequestBody fileBody = RequestBody.create(MediaType.parse(mFileType), new File(mFilePath));
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("FileData", mFileName, fileBody)
                    .build();
            Request request = new Request.Builder()
                    .url(mUploadUrl)
                    .header(AGENT, buildHeaderUserAgent())
                    .post(requestBody)
                    .build();
            // OkHttp runs these callbacks on a background thread, so toasts and saveFinish are
            // posted through runOnUiThread.
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a network failure the error text is shown and saveFinish(false)
                            // keeps the local file, but the screen still closes.
                            ToastUtil.showShortToast(mContext, e.getMessage());
                            saveFinish(false, loadAPIUtil);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // isSuccessful is true for 2xx codes only; the result is read and the response
                    // closed before switching threads. For example, a 500 reply gives false, so
                    // the file is kept while the activity still exits.
                    final boolean uploaded = response.isSuccessful();
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveFinish(uploaded, loadAPIUtil);
                        }
                    });
                }
            });
        }
        /** 
         * 保存完成，关闭文档并退出
         * @param isHavePermission 是否删除本地文件
         * @param loadAPIUtil 加载框，可为空
         */
        private void saveFinish(boolean isHavePermission, ProgressDialogUtil loadAPIUtil) {
            // Whatever the flag, the document is closed, the activity finishes and the process is
            // killed; the flag only decides whether the file at mFilePath is deleted. loadAPIUtil
            // is null on the path without an upload.
            closeDocument();
            if (isHavePermission)
                FileUtil.deleteFile(mFilePath);
            if (loadAPIUtil != null) {
                loadAPIUtil.stopLoading();
            }
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        /**
         * 构建ESN Agent
         */
        private static String buildHeaderUserAgent() {
            // Produces "esn_enterprise_develop/<app version> (Android; <manufacturer>; <phone
            // name>; <OS version>)" for the upload request header.
            StringBuilder htmlAgent = new StringBuilder();
            htmlAgent.append("esn_enterprise_develop")
                    .append('/')
                    .append(SystemUtil.getAppVersionName(ESNBaseApplication.getContext()))
                    .append(" (Android; ")
                    .append(DeviceInfoUtils.getManufacturer())
                    .append("; ")
                    .append(DeviceInfoUtils.getPhoneName())
                    .append("; ")
                    .append(DeviceInfoUtils.getOSVersion())
                    .append(")");

            return htmlAgent.toString();
        }
        
        /**
         * android 6.0 权限适配请求
         * @param requestCode 请求码
         * @param permissions 申请权限
         * @param back 回调函数
         */
        public void requestPermission(int requestCode, String[] permissions, PermissionCallBack back) {
            // A null callback makes the call do nothing. Below Android M every requested
            // permission is reported as granted at once with a null failure array.
            if (null != back) {
                initPermission();
                ArrayList<String> requestArray = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean isShow = false;
                    for (String permission: permissions){
                        // Granted permissions go into mSuccessList; permissions that need a
                        // rationale show the warning dialog once and are neither requested nor
                        // reported; the rest are sent to the system dialog.
                        if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
                            //已授权
                            mSuccessList.add(permission);
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, permission)) {
                                //未授权 被禁止提示
                                if (!isShow){
                                    isShow = true;
                                    permissionNotify();
                                }
                            } else {
                                requestArray.add(permission);
                            }
                        }
                    }
                    // 请求权限
                    if (requestArray.size() > 0) {
                        // The callback is stored under the request code, and the permissions
                        // already granted stay in mSuccessList so that onRequestPermissionsResult
                        // can add to them.
                        mPermissionMap.put(requestCode, back);
                        ActivityCompat.requestPermissions(mContext, requestArray.toArray(new String[requestArray.size()]), requestCode);
                    } else {
                        // With nothing left to request, the callback runs only when something was
                        // granted; if every permission needed a rationale, the callback is never
                        // called and only the dialog appears.
                        if (mSuccessList.size() > 0) {
                            back.permissionResult(mSuccessList.toArray(new String[mSuccessList.size()]), null);
                            mSuccessList.clear();
                        }
                    }
                }else {
                    back.permissionResult(permissions, null);
                }
            }
        }
        
        //初始化权限Map
        private void initPermission() {
            // The map and the list are always created together, so checking the map alone is
            // enough.
            if (mPermissionMap == null) {
                mPermissionMap = new SparseArray<>();
                mSuccessList = new ArrayList<>();
            }
        }

        /**
         * 权限警告提示框
         */
        private void permissionNotify() {
            // The dialog's only button opens the system settings through RedirectHelper, then ends
            // the activity and kills the process.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getPermissionTitle());
            alertDialog.setMessage(getPermissionMessage()
            );
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    RedirectHelper.startSetting(mContext);
                    dialog.dismiss();
                    finish();//提示消失后结束界面
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            alertDialog.create().show();
        }

        
        public String getPermissionTitle() {
            return getString(AppResourceIds.StringRes.permission_title);
        }

        
        public String getPermissionMessage() {
            return getString(AppResourceIds.StringRes.permission_message);
        }
        
        /**
         * onRequestPermission的返回值
         * @param requestCode 请求码
         * @param permissions 权限集合
         * @param grantResults 结果对应集合
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // initPermission is called here as well because results can arrive for a code whose
            // request did not go through requestPermission.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            initPermission();
            ArrayList<String> failList = new ArrayList<>();
            // An empty grantResults array only forwards to PermissionManager. Otherwise results
            // are split by index, and the permission list with the successes goes to
            // PermissionManager for every code, including 1001 from the voice-note path.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        mSuccessList.add(permissions[i]);
                    } else {
                        failList.add(permissions[i]);
                    }
                }
                PermissionManager.getInstance().permissionResult(requestCode, Arrays.asList(permissions), mSuccessList);
                PermissionCallBack back = mPermissionMap.get(requestCode);
                if (back != null) {
                    // Empty lists are passed as null rather than as empty arrays, so callbacks
                    // must check for null, as onCreateImpl does.
                    String[] success = (mSuccessList.size() > 0) ? mSuccessList.toArray(new String[mSuccessList.size()]) : null;
                    String[] failure = (failList.size() > 0) ? failList.toArray(new String[failList.size()]) : null;
                    back.permissionResult(success, failure);
                    if (mSuccessList.size() > 0)
                        mSuccessList.clear();
                }
            }else {
                PermissionManager.getInstance().permissionResult(requestCode, Arrays.asList(permissions), mSuccessList);
            }
        }

        // 加载注释
        public class LoadAnnotations implements Runnable {
            @Override
            public void run() {
                IAppPDFActivity.touchEnable = false;
                String annotPath = Environment.getExternalStorageDirectory().getPath() + "/ens_annot_import.txt";
                String lineTxt = mPdfUtil.readFromTxt(annotPath);
                ArrayList<Annotation> annotations = mPdfUtil
                        .getAnnotsFromJson(lineTxt);
                for (int i = 0; i < annotations.size(); i++) {
                    Annotation annot = annotations.get(i);
                    String annotType = annot.getStyleName();
                    // Page numbers in the file start at 1 and the viewer's start at 0, so "3"
                    // becomes 2. Each numeric field must parse, or a NumberFormatException ends
                    // the run before message 203 is sent.
                    int pageNo = Integer.parseInt(annot.getPageNo()) - 1;

                    float x = Float.parseFloat(annot.getX());
                    float y = Float.parseFloat(annot.getY());

                    String writerName = annot.getAuthorName();
                    String createDate = annot.getCreateTime();
                    String annotId = annot.getAnnotId();
                    if (annotType.equals("Stamp")
                            || annotType.equals("test")
                            || annotType.equals("unknown")) {
                        String path = annot.getAnnoContent();
                        // Stamp-like content that starts with "q" is inserted as a vector
                        // annotation; any other content is inserted as handwriting, with the same
                        // size and position fields.
                        if (path.startsWith("q")) {
                            float imgWidth = Float
                                    .parseFloat(annot.getWidth());
                            float imgHeight = Float.parseFloat(annot
                                    .getHeight());
                            insertVectorAnnotationForNew(pageNo, x, y,
                                    imgWidth, imgHeight, path, writerName,
                                    createDate, 1, annotId);
                        } else {
                            float imgWidth = Float
                                    .parseFloat(annot.getWidth());
                            float imgHeight = Float.parseFloat(annot
                                    .getHeight());
                            insertHandWriteAnnotation(pageNo, x, y, imgWidth,
                                    imgHeight, path, writerName, createDate,
                                    1, annotId);
                        }

                    } else if (annotType.equals("Text")) {
                        String content = annot.getAnnoContent();
                        // Text entries use the content as the note text, with an empty string for
                        // the extra argument.
                        insertTextAnnotation(pageNo, x, y, content,
                                writerName, createDate, "", annotId);
                    } else if (annotType.equals("Sound")) {
                        // Sound entries pass the length taken from getUnType, the raw audio bytes,
                        // and the rate, channels and bits per sample (held in parseInt) as ints.
                        String lengthSeconds = annot.getUnType();
                        byte[] soundAudio = annot.getSoundData();
                        int parseInt = (int) annot.getSoundBitspersample();
                        int soundChannels = (int) annot.getSoundChannels();
                        int soundRate = (int) annot.getSoundRate();
                        insertSoundAnnotation(lengthSeconds, pageNo, x, y,
                                writerName, soundAudio, soundRate,
                                soundChannels, parseInt, createDate);
                    }
                }
                // Sent after every entry is inserted, so that myHandler turns touch back on and
                // refreshes the document on the UI thread.
                Message message = new Message();
                message.what = 203;
                myHandler.sendMessage(message);
            }
        }
    }

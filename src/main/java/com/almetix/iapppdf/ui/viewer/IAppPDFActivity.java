/*
 * Hosts a PDF viewer screen that draws the document through a GL view and stacks editing overlays
 * on top of it: handwriting, text and sound notes, stamps, form fields, digital signatures,
 * cross-page seals, text selection and thumbnails. Many edits follow one path. A screen point is
 * turned into page units by getInsertXY or getInsertXYForSinglePage, which also set insertPageNo,
 * actWidth, actHeight and rotate, and the result is handed to a PDFEditManager that writes into
 * the document and refreshes pages. Many public static and shared instance fields carry state
 * between these steps, so the order of calls matters. Slow work such as signing, erasing and
 * thumbnail rendering runs on plain threads, which post numbered messages to MyHandler so the UI
 * is updated on the main thread.
 */
package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.almetix.commonrequestauthority.AppRegister;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.settings.books.BookSettings;
import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.company.common.CrashHandler;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.company.signature.SignTask;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.emdev.ui.gl.GLConfiguration;
import com.almetix.iapppdf.emdev.utils.LayoutUtils;
import com.almetix.iapppdf.ui.viewer.stubs.ViewStub;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.viewers.Mode;
import com.almetix.iapppdf.ui.viewer.viewers.SelectRectView;
import com.almetix.iapppdf.ui.viewer.views.AdjustableSizeEditText;
import com.almetix.iapppdf.ui.viewer.views.AreaView;
import com.almetix.iapppdf.ui.viewer.views.HorizontalScrollViewAdapter;
import com.almetix.iapppdf.ui.viewer.views.LocateSignatureView;
import com.almetix.iapppdf.ui.viewer.views.MyCombox;
import com.almetix.iapppdf.ui.viewer.views.MyHorizontalScrollView;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.PageViewMode;
import com.almetix.signature.AlmeTixSignatureDuplex;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.common.settings.types.ToastPosition;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.emdev.ui.uimanager.IUIManager;
import com.almetix.iapppdf.emdev.utils.LengthUtils;
import android.graphics.Bitmap;
import android.widget.EditText;
import com.almetix.iapppdf.company.common.BitmapUtil;
import com.almetix.signature.commen.FileUtils;
import android.os.Build;
import android.os.Message;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.signature.DigSignCallBack;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iappsignature.PFXUtil;
import com.almetix.iappsignature.SignatureTask;
import com.almetix.pdfservice.SignaturePosition;
import com.talbevel.mtoken.k5.sof.SOF_K5AppLib;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Iterator;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import java.io.UnsupportedEncodingException;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import com.almetix.iapppdf.company.common.PDFPageToBMP;
import java.io.FileOutputStream;
import android.graphics.Canvas;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.MenuItem;
import com.almetix.iapppdf.common.cache.CacheManager;
import com.almetix.iapppdf.ui.viewer.views.MyPrintDocumentAdapter;
import java.util.Collection;
import android.view.Gravity;
import com.almetix.iapppdf.company.cut.ImagePiece;
import com.almetix.iapppdf.company.cut.ImageSplitter;
import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant
{
    private static final String TAG = "IAppPDFActivity";
    /**
     * Set to this activity in onCreateImpl and used later for toasts, dialogs and views created on
     * demand, so it is null until creation has run.
     */
    private Context context;

	/**
	 * Static, so every instance shares one value; fileName is sent as an extra in the save
	 * broadcast from saveDocument.
	 */
	public static byte[] fileData;
	public static String fileName;

	public static boolean loadPDFReaderCache = true;

	/**
	 * Set to 1 by ClearVectorThread once an erase touches an annotation, and reset to 0 by
	 * MyHandler messages 2001 and 2004.
	 */
	public static int delVertorFlag = 0;

	/**
	 * Set to 1 by doSaveHandwriteInfo before a save starts, and reset to 0 by MyHandler message
	 * 2102 when the save fails.
	 */
	public static int insertVertorFlag = 0;

	/**
	 * Screen size in pixels, read from DisplayMetrics in onCreateImpl and not updated anywhere
	 * else in this class; screenWidth sizes the thumbnail window.
	 */
	public float screenHeight;

	public float screenWidth;

	/**
	 * Display density, used to turn dp amounts into pixels, for example the 10 dp padding around a
	 * note flag and the 5 dp gap above its delete button.
	 */
	public static float densityCoefficient;

	public static SparseArray<ByteBufferBitmap> cacheThumnails;

	/**
	 * When set, its onTouchBack replaces the read-only toast shown when the user touches an
	 * annotation whose 0x80 flag bit is set.
	 */
	public TouchReadOnlyListener touchReadOnlyListener;

	public static interface TouchReadOnlyListener
	{
		public void onTouchBack();
	}

	/**
	 * When set, onDel is called instead of the "different user" toast, both when editing another
	 * user's annotation and when an erase hits only other users' work.
	 */
	public DelDifUserListener delDifUserListener;

	/**
	 * Set through setOnSelectStateListener, which also turns isLongTouchSelectState on.
	 */
	public SelectStateListener onSelectStateListener;

	public OnPageLongPressListener onPageLongPressListener;

	public static interface DelDifUserListener
	{
		public void onDel();
	}

	public static interface SelectStateListener
	{
		public void onSelectState(boolean state);
	}

	public static interface OnPageLongPressListener
	{
		boolean onPageLongPress(float x, float y);
	}

	/**
	 * Receives the saved image path and its rectangle in page units, left, top, right, bottom,
	 * plus the zero-based insertPageNo, when a located signature of a type other than 0 is
	 * confirmed.
	 */
	public static interface OnLocalSignatureListener
	{
		public void onLocalSingatureFinish(String singaturePath, float left, float top, float right, float bottom, int page);
	}

	public static interface OnMuPdfExceptionListener
	{
		public void onMuPdfPasswordException();

		public void onMuPdfFileFormatException();

		public void onMuPdfFileDamageException();
	}

	/**
	 * 单击点sound批注通知上层App接口
	 * 
	 */
	public static interface OnViewTouchShowAnnotListener
	{
		public void onTouchSoundAnnot(Annotation annotation);

		public void onTouchTextAnnot(Annotation annotation);
	}

	/**
	 * 单击插入text批注通知上层App接口
	 * 
	 */
	public static interface OnViewTouchAddAnnotListener
	{
		public void onTouch(float x1, float y1);
	}

	/**
	 * 批注同步回调接口
	 * 
	 */
	public static interface OnSynchronizationOptionListener // 同步批注
	{
		public void onInsertTextAnnot(int pageNo, String insertPos, float x1, float x2, String userName, String date, String content);

		public void onDeleteAnnot(String insertPos);

		public void onUpdataTextAnnotRect(String insertPos, int pageNo, float x1, float y1);

		public void onUpdateTextAnnotContent(String insertPos, String content);

		public void onInsertHandwriteAnnot(int pageNo, String insertPos, float x1, float y1, float x2, float y2, String color, String filePath, String userName,
				String annotDate);

		public void onUpdateHandwriteAnnot(String insertPos, int pageNo, float x1, float y1);

		public void onInsertVectorAnnot(int pageNo, String insertPos, float x1, float y1, float x2, float y2, String fillColor, String desc, String userName,
				boolean isDash);

		public void onFling(float width, float height, Rect screen);

		public void onScroll(int page, int offset);

	}

	public interface OnPageChangeListener
	{
		public void onPageChange(String desc);
	}

	/**
	 * This class only stores and returns the value through its getter and setter.
	 */
	public enum LongTouchAnnotState
	{
		NONE,
		DELETE,
		SELECTTEXT
	}

	public OnSynchronizationOptionListener synchronizationOptionListener;

	public OnViewTouchShowAnnotListener viewTouchShowAnnotListener;

	public OnViewTouchAddAnnotListener viewTouchAddAnnotListener;

	public OnMuPdfExceptionListener mupdfExceptionListener;

	public String copyRight = "";

	public boolean isVectorSign = false;

	public OnLocalSignatureListener onLocalSignatureListener;

	/**
	 * Default field names. field starts as signatureField2, while insertSignatureInField(String,
	 * float) always writes to signatureField1.
	 */
	public String signatureField1 = "Signature1";
	public String signatureField2 = "Signature2";
	public String photo = "photo";

	/**
	 * Static, so each new activity's ServiceHandler replaces the earlier one; it handles messages
	 * 40 and 41 of the certificate signing flow.
	 */
	static ServiceHandler handler;

	public boolean isLocked = false;

	/**
	 * Also records whether lockScreen actually fixed the rotation, so unLockScreen resets only a
	 * rotation that lockScreen set itself.
	 */
	public boolean canLockScreen = false; // 是否可以锁屏使用

	public int msgLoadingStringId;

	public AlmeTixSignatureDuplex mDuplexHandwriteWindow;

	public static String anyoffice_username;

	public static String signature_server_url;

	private String old_filedContent = "";

	/**
	 * Static. In VSCROLL the handwriting view is limited to the visible page rectangles, and in
	 * SINGLEH a nonzero goToPageDirection makes message 2101 jump pages instead of refreshing.
	 */
	public static PageViewMode pageViewMode = PageViewMode.VSCROLL;

	public static BookRotationType rotation;

	/**
	 * Author written into annotations inserted here and compared with annotation authors before
	 * editing, erasing or deleting; static, so it is shared by every instance.
	 */
	public static String userName = "admin";
	public static String companyName = "";
	public static String licType = "";
	public static String licTime = "";

	/**
	 * Folder for seal slices, and the prefix joined with getAnnotType to form image paths for
	 * signatures without vector data.
	 */
	public static String signaturePath = FILEDIR_PATH + "/tempsignatures/";

	/**
	 * Static page maps, rebuilt empty on every onCreateImpl. getMuPDFInfo reads pageBounds and
	 * pageRatotes with 1-based page numbers; pageHandles gets 1-based keys from
	 * deleteAnnotWithAuthor, and closeDocument frees every handle it holds.
	 */
	public static Map<Long, HashMap<Integer, RectF>> docBounds;

	public static HashMap<Integer, RectF> pageBounds;

	public static Map<Long, HashMap<Integer, Long>> docHandles;

	public static HashMap<Integer, Long> pageHandles;

	public static Map<Long, HashMap<Integer, Integer>> docRatotes;

	public static HashMap<Integer, Integer> pageRatotes;

	/**
	 * Size of the last measured page in document units. Many coordinate methods overwrite actWidth
	 * and actHeight, so a value read right after getInsertXY belongs to the page in insertPageNo.
	 */
	public static float actWidth = 0;

	public static float actHeight = 0;

	/**
	 * Rotation of the last measured page; the vector export in doSaveVectorHandwriteInfo passes it
	 * on.
	 */
	public static int rotate = 0;

	/**
	 * Book zoom captured by getMuPDFInfo. Several insert paths divide screen-derived sizes by it,
	 * so getMuPDFInfo has to run first or an old zoom is used.
	 */
	public static float imagezoom = 0;

	/**
	 * Tool flags for the next tap; setAnnotOpeFalse clears isSound, isAnnotation and isFinger
	 * before one of the open methods turns a single one on.
	 */
	public static boolean isSound = false;

	public static boolean isFinger = false;

	public static boolean isAnnotation = false;

	public static boolean insertAnnot = false;

	public static boolean isFieldEidt = false;

	public static boolean isSignEdit = true;

	public static boolean isSaveVector = true;

	/**
	 * Main-thread handler; worker threads in this class post their numbered results here.
	 */
	MyHandler myHandler = new MyHandler(this);

	protected PopupWindow settingPopupWindow = null;

	protected View settingWindow = null;

	public String field = signatureField2;

	/**
	 * Reset to 0 at creation. While it is not 0, deletions, photo inserts and erase rewrites are
	 * skipped, and at 1 new thumbnail loads stop.
	 */
	public static int progressBarStatus = 0;

	/**
	 * Static signer used by pdfSignature when SignatureTask is not in SOF mode, and for key-based
	 * P7 signing and verification.
	 */
	private static SignTask signTask = new SignTask();

	public static CrashHandler crashHandler = null;

	public static boolean touchEnable = true;

	public boolean isSupportEbenT7Mode = false;
	public boolean isEbenT9 = false;

	public boolean isUseEbenSDK = false;

	/**
	 * Handwriting layer created by initHandWriteView only in T7 mode when isUseEbenSDK is false;
	 * ClearVectorThread locks it while erasing and the handler messages unlock it.
	 */
	private PDFHandWriteView t7mode_pdfHandWriteView;

	private OnPageChangeListener pageChangeListener = null;

	private boolean onTouchPageFlag = false;

	public static boolean isCyclePage = true;

	public static boolean isSvnFile = false;

	/**
	 * Signed page step that message 2101 applies after a save in SINGLEH mode before resetting it
	 * to 0.
	 */
	public static int goToPageDirection = 0;

	public static String[] fonts = null;

	public int soundAnnotStyle = 0;

	public int insertPos = -100;

	public IAppPDFActivity()
	{
		super(false, 4, 64, 256, 1024, 4096);
	}

	@Override
	protected ViewerActivityController createController()
	{
		return new ViewerActivityController(this);
	}

	/**
	 * Chooses the field that ServiceHandler message 40 inserts the certificate signature into.
	 */
	public void setField(String field)
	{
		this.field = field;
	}

	public void setFont(String[] fonts)
	{
		IAppPDFActivity.fonts = fonts;
	}

	/**
	 * Stores a string resource id; this class only keeps the value.
	 */
	public void setLoadingText(int resId)
	{
		msgLoadingStringId = resId;
	}

	/**
	 * True when the launching intent carries ONLYREAD set to true. It blocks the editing entry
	 * points and makes initPDFView skip registration and handwriting setup.
	 */
	private boolean isDeSoloLectura = false;

	private LocateSignatureView locateSignatureView;

	/**
	 * Zero-based page that the last coordinate conversion landed on. Later inserts, refreshes and
	 * lookups target it, so a point has to be converted before inserting.
	 */
	public int insertPageNo;

	public ProgressBar insert_progress;

	private String packageName;

	public Object settingView;

	public boolean isShowAnnotInfo;

	public boolean isUndoHandwriteInfo;

	public ArrayList<Annotation> annotationsList;

	/**
	 * Progress overlay inflated from the insert_progress layout; non-null means it is currently
	 * attached to parentLayout.
	 */
	private RelativeLayout layout_2;

	private LayoutInflater layoutInflater;

	private ViewGroup parentLayout;

	/**
	 * Starts as ViewStub.STUB and becomes a GLView in initPDFView; several methods cast it to
	 * GLView, so they need initPDFView to have succeeded first.
	 */
	public IView view;

	private SelectRectView select_view;

	private String selectText;

	/**
	 * Set by setSelectText; getSelectText and cancelSelect read it, so setSelectText must be
	 * called before either of them.
	 */
	private LinkedList<PageText> select_texts;

	/**
	 * Image waiting to be placed by the certificate flow when ServiceHandler message 40 arrives.
	 */
	private String tempImagePath;

	private AdjustableSizeEditText adjustableSizeEditText;

	public MyRectView rectView;

	protected Button closeButton;

	protected TextView lineshow;

	protected SeekBar seekBar;

	protected String keySN;

	public Dialog vectorDialog;

	/**
	 * Handle of the annotation found by the last hit test; the delete button, the drag handlers
	 * and the read-only and owner checks all act on it.
	 */
	public long currAnnotation;

	private Button delete_btn;

	private View text_rect_options_view;

	private Button commonsign_btn;

	private LinearLayout thumnailContainer;

	public MyHorizontalScrollView thumnailView;

	private HorizontalScrollViewAdapter thumnailApdater;

	/**
	 * Rendered thumbnails keyed by zero-based page index; filled by worker threads and handed to
	 * the adapter.
	 */
	public SparseArray<ByteBufferBitmap> thumnails;

	private Resources res;

	private PopupMenu popup;

	protected int changeColor;

	protected float changeWidth;

	protected int penWidthProgress;

	public String savePath;

	/**
	 * Overlays for the annotation being edited; the delete button removes whichever of them is
	 * non-null.
	 */
	ImageView ebenRect = null;

	MyRectView graphicsRectView = null;

	MyRectView myRectView = null;

	private ProgressDialog signature_dialog;

	public String jsondata;

	/**
	 * Inclusive range of pages that have thumbnails; a scroll step widens it by one page at either
	 * end.
	 */
	private int firstThumnailIndex;

	private int lastThumnailIndex;

	public static final DisplayMetrics DM = new DisplayMetrics();

	/**
	 * Byte offset stored by setPDFSignatureRangeMix and used by ServiceHandler message 41 when
	 * writing the signature value into savePath.
	 */
	public static int offset;

	private MyCombox combox;

	/**
	 * Largest number of pages one cross-page seal group spans; longer documents are split into
	 * groups of this size.
	 */
	public int perforation_max_size = 5;


	public Mode mode = Mode.Viewing;

	private LongTouchAnnotState longTouchAnnotState = LongTouchAnnotState.NONE;

	public boolean isLongTouchSelectState = false;

	public PDFEditManager pdfEditManager;

	private float[] insertXY = null;

	private AreaView areaView;

	private ImageView locateSignature_imageView;

	private Toast pageNumberToast;

	private Toast zoomToast;

	private float longTouchTime = 1f;
	
	public boolean zoomEnable = true;

	public void windowToFullScreen()
    {
    }

	@SuppressLint("InflateParams")
	private void initTextRect()
	{
		// Inflates the options bar once. The same view and its delete button serve every note and
		// signature overlay, so callers add it to parentLayout and remove it again each time.
		text_rect_options_view = layoutInflater.inflate(getResId("text_rect_options", "layout"),
				null);
		delete_btn = (Button) text_rect_options_view.findViewById(getResId("btn3", "id"));
		delete_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Deletes the annotation from the last hit test and refreshes before removing the
				// overlays, so the page no longer draws it.
				pdfEditManager.deleteOneSignature(currAnnotation);
				pdfEditManager.refreshDocument(); // refresh document
				parentLayout.removeView(text_rect_options_view);
				if (graphicsRectView != null)
				{
					parentLayout.removeView(graphicsRectView);
				}
				
				if (myRectView != null)
				{
					parentLayout.removeView(myRectView);
				}
				// Only the flag from addEbenNoteRect also hides the options bar.
				if (ebenRect != null)
				{
					parentLayout.removeView(ebenRect);
					hiddenNoteRightOptions();
				}
			}
		});

	}

	ImageView delete = null;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreateImpl(Bundle savedInstanceState)
	{
		// The page maps are static; recreating them here drops anything kept from an earlier
		// document.
		pageRatotes = new HashMap<Integer, Integer>();

		docRatotes = new HashMap<Long, HashMap<Integer, Integer>>();

		pageBounds = new HashMap<Integer, RectF>();

		docBounds = new HashMap<Long, HashMap<Integer, RectF>>();

		pageHandles = new HashMap<Integer, Long>();

		docHandles = new HashMap<Long, HashMap<Integer, Long>>();

		progressBarStatus = 0;

		// Screen metrics are read once here and kept in screenWidth, screenHeight and
		// densityCoefficient.
		getWindowManager().getDefaultDisplay().getMetrics(DM);
		screenHeight = DM.heightPixels;
		screenWidth = DM.widthPixels;
		densityCoefficient = DM.density;

		context = this;

		layoutInflater = this.getLayoutInflater();

		res = getResources();

		packageName = getPackageName();

		/**
		 * 清除本地临时文件
		 */
		deleteFileDir(this.getFilesDir() + "/iAppPDF");
		// Files in the app's iAppPDF folder are removed before the working folders under
		// FILEDIR_PATH are made again.
		createTmpFileDir();

		// Replaces the static ServiceHandler with one bound to this instance.
		handler = new ServiceHandler();

		// initTextRect uses layoutInflater, so it has to come after the assignment above.
		initTextRect();

		// A stub view stands in until initPDFView installs the GL view.
		view = ViewStub.STUB;

		// Only an intent that carries ONLYREAD changes the read-only state; otherwise it stays
		// false.
		if (getIntent().hasExtra("ONLYREAD"))
		{
			isDeSoloLectura = getIntent().getBooleanExtra("ONLYREAD", false);
		}

	}

	

	/**
	 * @param date
	 *        date 格式必须是yyyy/MM/dd
	 * 
	 * */
	private long getDays(String date){
		// Returns whole days from today until date. Both dates go through the same pattern, so the
		// time of day drops out: a difference of 172,800,000 ms gives 2, past dates give negative
		// counts, and unparseable input gives 0.
		long days = 0;
		SimpleDateFormat formattter = new SimpleDateFormat("yyyy/MM/dd");
		try
		{
			Date date2 = formattter.parse(date);
			//system time
			Date date3 = formattter.parse(getNowTime());

			days = date2.getTime() - date3.getTime();

			days = days / 1000 / 60 / 60 / 24;

			return days;
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return days;
	}
	
	private String getNowTime(){
		SimpleDateFormat simpleDateFormat;

		simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

		Date date = new Date();

		return simpleDateFormat.format(date);
	}
	
	/**
	 * The dialog cannot be cancelled, so the user leaves through the button, which also finishes
	 * the activity.
	 */
	private void showTipDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("试用许可已到期，请联系示例公司！");
		builder.setTitle("提示");
		builder.setPositiveButton("退出", new android.content.DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				finish();
			}
		}); 
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public void initPDFView(ViewGroup parentLayout)
	{
		try
		{
			// Checks GL support before building the view. Any failure in this block, including the
			// check, is only logged and view stays the stub.
			GLConfiguration.checkConfiguration();

			view = new GLView(getController());
			LayoutUtils.fillInParent(parentLayout, view.getView());
			parentLayout.addView(view.getView());

			// Kept only after the GL view is added; every later overlay is added to this same
			// container.
			this.parentLayout = parentLayout;

			// The selection overlay sits above the page view and is made visible by selectText.
			select_view = new SelectRectView(context);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			this.parentLayout.addView(select_view, layoutParams);
		}
		catch (Throwable e)
		{
			Log.v(TAG, "initPDFView method found error");
		}
		// Read-only mode skips both registration and handwriting setup.
		if (!isDeSoloLectura)
		{
			checkCopyRight();
			initHandWriteView();
		}
	}

	private void checkCopyRight()
	{
		String nameLabel = "用户名:" + userName;

		final AppRegister appRegister = new AppRegister(context, copyRight, "1", "", nameLabel)
		{
			@Override
			protected void onPostExecute(SparseArray<String> result)
			{
			}
		};
		appRegister.setDialogListener(new AppRegister.ProgressDialogListener()
		{
			@Override
			public void onExitDialog()
			{
				appRegister.closeDialog(IAppPDFActivity.this);
			}
		});
	}

	private void deleteFileDir(String filedirPath)
	{
		// Deletes only the direct children; a subfolder that is not empty stays, because
		// File.delete fails on such a folder.
		File delFile = new File(filedirPath);

		if (delFile.exists())
		{
			File f[] = delFile.listFiles();

			for (int i = 0; i < f.length; i++)
			{
				f[i].delete();
			}
		}
	}

	private void createTmpFileDir()
	{
		// Creates the folders that later code writes into: temp PDFs, signatures, sounds, photos,
		// logs and common signs. mkdirs also makes any missing parent folders.
		File file = new File(FILEDIR_PATH);
		if (!file.exists())
		{
			file.mkdirs();
		}

		file = new File(FILEDIR_PATH + "/temppdf");
		if (!file.exists())
		{
			file.mkdirs();
		}

		file = new File(FILEDIR_PATH + "/tempsignatures");
		if (!file.exists())
		{
			file.mkdirs();
		}

		file = new File(FILEDIR_PATH + "/tempsounds");
		if (!file.exists())
		{
			file.mkdirs();
		}

		file = new File(FILEDIR_PATH + "/tempphotos");
		if (!file.exists())
		{
			file.mkdirs();
		}

		file = new File(FILEDIR_PATH + "/log");
		if (!file.exists())
		{
			file.mkdirs();
		}

		file = new File(FILEDIR_PATH + "/commonsigns");
		if (!file.exists())
		{
			file.mkdirs();
		}
	}

	private void initHandWriteView(){
		
	
		// Only T7 mode without the SDK gets the internal handwriting layer; the SDK branch does
		// nothing here.
		if (isSupportEbenT7Mode == true && isUseEbenSDK == false)
		{
			t7mode_pdfHandWriteView = new PDFHandWriteView(IAppPDFActivity.this);
			
			t7mode_pdfHandWriteView.setCopyRight(IAppPDFActivity.this, copyRight);

			// Reads the pen settings back from the view and applies them again through the
			// setters, so its defaults become active.
			t7mode_pdfHandWriteView.setPenColor(t7mode_pdfHandWriteView.getPenColor());
			t7mode_pdfHandWriteView.setPenSize(t7mode_pdfHandWriteView.getPenWidth());
			t7mode_pdfHandWriteView.setPenType(t7mode_pdfHandWriteView.getPenType());

			t7mode_pdfHandWriteView.setSupportEbenT7Mode(true);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			// Shifts the layer left by one density unit.
			layoutParams.leftMargin = (int) (-1 * DM.density);

			parentLayout.addView(t7mode_pdfHandWriteView, layoutParams);
		}
		else if (isUseEbenSDK == true)
		{
		}
	}

	public void movePennable(float x, float y, float force, boolean isw){
	}

	private void getMuPDFInfo()
	{
		// Reads the current page's size and rotation from the static maps with docIndex + 1, so
		// they must already hold 1-based entries for that page; a missing entry throws when rect
		// is used or the rotation is unboxed. Also stores the book zoom in imagezoom.
		BookSettings bookSettings = getController().getBookSettings();

		int curPageNo = bookSettings.getCurrentPage().docIndex;
		RectF rect = pageBounds.get(curPageNo + 1);
		actWidth = rect.right - rect.left;
		actHeight = rect.bottom - rect.top;
		rotate = pageRatotes.get(curPageNo + 1);
		imagezoom = bookSettings.getZoom();
	

	}

	private void getMuPDFPageInfo(int pageNo)
	{
		// Same lookup as getMuPDFInfo for a given zero-based page, without touching imagezoom.
		RectF rect = pageBounds.get(pageNo + 1);
		actWidth = rect.right - rect.left;
		actHeight = rect.bottom - rect.top;
		rotate = pageRatotes.get(pageNo + 1);

	}

	protected void loadFieldTemplates()
	{

	}

	public void showVectorDialog()
	{
		// The overlay is shown only on T9 devices; on other devices erasing runs without it.
		if (isEbenT9 == true)
		{

			if (layout_2 == null)
			{
				layout_2 = (RelativeLayout) layoutInflater.inflate(getResId("insert_progress",
						"layout"), null);
				
				parentLayout.addView(layout_2);
			}
		}
	}

	private void dismissVectorDialog()
	{
		// Only T9 removes the overlay, matching showVectorDialog.
		if (isEbenT9 == true)
		{
			parentLayout.removeView(layout_2);
			layout_2 = null;
		}
	}

	private void showSignatureDialog()
	{
		// Blocking spinner for digital signing; the signing threads post message 46, which closes
		// it.
		signature_dialog = new ProgressDialog(this);
		signature_dialog.setMessage("签名需要一小会儿，请稍候...");
		signature_dialog.setIndeterminate(true);
		signature_dialog.setCancelable(false);
		signature_dialog.show();
	}

	private void dismissSignatureDialog()
	{
		if (signature_dialog != null)
		{
			signature_dialog.dismiss();
		}
	}

	private void showDialog()
	{
		// Same overlay as showVectorDialog but on every device; the null check keeps it from being
		// added twice.
		if (layout_2 == null)
		{
			layout_2 = (RelativeLayout) layoutInflater.inflate(getResId("insert_progress", "layout"), null);
			parentLayout.addView(layout_2);
		}

	}

	private void dismissDialog()
	{
		if (layout_2 != null)
		{
			parentLayout.removeView(layout_2);
			layout_2 = null;
		}
	}

	public void jumpToPage(int pageIndex)

	{
		if (isEbenT9 == true)
		{
		}

		// Jumps to the top left of the zero-based page; the T9 branch above is empty.
		getController().jumpToPage(pageIndex, 0, 0, false);

	}

	public void jumpToPage(int pageIndex, float x, float y)
	{
		getController().jumpToPage(pageIndex, x, y, false);
	}

	protected boolean isDocumentModified()
	{
		// Makes the shared editor on first use; any nonzero result from the editor counts as
		// modified.
		if (pdfEditManager == null)
		{
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}

		return pdfEditManager.isDocumentModified() != 0;
	}

	

	protected boolean saveAsDocument(String ghFilePath)
	{
		if (pdfEditManager == null)
		{
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}

		// A result of -1 means the copy failed and no broadcast goes out. On success listeners get
		// the new path, including stopped packages because of FLAG_INCLUDE_STOPPED_PACKAGES.
		if (pdfEditManager.saveAsDocument(ghFilePath) == -1)
		{
			return false;
		}

		Intent intent = new Intent("com.almetix.iapppdf.broadcast.saveaspdf");

		intent.putExtra("filePath", ghFilePath);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
		return true;
	}


    /**
     * Shows a draggable flag over a text or sound note whose document rectangle is eben, with the
     * delete button near it. Dropping the flag moves the note, and touching the options bar
     * outside the flag dismisses it. widthNote and heightNote keep the note's document size for
     * clamping.
     */
    private void addEbenNoteRect(final PDFEditManager pdfEditManager,
                                 final int insertPageNoEben, float[] eben, final String noteType) {
        final float widthNote = eben[2] - eben[0];
        final float heightNote = eben[3] - eben[1];

        // Document rectangle to screen pixels; when the page is not laid out every entry is -1.
        float[] position = getScreenRectByDocumentRect(insertPageNoEben, eben);
        float v_x;
        // Pads by 10 dp on each side but never starts left of or above the view. With density 2
        // and a note at x 15, x0 would be -5 and becomes 0.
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

        // ebenRect is a field, so the delete handler from initTextRect can remove it later.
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

        // The delete button drops its text and takes its size from the flag: a 100×60 px flag
        // gives a 140×48 px button.
        delete_btn.setText("");
        delete_btn.setBackgroundResource(getResId("btn_delete", "drawable"));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (Math.abs(x1 - v_x) * 1.4), (int) (Math.abs(y1 - v_y) * 0.8));
        delete_btn.setLayoutParams(layoutParams);
        parentLayout.addView(text_rect_options_view);
        text_rect_options_view.setVisibility(View.VISIBLE);

        // Touches on the options bar outside x0..x1 or y0..y1, in raw screen coordinates, remove
        // the flag and the bar and consume the event.
        text_rect_options_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();

                if (v.getVisibility() == View.VISIBLE) {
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


        // Centers the button on the flag, pins it at x 2 when the flag touches the left edge, and
        // pulls it left when it would run off the view. A 100 px flag centered at 900 in a 960 px
        // view gives left 960 - 140 = 820.
        final float x_center = (x1 + x0) / 2;

        float left;
        if (x0 <= 0) {
            left = 2;
        } else {
            if (x_center + Math.abs(x1 - x0) * 0.7 > view.getWidth()) {
                left = (float) (view.getWidth() - Math.abs(x1 - x0) * 1.4);
            } else {
                left = (float) (x_center - Math.abs(x1 - x0) * 0.7);
            }
        }

        // Puts the button above the flag, or 5 dp below it when there is no room above.
        float top;
        if (y0 - Math.abs(y1 - y0) * 0.8 - 10 < 0) {
            top = y1 + 5 * densityCoefficient;
        } else {
            top = (float) (y0 - 5 * densityCoefficient - Math.abs(y1 - y0) * 0.8);
        }
        delete_btn.setX(left);
        delete_btn.setY(top);

        ebenRect.setClickable(true);
        delete_btn.bringToFront();

        // Moves the flag by the finger's raw deltas and, on release, turns the dropped top left
        // back into page units.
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

                        // Shifts the view by the finger's movement since the last event, keeping
                        // its size.
                        top = v.getTop() + dy;
                        bottom = v.getBottom() + dy;
                        left = v.getLeft() + dx;
                        right = v.getRight() + dx;

                        v.layout(left, top, right, bottom);

                        lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The overlays are removed on release whatever happens next.
                        parentLayout.removeView(ebenRect);
                        parentLayout.removeView(text_rect_options_view);
                        hiddenNoteRightOptions();

                        // Start position plus the total drag: x0 120, down at 300 and last at 360
                        // give 180 px, which getInsertXY turns into page units while also setting
                        // insertPageNo.
                        float[] insertXY = getInsertXY(lastX + x0 - firstX,
                                lastY + y0 - firstY, true, insertPageNoEben);

                        // getInsertXY returns -1 when there is no current page, and then nothing
                        // is updated.
                        if (insertXY[0] != -1) {
                            // A note stays on its own page; a drop that lands on another page only
                            // shows a toast.
                            if (insertPageNo == insertPageNoEben) {

                                // Clamps so the whole note stays on the page: with actWidth 600
                                // and widthNote 30, x 590 becomes 570.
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

    /**
     * Exposes MyHandler so other components can post the numbered messages it handles.
     */
    public Handler getHandler() {
        return myHandler;
    }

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
        // pageText is expected to look like "3/10": the listener then gets "3" and the title shows
        // "(3/10) name". T9 devices show nothing, and the toast is used only when the page number
        // is not put in the title.
        if (!LengthUtils.isEmpty(pageText)) {
            AppSettings appSettings = AppSettings.current();
            if (!isEbenT9) {
                if (appSettings.isPageInTitle()) {
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageChange(pageText
                                .substring(0, pageText.indexOf("/")));
                    }

                    if (IUIManager.instance.isTitleVisible(this))
                        getWindow().setTitle("(" + pageText + ") " + fileName);
                } else if (appSettings.getPageNumberToastPosition() != ToastPosition.Invisible) {
                    // One toast is reused, so quick page changes replace its text instead of
                    // stacking toasts.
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
        // commit applies the zoom value set just before.
        getController().getZoomModel().setZoom(zoomFloat);
        getController().getZoomModel().commit();
    }


    public void zoomChanged(float newZoom) {
        final AppSettings appSettings = AppSettings.current();
        if (appSettings.getZoomToastPosition() != ToastPosition.Invisible
                && !isEbenT9) {
            // Two decimals, so 1.5 is shown as "1.50x"; the toast is reused the same way as the
            // page toast.
            String text = String.format("%.2f", newZoom) + "x";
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
        // Replaces the shared pdfEditManager with a fresh one each call before refreshing.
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
        // Zero-based index of the current page in the document.
        return getController().getDocumentModel().getCurrentDocPageIndex();
    }

    public boolean saveDocument() {
        Intent sender = getIntent();
        pdfEditManager = new PDFEditManager(sender, this, getController());
        // The broadcast carries success TRUE, the user and the file name, and the method returns
        // true once the save call has returned.
        pdfEditManager.saveDocument();

        // 向全局转发信息，指定文档存储完毕
        Intent intent = new Intent(
                "com.almetix.iapppdf.broadcast.savepdf");
        intent.putExtra("success", "TRUE");
        intent.putExtra("userName", userName);
        intent.putExtra("fileName", fileName);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES); // 0x00000020
        sendBroadcast(intent);
        return true;
    }

    public void openTextAnnotation() {
        // Clears the other tool flags first so only the text tool is active; T9 devices get no
        // prompt.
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

    private float[] getScreenRectByDocumentRect(int pageIndex, float[] rect){
        // Maps a document rectangle {left, top, right, bottom} on pageIndex to view pixels: values
        // are scaled by the page's on-screen height over actHeight and shifted by the scroll. A
        // page drawn 1600 px tall for actHeight 800 gives scale 2, so left 50 with scrollX 0
        // becomes 100. It also overwrites actWidth and actHeight with this page's size.
        float[] result = new float[4];
        if (pdfEditManager == null) pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        RectF bounds = pdfEditManager.getPageBounds(pageIndex);
        actWidth = bounds.width();
        actHeight = bounds.height();
        float zoom = ((GLView) view).getBase().getZoomModel().getZoom();

        Page currentPage = getController().getDocumentModel().getPageByDocIndex(pageIndex);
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
            // In width fit the page starts at 0 minus scrollX. In height fit an unscrolled page is
            // centered, so getDelta is added; a scrolled page is placed relative to its own left
            // edge instead.
            if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
                result[0] = (rect[0] * (bottom - top) / actHeight)
                        - ((GLView) view).getScrollX();

            } else {
                if (((GLView) view).getScrollX() == 0) {
                    result[0] = (rect[0] * (bottom - top) / actHeight) + getDelta()
                            - ((GLView) view).getScrollX();
                } else {
                    result[0] = (rect[0] * (bottom - top) / actHeight)
                            - (view.getView().getScrollX() - left);
                }
            }
            // The page's top in the scrolled layout is added, so rectangles on later pages land
            // further down the view.
            result[1] = (rect[1] * (bottom - top) / actHeight) - ((GLView) view).getScrollY() + top;
            // Right and bottom are the mapped origin plus the scaled width and height.
            result[2] = ((rect[2] - rect[0]) * (bottom - top) / actHeight) + result[0];
            result[3] = ((rect[3] - rect[1]) * (bottom - top) / actHeight) + result[1];
            Log.d("rect", "result : " + result[0] + "," + result[1] + "," + result[2] + "," + result[3]);
        }
        return result;
    }

    private void hiddenNoteRightOptions() {
        // Hides the bar rather than removing it; callers remove it separately.
        if (text_rect_options_view.getVisibility() == View.VISIBLE) {
            text_rect_options_view.setVisibility(View.INVISIBLE);
        }
    }

    // Keeps only the "Q"-terminated segments none of whose move-to points lies inside the given rectangle
    public String cutVertorInfo( String vectorinfo, final float x1, final float y1, final float x2, final float y2) {
        // Segments end at "Q \n". A segment is copied back with that ending only when its row loop
        // reaches the last row without a break, so one hit anywhere drops the whole segment. Input
        // "1 2 m\nQ \n50 50 m\nQ \n" with corners (0,0) and (10,10) keeps only "50 50 m\nQ \n".
        String sv = "";
        String[] caus = vectorinfo.split("Q \n");
        for (int i = 0;i<caus.length;i++) {
            String[] rows = caus[i].split("\n");
            for (int idx = 0; idx<rows.length; idx++) {
                String row = rows[idx];
                System.out.println("每行数据：" + row);
                // Only rows containing " m" after the first character count as move-to points;
                // their first two space-separated numbers are x and y.
                if(row!=null&&!"".equals(row)&&row.indexOf(" m")>0){
                    double aa = Double.parseDouble(row.split(" ")[0]);
                    double bb = Double.parseDouble(row.split(" ")[1]);
                    // The four tests accept either corner order, so the rectangle may be given by
                    // any pair of opposite corners.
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
                if(idx==rows.length-1){
                    sv += (caus[i]+"Q \n");
                }
            }
        }
        return sv;
    }

    public void doDeletePostilByErase(final float leftX, final float topY, final float rightX, final float bottomY){
        // Erasing runs on a new thread. The overlay, shown only on T9, is hidden by message 2001
        // or 2004 when ClearVectorThread posts one.
        ClearVectorThread vectorThread = new ClearVectorThread(topY, bottomY, leftX, rightX);
        showVectorDialog();
        Thread thread = new Thread(vectorThread);
        thread.start();
    }

    public ArrayList<String> getVectorData(String annotSubtype) {
        DecodeServiceBase ds = getController().getDecodeService();
        MuPdfDocument document = (MuPdfDocument) ds.document;
        int all_count = document.getPageCount();

        // Returns one entry per Sign or Stamp annotation that has vector data, as
        // "subtype;page;x;y;width;height;vector" with a 1-based page. The first part is the
        // argument as given, so it is empty when annotSubtype is empty.
        ArrayList<String> vectorDataArr = new ArrayList<String>();
        if (pdfEditManager == null) pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        for (int idx = 0; idx < all_count; idx++) {
            long pageHandle = pdfEditManager.getPageHandle(idx);
            long[] annotations;
            // An empty subtype lists annotations of subtype Sign; otherwise the argument goes to
            // getAnnotations.
            if (annotSubtype.equals("")) {
                annotations = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, "Sign");
            } else {
                annotations = MuPdfDocument.getAnnotations(pageHandle, annotSubtype);
            }

            Log.v("IAppPDFActivity", "getVectorData::length = " + annotations.length);
            for (int jdx =0 ; jdx<annotations.length; jdx++) {
                String annotType = MuPdfDocument.getAnnotSubType(annotations[jdx]);
                Log.v("IAppPDFActivity", "getVectorData::annotSubType = " + annotType);
                // Only Sign and Stamp entries are kept, whichever list was fetched.
                if (annotType.equals("Sign") || annotType.equals("Stamp")) {
                    String vector_data = MuPdfDocument.getAnnotVerctorData(annotations[jdx]);
                    Log.v("IAppPDFActivity", "getVectorData::vector_data = " + vector_data);
                    if (!TextUtils.isEmpty(vector_data)) {
                        Log.d("Kevin", "getAnnotType : " + MuPdfDocument.getAnnotType(annotations[jdx]));
                        String pageNo = String.valueOf(idx + 1);
                        float[] annotRect = MuPdfDocument.getAnnotRectToUser(pageHandle, annotations[jdx]);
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

        // Converts the box's top left with the mapper for the current alignment, then scales its
        // size by actWidth over the view width and by the zoom: a 200 px box with actWidth 600,
        // view 1200 and zoom 1 becomes 100 units. Height uses the same width ratio, so both axes
        // share one scale.
        if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
            eben = getInsertXY(left, top, true, 0);
        } else {
            eben = getInsertXYForSinglePage(left, top, true, 0);
        }
        // -1 means the point is on no page, and currAnnotation is left unchanged.
        if (eben[0] == -1)
            return -1;

        if (pdfEditManager != null) {
            float width = ((right - left) * actWidth / view.getView().getWidth())
                    / getController().getZoomModel().getZoom();
            float height = ((bottom - top) * actWidth / view.getView().getWidth())
                    / getController().getZoomModel().getZoom();
            // Searches the page the mapper picked and keeps the hit in currAnnotation for the edit
            // handlers.
            currAnnotation = pdfEditManager.getAnnotHandleByRect(insertPageNo,
                    eben[1], eben[1] + height, eben[0], eben[0] + width);


        }
        return currAnnotation;
    }

    public long[] getAnnotHandleListByRect(final float top,
                                     final float bottom, final float left, final float right) {
        // Same conversion as getAnnotHandleByRect but returns every handle inside the box, or null
        // when the point is on no page; currAnnotation is not changed.
        if (pdfEditManager == null) pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        float[] eben;

        if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
            eben = getInsertXY(left, top, true, 0);
        } else {
            eben = getInsertXYForSinglePage(left, top, true, 0);
        }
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


	/**
	 * 文本类批注/图章
	 */
	private void addTextNoteRect(PDFEditManager pdfEditManager, int pageNo, float[] imgRect) {
		// Frames a text note or stamp with a 5 px margin and shows the shared options bar.
		// Dropping the frame moves the annotation, and w and h keep its document size for
		// clamping.
		final float w = imgRect[2] - imgRect[0];
		final float h = imgRect[3] - imgRect[1];

		float[] screenRect = getScreenRectByDocumentRect(pageNo, imgRect);


		float left = 0;
		// In height fit getDelta is taken off again, offsetting the centering that
		// getScreenRectByDocumentRect added when scrollX is 0.
		if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			left = screenRect[0] - 5 >= 0 ? screenRect[0] - 5 : 0;
		} else {
			left = (screenRect[0] - 5 - getDelta()) >= 0 ? screenRect[0] - 5 - getDelta() : 0;
		}

		float top = screenRect[1] - 5 >= 0 ? screenRect[1] - 5 : 0;
		float right = screenRect[2] + 5;
		float bottom = screenRect[3] + 5;

		myRectView = new MyRectView(this, left, top, right, bottom, false, ((GLView) view).getWidth(), ((GLView) view).getHeight());
		parentLayout.addView(myRectView);

		parentLayout.addView(text_rect_options_view);
		text_rect_options_view.setVisibility(View.VISIBLE);

		// The bar sits 64 px left of the frame's right edge (2 when that is negative, view width -
		// 64 when the frame runs off the right) and 144 px above its top, or near the bottom when
		// there is no room: top 100 and bottom 200 give y 114.
		float x = (right - 64) < 0 ? 2 : (right > view.getWidth() ? (view.getWidth() - 64) : (right - 64));
		float y = (top - 144) < 0 ? ((bottom - 96) + 10) : (top - 144);
		showNoteRightOptions(false, x, y);
		myRectView.setClickable(true);
		delete_btn.bringToFront();

		final float fleft = left;
		final float ftop = top;

		myRectView.setOnTouchListener(new View.OnTouchListener() {
			private int lastX = 0;
			private int lastY = 0;
			int left = 0;
			int right = 0;
			int top = 0;
			int bottom = 0;
			private int firstX = 0;
			private int firstY = 0;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					this.lastX = (int) event.getRawX();
					this.lastY = (int) event.getRawY();
					this.firstX = this.lastX;
					this.firstY = this.lastY;
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - this.lastX;
					int dy = (int) event.getRawY() - this.lastY;

					this.top = view.getTop() + dy;
					this.bottom = view.getBottom() + dy;
					this.left = view.getLeft() + dx;
					this.right = view.getRight() + dx;
					view.layout(this.left, this.top, this.right, this.bottom);

					this.lastX = (int) event.getRawX();
					this.lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					parentLayout.removeView(myRectView);
					parentLayout.removeView(text_rect_options_view);// 移除删除选项
					hiddenNoteRightOptions();// 隐藏删除选项的位置即可
					// Turns the dropped top left back into page units; a drop on another page only
					// shows a toast.
					float[] sign_xy = getInsertXY(lastX + fleft - firstX, lastY + ftop - firstY, true, pageNo);
					if (insertPageNo == pageNo) {
						if (sign_xy[0] <= 0) {
							sign_xy[0] = 0;
						} else if (sign_xy[0] + w > actWidth) {
							sign_xy[0] = actWidth - w;
						}
						if (sign_xy[1] <= 0) {
							sign_xy[1] = 0;
						} else if (sign_xy[1] + h > actHeight) {
							sign_xy[1] = actHeight - h;
						}
						pdfEditManager.updateAnnotRect(currAnnotation, pageNo, sign_xy[0], sign_xy[1]);

					} else {
						Toast.makeText(IAppPDFActivity.this, getString(getResId("move_note_propmt", "string")), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
				return false;
			}

		});

	}

	/**
	 * 显示批注操作选项
	 */
	@SuppressLint("NewApi")
	private void showNoteRightOptions(boolean sign, float x, float y) {
		// Places the shared bar only for notes; with sign true nothing happens.
		if (!sign) {
			text_rect_options_view.setVisibility(View.VISIBLE);
			text_rect_options_view.setX(x);
			text_rect_options_view.setY(y);
		}
	}

	/**
	 * 显示批注框
	 */
	public void showAnnotRect(Annotation annotation) {
		// Removes any earlier frame, so one highlight is shown at a time; getPageNo is 1-based,
		// hence the - 1.
		removeAnnotRect();
		float[] imgRect = MuPdfDocument.getAnnotRect(annotation.getAnnotHandle());
		float[] scaleImgRect = getScreenRectByDocumentRect(Integer.valueOf(annotation.getPageNo()) - 1, imgRect);

		// 添加批注矩形框
		float leftAnnot = scaleImgRect[0];
		float topAnnot = scaleImgRect[1];
		float rightAnnot = scaleImgRect[2];
		float bottomAnnot = scaleImgRect[3];

		String annotSubType = MuPdfDocument.getAnnotSubType(annotation.getAnnotHandle());
		// Text and sound icons get the same 5 px margin and height-fit correction as
		// addTextNoteRect; other kinds use the exact rectangle.
		if (annotSubType.equals("Text") || annotSubType.equals("Sound")) {
			leftAnnot = !getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT) ? (scaleImgRect[0] - 5 >= 0 ? scaleImgRect[0] - 5 : 0) : (scaleImgRect[0] - 5 - getDelta() >= 0 ? scaleImgRect[0] - 5 - getDelta() : 0);
			topAnnot = scaleImgRect[1] - 5 >= 0 ? scaleImgRect[1] - 5 : 0;
			rightAnnot = scaleImgRect[2] + 5;
			bottomAnnot = scaleImgRect[3] + 5;
		}

		rectView = new MyRectView(this, leftAnnot, topAnnot, rightAnnot, bottomAnnot, false, ((GLView) view).getWidth(), ((GLView) view).getHeight());
		parentLayout.addView(rectView);
	}

	/**
	 * 移除批注框
	 */
	public void removeAnnotRect() {
		if (null != rectView) {
			parentLayout.removeView(rectView);
			rectView = null;
		}
	}

	/**
	 * 非文本类批注/图章
	 */
	private void addGraphicsNoteRect(PDFEditManager pdfEditManager, int pageNo, float[] imgRect) {
		// Frames a graphic annotation such as a signature image, without padding. Unlike the text
		// frame it moves the annotation only when the finger travelled at least 3 px, so a tap
		// leaves it in place.
		final float w = imgRect[2] - imgRect[0];
		final float h = imgRect[3] - imgRect[1];
		float[] screenRect = getScreenRectByDocumentRect(pageNo, imgRect);
		float left = screenRect[0];
		float top = screenRect[1];
		float right = screenRect[2];
		float bottom = screenRect[3];
		graphicsRectView = new MyRectView(this, left, top, right, bottom, true, ((GLView) view).getWidth(), ((GLView) view).getHeight());
		parentLayout.addView(graphicsRectView);
		parentLayout.addView(text_rect_options_view);
		text_rect_options_view.setVisibility(View.VISIBLE);

		float x = (right - 64) < 0 ? 2 : (right > view.getWidth() ? (view.getWidth() - 64) : (right - 64));
		float y = (top - 144) < 0 ? ((bottom - 96) + 10) : (top - 144);
		showNoteRightOptions(false, x, y);
		graphicsRectView.setClickable(true);
		delete_btn.bringToFront();

		final float fleft = left;
		final float ftop = top;

		graphicsRectView.setOnTouchListener(new View.OnTouchListener() {
			private int lastX = 0;
			private int lastY = 0;
			private int lastX1 = 0;
			private int lastY1 = 0;
			int left = 0;
			int right = 0;
			int top = 0;
			int bottom = 0;
			private int firstX;
			private int firstY;
			boolean isMoved = false;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					this.lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
					this.lastY = (int) event.getRawY();
					Log.d("rect", "lastX : " + lastX + ", lastY : " + lastY);
					this.firstX = this.lastX;
					this.firstY = this.lastY;
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - this.lastX;
					int dy = (int) event.getRawY() - this.lastY;

					this.top = view.getTop() + dy;
					this.bottom = view.getBottom() + dy;
					this.left = view.getLeft() + dx;
					this.right = view.getRight() + dx;
					view.layout(this.left, this.top, this.right, this.bottom);

					this.lastX = (int) event.getRawX();
					this.lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					this.lastX1 = (int) event.getRawX();
					this.lastY1 = (int) event.getRawY();
					Log.d("rect", "lastX1 : " + lastX1 + ", lastY1 : " + lastY1);
					// Straight-line distance from down to up: 2 px right and 2 px down give about
					// 2.83, below 3, so it counts as a tap.
					float d = (float) Math.sqrt((Math.abs(lastX1 - firstX) * Math.abs(lastX1 - firstX)) + (Math.abs(lastY1 - firstY) * Math.abs(lastY1 - firstY)));
					isMoved = d >= 3 ? true : false;
					Log.d("rect", "d : " + d);
					// The frame is hidden at once and removed, with the options bar, after the
					// update.
					graphicsRectView.setVisibility(View.GONE);
					hiddenNoteRightOptions();// 隐藏删除选项的位置即可
					float[] sign_xy = getInsertXY(lastX + fleft - firstX, lastY + ftop - firstY, true, pageNo);
					if (insertPageNo == pageNo) {
						if (isMoved) {
							if (sign_xy[0] <= 0) {
								sign_xy[0] = 0;
							} else if (sign_xy[0] + w > actWidth) {
								sign_xy[0] = actWidth - w;
							}
							if (sign_xy[1] <= 0) {
								sign_xy[1] = 0;
							} else if (sign_xy[1] + h > actHeight) {
								sign_xy[1] = actHeight - h;
							}
							// Graphic annotations are moved with updateSignatureRect, not
							// updateAnnotRect.
							pdfEditManager.updateSignatureRect(currAnnotation, pageNo, sign_xy[0], sign_xy[1]);
							isMoved = false;
						}
					} else {
						Toast.makeText(IAppPDFActivity.this, getString(getResId("move_note_propmt", "string")), Toast.LENGTH_SHORT).show();
					}
					parentLayout.removeView(text_rect_options_view);// 移除删除选项
					parentLayout.removeView(graphicsRectView);
					break;
				default:
					break;
				}

				return false;
			}

		});
	}

	/**
	 * Walks every page and sets or clears bit 0x80 in the flags of each selected annotation,
	 * updating the page only when the bit actually changes. A nonempty type goes to
	 * getAnnotations; otherwise a nonempty subtype filters by subtype; otherwise every annotation
	 * is taken.
	 */
	private synchronized void setAnnotationsOnlyRead(boolean onlyRead, String type, String subtype) {
		MuPdfDocument document = (MuPdfDocument) getController().getDecodeService().document;
		final int pageCount = getController().getDocumentModel().getPageCount();
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		for (int pageNo = 0; pageNo < pageCount; pageNo++) {
			long pageHandle = pdfEditManager.getPageHandle(pageNo);
			long[] allAnnotations;
			if (type.equals("")) {
				if (subtype.equals("")) {
					allAnnotations = MuPdfDocument.getAllAnnotations(pageHandle);
				} else {
					allAnnotations = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, subtype);
				}
			} else {
				allAnnotations = MuPdfDocument.getAnnotations(pageHandle, type);
			}
			for (int i = 0; i < allAnnotations.length; i++) {
				long annotHandle = allAnnotations[i];
				int f = MuPdfDocument.getAnnotFlag(annotHandle);
				// 0x80: 只读标志位
				if (onlyRead) {
					// XOR flips only the read-only bit: flags 0x04 become 0x84 and back, with
					// other bits untouched.
					if (!((f & 0x80) != 0)) {
						f ^= 0x80;
						MuPdfDocument.setAnnotFlag(annotHandle, f);
						MuPdfDocument.updatePage(document.getDocumentHandle(), pageNo);
					}
				} else {
					if (((f & 0x80) == 0x80)) {
						f ^= 0x80;
						MuPdfDocument.setAnnotFlag(annotHandle, f);
						MuPdfDocument.updatePage(document.getDocumentHandle(), pageNo);
					}
				}
			}
		}
	}

	/**
	 * 设置所有批注是否只读
	 */
	public void setAllAnnotationsOnlyRead(boolean onlyRead) {
		setAnnotationsOnlyRead(onlyRead, "", "");
	}

	/**
	 * 设置指定类型的批注是否只读
	 */
	public void setAnnotationsOnlyRead(boolean onlyRead, String type) {
		setAnnotationsOnlyRead(onlyRead, type, "");
	}

	/**
	 * 设置指定子类型的批注是否只读
	 */
	public void setAnnotationsOnlyRead(boolean onlyRead, int type) {
		// Codes 1 to 4 map to Stamp, Text, Sign and Sound; any other code leaves the subtype
		// empty, which applies the change to every annotation.
		String subtype = "";
		switch (type) {
		case 1:
			subtype = "Stamp";
			break;
		case 2:
			subtype = "Text";
			break;
		case 3:
			subtype = "Sign";
			break;
		case 4:
			subtype = "Sound";
			break;
		default:
			break;
		}
		setAnnotationsOnlyRead(onlyRead, "", subtype);
	}

	public void openAreaHandwrite(Context context) {
		// Read-only builds only show a toast; otherwise an earlier AreaView is replaced so one
		// selection frame exists at a time.
		if (isDeSoloLectura) {
			Toast.makeText(context, "\u5f53\u524d\u7248\u672c\u4e3a\u53ea\u8bfb\u7248\u672c...", Toast.LENGTH_SHORT).show();
		} else {
			if (areaView != null) {
				parentLayout.removeView(areaView);
			}
			areaView = new AreaView(context, view.getView(), view.getWidth(), view.getHeight());
			parentLayout.addView(areaView);
		}
	}

	/** 保存手写批注 */
	private void doSaveAreaHandwrite(PDFHandWriteView writeView, boolean isSign, boolean isLabel, EditText labelEt) {
		// Saves the strokes drawn in the area frame at the frame's page position. getMuPDFInfo
		// runs before getInsertXY so imagezoom and the page size are current, and the 4 px shift
		// cancels the +4 that getInsertXY adds.
		RectF floatFrameRect = areaView.getFloatFrameRect();
		RectF bitmapFrameRect = writeView.getAdjustiveCoordinatesRect(1.0f);
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		getMuPDFInfo();
		float[] sign_xy = getInsertXY(floatFrameRect.left - 4, floatFrameRect.top - 4, true, 0);
		// One ratio for both axes: with actWidth 600 and view width 1200, a 300×100 px frame
		// becomes 150×50 before the division by imagezoom.
		float scaleW = actWidth / view.getWidth();
		float w = floatFrameRect.width() * scaleW;
		float h = floatFrameRect.height() * scaleW;
		// 标注和签名保存为图片，否则在笔类型为0且开启矢量模式时保存为矢量
		if (!isLabel && !isSign && writeView.getPenType() == 0 && (isVectorSign || isSupportEbenT7Mode)) {
			// The vector is scaled by the larger of the drawn-content to frame ratios so the
			// strokes fit both ways; ratios 0.8 and 0.6 give 0.8.
			float wr = bitmapFrameRect.width() * scaleW;
			float hr = bitmapFrameRect.height() * scaleW;
			String vertorInfo = writeView.getVertorInfo(view.getWidth(), densityCoefficient, imagezoom, actWidth, bitmapFrameRect.left, bitmapFrameRect.bottom,
					0, 0, Math.max(wr / w, hr / h), 0);
			pdfEditManager.insertVectorByPos(vertorInfo, insertPageNo, sign_xy[0], sign_xy[1], w / imagezoom, h / imagezoom, userName, "");
			pdfEditManager.refreshPage(insertPageNo);
		} else {
			// Image path. A label joins the watermarked strokes with a bitmap of the label text
			// and clears the text box afterwards.
			String picPath = FileUtils.getPdfWriteImagePath();
			Bitmap exportToBitmapArea = writeView.exportToBitmapArea(bitmapFrameRect);
			boolean savePdfWriteImage;
			if (isLabel && labelEt != null) {
				Bitmap bitmap = BitmapUtil.getTextBitmap(labelEt);
				Bitmap bitmap2 = BitmapUtil.groupBitmap(BitmapUtil.addWaterMark(exportToBitmapArea), bitmap);
				savePdfWriteImage = FileUtils.saveImage(bitmap2, picPath, android.graphics.Bitmap.CompressFormat.JPEG, null);
				BitmapUtil.recycle(bitmap2);
				labelEt.setText("");
			} else {
				savePdfWriteImage = FileUtils.saveImage(exportToBitmapArea, picPath, android.graphics.Bitmap.CompressFormat.JPEG, null);
			}
			// Signatures go in through the signature insert, everything else as an ordinary image;
			// a failed save inserts nothing.
			if (savePdfWriteImage) {
				if (isSign) {
					pdfEditManager.insertImageToSignature(picPath, insertPageNo, sign_xy[0], sign_xy[1], w / imagezoom, h / imagezoom, userName);
				} else {
					pdfEditManager.insertImageByPos(picPath, insertPageNo, sign_xy[0], sign_xy[1], w / imagezoom, h / imagezoom, userName);
				}
			}
		}
		// Strokes are cleared whether or not the save worked.
		writeView.doClearHandwriteInfo();
	}

	/**
	 * 关闭区域手写批注 <b>注: 直接取消使用此方法</b>
	 */
	public void closeAreaHandwrite() {
		// Drops the frame without saving anything.
		if (areaView != null) {
			parentLayout.removeView(areaView);
		}
	}

	/** 关闭区域手写批注 */
	public void closeAreaHandwrite(PDFHandWriteView writeView, boolean isSign, EditText labelEt) {
		if (areaView != null) {
			// Saves as a label only when strokes exist and labelEt is non-null and holds text;
			// otherwise the frame closes without saving.
			if (!writeView.isEmpty() && labelEt != null && (labelEt == null || labelEt.getText().length() != 0)) {
				doSaveAreaHandwrite(writeView, isSign, true, labelEt);
			}
			parentLayout.removeView(areaView);
		}
	}

	/** 关闭区域手写批注 */
	public void closeAreaHandwrite(PDFHandWriteView writeView, boolean isSign) {
		if (areaView != null) {
			if (!writeView.isEmpty()) {
				doSaveAreaHandwrite(writeView, isSign, false, null);
			}
			parentLayout.removeView(areaView);
		}
	}

	/**
	 * 判断当前PDF是否有该域
	 */
	public boolean hasFieldInDocument(String fieldName) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
		return pdfEditManager.existFieldInDocument(fieldHandle);
	}

	/** 直接盖章并保持图片到指定域 */
	private void doSaveImageSignByHandle(PDFHandWriteView writeView, String fieldName) {
		// Saves the whole pad as an image and fills the named field with it; nothing is inserted
		// when saving fails.
		String picPath = FileUtils.getPdfWriteImagePath();
		if (FileUtils.savePdfWriteImage(writeView, picPath)) {
			pdfEditManager.insertImageInField(picPath, fieldName, false);
		}
	}

	public void doSaveImageSignByHandle(Bitmap mBitmap, String fieldName) {
		// The field is checked first; the bitmap is written to a new image path and then placed in
		// the field.
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		pdfEditManager.setActWAndH();
		long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
		if (pdfEditManager.existFieldInDocument(fieldHandle)) {
			String picPath = FileUtils.getPdfWriteImagePath();
			FileUtils.saveImage(mBitmap, picPath, android.graphics.Bitmap.CompressFormat.JPEG, null);
			pdfEditManager.insertImageInField(picPath, fieldName, false);
		}
	}

	/** 保存手写批注到指定的域内 */
	private void doSaveVectorSignByHandle(PDFHandWriteView writeView, long fieldHandle, String fieldName) {
		// Fits the strokes into the field: each axis compares the drawn size in document units
		// with the field's size, and the larger ratio is passed so the vector fits both ways.
		// Strokes 200 units wide in a 100-unit field give 2.
		float[] fieldRect = pdfEditManager.getFieldRect(fieldHandle);
		float w = fieldRect[2] - fieldRect[0];
		float h = fieldRect[3] - fieldRect[1];
		RectF bitmapFrameRect = writeView.getAdjustiveCoordinatesRect(1.0f);
		float wr = bitmapFrameRect.width() * actWidth / view.getWidth();
		float hr = bitmapFrameRect.height() * actHeight / view.getHeight();
		wr = wr / w;
		hr = hr / h;
		String vertorInfo = writeView.getVertorInfo(view.getWidth(), densityCoefficient, getController().getZoomModel().getZoom(), actWidth,
				bitmapFrameRect.left, bitmapFrameRect.bottom, 0, 0, Math.max(wr, hr), 0);
		pdfEditManager.insertVector(fieldName, vertorInfo);
		pdfEditManager.refreshDocument();
	}

	/**
	 * 保存手写签名到指定域
	 * 
	 * @param writeView
	 *            手写画板 PDFHandWriteView
	 * @param fieldName
	 *            域名称 Strig
	 */
	public void doSaveSignByFieldName(PDFHandWriteView writeView, String fieldName) {
		// Vector output is used only for pen type 0 with T7 mode or isVectorSign on. An empty pad
		// or a missing field inserts nothing.
		if (isDeSoloLectura) {
			Toast.makeText(context, "\u5f53\u524d\u7248\u672c\u4e3a\u53ea\u8bfb\u7248\u672c...", Toast.LENGTH_SHORT).show();
		} else {
			if (!writeView.isEmpty()) {
				if (pdfEditManager == null) {
					pdfEditManager = new PDFEditManager(getIntent(), this, getController());
				}
				pdfEditManager.setActWAndH();
				long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
				if (pdfEditManager.existFieldInDocument(fieldHandle)) {
					if ((isSupportEbenT7Mode || isVectorSign) && writeView.getPenType() == 0) {
						doSaveVectorSignByHandle(writeView, fieldHandle, fieldName);
					} else {
						doSaveImageSignByHandle(writeView, fieldName);
					}
				}
			}
		}
	}
 // 是否为只读版本

    /**
     * 根据文本内容添加签名，指定位置进行插入
     *
     * @param signView
     * @param insertText
     * @param scale
     */
    public void doSaveSignByText(PDFHandWriteView signView, String insertText, float scale) {
        // Saves the pad as an image and places it by the text tag through insertSignatureInText,
        // sized as its pixel size times scale.
        if (!signView.isEmpty()) {
            String signImagePath = FileUtils.getPdfWriteImagePath();
            if (FileUtils.savePdfWriteImage(signView, signImagePath)) {
                insertSignatureInText(signImagePath, insertText, scale);
            }
        }
    }

    /**
     * 根据位置列表插入签名图片
     *
     * @param signView
     * @param positions
     * @param scale
     */
    public void doSaveSignByPosition(PDFHandWriteView signView, ArrayList<SignaturePosition> positions, float scale) {
        // All positions share one saved image; the document is refreshed once after the batch
        // insert.
        if (!signView.isEmpty()) {
            String signImagePath = FileUtils.getPdfWriteImagePath();
            if (FileUtils.savePdfWriteImage(signView, signImagePath)) {
                if (pdfEditManager == null) {
                    pdfEditManager = new PDFEditManager(getIntent(), this, getController());
                }
                pdfEditManager.insertImageByPos(signImagePath, scale, positions);
                // 刷新文档
                pdfEditManager.refreshDocument();
            }
        }
    }

    /**
     * 对PDF文档内部写字控件P7签名
     *
     * @param pdfHandWriteView
     */
    public void doSaveBDESign(PDFHandWriteView pdfHandWriteView) {
        // Saves the pad, keeps a path from getPdfWriteImagePath in tempImagePath for the
        // certificate step, then calls the getCertificate hook.
        if (!pdfHandWriteView.isEmpty()) {
            String signImagePath = FileUtils.getPdfWriteImagePath();
            boolean bSave = FileUtils.savePdfWriteImage(pdfHandWriteView, signImagePath);
            if (bSave) {
                tempImagePath = FileUtils.getPdfWriteImagePath();
                getCertificate();
            }
        }
    }

    /**
     * 保存PDF手写面板签名图片
     *
     * @param view
     * @param savePath
     */
    public boolean doSavePDFHandWriteViewImage(PDFHandWriteView view, String savePath) {
        // Returns false for an empty pad without writing a file.
        boolean bSave = false;
        if (!view.isEmpty()) {
            bSave = FileUtils.savePdfWriteImage(view, savePath);
        }
        return bSave;
    }

    public void doSaveSignByFieldNameInPage(PDFHandWriteView handWriteView, String name, int pageNo) {
        // pageNo is 1-based. When hasField finds the name on that page handle the method only
        // logs; otherwise it looks the field up across the document and inserts on pageNo as
        // vector or image.
        if (isDeSoloLectura) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!handWriteView.isEmpty()) {
            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            }
            pdfEditManager.setActWAndH();
            long pageHandle = pdfEditManager.getPageHandle(pageNo - 1);
            long lFieldHandle = MuPdfDocument.hasField(pageHandle, name);
            if (lFieldHandle != 0) {
                Log.d("tbz", "no field in page");
            } else {
            	lFieldHandle = pdfEditManager.hasFieldInDocument(name);
            	if ((isSupportEbenT7Mode || isVectorSign) && handWriteView.getPenType() == 0) {
					doSaveVectorSignByHandleInPage(handWriteView, lFieldHandle, name, pageNo);
				} else {
					doSaveImageSignByHandleInPage(handWriteView, name, pageNo);
				}
            }
        }
    }

    private void doSaveImageSignByHandleInPage(PDFHandWriteView handWriteView, String name, int pageNo) {
        String signImagePath = FileUtils.getPdfWriteImagePath();
        if (FileUtils.savePdfWriteImage(handWriteView, signImagePath)) {
            // 根据签名域名称插入到PDF中
            pdfEditManager.insertImageByFieldInPage(signImagePath, name, false, pageNo);
        }
    }

    /**
     * Same fitting as doSaveVectorSignByHandle: each axis compares the drawn size in document
     * units with the field's size and the larger ratio wins.
     */
    private void doSaveVectorSignByHandleInPage(PDFHandWriteView handWriteView, long lFieldHandle, String fieldName, int pageNo) {
        // 域框的宽高
        float[] rect = pdfEditManager.getFieldRect(lFieldHandle);
        float widthPdf = rect[2] - rect[0];
        float heightPdf = rect[3] - rect[1];
        // 每次的偏移点和宽高的比例
        RectF rectF = handWriteView.getAdjustiveCoordinatesRect(1.0f);
        float fractionScaleX = rectF.width() * actWidth / view.getWidth() / widthPdf;
        float fractionScaleY = rectF.height() * actHeight / view.getHeight() / heightPdf;
        float hexStrWidth = Math.max(fractionScaleX, fractionScaleY);

        // DPI是根据IView的值来确定的
        String strVector = handWriteView.getVertorInfo(view.getWidth(), densityCoefficient, getController().getZoomModel().getZoom(), actWidth, rectF.left, rectF.bottom, 0, 0, hexStrWidth, 0);
        // 根据签名域名称插入到PDF中
        pdfEditManager.insertVectorInPage(fieldName, strVector, pageNo);
        // 刷新文档
        pdfEditManager.refreshDocument();
    }

    /**
     * 根据签名域名称进行签名
     *
     * @param signView
     * @param fieldName
     */
    public void doSaveSignByServer(PDFHandWriteView signView, String fieldName) {
        // Field insert as in doSaveImageSignByHandle, but with true as the last argument of
        // insertImageInField.
        if (!signView.isEmpty()) {
            String signImagePath = FileUtils.getPdfWriteImagePath();
            if (FileUtils.savePdfWriteImage(signView, signImagePath)) {
                if (pdfEditManager == null) {
                    pdfEditManager = new PDFEditManager(getIntent(), this, getController());
                }
                // 根据签名域名称插入到PDF中
                pdfEditManager.insertImageInField(signImagePath, fieldName, true);
            }
        }
    }

    /**
     * 根据签名域名称进行数字签名盖章
     *
     * @param pfx_path   pfx的路径
     * @param pfx_pwd    pfx证书密码
     * @param field_Name 域名称
     * @param bitmap     签章图片
     */
    public void doSaveDigSignByField(final String pfx_path, final String pfx_pwd, final String field_Name, final Bitmap bitmap, final DigSignCallBack callBack) {
        // Signs into a named field on a worker thread. The callback runs on that worker thread;
        // message 44 refreshes the document after success, and message 46 always closes the
        // progress dialog.
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        long fieldHandle = pdfEditManager.hasFieldInDocument(field_Name);
        if (pdfEditManager.existFieldInDocument(fieldHandle)) { //判断pdf文档中是否存在域名称
            showSignatureDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The rotation stays fixed while signing and is released at the end of run.
                    lockScreen();
                    SignatureTask.getInstance().setMode(SignatureTask.SignMode.SOF);
                    PFXUtil.getInstance(context).setPFXInfo(pfx_path, pfx_pwd);
                    // A probe signature checks the certificate before the document is touched; a
                    // null result is reported as a failure.
                    byte[] sign = SignatureTask.getInstance().sign("123".getBytes());
                    if (sign != null) {
                        // Signs the file behind the launching intent's data URI, so the intent
                        // must carry one.
                        String filePath = getIntent().getData().getPath();
                        Message msgMode = new Message();
                        msgMode.what = 44;
                        String signImagePath = FileUtils.getPdfWriteImagePath();
                        if (FileUtils.saveImage(bitmap, signImagePath, Bitmap.CompressFormat.JPEG, null)) {
                            pdfEditManager.insertSignature(signImagePath, field_Name, filePath, "123456", null, 1); // 图片插入到PDF文档中
                            callBack.onFinish(true, null);
                            myHandler.sendMessage(msgMode);
                        } else {
                            callBack.onFinish(false, "盖章图片保存失败");
                        }
                    } else {
                        callBack.onFinish(false, "签名失败");
                    }
                    myHandler.sendEmptyMessage(46);
                    unLockScreen();
                }
            }).start();
        } else {
            callBack.onFinish(false, "该文档没有签名域");
        }
    }

    /**
     * 根据位置进行数字签名盖章
     *
     * @param pfx_path   pfx的路径
     * @param pfx_pwd    pfx证书密码
     * @param page_num   插入图片的页码
     * @param x          PDF图像x坐标位置
     * @param y          PDF图像y坐标位置
     * @param image_width  图片宽
     * @param image_height 图片高
     * @param callBack     签名回调
     */
    public void doSaveDigSignByPos(final String pfx_path, final String pfx_pwd, final String signImagePath, final int page_num, final float x, final float y, final float image_width, final float image_height, final DigSignCallBack callBack) {
        // Position variant: no field check, and the given image path is inserted at page_num, x
        // and y with the given size.
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        showSignatureDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockScreen();
                SignatureTask.getInstance().setMode(SignatureTask.SignMode.SOF);
                PFXUtil.getInstance(context).setPFXInfo(pfx_path, pfx_pwd);
                byte[] sign = SignatureTask.getInstance().sign("123".getBytes());
                if (sign != null) {
                    Message msgMode = new Message();
                    msgMode.what = 44;
                    Log.e("wmm", "image_width:" + image_width + "====image_height:" + image_height);
                    pdfEditManager.insertSignatureSM2(signImagePath, page_num, x, y, image_width, image_height, getIntent().getData().getPath(), "123456", null, 1, "");
                    callBack.onFinish(true, null);
                    myHandler.sendMessage(msgMode);
                } else {
                    callBack.onFinish(false, "签名失败");
                }
                myHandler.sendEmptyMessage(46);
                unLockScreen();
            }
        }).start();
    }

    /**
     * 根据签名域名称进行数字证书盖章
     *
     * @param field_Name    域名称
     * @param app           联迈数字证书SDK提供的接口
     * @param containerName 容器名称
     */
    public void doSaveDigitallySign(final String signImagePath, final String field_Name, final SOF_K5AppLib app, final String containerName) {
        // Needs API 19 or later, an existing field and an existing image file; when any check
        // fails nothing happens and nothing is reported.
        if (Build.VERSION.SDK_INT >= 19) {
            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            }
            long fieldHandle = pdfEditManager.hasFieldInDocument(field_Name);
            if (pdfEditManager.existFieldInDocument(fieldHandle)) { //判断pdf文档中是否存在域名称
                if (new File(signImagePath).exists() == true) {
                    // This path shows the insert_progress overlay instead of the signing dialog.
                    showDialog();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            lockScreen(); //锁屏
                            // The key signs a probe first; only a non-null result leads to
                            // insertion.
                            if (signTask.getP7SignatureDataByKey(app, containerName, "test".getBytes()) != null) {
                                String filePath = getIntent().getData().getPath();
                                Message msgMode = new Message();
                                msgMode.what = 44;
                                pdfEditManager.insertSignature(signImagePath, field_Name, filePath, "123456", null, 1); // 图片插入到PDF文档中
                                myHandler.sendMessage(msgMode);
                            } else {
                                Log.e("IAppPDFActivity", "getP7SignatureDataByKey is null");
                            }
                            myHandler.sendEmptyMessage(46);
                            unLockScreen(); //解锁屏幕
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * 根据位置进行TF卡数字证书盖章
     *
     * @param imgpath 签章图片路径
     */
    public void doSaveTFDigitallySign(final String imgpath, final int pageno, final float x, final float y, final float w, final float h, final String containerName, final String key_name) {
        // Card-based variant that places imgpath at a page position; a failed signature is only
        // logged.
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        showSignatureDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockScreen();
                SignatureTask.getInstance().setDebug(true);
                byte[] sign = SignatureTask.getInstance().getTFSignData("test".getBytes(), key_name, containerName);
                if (sign != null) {
                    String filePath = getIntent().getData().getPath();
                    Message msgMode = new Message();
                    msgMode.what = 44;
                    pdfEditManager.insertSignatureSM2(imgpath, pageno, x, y, w, h, filePath, "123456", null, 1, "");
                    myHandler.sendMessage(msgMode);
                } else {
                    Log.e("IAppPDFActivity", "getTFSignData is null");
                }
                myHandler.sendEmptyMessage(46);
                unLockScreen(); //解锁屏幕
            }
        }).start();
    }

    /**
     * 根据签名域名称进行TF卡数字证书盖章
     *
     * @param field_Name 域名称
     */
    public void doSaveTFDigitallySign(final Bitmap bitmap, final String field_Name, final String containerName, final String key_name) {
        // Card-based field variant; the bitmap is saved to a new image path before insertion, and
        // a failed save inserts nothing.
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        long fieldHandle = pdfEditManager.hasFieldInDocument(field_Name);
        if (pdfEditManager.existFieldInDocument(fieldHandle)) { //判断pdf文档中是否存在域名称
            showSignatureDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    lockScreen();
                    SignatureTask.getInstance().setDebug(true);
                    byte[] sign = SignatureTask.getInstance().getTFSignData("test".getBytes(), key_name, containerName);
                    if (sign != null) {
                        String filePath = getIntent().getData().getPath();
                        Message msgMode = new Message();
                        msgMode.what = 44;
                        String signImagePath = FileUtils.getPdfWriteImagePath();
                        if (FileUtils.saveImage(bitmap, signImagePath, Bitmap.CompressFormat.JPEG, null)) {
                            pdfEditManager.insertSignature(signImagePath, field_Name, filePath, "123456", null, 1); // 图片插入到PDF文档中
                            myHandler.sendMessage(msgMode);
                        }
                    } else {
                        Log.e("IAppPDFActivity", "getTFSignData is null");
                    }
                    myHandler.sendEmptyMessage(46);
                    unLockScreen(); //解锁屏幕
                }
            }).start();
        }
    }

    /**
     * 文档内部签名时，对传入的数据进行签名
     *
     * @param data 待签名的数据
     * @return 签名数据
     */
    public static byte[] pdfSignature(byte[] data) {
        // Called during in-document signing: SOF mode signs through SignatureTask, any other mode
        // through the shared signTask.
        if (SignatureTask.getInstance().getMode() == SignatureTask.SignMode.SOF) {
            return SignatureTask.getInstance().sign(data);
        } else {
            return signTask.getP7SignatureData(data);
        }
    }

    /**
     * 文档内部签名时，获取预留的签名长度
     *
     * @return 签名长度
     */
    public static int getPDFSignatureLength() {
        if (SignatureTask.getInstance().getMode() == SignatureTask.SignMode.SOF) {
            return SignatureTask.getInstance().getLength();
        } else {
            return signTask.getLength();
        }
    }

    /**
     * Hook called after a signature image is saved; this class leaves it empty.
     */
    protected void getCertificate() {
    }

    protected static void sendDataToServer(String data) {
    }

    private static byte[] digest(byte[] bytes, int length) {
        // Hashes the first length bytes with SHA1 and returns the 20-byte digest.
        MessageDigest md = null; // 作SHA1签名
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(bytes, 0, length);
        return md.digest();
    }

    private static String Byte2HexStr(byte[] b, int len) {
        // Two uppercase hex digits per byte, padded with 0: bytes {10, -1} become "0AFF".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            String s = Integer.toHexString(b[i] & 0xFF);
            if (s.length() == 1)
                s = "0" + s;
            sb.append(s.toUpperCase());
        }
        return sb.toString();
    }

    public static void setPDFSignatureRangeMix(int off, byte[] caData) {
        // Keeps the offset for ServiceHandler message 41 and sends {"id": "bde", "digest": hex
        // SHA1 of caData} through sendDataToServer.
        offset = off;
        byte[] digest = digest(caData, caData.length);
        try {
            JSONObject json = new JSONObject();
            json.put("id", "bde");
            json.put("digest", Byte2HexStr(digest, digest.length));
            sendDataToServer(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getPDFSignatureLengthMix() {
        // Fixed space reserved for the signature in mixed mode.
        return 4096;
    }

    public byte[] getByteFromRange(int[] range) {
        // Reads the whole document into memory and returns two slices laid end to end. range holds
        // start and length pairs, so {0, 100, 200, 50} gives bytes 0-99 then 200-249, 150 in all.
        // An I/O error is printed and whatever was written so far is returned.
        ByteArrayOutputStream bos1 = new ByteArrayOutputStream(4096);
        try {
            FileInputStream in = new FileInputStream(getIntent().getData().getPath());
            //读取全部文档内容到byte[]
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream(4096);
            byte[] buffer = new byte[4096];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            in.close();
            outSteam.close();
            byte[] oldData = outSteam.toByteArray();
            //按range拼接文档
            bos1.write(oldData, range[0], range[1]);
            bos1.write(oldData, range[2], range[3]);
            bos1.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos1.toByteArray();
    }

    /**
     * 文档内部签名时，对文档数据和签名数据进行验证
     *
     * @param data      文档数据
     * @param signature 签名数据
     * @return 验证结果
     */
    public int verifySignature(byte[] data, byte[] signature) {
        int nResult = 0; // 证书验证结果
        // Hands both byte arrays to signTask and returns its P7 verification result unchanged.
        signTask.setFileData(data);
        signTask.setSignatureData(signature);
        nResult = signTask.verifyP7SignData();
        return nResult;
    }

    /**
     * 判断页内是否有晚于该时间点创建的批注
     *
     * @param TIME 所选时间的毫秒数
     * @return
     */
    public boolean hasNewAnnotInPage(int pageID, String annotType, long TIME) {
        // pageID is 1-based. Each annotation's creation time replaces the previous comparison, so
        // the result reflects the last annotation checked; an empty page or an unparseable time
        // gives false.
        boolean isCompary = false;
        Date currentTime = new Date(TIME);
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        long pageHandle = pdfEditManager.getPageHandle(pageID - 1);
        long[] annotAllHandle;
        if (annotType.equals("")) {
            annotAllHandle = MuPdfDocument.getAllAnnotations(pageHandle);
        } else {
            annotAllHandle = MuPdfDocument.getAnnotations(pageHandle, annotType);
        }
        for (int i = 0; i < annotAllHandle.length; i++) {
            try {
                String annotTime = CommonMethodAndStringUtil.formatDateTime(MuPdfDocument.getAnnotCreateTime(annotAllHandle[i]));
                Date annotDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(annotTime);
                //调用Date类的before方法比较两个Date大小,前者比后者小则返回true，否则返回false
                isCompary = currentTime.before(annotDate);
            } catch (ParseException e) {
                isCompary = false;
                e.printStackTrace();
            }
        }
        return isCompary; // 时间点有批注
    } // 是否支持壹本T7手动

    /**
     * 插入批注
     */
    public void doSaveTextAnnot(Annotation annot, float x, float y) {
        // Inserts at x, y on insertPageNo, so a conversion that sets insertPageNo must come first;
        // the timestamp uses yyyyMMddHHmmss.
        if (isDeSoloLectura) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        if (annot != null) {
			Date currentTime = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateString = formatter.format(currentTime);
			pdfEditManager.insertAnnotByPos(annot.getAuthorName(), annot.getAnnoContent(), insertPageNo, x, y, dateString);
        }
    }

    /**
     * 插入音频批注
     */
    public void doSaveSoundAnnot(Annotation annot, float x, float y) {
        // Read-only builds report through message 47 instead of a direct toast. The sound file
        // path is the temp sounds folder plus getUnType.
        if (isDeSoloLectura) {
            Message msgMode = new Message();
            msgMode.what = 47;
            myHandler.sendMessage(msgMode);
            return;
        }
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        pdfEditManager.insertSoundByPosNew(
                FILEDIR_PATH + "/tempsounds/" + annot.getUnType(),
                insertPageNo, x, y, annot.getAuthorName(), annot.getSoundData(), (int) annot.getSoundRate(), (int) annot.getSoundChannels(), (int) annot.getSoundBitspersample());
    }

    /**
     * 编辑批注
     */
    public void doUpdateTextAnnotation(Annotation annot) {
        // Looks up a handle at the annotation's stored page and position to confirm it exists,
        // then updates the handle carried by annot.
        if (annot != null) {
            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            }
            long annotHandle = pdfEditManager.getAnnotHandle(Integer.parseInt(annot.getPageNo()), Float.parseFloat(annot.getX()), Float.parseFloat(annot.getY()));
            if (pdfEditManager.existFieldInDocument(annotHandle)) { //判断pdf文档中是否存在该批注
                pdfEditManager.updateAnnotContent(annot.getAnnotHandle(), annot.getAnnoContent());
            }

        }
    }

    /**
     * 删除批注
     */
    public void doDeleteTextAnnotation(Annotation annot) {
        // Deletes the handle found at the stored page and position, then refreshes the page
        // currently shown.
        if (annot != null) {
            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            }
            long annotHandle = pdfEditManager.getAnnotHandle(Integer.parseInt(annot.getPageNo()), Float.parseFloat(annot.getX()), Float.parseFloat(annot.getY()));
            if (pdfEditManager.existFieldInDocument(annotHandle)) { //判断pdf文档中是否存在该批注
                pdfEditManager.deleteOneSignature(annotHandle);
                pdfEditManager.refreshPage(getCurrentPageNo());
            }

        }
    }

    /**
     * 删除音频批注，在播放界面点击关闭按钮时调用此方法
     */
    public void doCloseSoundAnnot(String filePath) {
        // Removes only the temporary audio file; the annotation stays.
        if (!filePath.equals("")) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 删除音频批注，在播放界面点击删除按钮时调用此方法
     */
    public void doDeleteSoundAnnot(Annotation annot, String filePath) {
        if (annot != null) {
            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            }
            long annotHandle = pdfEditManager.getAnnotHandle(Integer.parseInt(annot.getPageNo()), Float.parseFloat(annot.getX()), Float.parseFloat(annot.getY()));
            if (pdfEditManager.existFieldInDocument(annotHandle)) { //判断pdf文档中是否存在该批注
                pdfEditManager.deleteOneSignature(annotHandle);
                pdfEditManager.refreshPage(getCurrentPageNo());
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 解锁锁屏
     */
    public void unLockScreen() {
        // Resets the rotation to unspecified only when lockScreen set it, then clears the marker
        // so a second call does nothing.
        if (canLockScreen) {
            SettingsManager.setBookRotation(getController().getBookSettings(), BookRotationType.UNSPECIFIED);
            canLockScreen = false;
        }
    }

    /**
     * 说明：显示Toast
     */
    public void showToastText(int time, int resId, Object... args) {
        // Formats the string resource with args; time goes straight to Toast as its duration.
        Toast.makeText(getApplicationContext(), getResources().getString(resId, args), time).show();
    }

    /**
     * 说明：显示Toast
     */
    public void showToastText(int time, String resId) {
        Toast.makeText(getApplicationContext(), resId, time).show();
    }

    public OutlineLink getCurrentOutline() {
        return getController().getCurrentOutline();
    }

    public List<OutlineLink> getOutlineList() {
        return getController().getDecodeService().getOutline();
    }

    public void gotoOutlineItem(OutlineLink link) {
        getController().gotoOutlineItem(link);
    }

    protected int getAnnotationCount(String annotType) {
        // Adds up, page by page, the length of what getAnnotations returns for annotType.
        int annotLen = 0;
        int TotalPage = getController().getDocumentModel().getPageCount();
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        for (int i = 0; i < TotalPage; i++) {
            long pageHandle = pdfEditManager.getPageHandle(i);
            annotLen += MuPdfDocument.getAnnotations(pageHandle, annotType).length;
        }
        return annotLen;
    }


    public boolean hasNewAnnot(String token, long dateTime) {
        // Checks the list from getAnnotationsForList(token, ""); each item's creation time
        // replaces the previous comparison, so the answer reflects the last item. Times must parse
        // as yyyy-MM-dd HH:mm:ss.
        Date date = new Date(dateTime);
        boolean has = false;
        Iterator iterator = this.getAnnotationsForList(token, "").iterator();
        while (iterator.hasNext()) {
            Annotation annotation = (Annotation) iterator.next();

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

    protected ArrayList<Annotation> getAnnotationsForList(String authorName, String type) {
        // Builds a light list of page (1-based), subtype, author, creation time, id and, for Text,
        // content. Only Postil, Text, Sign, Stamp and Sound are included.
        ArrayList<Annotation> list = new ArrayList<Annotation>();
        int count = getController().getDocumentModel().getPageCount();

        if(pdfEditManager==null){
            pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        }
        for (int i = 0; i < count; i++) {
            long pageHandle = pdfEditManager.getPageHandle(i);
            long[] annoHandles = null;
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
                // The author kept in the annotation info string wins over the plain author field
                // when present.
                if (!TextUtils.isEmpty(authorID)) {
                    if(pdfEditManager==null){
                        pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
                    }
                    authorName_ = pdfEditManager
                            .parseAnnotInfo2String(authorID)[1];
                }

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
        // Uses the current userName as the filter.
        return this.getAnnotationNewList(userName, tag);
    }

    protected ArrayList<Annotation> getAnnotationNewList(String token, int tag) {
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

        return this.getAnnotationsForList(token, type);
    }

    protected ArrayList<Annotation> getAnnotationList(int tag) {
        return this.getAnnotationList(userName, tag);
    }

    protected ArrayList<Annotation> getAnnotationList(String token, int tag) {
        // Codes 1 to 4 select Stamp, Text, Sign and Sound; any other code lists every kind.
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
        // Full variant: besides the list fields it fills position and size in user space, the
        // handle, modify time, and per kind the text, the raw sound with its format, the vector
        // data, or an image path built from signaturePath and getAnnotType. synchronized
        // serializes callers on this activity.
        MuPdfDocument doc = (MuPdfDocument) this.getController().getDecodeService().document;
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
                // With a type filter only matching subtypes pass, also when an author filter chose
                // the list.
                if (type.equals("") || type_.equals(type)) {
                    String authorID = MuPdfDocument.getAnnotInfo(annoHandles[j]);
                    Log.d("Kevin","getAnnotInfo : "+authorID+" , "+type_);
                    String authorName_ = "";
                    if (!TextUtils.isEmpty(authorID)) {
                        if (pdfEditManager == null) {
                            pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
                        }
                        authorName_ = pdfEditManager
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
                            int soundRate = MuPdfDocument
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
                        annot.setCurDateTime(CommonMethodAndStringUtil.formatDateTime(MuPdfDocument
                                .getAnnotModifyTime(annoHandles[j])));
                        annot.setPageNo(String.valueOf(i + 1));
                        annot.setStyleName(type_);
                        annot.setUnType(MuPdfDocument.getAnnotType(annoHandles[j]));
                        Log.d("Kevin","getAnnotType : "+MuPdfDocument.getAnnotType(annoHandles[j]));

                        float[] rects = MuPdfDocument.getAnnotRectToUser(
                                pageHandle, annoHandles[j]);

                        // Width and height come from the user-space rectangle: {10, 20, 110, 60}
                        // gives width 100 and height 40.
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

    protected void setAllAnnotationsVisible(boolean annotVisible) {
        MuPdfDocument doc = (MuPdfDocument) this.getController().getDecodeService().document;
        int count = doc.getPageCount();
        for (int i = 0; i < count; i++) {
            MuPdfDocument.setAllAnnotVisibleInPage(doc.getDocumentHandle(), i, annotVisible);
        }
    }

    protected void setAllFieldVisibleInPage(String fieldName, boolean annotVisible) {
        MuPdfDocument doc = (MuPdfDocument) this.getController().getDecodeService().document;
        int count = doc.getPageCount();
        for (int i = 0; i < count; i++) {
            MuPdfDocument.setAllFieldVisibleInPage(doc.getDocumentHandle(), i,
                    fieldName, annotVisible);
        }
    }

    /**
     * For each annotation with a known author the whole flag value is overwritten, 0 to show and 2
     * to hide, so other bits such as 0x80 are cleared as well.
     */
    protected void setAnnotationsVisible(boolean visible, String authorName) {
        MuPdfDocument doc = (MuPdfDocument) this.getController().getDecodeService().document;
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
                    authorName_ = pdfEditManager
                            .parseAnnotInfo2String(authorID)[1];
                }
                if (authorName_.equals("")) {
                    authorName_ = MuPdfDocument.getAnnotAuthor(annotHandles[j]);
                }

                if (!authorName_.equals("")) {
                    if (visible) {

                        MuPdfDocument.setAnnotFlag(annotHandles[j], 0);
                    } else {

                        MuPdfDocument.setAnnotFlag(annotHandles[j], 2);
                    }
                }
            }
            pdfEditManager.updatePage(i);
        }

    }

    /**
     * Height-fit mapper. It uses the current view page, sets insertPageNo, actWidth, actHeight and
     * rotate, and scales by actWidth over the page's on-screen width. A page 1200 px wide for
     * actWidth 600, x 300, pageLeft 100 and scrollX 0 give (300 - 100 + 4) * 0.5 = 102. Returns
     * {-1, -1} when there is no current page.
     */
    public float[] getInsertXYForSinglePage(float x, float y, boolean isImage, int reportType) {
        float xy[] = new float[2];
        this.insertPageNo = this.getController().getDocumentModel().getCurrentViewPageIndex();
        float zoom = this.getController().getZoomModel().getZoom();
        Page page = getController().getDocumentModel().getCurrentPageObject();
        if (page == null) {
            xy[0] = -1f;
            xy[1] = -1f;
        } else {
            RectF rectF = page.getBounds(zoom);
            Log.d("Kevin", "rectF : " + rectF.toString());
            // pageRight - pageLeft is the page width on screen.
            float pageLeft = rectF.left;
            float pageRight = rectF.right;

            float radio = this.getDelta();

            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
            }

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
                // When scrolled, scrollX is added so x is measured across the full page.
                xy[0] = (x - pageLeft + 4) * actWidth / (pageRight - pageLeft);
            } else {
                xy[0] = (scrollX + x - pageLeft + 4) * actWidth / (pageRight - pageLeft);
            }

            // y adds the scroll and the same 4 px offset but is not made relative to a page top.
            xy[1] = (smallY + y + 4) * actWidth / (pageRight - pageLeft);
            Log.d("Kevin", " x : " + scrollX + "       y : " + smallY + "     delta : " + zoom * radio);
        }

        return xy;
    }

    /**
     * Width-fit mapper for scrolling layouts. It picks the page under y, stores it in
     * insertPageNo, overwrites actWidth, actHeight and rotate, and returns page units, or {-1, -1}
     * when there is no current page.
     */
    public float[] getInsertXY(float x, float y, boolean isImage, int reportType) {
        float xy[] = new float[2];
        int pageNo = this.getController().getDocumentModel().getCurrentViewPageIndex();
        float zoom = this.getController().getZoomModel().getZoom();
        Page page = getController().getDocumentModel().getCurrentPageObject();
        int count = getController().getDocumentModel().getPageCount();
        if (page == null) {
            xy[0] = -1f;
            xy[1] = -1f;
        } else {
            RectF rectF = page.getBounds(zoom);
            float pageTop = rectF.top;
            float pageBottom = rectF.bottom;
            // Checks only the page directly above or below the current one: above its top takes
            // the previous page, not below 0; below its bottom takes the next, not past the last.
            if ((view.getView().getScrollY() + y) < (int) rectF.top) {
                insertPageNo = pageNo - 1;
                if (insertPageNo < 0) {
                    insertPageNo = 0;
                }
                RectF rectF1 = getController().getDocumentModel().getPageByDocIndex(insertPageNo).getBounds(zoom);
                pageTop = rectF1.top;
                pageBottom = rectF1.bottom;
            } else if ((view.getView().getScrollY() + y) > pageBottom) {
                insertPageNo = pageNo + 1;
                Log.d("Kevin", "insertPageNo : " + insertPageNo);
                if (insertPageNo == count) {
                    insertPageNo = count - 1;
                }
                RectF rectF1 = getController().getDocumentModel().getPageByDocIndex(insertPageNo).getBounds(zoom);
                pageTop = rectF1.top;
                pageBottom = rectF1.bottom;
            } else {
                insertPageNo = pageNo;
            }

            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
            }

            RectF rectFPage = pdfEditManager.getPageBounds(insertPageNo);
            actWidth = rectFPage.width();
            actHeight = rectFPage.height();
            rotate = pdfEditManager.getPageRotate(insertPageNo);

            //手写签批
            //x坐标相对于页面的，转换到pdf
            xy[0] = (view.getView().getScrollX() + x + 4) * actHeight / (pageBottom - pageTop);
            // Both axes scale by actHeight over the on-screen page height after adding the scroll
            // and a 4 px offset; y is also made relative to the page top. scrollY 0, y 100, top 0,
            // bottom 1000 and actHeight 800 give (0 + 100 + 4) * 0.8 = 83.2.
            xy[1] = (view.getView().getScrollY() + y + 4 - pageTop) * actHeight / (pageBottom - pageTop);
        }

        return xy;
    }

    public void doCloseHandwriteInfo(View view, PDFHandWriteView pdfHandWriteView) {
        // Unlocks rotation and clears the strokes; in T7 mode the view is left in place.
        isLocked = false;
        this.unLockScreen();
        if (pdfHandWriteView != null) {
            pdfHandWriteView.doClearHandwriteInfo();
        }

        if (!isSupportEbenT7Mode) {
            parentLayout.removeView(view);
        }
    }


    private void doSavaImageHandwriteInfo(boolean isSave, boolean isimage, PDFHandWriteView pdfHandWriteView) {
        // Exports the drawn area as PNG when isimage is set, else JPEG, maps its top left with the
        // mapper for the current alignment and sizes it in page units. A failed save or an
        // off-page point posts message 2102; PNG output also passes raw RGB bytes from
        // getImageData.
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, this.getController());
        }


        Bitmap.CompressFormat bmpFormat = null;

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
            // Width fit divides by the view width; height fit divides by the page's drawn width,
            // the view width minus twice getDelta.
            if (!this.getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
                xy = this.getInsertXY(f.left, f.top, true, 0);
                sx = f.width() * actWidth / this.view.getWidth() / zoom;
                sy = f.height() * actWidth / this.view.getWidth() / zoom;
            } else {
                xy = this.getInsertXYForSinglePage(f.left, f.top, true, 0);
                sx = f.width() * actWidth / (this.view.getWidth() - 2 * this.getDelta()) / zoom;
                sy = f.height() * actWidth / (this.view.getWidth() - 2 * this.getDelta()) / zoom;
            }

            if (xy[0] == -1) {
                msg.what = 2102;
                myHandler.sendMessage(msg);
                return;
            }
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
     * Exports strokes as vector data in page units. The width given to getVertorInfo is the span
     * the page covers, reduced by 2 * getDelta in height fit.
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
            vertorInfo = pdfHandWriteView.getVertorInfo(width, DM.density, this.getController().getZoomModel().getZoom(), actWidth,
                    f.left, f.bottom, f.right, f.top, 1, rotate);
        } else {
            xy = this.getInsertXYForSinglePage(f.left, f.top, true, 0);
            sx = f.width() * actWidth / (this.view.getWidth() - 2 * this.getDelta()) / zoom;
            sy = f.height() * actWidth / (this.view.getWidth() - 2 * this.getDelta()) / zoom;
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

    public void doSaveHandwriteInfo(boolean isSave, boolean isimage, PDFHandWriteView pdfHandWriteView) {
        // A missing or empty pad is ignored. Vector output needs T7 mode or isVectorSign plus pen
        // type 0; otherwise an image is saved. Message 2101 then carries insertPageNo, the refresh
        // flag and the view so the main thread can unlock, clear and refresh.
        Message msg = new Message();
        if (pdfHandWriteView == null || (pdfHandWriteView.isEmpty())) {
            return;
        }
        insertVertorFlag = 1;
        if (isSupportEbenT7Mode || isVectorSign) {
            if (pdfHandWriteView.getPenType() == 0) {
                this.doSaveVectorHandwriteInfo(isSave, pdfHandWriteView);
            } else {
                this.doSavaImageHandwriteInfo(isSave, isimage, pdfHandWriteView);
            }
        } else {
            this.doSavaImageHandwriteInfo(isSave, isimage, pdfHandWriteView);
        }
        Bundle data = new Bundle();
        data.putInt("pageNo", insertPageNo);
        data.putBoolean("isRefresh", isSave);
        msg.obj = pdfHandWriteView;
        msg.setData(data);
        msg.what = 2101;
        myHandler.sendMessage(msg);
    }


	/**
	 * Packs pixels row by row as three bytes R, G, B, dropping alpha, with fully transparent black
	 * (0) turned white. A 100×50 bitmap gives 15000 bytes, and pixel 0xFF336699 gives 0x33, 0x66,
	 * 0x99.
	 */
	private byte[] getImageData(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		byte[] data = new byte[width * height * 3];

		int k = 0;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int rgb888 = bitmap.getPixel(j, i);
				if (rgb888 == 0) {
					rgb888 = Color.rgb(255, 255, 255);
				}
				data[k] = (byte) (rgb888 >> 16);
				data[k + 1] = (byte) (rgb888 >> 8);
				data[k + 2] = (byte) (rgb888 >> 0);
				k += 3;
			}
		}
		return data;
	}

	/**
	 * @return half of the horizontal space left over when the current page is
	 *         drawn at the view's height
	 */
	private float getDelta() {
		// View 1920×1080 with ratio 0.75 gives (1920 - 810) / 2 = 555; when the page at that
		// height is wider than the view the value is negative.
		DocumentModel model = getController().getDocumentModel();
		Page page = model.getCurrentPageObject();
		int viewHeight = view.getHeight();
		float ar = page.getAspectRatio();
		float delta = (view.getWidth() - ar * viewHeight) / 2;
		return delta;
	}

	/**
	 * Resources are found by name in this package; a name that is not found gives 0.
	 */
	protected int getResId(String resName, String type) {
		return res.getIdentifier(resName, type, packageName);
	}

	private void deleteAnnotWithAuthor(String type, String author, int pageIndex) {
		// pageIndex is 1-based, or -1 for every page. Each page is opened with MuPdfPage.open and
		// its handle stored in the static pageHandles, which closeDocument later frees.
		MuPdfDocument document = (MuPdfDocument) getController().getDecodeService().document;
		int mun = document.getPageCount();

		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(), this, getController());

		/**
		 * 遍历注释对象，符合类型的就删除
		 */
		MuPdfDocument doc = (MuPdfDocument) getController().getDocumentModel().decodeService.document;
		for (int i = 0; i < mun; i++) {
			int page = i + 1;
			if (pageIndex == -1 || pageIndex == page) {
				long pageHandle = MuPdfPage.open(doc.getDocumentHandle(), page);// 获取页面句柄

				pageHandles.put(page, pageHandle);
				docHandles.put(doc.getDocumentHandle(), pageHandles);

				long[] table;
				// Without an author an empty type takes every annotation and Sign takes the Stamp
				// subtype; with an author the author's list is used.
				if (author.equals("")) {
					if (type.equals("")) {
						table = MuPdfDocument.getAllAnnotations(pageHandle);
					} else if (type.equals("Sign")) {
						// 全部是印章
						table = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, "Stamp");
					} else {
						table = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, type);
					}
				} else {
					table = MuPdfDocument.getAnnotations(pageHandle, author);
				}
				for (int j = 0; j < table.length; j++) {
					String type2 = MuPdfDocument.getAnnotSubType(table[j]);
					String annotInfo = MuPdfDocument.getAnnotInfo(table[j]);
					Log.d("PdfViewer", "getAnnotInfo : " + annotInfo+" , "+type2);
					// Deletes when the type is empty, when a non-Stamp type equals the subtype,
					// when Stamp meets a Postil, or when the info string's first part equals the
					// type or is Convert2Signature or Widget.
					if (type.equals("")) {
						pdfEditManager.deleteOneSignature(table[j]);
					} else if (!type.equals("Stamp") && type.equals(type2)) {
						pdfEditManager.deleteOneSignature(table[j]);
					} else if (type.equals("Stamp") && type2.equals("Postil")) {
						pdfEditManager.deleteOneSignature(table[j]);
					} else if (!TextUtils.isEmpty(annotInfo)) {
						String[] infos = pdfEditManager.parseAnnotInfo2String(annotInfo);
						String infoType = infos[0];
						if (infoType != null
								&& (infoType.equals(type) || infoType.equals("Convert2Signature") || infoType.equals("Widget"))) {
							pdfEditManager.deleteOneSignature(table[j]);
						}
					}
				}
			}

		}
	}

	/**
	 * 定向删除注解
	 * 
	 * @param annotId
	 */
	public void deleteAnnotWithId(String annotId) {
		// Removes every annotation with that id on any page, using a new editor for the call.
		MuPdfDocument document = (MuPdfDocument) getController().getDecodeService().document;
		int mun = document.getPageCount();
		PDFEditManager pdfEditManager = new PDFEditManager(this.getIntent(), this, getController());
		for (int i = 0; i < mun; i++) {
			long[] table = MuPdfDocument.getAllAnnotations(pdfEditManager.getPageHandle(i));
			for (int j = 0; j < table.length; j++) {
				String annId = pdfEditManager.getAnnotId(table[j]);
				if (annotId.equals(annId)) {
					pdfEditManager.deleteOneSignature(table[j]);
				}
			}
		}

	}

	/**
	 * 删除当前用户指定类型的注释
	 */
	private void deleteAllAnnotations(int type, int pageIndex) {
		// Codes 1 to 4 map to Stamp, Text, Sign and Sound; any other code leaves the type empty,
		// which deletes all of userName's annotations in range. Nothing is deleted while
		// progressBarStatus is not 0.
		String typeStr = "";
		switch (type) {
		case 1:
			typeStr = "Stamp";
			break;
		case 2:
			typeStr = "Text";
			break;
		case 3:
			typeStr = "Sign";
			break;
		case 4:
			typeStr = "Sound";
			break;
		}
		// 判断进度条的状态
		if (progressBarStatus == 0) {
			deleteAnnotWithAuthor(typeStr, userName, pageIndex);
		}
	}

	/**
	 * page is 1-based, as in deleteAnnotWithAuthor.
	 */
	public void deletaAnnotationInPage(int type, int page) {
		deleteAllAnnotations(type, page);
	}

	/**
	 * 删除所有页面上当前用户指定类型的注释
	 */
	public void deleteAllAnnotations(int type) {
		deleteAllAnnotations(type, -1);
	}

	/**
	 * Builds screen rectangles of the visible pages for the handwriting view. Index 0 is the
	 * current page clipped to the screen, then pages above it up to the one crossing the top, then
	 * pages below up to the one crossing the bottom. Width is always the real display width.
	 */
	private List<Rect> getPageBounds() {
		List<Rect> bounds = new ArrayList<Rect>();
		DocumentModel documentModel = this.getController().getDocumentModel();
		Page currPage = documentModel.getCurrentPageObject();
		ViewState vs = ViewState.get(this.getController().getDocumentController());

		RectF bound = vs.getBounds(currPage);
		int scrollY = view.getScrollY();
		int b = (int) (bound.top - scrollY);
		int e = (int) (b + bound.height());
		Point lMax = new Point();
		Display d = this.getWindowManager().getDefaultDisplay();
		d.getRealSize(lMax);
		float sta = lMax.x;
		float end = lMax.y;
		// A positive b means space above the current page is visible, so earlier pages are walked
		// upward. b 300 and a 1000 px previous page starting at -700 give a clipped rectangle from
		// 0 to 300.
		if (b > 0) {
			int pageNo = getCurrentPageNo();
			pageNo--;
			for (int i = pageNo; i >= 0; i--) {
				RectF boundPre = vs.getBounds(documentModel.getPageObject(i));
				int bu = (int) (boundPre.top - scrollY);
				Log.d("tbz", "preTop = " + bu + ", top = " + boundPre.top + ", scrollY = " + scrollY);
				if (bu < 0) {
					Rect v = new Rect(0, 0, (int) sta, ((int) boundPre.height()) + bu);
					bounds.add(v);
					break;
				}
				Rect preBound = new Rect(0, bu, (int) sta, ((int) boundPre.height() + bu));
				bounds.add(preBound);
			}
		} else {
			b = 0;
		}
		// If the current page ends above the display bottom, later pages are added until one
		// passes it, and that one is clipped at the bottom.
		if (e < end) {
			int pageNo = getCurrentPageNo();
			pageNo++;
			for (int i = pageNo; i < getPageCount(); i++) {
				RectF boundNext = vs.getBounds(documentModel.getPageObject(i));
				int bu = (int) (boundNext.bottom - scrollY);
				if (bu > end) {
					Rect v = new Rect(0, (int) boundNext.top - scrollY, (int) sta, (int) end);
					bounds.add(v);
					break;
				}
				Rect nextBound = new Rect(0, (int) boundNext.top - scrollY, (int) sta, bu);
				bounds.add(nextBound);
			}
		} else {
			e = (int) end;
		}
		Rect cBounds = new Rect(0, b, (int) sta, e);
		bounds.add(0, cBounds);
		for (Rect r : bounds) {
			Log.d("tbz", "getPageBounds:r = " + r);
		}
		return bounds;
	}

	/**
	 * 打开手写批注
	 * 
	 * @param signRegionIcon
	 * @param handwriteView
	 */
	public void openHandwriteAnnotation(View signRegionIcon, PDFHandWriteView handwriteView) {
		// Returns early in read-only, T7 and SDK modes. Otherwise the handwriting layer is added,
		// limited to visible page rectangles in VSCROLL, and rotation is locked until save or
		// close.
		if (isDeSoloLectura) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
			return;
		}
		// ebent7不支持批注
		if (isSupportEbenT7Mode) {
			return;
		}

		// eben 使用KinggSign不支持批准
		if (isUseEbenSDK) {
			return;
		}
		if (handwriteView != null) {
			handwriteView.setCopyRight(this, copyRight);

			if (pageViewMode == PageViewMode.VSCROLL) {
				handwriteView.setHandwriteBounds(getPageBounds());
			}
			parentLayout.addView(signRegionIcon);// 增加手写相应的层
			isLocked = true;
			this.lockScreen();
			// Applies the pen's own settings again so the view starts with them active.
			float width = handwriteView.getPenWidth();
			int color = handwriteView.getPenColor();
			int type = handwriteView.getPenType();
			handwriteView.setPenColor(color);
			handwriteView.setPenSize(width);
			handwriteView.setPenType(type);
		}

	}

	/**
	 * 保存阅读seting
	 */
	public void savePDFReadSettings() {
		SettingsManager.storeBookSettings(this.getController().getBookSettings());
	}

	/**
	 * 清除阅读setting
	 */
	public void clearPDFReadSettings() {
		// 清除booksettings
		SettingsManager.deleteAllBookSettings();
	}

	/**
	 * Locks to the current orientation, portrait when the display is taller than wide, only when
	 * no rotation is set; canLockScreen records this so unLockScreen undoes just that.
	 */
	public void lockScreen() {
		if (getController().getBookSettings().rotation != BookRotationType.UNSPECIFIED) {
			canLockScreen = false;
		} else {
			canLockScreen = true;
			Display display = getWindowManager().getDefaultDisplay();
			boolean displayFlag = display.getWidth() < display.getHeight();
			if (displayFlag) {
				SettingsManager.setBookRotation(getController().getBookSettings(), BookRotationType.PORTRAIT);
			} else {
				SettingsManager.setBookRotation(getController().getBookSettings(), BookRotationType.LANDSCAPE);
			}
		}
	}

	/**
	 * 控制阅读屏幕为竖屏
	 */
	public void setScreenPort() {
		SettingsManager.setBookRotation(getController().getBookSettings(), BookRotationType.PORTRAIT);
	}

	/**
	 * 控制阅读屏幕为横屏
	 */
	public void setScreenLand() {
		SettingsManager.setBookRotation(getController().getBookSettings(), BookRotationType.LANDSCAPE);
	}
	

	/**
	 * Result record: 1-based page, page height as an int, and a rectangle of four floats.
	 */
	public class SignPosition {
		public int pageno;// 页码
		public int height;// 页面高度
		public float[] rect;
	}

	/**
	 * getSignPositionInField.
	 * 
	 * @param fieldName
	 *            域名.
	 * @return 各页中该域签名的位置
	 */
	protected List<SignPosition> getSignPositionInField(String fieldName) {
		// Collects the rectangles of signatures in fieldName on every page; height is the page
		// bounds height cut to an int.
		MuPdfDocument document = (MuPdfDocument) getController().getDecodeService().document;
		int mun = document.getPageCount();

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(this.getIntent(), this, getController());
		}
		long[] annotHandles = null;
		List<SignPosition> sps = new ArrayList<SignPosition>();
		for (int i = 0; i < mun; i++) {
			long page = pdfEditManager.getPageHandle(i);
			float aFloat = pdfEditManager.getPageBounds(i).height();
			int h = (int) aFloat;
			annotHandles = MuPdfDocument.getAnnotSignatures(page, fieldName);
			Log.d("PdfViewer", "getJsonData::annotHandles:" + annotHandles.length);
			for (int j = 0; j < annotHandles.length; j++) {
				float[] sign = MuPdfDocument.getAnnotRect(annotHandles[j]);
				SignPosition pos = new SignPosition();
				pos.pageno = i + 1;
				pos.height = h;
				pos.rect = sign;
				sps.add(pos);
			}
		}
		return sps;
	}

	/**
	 * getSignPositionInText.
	 * 
	 * @param text
	 *            要查找的文字.
	 * @return 各页中该文字的位置
	 */
	protected List<SignPosition> getSignPositionInText(String text) {
		// Collects every hit of searchText1 for text on every page as {left, top, right, bottom}.
		MuPdfDocument doc = (MuPdfDocument) getController().getDecodeService().document;
		int mun = doc.getPageCount();
		List<SignPosition> sps = new ArrayList<SignPosition>();
		for (int i = 0; i < mun; i++) {
			MuPdfPage page = (MuPdfPage) doc.getPage(i);
			int h = page.getHeight();
			List<? extends RectF> list = page.searchText1(text);
			for (int j = 0; j < list.size(); j++) {
				SignPosition pos = new SignPosition();
				pos.pageno = i + 1;
				pos.height = h;
				pos.rect = new float[4];
				pos.rect[0] = list.get(j).left;
				pos.rect[1] = list.get(j).top;
				pos.rect[2] = list.get(j).right;
				pos.rect[3] = list.get(j).bottom;
				sps.add(pos);
			}
		}
		return sps;
	}

	/**
	 * 把图片放入PDF指定域
	 * 
	 * @param imagePath
	 *            图片路径
	 * @param fieldName
	 *            域名
	 */
	public void insertPhotoIntoPDF(String imagePath, final String fieldName) {
		// Inserts only when the file exists and no progress is running; a field handle equal to 1
		// is taken as not found and shows the pictureRegion message.
		File file = new File(imagePath);
		if (file.exists()) {
			// 判断进度条的状态
			if (progressBarStatus == 0) {
				String filedName = null;
				try {
					// Rebuilds the name from its default-charset bytes read as UTF-8; if UTF-8 is
					// unsupported the name stays null.
					filedName = new String(fieldName.getBytes(), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				pdfEditManager = new PDFEditManager(this.getIntent(), this, getController());
				long annotHandle = pdfEditManager.hasFieldInDocument(filedName);
				if (annotHandle != 1L) {
					pdfEditManager.insertImageInField(imagePath, fieldName, false);
					return;
				}
				Toast.makeText(context, getResId("pictureRegion", "string"), Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.d("PdfViewer", "图片文件不存在！");
		}
	}

	/**
	 * 按类型插入图片
	 * 
	 * @param photo
	 *            图片file对象
	 */
	public void insertImageByPosWithType(final int type, final File photo, final float x, final float y, final float dx, final float dy,
			final String key) {

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(this.getIntent(), this, getController());
		}
		pdfEditManager.insertImageByPosWithType(type, photo, x, y, dx, dy, key);
	}

	/**
	 * Clamps a center point so an annotation of the given size stays on the page: with actWidth
	 * 600 and width 100, x 20 becomes 50 and x 580 becomes 550. Uses the last measured page size.
	 */
	public float[] getCriticalPointXY(float x, float y, float annotWidth, float annotHeigh) {

		float[] returnXY = new float[2];
		if (x - annotWidth / 2 <= 0) {
			x = annotWidth / 2;
		} else if (x + annotWidth / 2 >= actWidth) {
			x = actWidth - annotWidth / 2;
		}

		if (y - annotHeigh / 2 <= 0) {
			y = annotHeigh / 2;
		} else if (y + annotHeigh / 2 >= actHeight) {
			y = actHeight - annotHeigh / 2;
		}

		returnXY[0] = x;
		returnXY[1] = y;

		return returnXY;
	}

	public void doAddSignEditView(float x,float y,float w,float h,PDFEditManager pdf) {
	}

	/**
	 * 隐藏签名按钮
	 */
	public void hiddenSignEditView() {

		if (commonsign_btn != null) {
			if (commonsign_btn.getVisibility() == Button.VISIBLE) {
				commonsign_btn.setVisibility(Button.GONE);
			}
		}

	}

	/**
	 * 当页面渲染完成后，触控添加注释矩形框
	 * 
	 * @param v_x
	 * @param v_y
	 */
	public void doAddAnnotationRectForEben(float v_x, float v_y) {

		// 编辑只读，触控返回
		if ((MuPdfDocument.getAnnotFlag(currAnnotation) & 0X80) == 128) {
			// Bit 0x80 marks the annotation read-only; the listener, when set, replaces the toast.
			if (touchReadOnlyListener != null) {
				touchReadOnlyListener.onTouchBack();
			} else {
				Toast.makeText(context, getResId("read_only", "string"), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// Past the read-only check only the owner may edit: userName must match the plain author
		// or the name in the info string.
		String annotSubType = pdfEditManager.getAnnotSubType(currAnnotation);

		String annotAuthor = pdfEditManager.getAnnotAuthor(currAnnotation);
		String annotInfo = pdfEditManager.getAnnotInfo(currAnnotation);
		String authorFromInf = "";
		if (!TextUtils.isEmpty(annotInfo)) {
			String[] infos = pdfEditManager.parseAnnotInfo2String(annotInfo);
			authorFromInf = infos[1];
		}

		// 如果不是当前用户的注释
		if (!userName.equals(annotAuthor) && !userName.equals(authorFromInf)) {
			if (delDifUserListener != null) {
				delDifUserListener.onDel();
			} else {
				Toast.makeText(context, getResId("username_different_edit", "string"), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		float[] pdfRect = pdfEditManager.getAnnotRect(currAnnotation);
		Log.d("PdfViewer", "v_x : " + v_x + "    v_y : " + v_y);

		// Only text and sound notes get the draggable flag here.
		if (annotSubType.equals("Text") || annotSubType.equals("Sound")) {
			addEbenNoteRect(pdfEditManager, insertPageNo, pdfRect,annotSubType);
		}
	}

	/**
	 * 当页面渲染完成后，触控添加注释矩形框
	 * 
	 * @param v_x
	 * @param v_y
	 */
	public void doAddAnnotationRectOrSignEditView(float v_x, float v_y) {

		// 编辑只读，触控返回
		if ((MuPdfDocument.getAnnotFlag(currAnnotation) & 0X80) == 128) {
			// Same read-only rule as doAddAnnotationRectForEben.
			if (touchReadOnlyListener != null) {
				touchReadOnlyListener.onTouchBack();
			} else {
				Toast.makeText(context, getResId("read_only", "string"), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		String annotSubType = pdfEditManager.getAnnotSubType(currAnnotation);

		String annotAuthor = pdfEditManager.getAnnotAuthor(currAnnotation);
		String annotInfo = pdfEditManager.getAnnotInfo(currAnnotation);
		String authorFromInf = "";
		if (!TextUtils.isEmpty(annotInfo)) {
			String[] infos = pdfEditManager.parseAnnotInfo2String(annotInfo);
			authorFromInf = infos[1];
		}

		// 如果不是当前用户的注释
		if (!annotAuthor.equals(userName) && !authorFromInf.equals(userName)) {
			if (delDifUserListener != null) {
				delDifUserListener.onDel();
			} else {
				Toast.makeText(context, getResId("username_different_edit", "string"), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		float[] pdfRect = pdfEditManager.getAnnotRect(currAnnotation);
		// Other kinds get the graphic frame; text and sound get the padded frame except on T9.
		if (!annotSubType.equals("Text") && !annotSubType.equals("Sound")) {
			Log.d("tbz", "addGraphicsNoteRect1 = ");
			addGraphicsNoteRect(pdfEditManager, insertPageNo, pdfRect);
		} else if (!isEbenT9) {// Eben T9暂不支持分层效果
			addTextNoteRect(pdfEditManager, insertPageNo, pdfRect);
		}
	}

	/**
	 * 设置复选框状态
	 * 
	 * @param fieldName
	 * @param state
	 */
	protected void setCheckFieldState(String fieldName, int state) {
		// A handle equal to 1 is taken as field not found and is only logged.
		String filedName = null;
		try {
			filedName = new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pdfEditManager = new PDFEditManager(this.getIntent(), this, getController());
		long annotHandle = pdfEditManager.hasFieldInDocument(filedName);
		if (annotHandle != 1L) {
			pdfEditManager.setCheckFieldState(state, annotHandle);
		} else {
			Log.d("PdfViewer", "checkbox field : " + fieldName + " not found ");
		}
	}

	/**
	 * 文本框域内容赋值
	 * 
	 * @param fieldName
	 *            域名
	 * @param content
	 */
	protected void setFieldContent(String fieldName, String content) {
		String filedName = null;
		try {
			filedName = new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pdfEditManager = new PDFEditManager(this.getIntent(), this, getController());
		long annotHandle = pdfEditManager.hasFieldInDocument(filedName);
		if (annotHandle != 1L) {
			pdfEditManager.setFieldContent(annotHandle, content);
		} else {
			Log.d("PdfViewer", "text field : " + fieldName + " not found ");
		}
	}


	private void doAddFormEditText(final PDFEditManager myEditManager,int pageheight,
			float[] rect, final long fieldHandle) {
		// Builds an editor in place over a form field: tempBounds supplies the on-screen size,
		// then the rectangle's y values are flipped against the page height and mapped again for
		// the position.
		float[] tempBounds = getScreenRectByDocumentRect(insertPageNo, rect);
		int sysheight = (int) (tempBounds[3] - tempBounds[1]);
		int syswidth = (int) (tempBounds[2] - tempBounds[0]);
		rect[1] =pageheight- rect[3];
		rect[3] = pageheight - rect[1];
		float[] bounds = getScreenRectByDocumentRect(insertPageNo, rect);
		float left = bounds[0];
		float top = bounds[1];
		int type = myEditManager.getFieldType(fieldHandle);
		// Type 3 opens a text box, type 1 toggles the check state and refreshes, type 4 shows a
		// drop-down of the field's choices; other types do nothing.
		switch (type) {
		case 3:
			myEditManager.getFieldContentType(fieldHandle);
			myEditManager.getFieldContentFormat(fieldHandle);
			 adjustableSizeEditText = new AdjustableSizeEditText(this);
			adjustableSizeEditText.setWidth(syswidth+8);
			adjustableSizeEditText.setHeight(sysheight+8);
			// Text size is half the box height in dip: a 40 px field gives a 48 px box and size
			// 24.
			int textsize = sysheight+8;
			adjustableSizeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textsize/2);
			adjustableSizeEditText.init();
			// The old content is kept so doAddTextToPDFAndRemoveView writes only when the text
			// changed.
			old_filedContent = TextUtils.isEmpty(myEditManager.getFieldContent(fieldHandle)) ? "":myEditManager.getFieldContent(fieldHandle);
			if(!TextUtils.isEmpty(old_filedContent)) adjustableSizeEditText.setText(old_filedContent);
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
				adjustableSizeEditText.setX(left-4);
				adjustableSizeEditText.setY(top-4);
				// The field handle travels on the view's tag to the later write.
				adjustableSizeEditText.setTag(fieldHandle);
				parentLayout.addView(adjustableSizeEditText);
				adjustableSizeEditText.setVisibility(View.VISIBLE);
				adjustableSizeEditText.requestFocus();
				if(adjustableSizeEditText.getVisibility() == View.VISIBLE) 
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
			}

			break;
		case 1:
			myEditManager.setCheckFieldState(insertPageNo, fieldHandle);
			myEditManager.refreshDocument();
			break;
		case 4:
			final String content[]  = myEditManager.getDataNameArr(fieldHandle);
			combox = new MyCombox(this);
			combox.setWidth(syswidth+8);
			combox.setHeight(sysheight+8);
			combox.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(sysheight+8)/2);
			// The tag holds the number of choices.
			combox.setTag(content.length);

			combox.init(context, content);
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
				combox.setX(left-4);
                combox.setY(top-4);
                parentLayout.addView(combox);
			}
			combox.setListViewOnClickListener(new MyCombox.ListViewItemClickListener() {
				@Override
				public void onItemClick(int position) {
					// Choosing an item writes it into the field and refreshes the document.
					myEditManager.setFieldEditContent(fieldHandle,content[position],insertPageNo);
					myEditManager.refreshDocument();
				}
			});
			
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @param x 页面上点击点的x坐标
	 * @param y 页面上点击点的y坐标
	 * @return 点击处是否有域
	 */
	public boolean doFormField(float x, float y) {
		if(pdfEditManager == null);
		// Hit-tests fields on insertPageNo with y flipped against the page height: height 800 and
		// y 100 query 700. Rotation is locked before the lookup, and a handle other than -1 opens
		// an editor and returns true.
		PDFEditManager manager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
		lockScreen();
		int pageheight = ((MuPdfPage)((MuPdfDocument) getController()
		.getDecodeService().document).getPage(insertPageNo)).getHeight();
		long fieldHandle = manager.getFieldInRect(insertPageNo, x, pageheight-y);
		boolean filedtag=false;
		if (fieldHandle != -1) {
			float[] rects = manager.getFieldRect(fieldHandle);
			doAddFormEditText(manager,pageheight,rects, fieldHandle);
			filedtag=true;
		}
		
		return filedtag;
		
	}
	/**
	 * Writes the text field only when its content changed, then removes the text box and any
	 * visible drop-down.
	 */
	public void doAddTextToPDFAndRemoveView(){
		if (adjustableSizeEditText != null) {
			if (adjustableSizeEditText.getVisibility() == View.VISIBLE) {
				String content = adjustableSizeEditText.getText().toString();
				//如果输入框的内容和原来的内容发生变化，更新，否则不进行更新操作
				if (!content.equals(old_filedContent)) {
					PDFEditManager myPdfEditManager = new PDFEditManager(IAppPDFActivity.this.getIntent(), IAppPDFActivity.this, getController());
					myPdfEditManager.setFieldEditContent((Long)adjustableSizeEditText.getTag(), content, IAppPDFActivity.this.insertPageNo);
				}
				parentLayout.removeView(adjustableSizeEditText);
			}
		}
		if (combox != null) {
			if (combox.getVisibility() == View.VISIBLE)
				parentLayout.removeView(combox);
		}
	}
	
	/**
	 * Null or empty arrays are ignored.
	 */
	protected void deletePhotos(File[] files) {
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}
	
	/**
	 * Saves the bitmap as JPEG and inserts it by tag, sized as pixel width and height times
	 * resize; returns the saved path, or null when the bitmap is null or saving fails.
	 */
	protected String insertSignatureInText(Bitmap bitmapElectron, String tag, float resize) {
		String imagePath = null;
		if (bitmapElectron != null) {
			String savePath = FileUtils.getPdfWriteImagePath();
			boolean flag = FileUtils.saveImage(bitmapElectron, savePath, Bitmap.CompressFormat.JPEG, null);
			if (flag) {
				float sizex = bitmapElectron.getWidth() * resize;
				float sizey = bitmapElectron.getHeight() * resize;
				if (pdfEditManager == null) {
					pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
				}
				pdfEditManager.insertImageInText(savePath, tag, sizex, sizey);
				imagePath = savePath;
			}
		}
		return imagePath;
	}
	
	/**
	 * 直接将电子签名按照等比例进行缩放，插入到页面的指定位置
	 * @param imagePath	图片的路径
	 * @param tag		文本中的插入标识
	 * @param resize	插入图片放大的倍数，如果等于1则按照原图大小来进行插入
	 */
	protected void insertSignatureInText(String imagePath, String tag, float resize) {
		// Decodes only the header to get the size without loading pixels: a 400×200 image with
		// resize 0.5 goes in as 200×100.
		BitmapFactory.Options optionselectron = new BitmapFactory.Options();
		optionselectron.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, optionselectron);
		optionselectron.inJustDecodeBounds = false;
		float sizex = optionselectron.outWidth * resize;
		float sizey = optionselectron.outHeight * resize;
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
		}
		pdfEditManager.insertImageInText(imagePath, tag, sizex, sizey);
	}
	
	/**
	 * Always targets signatureField1 with a fresh editor.
	 */
	protected void insertSignatureInField(String imagePath, float resize) {
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		pdfEditManager.insertImageInField(imagePath, signatureField1, resize);
	}
	
	/**
	 * Keeps the image for the certificate flow and runs the getCertificate hook.
	 */
	protected void insertSignatureInField(String tempImagePath) {
		this.tempImagePath = tempImagePath;
		getCertificate();
	}
	
	/**
	 * Turns a top-left based position into page space for the page's rotation, with fixed nudges
	 * of 10 and 9 units. Rotation 0 with page height 800 puts x 100, y 50 at (110, 741); rotations
	 * other than 0, 90, 180 and 270 insert nothing.
	 */
	protected void insertTextAnnotation(int pageNo, float x, float y, String content, String useName, String createDate, String modifyDate, String picpath){
		
		pdfEditManager = new PDFEditManager(this.getIntent(), this, this.getController());
		RectF bounds = pdfEditManager.getPageBounds(pageNo);
		int pagewidth = (int)bounds.width();
		int pageheight = (int)bounds.height();

		switch(pdfEditManager.getPageRotate(pageNo)){
		case 0:
			pdfEditManager.insertAnnotByPosBat(useName, content, pageNo, x+10, (pageheight-9-y), CommonMethodAndStringUtil.formatDateTimeToPDF(createDate), modifyDate, picpath);
			break;
		case 90:
			pdfEditManager.insertAnnotByPosBat(useName, content, pageNo, y+9, x+10, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate), modifyDate, picpath);
			break;
		case 180:
			pdfEditManager.insertAnnotByPosBat(useName, content, pageNo, (pagewidth-x-10), y+9, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate), modifyDate, picpath);
			break;
		case 270:
			pdfEditManager.insertAnnotByPosBat(useName, content, pageNo, (pagewidth-y-10), (pageheight-9-x), CommonMethodAndStringUtil.formatDateTimeToPDF(createDate), modifyDate, picpath);
			break;
		}
	}
	
	/**
	 * Same rotation mapping for images: rotation 0 flips y as pageHeight - pHeight - py (800, 100,
	 * 50 give 650), 90 swaps axes and sizes, 180 mirrors x, and 270 swaps then mirrors both.
	 */
	protected void insertHandWriteAnnotationWithPNG(int pageNo, float px, float py, float pWidth, float pHeight, String imagePath, Bitmap image, String useName, String createDate){
		pdfEditManager = new PDFEditManager(this.getIntent(), this, this.getController());
		RectF bounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int)bounds.width();
		int pageHeight = (int)bounds.height();
		switch(pdfEditManager.getPageRotate(pageNo)){
		case 0:
			pdfEditManager.insertImageByPosBatWithPNG(imagePath, pageNo, px, pageHeight-pHeight-py, pWidth, pHeight, image.getWidth(), image.getHeight(), useName, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate),getImageData(image), 8);
			break;
		case 90:
			pdfEditManager.insertImageByPosBatWithPNG(imagePath, pageNo,py, px, pHeight, pWidth, image.getWidth(), image.getHeight(), useName, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate),getImageData(image), 8);
			break;
		case 180:
			pdfEditManager.insertImageByPosBatWithPNG(imagePath, pageNo,pageWidth-px-pWidth, py, pWidth, pHeight, image.getWidth(), image.getHeight(), useName, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate),getImageData(image), 8);
			break;
		case 270:
			pdfEditManager.insertImageByPosBatWithPNG(imagePath, pageNo,pageWidth-py-pHeight, pageHeight-px-pWidth, pHeight, pWidth, image.getWidth(), image.getHeight(),useName,CommonMethodAndStringUtil.formatDateTimeToPDF(createDate),getImageData(image), 8);
			break;
		}
		
		
	}
	/**
	 * Defaults mode to 1.
	 */
	protected void insertHandWriteAnnotation(int pageNo, float px, float py, float pWidth, float pHeight, String imagePath, String useName, String createDate, String path){
		insertHandWriteAnnotation(pageNo, px, py, pWidth, pHeight, imagePath, useName, createDate,1, path);
	}
	protected void insertHandWriteAnnotation(int pageNo, float px, float py, float pWidth, float pHeight, String imagePath, String useName, String createDate,int mode,String path){
		pdfEditManager = new PDFEditManager(this.getIntent(), this, this.getController());
		RectF bounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int)bounds.width();
		int pageHeight = (int)bounds.height();
		switch(pdfEditManager.getPageRotate(pageNo)){
		case 0:
			pdfEditManager.insertImageByPosBat(imagePath, pageNo, px, pageHeight-pHeight-py, pWidth, pHeight, useName, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate), mode,path);
			break;
		case 90:
			pdfEditManager.insertImageByPosBat(imagePath, pageNo,py, px, pHeight, pWidth, useName, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate), mode,path);
			break;
		case 180:
			pdfEditManager.insertImageByPosBat(imagePath, pageNo,pageWidth-px-pWidth, py, pWidth, pHeight, useName, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate), mode,path);
			break;
		case 270:
			pdfEditManager.insertImageByPosBat(imagePath, pageNo,pageWidth-py-pHeight, pageHeight-px-pWidth, pHeight, pWidth, useName, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate), mode,path);
			break;
		}
	}
	
	/**
	 * Same nudges as text notes: rotation 0 places the sound at px + 10, pageHeight - 9 - py.
	 */
	protected void insertSoundAnnotation(String audiopath, int pageNo, float px, float py, String useName, byte[] bTemp, int channelsCount, int samplesPerSecond, int bitsPerSample, String createDate){
		pdfEditManager = new PDFEditManager(this.getIntent(), this, this.getController());
		RectF bounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int)bounds.width();
		int pageHeight = (int)bounds.height();
		switch(pdfEditManager.getPageRotate(pageNo)){
		case 0:
			pdfEditManager.insertSoundByPosNewBat(audiopath, pageNo, px+10, pageHeight-9-py, useName, bTemp, channelsCount, samplesPerSecond, bitsPerSample, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate));
			break;
		case 90:
			pdfEditManager.insertSoundByPosNewBat(audiopath, pageNo,py+9, px+10, useName, bTemp, channelsCount, samplesPerSecond, bitsPerSample, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate));
			break;
		case 180:
			pdfEditManager.insertSoundByPosNewBat(audiopath, pageNo,pageWidth-px-10, py+9, useName, bTemp, channelsCount, samplesPerSecond, bitsPerSample, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate));
			break;
		case 270:
			pdfEditManager.insertSoundByPosNewBat(audiopath, pageNo,pageWidth-py-10, pageHeight-9-px, useName, bTemp, channelsCount, samplesPerSecond, bitsPerSample, CommonMethodAndStringUtil.formatDateTimeToPDF(createDate));
			break;
		}
	}
	
	/**
	 * Same rotation mapping as insertHandWriteAnnotation, sizes swapped for 90 and 270.
	 */
	protected void insertVectorAnnotation(int pageNo, float px, float py, float pWidth, float pHeight, String vectorData, String userName, String modifyTime, int width, String color) {
		pdfEditManager = new PDFEditManager(this.getIntent(), this, this.getController());
		RectF bounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int) bounds.width();
		int pageHeight = (int) bounds.height();
		switch (pdfEditManager.getPageRotate(pageNo)) {
		case 0:
			pdfEditManager.insertVectorByPosBat(vectorData, pageNo, px, pageHeight - pHeight - py, pWidth, pHeight, userName, "", CommonMethodAndStringUtil.formatDateTimeToPDF(modifyTime), width, color);
			break;
		case 90:
			pdfEditManager.insertVectorByPosBat(vectorData, pageNo, py, px, pHeight, pWidth, userName, "", CommonMethodAndStringUtil.formatDateTimeToPDF(modifyTime), width, color);
			break;
		case 180:
			pdfEditManager.insertVectorByPosBat(vectorData, pageNo, pageWidth - px - pWidth, py, pWidth, pHeight, userName, "", CommonMethodAndStringUtil.formatDateTimeToPDF(modifyTime), width, color);
			break;
		case 270:
			pdfEditManager.insertVectorByPosBat(vectorData, pageNo, pageWidth - py - pHeight, pageHeight - px - pWidth, pHeight, pWidth, userName, "", CommonMethodAndStringUtil.formatDateTimeToPDF(modifyTime), width, color);
			break;
		}
		
	}
	
	protected void insertVectorAnnotationForNew(int pageNo, float px, float py, float pWidth, float pHeight, String vectorData, String userName, String modifyTime, int width, String color) {
		pdfEditManager = new PDFEditManager(this.getIntent(), this, this.getController());
		RectF bounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int) bounds.width();
		int pageHeight = (int) bounds.height();
		pdfEditManager.getPageRotate(pageNo);
		// the same coordinates are used for every page rotation
		pdfEditManager.insertVectorByPosForNew(vectorData, pageNo, px, py, pWidth, pHeight, userName, "", CommonMethodAndStringUtil.formatDateTimeToPDF(modifyTime), width, color);
		
	}

	/**
	 * Fingerprints annotations: for each one in page order the x, y, width and height strings and,
	 * for Text, the content are joined and MD5 hashed; with no annotations the result is an empty
	 * string rather than a hash.
	 */
	private synchronized String getAnnotationsHex() {
		String str = new String();
		MuPdfDocument document = ((MuPdfDocument) getController()
				.getDecodeService().document);
		ArrayList<Annotation> annotationsList = new ArrayList<Annotation>();
		int pageCount = document.getPageCount();
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(IAppPDFActivity.this
					.getIntent(), IAppPDFActivity.this, IAppPDFActivity.this
					.getController());
		}
		for (int i = 0; i < pageCount; i++) {
			long pagehandle = pdfEditManager.getPageHandle(i);
			long annots[] = MuPdfDocument.getAllAnnotations(pagehandle);
			for (int j = 0; j < annots.length; j++) {
				String style = MuPdfDocument.getAnnotSubType(annots[j]);
				Annotation annotation_info = new Annotation();
				if (style.equals("Text")) {// 如果为注释内容
					annotation_info.setAnnoContent(MuPdfDocument
							.getAnnotText(annots[j]));
				} else {
					annotation_info.setAnnoContent("");
				}
				annotation_info.setStyleName(style);
				float[] rect = MuPdfDocument.getAnnotRectToUser(pagehandle,
						annots[j]);
				annotation_info.setX(String.valueOf(rect[0]));
				annotation_info.setY(String.valueOf(rect[1]));
				annotation_info.setWidth(String.valueOf(rect[2] - rect[0]));
				annotation_info
						.setHeight(String.valueOf(rect[3] - rect[1]));
				annotationsList.add(annotation_info);
			}
		}
		Log.v("IAppPDFActivity", "annotationsList size = "
				+ annotationsList.size());
		for (int i = 0; i < annotationsList.size(); i++) {
			str += (annotationsList.get(i).getX())
					+ (annotationsList.get(i).getY())
					+ (annotationsList.get(i).getWidth())
					+ (annotationsList.get(i).getHeight());
			if (annotationsList.get(i).getStyleName().equals("Text")) {
				str += (annotationsList.get(i).getAnnoContent());
			}

		}
		if (!str.equals("")) {
			str = CommonMethodAndStringUtil.MD5EncodeUtil.md5String(str);
		}
		return str;
	}

	/**
	 * The four bounds are added as numbers before the content is joined, so bounds 10, 20, 110, 40
	 * with content "abc" add "180.0abc". With no fields the result is an empty string.
	 */
	private synchronized String getFieldsHex() {
		StringBuffer fieldHexBuffer = new StringBuffer("");
		MuPdfDocument document = ((MuPdfDocument) getController()
				.getDecodeService().document);
		long documentHandle = document.getDocumentHandle();
		long[] fieldhandles = MuPdfDocument.getFieldsIndocument(documentHandle);
		for (int i = 0; i < fieldhandles.length; i++) {
			float[] bounds = MuPdfDocument.getFieldRect(fieldhandles[i]);
			fieldHexBuffer.append(bounds[0] + bounds[1] + bounds[2]
					+ bounds[3]+ MuPdfDocument.getFieldContent(fieldhandles[i]));
			if(MuPdfDocument.getFieldType(fieldhandles[i]) == 5 ){
			}
		}
		if (fieldHexBuffer.toString().equals("")) {
			return fieldHexBuffer.toString();
		} else {
			return CommonMethodAndStringUtil.MD5EncodeUtil.md5String(fieldHexBuffer.toString());
		}
	}

	/**
	 * 获取文档的摘要信息
	 */
	public String getDocumentHex() {
		// Hashes the two fingerprints joined together, so the result is a hash even when both are
		// empty.
		String str = getAnnotationsHex() + getFieldsHex();
		String result = CommonMethodAndStringUtil.MD5EncodeUtil.md5String(str);
		return result;
	}
	/**
	 * 获取获取文档中所有的域的内容
	 */
	protected ArrayList<String> getAllFieldContent() {
		// Contents are listed in the order the document returns its fields.
		MuPdfDocument document = ((MuPdfDocument) getController()
				.getDecodeService().document);
		PDFEditManager pem = new PDFEditManager(getIntent(), IAppPDFActivity.this,
				getController());
		ArrayList<String> oldTags = new ArrayList<String>();
		long[] fieldHandles = MuPdfDocument.getFieldsIndocument(document
				.getDocumentHandle());
		for (int i = 0; i < fieldHandles.length; i++) {
			String str = pem.getFieldContent(fieldHandles[i]);
			oldTags.add(str);
		}
		return oldTags;
	}

	/**
	 * 获取文档中某个域的内容
	 * @param fieldTag 域标识
	 * @return 域的内容
	 */
	protected String getFieldContent(String fieldTag){
		// Returns null when the handle is 1, which is taken as not found.
		String tagStr = null;
		String content = null;
		try {
			tagStr = new String(fieldTag.getBytes(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this,getController());
		long fieldHandle=pdfEditManager.hasFieldInDocument(tagStr);
		if(fieldHandle!=1){
			content=pdfEditManager.getFieldContent(fieldHandle);
		}
		return content;

	}
	
	/**
	 * 功能：获取文档所有页面的页面图片写到本地指定的路径下
	 * @param dirPath：本地存储图片的路径
	 */
	protected synchronized void getPagesImage(final String dirPath) {
		// Renders every page at the current page's size on a worker thread and writes dirPath + n
		// + ".bmp" with n 1-based, so dirPath needs a trailing separator: "/x/" gives "/x/1.bmp".
		// A broadcast follows after the last file; synchronized covers only starting the thread.
		File myTempFile = new File(dirPath);
		if (!myTempFile.exists()) {
			myTempFile.mkdirs();
		}
		new Thread(
				new Runnable() {
				@Override
				public void run() {
					MuPdfDocument muPdfDocument = (MuPdfDocument) getController()
							.getDecodeService().document;
					int count = muPdfDocument.getPageCount();
					Page page = getController()
							.getDocumentModel().getCurrentPageObject();
					ViewState viewState = ViewState.get(getController()
							.getDocumentController());
					RectF bounds = page.getBounds(1.0F);
					RectF cropRect = new RectF(0, 0, 1, 1);
					for(int i = 1;i<=count;i++){
						MuPdfPage muPage = (MuPdfPage)muPdfDocument.getPage(i-1);
						ByteBufferBitmap byteBufferBitmap = muPage.renderBitmap(viewState, (int)bounds.width(), (int)bounds.height(), cropRect);
						PDFPageToBMP bmpClass = new PDFPageToBMP();
						byte[] bmpByte = bmpClass.createBMPBuffer(byteBufferBitmap.toBitmap().getBitmap());
						try {
							FileOutputStream fos = new FileOutputStream(dirPath+i+".bmp");
							fos.write(bmpByte);
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Intent intent = new Intent("com.almetix.pages.bmp.save");
					sendBroadcast(intent);
					} 
			}).start();
	}

	/**
	 * Renders every page into memory at the current page's size at zoom 1.
	 */
	protected synchronized ArrayList<Bitmap> pagesToBitmaps(){
		ArrayList<Bitmap> bitmaps = new ArrayList<>();
		DecodeServiceBase decodeService = getController().getDecodeService();
		MuPdfDocument doc = (MuPdfDocument) decodeService.document;
		int documentPageCount = doc.getPageCount();
		Page page = getController().getDocumentModel().getCurrentPageObject();
		ViewState fakeViewState = ViewState.get(getController().getDocumentController());
		RectF pageSize = page.getBounds(1);
		float zoom = 1;
		RectF viewbox = new RectF(0, 0, 1, 1);
		for (int i=1;i<=documentPageCount;i++){
			//获取内存数据,实质也是通过引擎读取数据,将内存共享区域作为画布.
			MuPdfPage muPdfPage = (MuPdfPage) doc.getPage(i - 1);
			ByteBufferBitmap scaleBitmap = muPdfPage.renderBitmap(fakeViewState, (int) (pageSize.width() * zoom), (int) (pageSize.height() * zoom), viewbox);
			Bitmap bitmap = scaleBitmap.toBitmap().getBitmap();
			bitmaps.add(bitmap);
		}

		return bitmaps;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener){
		pageChangeListener = listener;
	}

	public OnPageChangeListener getOnPageChangeListener(){
		return pageChangeListener;
	}
	public void update(){
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		pdfEditManager.updateState();
	}
	/**
	 * Fits the page inside width×height keeping its ratio: a 600×800 page into 300×300 gives
	 * 225×300. Returns null when index is past the last page.
	 */
	public synchronized ByteBufferBitmap getPageBitmap(int width, int height, int index) {
		DecodeServiceBase decodeService = getController().getDecodeService();
		MuPdfDocument doc = (MuPdfDocument) decodeService.document;
		ByteBufferBitmap bitmap = null;

		int documentPageCount = doc.getPageCount();
		Page page = getController().getDocumentModel().getPageObject(index);
		ViewState fakeViewState = ViewState.get(getController().getDocumentController());
		RectF pageSize = page.getBounds(1);
		float zoom = 1;
		RectF viewbox = new RectF(0, 0, 1, 1);
		int scalebliW ;
		int scalebliH ;
		float h1 = pageSize.width() / width;
		float h2 = pageSize.height() / height;
		if(h1 > h2){
			scalebliW = width;
			h1 = (width / pageSize.width()) * pageSize.height();
			scalebliH = (int) h1;
		}else{
			h2 = (height / pageSize.height()) * pageSize.width();
			scalebliW = (int)h2;
			scalebliH = height;
		}
		if(index < documentPageCount){
			MuPdfPage muPdfPage = (MuPdfPage) doc.getPage(index);
			bitmap= muPdfPage.renderBitmap(fakeViewState, (int) (scalebliW * zoom), (int) (scalebliH * zoom), viewbox);
		}

		return bitmap;
	}

	public void printDocument(int fromIndex, int endIndex){
		// On API 19 and later the page count is handed to MyPrintDocumentAdapter and the system
		// print dialog opens.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			PrintManager manager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
			MyPrintDocumentAdapter adapter = new MyPrintDocumentAdapter(this, getPageCount());
			manager.print("iAppPDF Document", adapter, new PrintAttributes.Builder().build());
		}
	}
	/**
	 * Sends the file to one fixed printing app by package name; startActivity throws when that app
	 * is not installed.
	 */
	public void printDocumentByShare(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage("com.dynamixsoftware.printershare");
		intent.setDataAndType(Uri.fromFile(new File(getIntent().getData().getPath())), "application/pdf");
		startActivity(intent);
	}

	/**
	 * Uses a fresh editor for the encryption call.
	 */
	public void encryptionDocument(String password){
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		pdfEditManager.encryptionDocument(password);
	}

	public void addAttachment(byte[] data, String displayName){
        if(pdfEditManager == null){
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
		pdfEditManager.addAttachment(data, displayName);
	}

	public void addBlankPage(int index){
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		pdfEditManager.addBlankPage(index);
	}

    /**
     * Binds the controller to the new URI and decodes it with the given password.
     */
    public void reopenDocument(IAppPDFActivity context, Uri documentUri, String password) {
        getController().afterCreate(context, documentUri);
		getController().startDecoding(password);
    }
	/**
	 * Clears the static bounds maps; rotations and handles stay.
	 */
	public void clearDocumentInfo(){
		pageBounds.clear();
		docBounds.clear();
	}

	public void clearCacheInfo(){
		CacheManager.clear();
	}

	/**
	 * Frees each page handle kept in pageHandles, which deleteAnnotWithAuthor fills, then empties
	 * the map.
	 */
	public void closeDocument(){
		DecodeServiceBase decodeService = getController().getDecodeService();
		MuPdfDocument doc = (MuPdfDocument) decodeService.document;
		long fz_open_document = doc.getDocumentHandle();
		Collection<Long> values = pageHandles.values();
		Iterator<Long> iterator = values.iterator();
		while (iterator.hasNext()){
			Long next = iterator.next();
			MuPdfPage.free(fz_open_document, next);
		}

		pageHandles.clear();
	}

	/**
	 * Renders one page at the current page's size at zoom 1; null when pageIndex is past the end.
	 */
	public synchronized Bitmap pageToBitmap(int pageIndex){
		DecodeServiceBase decodeService = getController().getDecodeService();
		MuPdfDocument doc = (MuPdfDocument) decodeService.document;
		int documentPageCount = doc.getPageCount();
		Page page = getController().getDocumentModel().getCurrentPageObject();
		ViewState fakeViewState = ViewState.get(getController().getDocumentController());
		RectF pageSize = page.getBounds(1);
		float zoom = 1;
		RectF viewbox = new RectF(0, 0, 1, 1);
		Bitmap resultBitmap = null;
		if (pageIndex < documentPageCount){
			MuPdfPage muPdfPage = (MuPdfPage) doc.getPage(pageIndex);
			ByteBufferBitmap scaleBitmap = muPdfPage.renderBitmap(fakeViewState, (int) (pageSize.width() * zoom), (int) (pageSize.height() * zoom), viewbox);
			resultBitmap = scaleBitmap.toBitmap().getBitmap();
		}
		return resultBitmap;
	}

	/**
	 * Multiplies the current page's integer size by scale: 600×800 with scale 2 gives 1200×1600.
	 */
	public synchronized Bitmap getPageScaleBitmap(int pageIndex, int scale){
		DecodeServiceBase decodeService = getController().getDecodeService();
		MuPdfDocument doc = (MuPdfDocument) decodeService.document;
		int documentPageCount = doc.getPageCount();
		Page page = getController().getDocumentModel().getCurrentPageObject();
		ViewState fakeViewState = ViewState.get(getController().getDocumentController());
		RectF pageSize = page.getBounds(1);
		float zoom = 1;
		RectF viewbox = new RectF(0, 0, 1, 1);
		Bitmap resultBitmap = null;
		if (pageIndex < documentPageCount){
			MuPdfPage muPdfPage = (MuPdfPage) doc.getPage(pageIndex);
			ByteBufferBitmap scaleBitmap = muPdfPage.renderBitmap(fakeViewState, (int) (pageSize.width() * zoom) * scale, (int) (pageSize.height() * zoom) * scale, viewbox);
			resultBitmap = scaleBitmap.toBitmap().getBitmap();
		}
		return resultBitmap;
	}

	public void fling(float velocityX, float velocityY, Rect bounds){
		// Starts the fling and redraws at once.
		view.startFling(velocityX, velocityY, bounds);
		view.redrawView();
	}

	public void scroll(int pageNo, int offset){
		view.startPageScroll(0, offset);
	}
	/**
	 * Updates every annotation whose id matches, on any page.
	 */
	public void updateTextAnnotContent(String annotid, String content){
        if(pdfEditManager==null){
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		int pagecount = ((MuPdfDocument)getController().getDecodeService().document).getPageCount();

		for(int pageno=0;pageno<pagecount;pageno++){
			long pageHandle = pdfEditManager.getPageHandle(pageno);
			long[] annotations = MuPdfDocument.getAllAnnotations(pageHandle);
			for(int i=0;i<annotations.length;i++){
				long anntation = annotations[i];
				String annotId = pdfEditManager.getAnnotId(anntation);
				if(annotid.equals(annotId)){
					pdfEditManager.updateAnnotContent(anntation,content);
				}
			}
		}
	}

	/**
	 * Moves every annotation with that id to x, y on pageNo.
	 */
	public void updateAnnotRect(String annotid, int pageNo, float x,float y){
		int pagecount = ((MuPdfDocument)getController().getDecodeService().document).getPageCount();
		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		for(int pageno=0;pageno<pagecount;pageno++){
			long pageHandle = pdfEditManager.getPageHandle(pageno);
			long[] annotations = MuPdfDocument.getAllAnnotations(pageHandle);
			for(int i=0;i<annotations.length;i++){
				long anntation = annotations[i];
				String annotId = pdfEditManager.getAnnotId(anntation);
				if(annotid.equals(annotId)){
					pdfEditManager.updateSignatureRect(anntation,pageNo,x,y);
				}
			}
		}
	}
	public void setOnSynchronizationOptionListener(OnSynchronizationOptionListener listener){
		this.synchronizationOptionListener = listener;
	}

	public void setOnViewTouchAddAnnotListener(OnViewTouchAddAnnotListener listener){
		this.viewTouchAddAnnotListener=listener;
	}

	public void setOnViewTouchShowAnnotListener(OnViewTouchShowAnnotListener listener){
		this.viewTouchShowAnnotListener=listener;
	}

	public void setOnMuPdfExceptionListener(OnMuPdfExceptionListener mupdfExceptionListener) {
		this.mupdfExceptionListener = mupdfExceptionListener;
	}
	public PDFHandWriteView getT7ModePDFHandwriteView(){
		return t7mode_pdfHandWriteView;
	}
	public void showViewToPDF(View view){
		this.parentLayout.addView(view);
	}
	public void hiddenViewFromPDF(View view){
		this.parentLayout.removeView(view);
	}
	public void showAnnotInfo(String[] text, String elementId) { }
	public void showCertificateInfo(String[] certInfo) { }


	public void searchText(String query){
		// Turns highlighting off before searching; the controller takes "false" as a string flag.
		DecodeServiceBase.isNeedHighlight = false;
		getController().searchText(query, "false");
	}

	public void searchText(String query, boolean scrollToPage, int currentPageHeight){
		// Empty queries are only logged; otherwise highlighting is turned on and the page height
		// is set before the search.
		if(!TextUtils.isEmpty(query)){
			DecodeServiceBase.isNeedHighlight = true;
			getController().setHeight(currentPageHeight);
			if (scrollToPage){
				getController().searchText(query, "true");
			}else {
				getController().searchText(query, "false");
			}
		}else {
			Log.e("IAppPDFActivity", "search text is null");
		}

	}

	public void stopSearchText(){
		getController().closeSearch();
	}
	/**
	 * Draws on the page shown now, not on insertPageNo, with userName as author.
	 */
	public void insertLineByPos(float x0, float y0, float x1, float y1){
		if(pdfEditManager == null){
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		int pageNo = getCurrentPageNo();
		pdfEditManager.insertLineByPos(pageNo,x0,y0,x1,y1, userName);

	}
	public void insertRectByPos(float x, float y, float width, float height){
		if(pdfEditManager == null){
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		int pageNo = getCurrentPageNo();
		pdfEditManager.insertRectByPos(pageNo,x,y,width,height, userName);
	}

	/**
	 * Default placement: a square of view width / zoom, centered horizontally and within the top
	 * two thirds. A view 1000 wide and 1500 high with zoom 4 gives a 250 square at (375, 375);
	 * with zoom 0 the bitmap's own size replaces the square.
	 */
	private RectF getLocateDefaultRectF(float zoom, Bitmap insertPhoto){
		float width = view.getWidth() / zoom;
		float l = (view.getWidth() - width) / 2f;
		float t = (view.getHeight() * 2/3 - width) / 2f;
		float r = (l + width);
		float b = (t + width);
		if(zoom == 0){
			l = (view.getWidth() - insertPhoto.getWidth()) / 2;
			t = (view.getHeight() * 2/3 - insertPhoto.getHeight()) / 2;
			r = (l + insertPhoto.getWidth());
			b = (t + insertPhoto.getHeight());
		}
		return new RectF(l, t, r, b);
	}

	/**
	 * Zoom 4 makes the default frame a quarter of the view width.
	 */
	public void openLocateSignature(Bitmap insertPhoto){
		openLocateSignature(insertPhoto, 4);
	}

	public void openLocateSignature(Bitmap insertPhoto, float zoom){
		openLocateSignature(insertPhoto, 0, false,
				getLocateDefaultRectF(zoom, insertPhoto));
	}

	public void openPNGLocateSignature(Bitmap insertPhoto, RectF rectF) {
		if (rectF == null) {
			rectF = getLocateDefaultRectF(0, insertPhoto);
		}
		openLocateSignature(insertPhoto, 0, true, rectF);
	}

	public void openLocateSignature(Bitmap insertPhoto, float zoom, int backgroundColor){
		openLocateSignature(insertPhoto, 0, backgroundColor, false, getLocateDefaultRectF(zoom, insertPhoto));
	}
	/**
	 * Type 1 sends the result to onLocalSignatureListener instead of inserting it.
	 */
	public void openLocateSignature(Bitmap insertPhoto, float zoom, boolean isForMeeting){
		openLocateSignature(insertPhoto, 1, false, getLocateDefaultRectF(zoom, insertPhoto));
	}

	// Color.WHITE (-1) means no background is drawn behind the signature image
	private void openLocateSignature(Bitmap insertPhoto, int type, boolean isPNG, RectF rectF){
		// Color.WHITE means no background is composited behind the picture.
		openLocateSignature(insertPhoto, type, Color.WHITE, isPNG, rectF);
	}


	/**
	 * Read-only builds are refused. Earlier locate views are removed, then the picture and a drag
	 * frame are added. State 2 moves and resizes the picture with the frame; state 1 opens the
	 * menu for the type: 0 inserts, 2 offers seal choices, others use the listener.
	 */
	private void openLocateSignature(final Bitmap insertPhoto, final int type, final int backgroundColor, final boolean isPNG, RectF rectF){
		if (isDeSoloLectura) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
			return;
		}
		if(locateSignatureView != null){
			parentLayout.removeView(locateSignatureView);
		}
		if(locateSignature_imageView != null){
			parentLayout.removeView(locateSignature_imageView);
		}
		locateSignatureView = new LocateSignatureView(this, view.getView(), view.getWidth(), view.getHeight(), rectF);
		locateSignature_imageView = new ImageView(context);
		locateSignature_imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		locateSignature_imageView.setImageBitmap(insertPhoto);

		FrameLayout.LayoutParams imageViewLp = new FrameLayout.LayoutParams((int)rectF.width(), (int)rectF.height());
		imageViewLp.leftMargin = (int)rectF.left;
		imageViewLp.topMargin = (int)rectF.top;
		parentLayout.addView(locateSignature_imageView, imageViewLp);
		parentLayout.addView(locateSignatureView);
		locateSignatureView.setLocatePosition(new LocateSignatureView.ILocatePosition() {

			@Override
			public void setLocatePosition(RectF changeRectF, int state) {
				if(state == 2){
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) locateSignature_imageView.getLayoutParams();
					lp.leftMargin = (int)changeRectF.left;
					lp.topMargin = (int)changeRectF.top;
					lp.height =  (int) changeRectF.height();
					lp.width = (int) changeRectF.width();
					locateSignature_imageView.setLayoutParams(lp);
				}else if(state == 1){
					//生成新图片
					if(type == 0){
						showBtnPopup(locateSignature_imageView, changeRectF, backgroundColor, isPNG);
					}else if(type == 2) {
						showPerforationPopup(locateSignature_imageView, changeRectF);
					}else{
						showBtnPopup(locateSignature_imageView, changeRectF, type, backgroundColor, isPNG);
					}
				}
			}

		});
	}

	public void setOnLocalSignatureListener(OnLocalSignatureListener listener){
		onLocalSignatureListener = listener;
	}
	private void showBtnPopup(View v, final RectF rectF, int backgroundColor, final boolean isPNG){
		showBtnPopup(v, rectF, 0, backgroundColor, isPNG);
	}
	private void showBtnPopup(View v, final RectF rectF, final int type, final int backgroundColor, final boolean isPNG){
		if(popup != null){
			popup.dismiss();
		}
		popup = new PopupMenu(this, v);
		popup.getMenuInflater().inflate(getResId("annotation_option", "menu"), popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// OK turns the frame into page units, with getMuPDFInfo first so imagezoom is
				// current. zoom here is actWidth per view pixel: actWidth 600 and view 1200 make a
				// 300 px frame 150 units.
				if(item.getItemId() == getResId("action_ok", "id")){
					if (pdfEditManager == null) {
						pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
					}

					getMuPDFInfo();

					float[] xy = getInsertXY(rectF.left - 4, rectF.top - 4, true, 0);
					float zoom = actWidth / view.getWidth();

					float imgResizeWidth = rectF.width() * zoom;
					float imgResizeHeight = rectF.height() * zoom;

					String imagePath = FileUtils.getPdfWriteImagePath();
					// The drawing cache captures the picture as shown, scaled into the frame.
					locateSignature_imageView.setDrawingCacheEnabled(true);
					Bitmap original = locateSignature_imageView.getDrawingCache();
					Bitmap saveSignatureBitmap = original;
					// A non-white background is painted under a copy, and the cached original is
					// recycled.
					if (backgroundColor != Color.WHITE) {
						saveSignatureBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
						Canvas canvas = new Canvas(saveSignatureBitmap);
						canvas.drawColor(backgroundColor);
						canvas.drawBitmap(original, 0, 0, null);
						original.recycle();
					}

					if(saveSignatureBitmap != null){
						boolean bl = false;
						// PNG keeps the full resolution; JPEG is resized to the document size
						// first.
						if (isPNG) {
							bl = FileUtils.saveImage(saveSignatureBitmap, imagePath, Bitmap.CompressFormat.PNG, null);
						}else {
							Bitmap resizedBitmap = com.almetix.signature.commen.BitmapUtil.getSizedBitmap(saveSignatureBitmap, (int)imgResizeWidth, (int)imgResizeHeight);
							bl = FileUtils.saveImage(resizedBitmap, imagePath, Bitmap.CompressFormat.JPEG, null);
						}
						locateSignature_imageView.setDrawingCacheEnabled(false);
						if(bl){
							if(type == 0){
								if (isPNG) {
									// Sizes are divided by imagezoom, the book zoom.
									float annotation_width = imgResizeWidth / imagezoom;
									float annotation_height = imgResizeHeight / imagezoom;
									pdfEditManager.insertPNGImageByPos(imagePath, insertPageNo, xy[0], xy[1], annotation_width, annotation_height, userName);
								} else {
									pdfEditManager.insertImageByPos(imagePath, insertPageNo, xy[0], xy[1], imgResizeWidth/imagezoom, imgResizeHeight/imagezoom, userName, keySN);
								}
							}else{
								// Non-zero types need onLocalSignatureListener to be set.
								onLocalSignatureListener.onLocalSingatureFinish(imagePath, xy[0], xy[1], xy[0] + imgResizeWidth / imagezoom, xy[1] + imgResizeHeight / imagezoom, insertPageNo);
							}
						}
					}
				}

				// Any menu choice, including cancel, removes the overlay.
				parentLayout.removeView(locateSignatureView);
				parentLayout.removeView(locateSignature_imageView);

				return true;
			}
		});
		popup.show();
	}

	/*私有化方法*/
    private SparseArray<ByteBufferBitmap> getThumnails(int previewWidth, int startPageNo, int preloadPage){
        // Renders pages startPageNo to preloadPage inclusive, each previewWidth wide with the
        // height kept to the page ratio: 200 wide for a 600×800 page gives 266.
        SparseArray<ByteBufferBitmap> resultThumnails = new SparseArray<ByteBufferBitmap>();
        DecodeServiceBase decodeService = getController().getDecodeService();
		MuPdfDocument doc = (MuPdfDocument) decodeService.document;
		ViewState fakeViewState = ViewState.get(getController().getDocumentController());
		RectF viewBox = new RectF(0, 0, 1,1);
		for (int i = startPageNo; i <= preloadPage; i++) {
			RectF pageSize = getController().getDocumentModel().getPageObject(i).getBounds(1);
			int renderHeight = (int)(previewWidth * pageSize.height() / pageSize.width());
			ByteBufferBitmap thumbbffBitmap = ((MuPdfPage)doc.getPage(i)).renderBitmap(fakeViewState,previewWidth ,
					renderHeight, viewBox);
			resultThumnails.put(i, thumbbffBitmap);
		}
		return resultThumnails;
    }



    public void showThumnailsView(final int thumnailWidth, View progressView, View headerView, final int itemGap, final int textSize, final boolean isDismissAfterClick) {
        if (thumnailContainer == null || !thumnailContainer.isShown()) {
            // Window size is screen width over thumbnail width plus 2, so 1080 / 200 gives 7. The
            // first index centers on the current page (10 - 3 = 7) and the last reaches three
            // windows on (28); past the last page (19 of 20) the last is clamped, and first drops
            // to 0 when fewer than three windows remain.
            int count = (int) (screenWidth / thumnailWidth) + 2;
            Log.d("tbz", "count = " + count);
            firstThumnailIndex = getController().getDocumentModel().getCurrentDocPageIndex() - count/2;
            if (firstThumnailIndex < 0) {
                firstThumnailIndex = 0;
            }
            lastThumnailIndex = firstThumnailIndex + count * 3;
            if (lastThumnailIndex > getPageCount() - 1) {
                lastThumnailIndex = getPageCount() - 1;
                if (lastThumnailIndex - firstThumnailIndex < count*3) {
                    firstThumnailIndex = 0;
                }
            }
            // Rendering runs off the main thread; message 48 builds the adapter when it is done.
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
            // Item size follows the current page's ratio.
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
            thumnailView.setOnCurrentItemChangeListener(new MyHorizontalScrollView.OnCurrentItemChangeListener() {
                @Override
                public void onCurrentItemChanged(boolean next) {
                    // Each scroll step widens the range by one page at the right or left end and
                    // renders any missing pages, each on its own thread; no loads start while
                    // progressBarStatus is 1.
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
                            if(progressBarStatus == 1){
                                return;
                            }
                            final int index = i;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ByteBufferBitmap thumnail = getThumnail(thumnailWidth, index);
                                    thumnails.put(index, thumnail);
                                    // The adapter is updated from the worker thread.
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

    public void removeThumnailsView() {
        // Only a container that is on screen is removed; the field is then cleared so the next
        // call builds a new one.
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
     * Maps the point, stores the annotation found there in currAnnotation and reports whether it
     * exists; false when the point is on no page.
     */
    public boolean hasField(float x, float y) {
        boolean flag = true;
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());

        float[] insertXY = null;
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

        // Tests each non-blank glyph by a band 10 units tall around its vertical center. Glyphs
        // wholly inside the band from top to bottom across the page are added; those that only
        // intersect it are added when the x1/y1 and x2/y2 tests pass.
        if (select_view.getVisibility() != View.VISIBLE)
            select_view.setVisibility(View.VISIBLE);
        for (PageText pt : thisDocPageText) {
            if (!TextUtils.isEmpty(pt.getCodeValue()) && !pt.getCodeValue().equals(" ")) {
                float tempTop = pt.getCodeRectF().top + (pt.getCodeRectF().height()) / 2;

                RectF rt = new RectF(pt.getCodeRectF().left, tempTop -5, pt.getCodeRectF().right, tempTop  +5);
                RectF tempRect = new RectF(0, top, actWidth, bottom);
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
        // RectF form of the array version, always for insertPageNo and returning null when the
        // page is not laid out; it also overwrites actWidth and actHeight.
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
                drawPointfs[0] = (thisRectF.left * (rectBottom - rectTop) / actHeight) - ((GLView) view).getScrollX();
            } else {
                if (((GLView) view).getScrollX() == 0) {
                    drawPointfs[0] = (thisRectF.left * (rectBottom - rectTop) / actHeight) + getDelta() - ((GLView) view).getScrollX();
                } else {
                    drawPointfs[0] = thisRectF.left * (rectBottom - rectTop) / actHeight - (view.getView().getScrollX() - rectLeft);
                }
            }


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
        // Works on insertPageNo; missing screen rectangles are filled by mapping each glyph's
        // document rectangle.
        MuPdfDocument doc = (MuPdfDocument) getController().getDecodeService().document;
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
        // Registering a listener also enables long-press selection.
        this.isLongTouchSelectState = true;
        this.onSelectStateListener = onSelectStateListener;
    }

    public void cancelSelect(boolean isCommit) {

        // On commit a non-empty selection is stored on insertPageNo's page and that page is
        // refreshed; either way the mode returns to viewing and the overlay is hidden.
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
     * Joins the code values of the stored selection in order.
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

    public void setOnDelDifUserListener(DelDifUserListener delDifUserListener) {
        this.delDifUserListener = delDifUserListener;
    }
    public void setOnTouchReadOnlyListener(TouchReadOnlyListener touchReadOnlyListener) {
        this.touchReadOnlyListener = touchReadOnlyListener;
    }
    /**
     * 保存骑缝章，页数不足两页时提示
     */
    public void doSavePerforationSideSeal(final Bitmap bitmap, final float offset) {

        // Cuts the seal into strips and puts one on the right edge of each page, in groups of at
        // most perforation_max_size; fewer than 2 pages only shows a toast. With 6 pages or fewer
        // one group of pageCount strips covers everything.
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
            // Splits the seal into realDivPieceNum vertical strips, one per page of a full group.
            List<ImagePiece> pieces = ImageSplitter.split(bitmap, realDivPieceNum, 1, filePath);


            // Grouping: 12 pages give tail 2, two groups on pages 0-9 and a 2-strip tail on 10-11;
            // 11 pages give tail 1, one group on 0-4 and a 6-strip last group on 5-10; 10 pages
            // give two full groups and no tail.
            int  tail = 0;
            int  iter = 1;
            if (pageCount > perforation_max_size + 1) {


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

                // Page index is the group start plus the strip index.
                for (int j = 0; j < pieces.size(); j++) {
                    int page = i * perforation_max_size + j;
                    File thisMarkedImgFile = new File(pieces.get(j)
                            .getFilePath());



                    Bitmap pageBitmap =pieces.get(j)
                            .getBitmap();
                    // An existing slice file is reused as it is; a failed save skips that page.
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
                // A single leftover page joins the last group, so the seal is cut into
                // perforation_max_size + 1 strips.
                int lastIters = perforation_max_size + tail ;
                List<ImagePiece> end_pieces = ImageSplitter.split(bitmap, lastIters, 1, filePath);
                for (int k = 0; k < lastIters; k++) {

                    int page = iter * perforation_max_size + k;
                    Bitmap pageBitmap =end_pieces.get(k).getBitmap();

                    File thisMarkedImgFile = new File(end_pieces.get(k).getFilePath());


                    insertSideSeal(userName, page, thisMarkedImgFile, offset,  pageBitmap.getWidth(), pageBitmap.getHeight(), updateTime);

                }
            }
            //尾页大于1
            else if (tail > 1) {

                // Several leftover pages get their own cut into tail strips.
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

    private void insertSideSeal(String userName, int i, File thisMarkedImgFile, float offset,  float currentPieceWidth,
                                   float currentPieceHeight, String updateTime) {

        // Pages past the end are skipped. A strip's pixel size becomes document units through
        // actWidth over view width divided by zoom: actWidth 600, view 1200 and zoom 1 make a 100
        // px strip 50 wide, placed at x 550 so it touches the right edge, at height offset.
        if (i < getPageCount()) {
            RectF rectF = pdfEditManager.getPageBounds(i);
            actWidth = rectF.width();
            actHeight = rectF.height();
            float scale = ( ((GLView) view).getBase().getZoomModel().getZoom());

            float base_scale = (actWidth / view.getWidth()) / scale;// 屏幕像素到文档坐标的比例

            float showPieceWidth = currentPieceWidth * base_scale;  //图片在文档中的宽度
            float showPieceHeight = currentPieceHeight * base_scale;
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


    public void doSavePerforationDivSeal(final Bitmap bitmap, float offset) {
        // Two-part seal: the left half sits on the right edge of the first page, the right half at
        // x 0 on the last page, and every page between gets both.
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
            // Both slice files must be on disk; otherwise only an error is logged.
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
            // Both halves are recycled and the document refreshed whether or not insertion ran.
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
        // Type 2 routes confirmation to the seal menu.
        openLocateSignature(bitmap, 2, Color.WHITE, false, getLocateDefaultRectF(0, bitmap));
    }


    /**
     * Single-page form of getThumnails, used to fill gaps while scrolling.
     */
    private synchronized ByteBufferBitmap getThumnail(int width, int pageIndex) {
        MuPdfDocument doc = (MuPdfDocument) getController().getDecodeService().document;
        Page page = getController().getDocumentModel().getPageObject(pageIndex);
        ViewState viewState = ViewState.get(getController().getDocumentController());
        RectF rectF = page.getBounds(1);
        RectF excerpt = new RectF(0, 0, 1, 1);// normalised
        MuPdfPage mupdfPage = (MuPdfPage) doc.getPage(pageIndex);
        int height = (int) (width * rectF.height() / rectF.width());
        ByteBufferBitmap thumnail = mupdfPage.renderBitmap(viewState, width, height, excerpt);
        return thumnail;
    }


	/**
	 * Runs numbered messages from worker threads on the main thread; the weak reference lets the
	 * activity be collected while messages are waiting.
	 */
	static class MyHandler extends Handler {

	    WeakReference<IAppPDFActivity> mActivity;

	    MyHandler(IAppPDFActivity activity) {
	        mActivity = new WeakReference<IAppPDFActivity>(activity);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        IAppPDFActivity theActivity = mActivity.get();
	        PDFEditManager pdfManager;
	        switch (msg.what) {
			// 43 reopens the file at msg.obj and replaces the intent, so later paths read the new
			// file.
			case 43:
				String filePath = (String) msg.obj;
				Uri uri = Uri.fromFile(new File(filePath));
				theActivity.getController().afterCreate(theActivity, uri);
				theActivity.getController().startDecoding("");
				theActivity.setIntent(new Intent("android.intent.action.VIEW", uri));
				break;
	        case 44:
	        	theActivity.refreshDocument();
	            break;
			// 45 hides the overlay, saves and announces that signing finished.
			case 45:
				theActivity.dismissVectorDialog();
				theActivity.saveDocument();
				theActivity.sendBroadcast(new Intent("com.almetix.iapppdf.broadcast.savesignfinish"));
	            break;
			case 46:
				theActivity.dismissSignatureDialog();
				break;
			case 47:
				theActivity.showToastText(0, "当前版本为只读版本...");
				break;
			// 48 means thumbnails are ready; the adapter is built from the map the worker filled.
			case 48:
				int textSize = msg.arg1;
				theActivity.thumnailApdater = new HorizontalScrollViewAdapter(theActivity.context, theActivity.thumnails);
				theActivity.thumnailApdater.setTextSize(textSize);
				theActivity.thumnailView.hideProgressView();
				theActivity.thumnailView.initData(theActivity.thumnailApdater);
				break;
	        // 2001 means an erase changed the document: unlock the pad, refresh the page from the
	        // bundle and clear delVertorFlag.
	        case 2001://有痕和无痕
	        	if(msg.obj != null)
	        	{
	        		((PDFHandWriteView) msg.obj).unLockView();
	        	}
	        	int pageNo=msg.getData().getInt("pageNo");
	        	pdfManager = new PDFEditManager( theActivity.getIntent(), theActivity, theActivity.getController());
	        	pdfManager.refreshPage(pageNo);
	        	delVertorFlag=0;
	        	theActivity.dismissVectorDialog();
	            break;
	        // 2004 means the erase hit annotations but changed none of the user's.
	        case 2004://用无痕笔删除向量批注时，没有可删除的本人批注
	        	if(msg.obj != null)
	        	{
	        		((PDFHandWriteView) msg.obj).unLockView();
	        	}
	        	delVertorFlag=0;
	        	theActivity.dismissVectorDialog();
	        	if(theActivity.delDifUserListener != null)
	        	{
	        		theActivity.delDifUserListener.onDel();
	        	}
	        	else
	        	{
	        		Toast.makeText(theActivity.context, theActivity.getResId("username_different_edit", "string"), Toast.LENGTH_SHORT).show();
	        	}
	            break;
	        // 2101 means handwriting was saved: unlock and clear the pad, release rotation except
	        // in T7 mode, and either refresh the saved page or, in SINGLEH with goToPageDirection
	        // set, jump by that step instead.
	        case 2101:
	        	PDFHandWriteView pdfHandWriteView=(PDFHandWriteView)msg.obj;
	        	pdfHandWriteView.unLockView();
	        	pdfHandWriteView.doClearHandwriteInfo();
	          	theActivity.isLocked=false;
	      
	        	if(!theActivity.isSupportEbenT7Mode)
	        	{
	        		theActivity.unLockScreen();
	        	}
	        	int pg=msg.getData().getInt("pageNo");

				boolean isRefresh = msg.getData().getBoolean("isRefresh");

				boolean isPageJump = pageViewMode ==PageViewMode.SINGLEH&&goToPageDirection!=0?true:false;

				if(isRefresh&&isPageJump==false)
				{
					if(theActivity.pdfEditManager == null)
					{
						theActivity.pdfEditManager = new PDFEditManager( theActivity.getIntent(), theActivity, theActivity.getController());
					}
					theActivity.pdfEditManager.refreshPage(pg);
				}

	        	theActivity.dismissVectorDialog();

				if(isPageJump)
				{
					Log.d("tbz","444");
					theActivity.getController().jumpToPage(theActivity.getCurrentPageNo()+goToPageDirection,0,0,false);
					goToPageDirection=0;
				}
	            break;
	        // 2102 means the save failed; clear insertVertorFlag and report it.
	        case 2102:
	        	theActivity.dismissVectorDialog();
	        	insertVertorFlag=0;
	        	Toast.makeText(theActivity.context, theActivity.getResId("insertHandwrittenFailed", "string"), Toast.LENGTH_SHORT).show();
	            break;  
	        default:
	        	break;
			}
	    }
	}
    
    /**
     * Erases the user's annotations under a screen rectangle: vector annotations keep only
     * segments whose move-to points lie outside the eraser, others are deleted whole. It posts
     * 2001 when something changed, or 2004 when hits were found but nothing changed.
     */
    public class ClearVectorThread implements Runnable {
    	private float erase_top;
    	private float erase_bottom;
    	private float erase_left;
		private float erase_right;

		public ClearVectorThread(float top,float bottom,float left,float right) {
			this.erase_top = top;
			this.erase_bottom = bottom;
			this.erase_left = left;
			this.erase_right = right;
    	}
    	
		@Override
		public void run() {
			synchronized (this) {
				// Collects every annotation inside the rectangle on the page the mapper picks.
				long[] del_list=getAnnotHandleListByRect(erase_top,erase_bottom,erase_left,erase_right);
				long currAnnotation;
				Log.d("Orrin", "del_list currAnnotation : ");
				int del_count=0;
				
				if(t7mode_pdfHandWriteView != null)
				{
					t7mode_pdfHandWriteView.lockView();
				}
				
				for(int tempindex=0;tempindex<del_list.length;tempindex++)
				{
					currAnnotation=del_list[tempindex];
					if(currAnnotation!=-1)
					{
						delVertorFlag=1;
						String user = pdfEditManager.getAnnotAuthor(currAnnotation);
						// Other users' annotations are skipped.
						if (!user.equals(userName)) {
							continue;
						}
						
						String vector_data = pdfEditManager.getAnnotVerctorData(currAnnotation);
		                //更新向量批注的值
						if(!TextUtils.isEmpty(vector_data))
						{
							float[] rect  = pdfEditManager.getAnnotRect(currAnnotation);
							Log.d("Orrin", "del_list currAnnotation : "+currAnnotation);
							
		            		if(!TextUtils.isEmpty(vector_data))
		                	{	
		            			Log.d("Orrin", "del_list vector_data : "+vector_data.length());
		            			
		            				float[] insertLTXY ;
		            				float[] insertRBXY;
		            				// The eraser corners are mapped to page units and made
		            				// relative to the annotation: x minus its left, and y measured
		            				// down from its top as rect[3] - y.
		            				if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT))
		            				{
		            					insertLTXY = getInsertXY(erase_left, erase_bottom, true, 0);
			                			insertRBXY= getInsertXY(erase_right, erase_top,true, 0);
		            				}
		            				else
		                			{
		            					insertLTXY = getInsertXYForSinglePage(erase_left, erase_bottom, true, 0);
			                			insertRBXY= getInsertXYForSinglePage(erase_right, erase_top, true, 0);
		                			}
		                			String sub=cutVertorInfo(vector_data, insertLTXY[0]-rect[0],rect[3]-insertLTXY[1], insertRBXY[0]-rect[0],rect[3]-insertRBXY[1]);
		                			// An empty result means every segment was hit, so the
		                			// annotation is deleted; otherwise the vector is rewritten
		                			// unless progressBarStatus is not 0.
		                			if(!TextUtils.isEmpty(sub))
		                			{
		                				if(progressBarStatus==0)
		                				{
		                					pdfEditManager.updateVector("", sub, insertPageNo, currAnnotation);
		                					del_count++;
		                				}
		                			}
		                			else
		                			{
				                		pdfEditManager.deleteOneSignature(currAnnotation);
				                		del_count++;
		                			}
		                	}
						}
						else
						{
							// Annotations without vector data are deleted whole.
							pdfEditManager.deleteOneSignature(currAnnotation);
							del_count++;
						}
					}
				}
				if(del_count!=0)//刷新，只针对本人批注
				{
		      		Message msg_freshpage = new Message();
		      		Bundle bundle = new Bundle();
		      		bundle.putInt("pageNo", insertPageNo);
		      		msg_freshpage.setData(bundle);
		      		msg_freshpage.obj=t7mode_pdfHandWriteView;
		      		msg_freshpage.what=2001;
		      		myHandler.sendMessage(msg_freshpage);
				}
				else if(del_list.length!=0)//有痕和无痕 用无痕删除自己向量批注
				{
					Message msg_refreshfail = new Message();
			    	msg_refreshfail.what=2004;
			    	msg_refreshfail.obj =t7mode_pdfHandWriteView;
			    	myHandler.sendMessage(msg_refreshfail);
				}
			}
		}
    }

	/**
	 * 显示弹窗供用户选择骑缝章类型，并做下一步处理
	 * @param anchor
	 * @param area_rectF 画布对应于Pdf页面的选区
	 */
	private void showPerforationPopup(View anchor, final RectF area_rectF) {
	 	// Replaces any menu that is already open.
	 	if (popup != null) {
	 		popup.dismiss();
	 	}

		// 在指定View处弹出Menu
	 	popup = new PopupMenu(IAppPDFActivity.this, anchor);
	 	popup.getMenuInflater().inflate(getResId("perforation_option", "menu"), popup.getMenu());
	 	popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

	        @Override
	        public boolean onMenuItemClick(MenuItem item) {

	        	// 删除按钮不用截图
				if (item.getItemId() != getResId("action_del", "id")) {

					if(pdfEditManager == null) {
						pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
					}

		    		// Any item but delete captures the picture and maps the frame's top to page
		    		// units; that y becomes the seal's vertical offset on every page.
		    		getMuPDFInfo();

					// 对应到Page中的骑缝章区域坐标
					float[] xy = getInsertXY(area_rectF.left - 4.0F, area_rectF.top - 4.0F, true, 0);

		    		locateSignature_imageView.setDrawingCacheEnabled(true);
		    		Bitmap bitmap = locateSignature_imageView.getDrawingCache();
		    		
		    		if(bitmap != null) {

		    			if(item.getItemId() == getResId("action_side", "id")) {
    				    	doSavePerforationSideSeal(bitmap,xy[1]);
		    			} else if(item.getItemId() == getResId("action_div", "id")) {
    				    	doSavePerforationDivSeal(bitmap,xy[1]);
    				    }
		    		}
				}

	            parentLayout.removeView(locateSignatureView); // 移除局部放大镜
				parentLayout.removeView(locateSignature_imageView); // 移除布局放大镜
	            return true;
	        }
	    });

	 	popup.show();
	}

	   /**
	    * Handles certificate replies: 40 inserts tempImagePath into field with the received
	    * certificate and saves to a new timestamped path kept in savePath; 41 writes the signature
	    * value into savePath at offset.
	    */
	   class ServiceHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 40:
					Bundle dataNet=msg.getData();
					byte[] recive= dataNet.getByteArray("cert");

					if(pdfEditManager == null)
					{
						pdfEditManager = new PDFEditManager( getIntent(), IAppPDFActivity.this, getController());
					}
	                savePath="mnt/sdcard/test"+System.currentTimeMillis()+".pdf";
	                pdfEditManager.insertSignature(tempImagePath, field, savePath, "123456",recive,2);
					pdfEditManager.refreshDocument();
					break;
				case 41:
                    Bundle data2=msg.getData();
                    String signValue = data2.getString("sign");
                    CommonMethodAndStringUtil.replace(offset==0?savePath:savePath,signValue,offset);
				break;

				default:
					break;
				}
			}

		}
}

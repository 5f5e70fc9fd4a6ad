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

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant
{
    private static final String TAG = "IAppPDFActivity";
    private Context context;

	public static byte[] fileData;
	public static String fileName;

	public static boolean loadPDFReaderCache = true;

	public static int delVertorFlag = 0;

	public static int insertVertorFlag = 0;

	public float screenHeight;

	public float screenWidth;

	public static float densityCoefficient;

	public static SparseArray<ByteBufferBitmap> cacheThumnails;

	public TouchReadOnlyListener touchReadOnlyListener;

	public static interface TouchReadOnlyListener
	{
		public void onTouchBack();
	}

	public DelDifUserListener delDifUserListener;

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

	public String signatureField1 = "Signature1";
	public String signatureField2 = "Signature2";
	public String photo = "photo";

	static ServiceHandler handler;

	public boolean isLocked = false;

	public boolean canLockScreen = false; // 是否可以锁屏使用

	public int msgLoadingStringId;

	public AlmeTixSignatureDuplex mDuplexHandwriteWindow;

	public static String anyoffice_username;

	public static String signature_server_url;

	private String old_filedContent = "";

	public static PageViewMode pageViewMode = PageViewMode.VSCROLL;

	public static BookRotationType rotation;

	public static String userName = "admin";
	public static String companyName = "";
	public static String licType = "";
	public static String licTime = "";

	public static String signaturePath = FILEDIR_PATH + "/tempsignatures/";

	public static Map<Long, HashMap<Integer, RectF>> docBounds;

	public static HashMap<Integer, RectF> pageBounds;

	public static Map<Long, HashMap<Integer, Long>> docHandles;

	public static HashMap<Integer, Long> pageHandles;

	public static Map<Long, HashMap<Integer, Integer>> docRatotes;

	public static HashMap<Integer, Integer> pageRatotes;

	public static float actWidth = 0;

	public static float actHeight = 0;

	public static int rotate = 0;

	public static float imagezoom = 0;

	public static boolean isSound = false;

	public static boolean isFinger = false;

	public static boolean isAnnotation = false;

	public static boolean insertAnnot = false;

	public static boolean isFieldEidt = false;

	public static boolean isSignEdit = true;

	public static boolean isSaveVector = true;

	MyHandler myHandler = new MyHandler(this);

	protected PopupWindow settingPopupWindow = null;

	protected View settingWindow = null;

	public String field = signatureField2;

	public static int progressBarStatus = 0;

	private static SignTask signTask = new SignTask();

	public static CrashHandler crashHandler = null;

	public static boolean touchEnable = true;

	public boolean isSupportEbenT7Mode = false;
	public boolean isEbenT9 = false;

	public boolean isUseEbenSDK = false;

	private PDFHandWriteView t7mode_pdfHandWriteView;

	private OnPageChangeListener pageChangeListener = null;

	private boolean onTouchPageFlag = false;

	public static boolean isCyclePage = true;

	public static boolean isSvnFile = false;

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

	public void setField(String field)
	{
		// Stored field names are used as given. The default is signatureField2.
		this.field = field;
	}

	public void setFont(String[] fonts)
	{
		IAppPDFActivity.fonts = fonts;
	}

	public void setLoadingText(int resId)
	{
		msgLoadingStringId = resId;
	}

	private boolean isDeSoloLectura = false;

	private LocateSignatureView locateSignatureView;

	public int insertPageNo;

	public ProgressBar insert_progress;

	private String packageName;

	public Object settingView;

	public boolean isShowAnnotInfo;

	public boolean isUndoHandwriteInfo;

	public ArrayList<Annotation> annotationsList;

	private RelativeLayout layout_2;

	private LayoutInflater layoutInflater;

	private ViewGroup parentLayout;

	public IView view;

	private SelectRectView select_view;

	private String selectText;

	private LinkedList<PageText> select_texts;

	private String tempImagePath;

	private AdjustableSizeEditText adjustableSizeEditText;

	public MyRectView rectView;

	protected Button closeButton;

	protected TextView lineshow;

	protected SeekBar seekBar;

	protected String keySN;

	public Dialog vectorDialog;

	public long currAnnotation;

	private Button delete_btn;

	private View text_rect_options_view;

	private Button commonsign_btn;

	private LinearLayout thumnailContainer;

	public MyHorizontalScrollView thumnailView;

	private HorizontalScrollViewAdapter thumnailApdater;

	public SparseArray<ByteBufferBitmap> thumnails;

	private Resources res;

	private PopupMenu popup;

	protected int changeColor;

	protected float changeWidth;

	protected int penWidthProgress;

	public String savePath;

	ImageView ebenRect = null;

	MyRectView graphicsRectView = null;

	MyRectView myRectView = null;

	private ProgressDialog signature_dialog;

	public String jsondata;

	private int firstThumnailIndex;

	private int lastThumnailIndex;

	public static final DisplayMetrics DM = new DisplayMetrics();

	public static int offset;

	private MyCombox combox;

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
		text_rect_options_view = layoutInflater.inflate(getResId("text_rect_options", "layout"),
				null);
		delete_btn = (Button) text_rect_options_view.findViewById(getResId("btn3", "id"));
		delete_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The annotation is deleted before the document is refreshed, so the redraw no
				// longer shows it.
				pdfEditManager.deleteOneSignature(currAnnotation);
				pdfEditManager.refreshDocument(); // refresh document
				parentLayout.removeView(text_rect_options_view);
				// Each overlay is removed only if it was created. hiddenNoteRightOptions is tied
				// to the pen-rectangle overlay alone.
				if (graphicsRectView != null)
				{
					parentLayout.removeView(graphicsRectView);
				}
				
				if (myRectView != null)
				{
					parentLayout.removeView(myRectView);
				}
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
		// These maps are static, so creating a new instance replaces whatever page data an earlier
		// instance left behind.
		pageRatotes = new HashMap<Integer, Integer>();

		docRatotes = new HashMap<Long, HashMap<Integer, Integer>>();

		pageBounds = new HashMap<Integer, RectF>();

		docBounds = new HashMap<Long, HashMap<Integer, RectF>>();

		pageHandles = new HashMap<Integer, Long>();

		docHandles = new HashMap<Long, HashMap<Integer, Long>>();

		progressBarStatus = 0;

		// DM is a static shared instance. It is refilled here on every create, so screen sizes and
		// densityCoefficient follow the current display.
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
		createTmpFileDir();

		handler = new ServiceHandler();

		initTextRect();

		// The stub stands in until initPDFView replaces it with a GLView.
		view = ViewStub.STUB;

		// The read-only flag is read only when the extra is present, so an intent without it
		// leaves the default false.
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
		long days = 0;
		SimpleDateFormat formattter = new SimpleDateFormat("yyyy/MM/dd");
		try
		{
			Date date2 = formattter.parse(date);
			//system time
			Date date3 = formattter.parse(getNowTime());

			// Both dates are parsed from day-only strings, so both fall at midnight and the
			// difference is whole days. For example, a date three days ahead gives 259,200,000 ms,
			// which becomes 3. Past dates give negative counts.
			days = date2.getTime() - date3.getTime();

			// Integer division truncates toward zero, so any leftover fraction of a day is
			// dropped.
			days = days / 1000 / 60 / 60 / 24;

			return days;
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		// Reached only when a parse fails, so an unparseable date counts as 0 days.
		return days;
	}
	
	private String getNowTime(){
		SimpleDateFormat simpleDateFormat;

		simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

		Date date = new Date();

		// Formatting with the day-only pattern discards the time of day, which lets getDays
		// compare it to another midnight value.
		return simpleDateFormat.format(date);
	}
	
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
		// Any failure while building the GL view is logged and swallowed. In that case view stays
		// the stub.
		try
		{
			GLConfiguration.checkConfiguration();

			view = new GLView(getController());
			LayoutUtils.fillInParent(parentLayout, view.getView());
			parentLayout.addView(view.getView());

			this.parentLayout = parentLayout;

			select_view = new SelectRectView(context);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			this.parentLayout.addView(select_view, layoutParams);
		}
		catch (Throwable e)
		{
			Log.v(TAG, "initPDFView method found error");
		}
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
		File delFile = new File(filedirPath);

		if (delFile.exists())
		{
			File f[] = delFile.listFiles();

			// Only the direct entries are removed. File.delete cannot remove a subdirectory that
			// still holds files, so such a subdirectory stays.
			for (int i = 0; i < f.length; i++)
			{
				f[i].delete();
			}
		}
	}

	private void createTmpFileDir()
	{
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
		
	
		// The overlay is added only in T7 mode without the SDK, so these flags must be set before
		// initPDFView runs.
		if (isSupportEbenT7Mode == true && isUseEbenSDK == false)
		{
			t7mode_pdfHandWriteView = new PDFHandWriteView(IAppPDFActivity.this);
			
			t7mode_pdfHandWriteView.setCopyRight(IAppPDFActivity.this, copyRight);

			// Each pen setting is written back from its own getter, so the view applies its
			// current values through the setters.
			t7mode_pdfHandWriteView.setPenColor(t7mode_pdfHandWriteView.getPenColor());
			t7mode_pdfHandWriteView.setPenSize(t7mode_pdfHandWriteView.getPenWidth());
			t7mode_pdfHandWriteView.setPenType(t7mode_pdfHandWriteView.getPenType());

			t7mode_pdfHandWriteView.setSupportEbenT7Mode(true);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			// Shifts the overlay left by one density-independent pixel. For example, density 2.0
			// gives a margin of -2 px.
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
		BookSettings bookSettings = getController().getBookSettings();

		int curPageNo = bookSettings.getCurrentPage().docIndex;
		// The bounds and rotation maps are keyed from 1, while docIndex counts from 0, so the
		// first page is looked up as key 1.
		RectF rect = pageBounds.get(curPageNo + 1);
		actWidth = rect.right - rect.left;
		actHeight = rect.bottom - rect.top;
		// Both lookups assume the maps already hold an entry for this page. A missing entry gives
		// a null RectF or null Integer, and unboxing the null rotation throws.
		rotate = pageRatotes.get(curPageNo + 1);
		imagezoom = bookSettings.getZoom();
	

	}

	private void getMuPDFPageInfo(int pageNo)
	{
		// Same 1-based keys as getMuPDFInfo, so pageNo here is the 0-based index. This variant
		// leaves imagezoom unchanged.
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
		if (isEbenT9 == true)
		{

			// The null check stops the progress layout from being inflated and added twice.
			// layout_2 is shared with showDialog and dismissDialog.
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
		// This does nothing unless isEbenT9 is set, which matches showVectorDialog.
		if (isEbenT9 == true)
		{
			parentLayout.removeView(layout_2);
			layout_2 = null;
		}
	}

	private void showSignatureDialog()
	{
		// A new dialog is built on each call. It cannot be cancelled, so only
		// dismissSignatureDialog closes it.
		signature_dialog = new ProgressDialog(this);
		signature_dialog.setMessage("签名需要一小会儿，请稍候...");
		signature_dialog.setIndeterminate(true);
		signature_dialog.setCancelable(false);
		signature_dialog.show();
	}

	private void dismissSignatureDialog()
	{
		// The field is not cleared, so calling this twice dismisses the same dialog again.
		if (signature_dialog != null)
		{
			signature_dialog.dismiss();
		}
	}

	private void showDialog()
	{
		// Reuses any layout already shown, including one added by showVectorDialog.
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

		// A jump without coordinates passes 0, 0 as the position within the page.
		getController().jumpToPage(pageIndex, 0, 0, false);

	}

	public void jumpToPage(int pageIndex, float x, float y)
	{
		getController().jumpToPage(pageIndex, x, y, false);
	}

	protected boolean isDocumentModified()
	{
		// The edit manager is created on first use, so this can be called before any editing has
		// happened.
		if (pdfEditManager == null)
		{
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}

		// Any nonzero value from the manager counts as modified.
		return pdfEditManager.isDocumentModified() != 0;
	}

	

	protected boolean saveAsDocument(String ghFilePath)
	{
		if (pdfEditManager == null)
		{
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}

		// -1 means the save failed. In that case no broadcast is sent.
		if (pdfEditManager.saveAsDocument(ghFilePath) == -1)
		{
			return false;
		}

		// Other components are told the new path only after a successful save.
		Intent intent = new Intent("com.almetix.iapppdf.broadcast.saveaspdf");

		intent.putExtra("filePath", ghFilePath);
		intent.setFlags(0x20);
		sendBroadcast(intent);
		return true;
	}
}

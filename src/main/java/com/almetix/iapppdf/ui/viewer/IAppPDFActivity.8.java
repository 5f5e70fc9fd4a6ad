package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.cache.CacheManager;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.views.LocateSignatureView;
import com.almetix.iapppdf.ui.viewer.views.MyPrintDocumentAdapter;
import com.almetix.pdfservice.Annotation;
import com.almetix.signature.commen.FileUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant{

	private Context context;
	/*pdfActivity页面控件*/
	private ViewGroup parentLayout;

	public IView view;

	//图章
	private LocateSignatureView locateSignatureView;
	private ImageView locateSignature_imageView;

	private OnPageChangeListener pageChangeListener = null;
	/**
	 * Rendering methods are synchronized on the activity, so only one of them renders at a time.
	 */
	protected synchronized ArrayList<Bitmap> pagesToBitmaps(){
		ArrayList<Bitmap> bitmaps = new ArrayList<>();
		DecodeServiceBase decodeService = (DecodeServiceBase) getController().getDecodeService();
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
			// Every page is rendered to the current page's bounds at zoom 1, so all bitmaps share
			// that one size. The whole list is held in memory at once.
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
	public PDFEditManager pdfEditManager;
	public void update(){
		// Each call replaces pdfEditManager with a new instance. encryptionDocument and
		// addBlankPage also replace it, while the other editing methods reuse an existing one.
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		pdfEditManager.updateState();
	}
	public synchronized ByteBufferBitmap getPageBitmap(int width, int height, int index) {
		DecodeServiceBase decodeService = (DecodeServiceBase) getController().getDecodeService();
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
		// Fit the page inside width x height and keep its aspect ratio. The larger of the two
		// page/box ratios decides which side is limiting. Example: a 600x800 page in a 300x300 box
		// gives h1=2 and h2=2.67, so the height is kept at 300 and the width becomes 300/800*600 =
		// 225.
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
		// The target size is computed from getPageObject(index) before this check. An index past
		// the last page yields a null bitmap.
		if(index < documentPageCount){
			MuPdfPage muPdfPage = (MuPdfPage) doc.getPage(index);
			bitmap= muPdfPage.renderBitmap(fakeViewState, (int) (scalebliW * zoom), (int) (scalebliH * zoom), viewbox);
		}

		return bitmap;
	}

	public void printDocument(int fromIndex, int endIndex){
		// Below KitKat this does nothing. The adapter covers the full page count.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			PrintManager manager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
			MyPrintDocumentAdapter adapter = new MyPrintDocumentAdapter(this, getPageCount());
			manager.print("iAppPDF Document", adapter, new PrintAttributes.Builder().build());
		}
	}
	public void printDocumentByShare(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This needs the intent to carry data, and it needs that package to be installed.
		// Otherwise startActivity throws ActivityNotFoundException.
		intent.setPackage("com.dynamixsoftware.printershare");
		intent.setDataAndType(Uri.fromFile(new File(getIntent().getData().getPath())), "application/pdf");
		startActivity(intent);
	}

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

    public void reopenDocument(IAppPDFActivity context, Uri documentUri, String password) {
        getController().afterCreate(context, documentUri);
		getController().startDecoding(password);
    }
	/**
	 * These fields are static, so they are shared by every instance of this activity.
	 * clearDocumentInfo needs both maps to be non-null.
	 */
	public  static Map<Long, HashMap<Integer, RectF>> docBounds = null;
	public static HashMap<Integer, RectF> pageBounds = null;
	public static HashMap<Integer, Long> pageHandles;
	public static String userName = "admin";
	public static float actWidth = 0;
	public static float imagezoom = 0;
	public void clearDocumentInfo(){
		pageBounds.clear();
		docBounds.clear();
	}

	public void clearCacheInfo(){
		CacheManager.clear();
	}

	public void closeDocument(){
		DecodeServiceBase decodeService = (DecodeServiceBase) getController().getDecodeService();
		MuPdfDocument doc = (MuPdfDocument) decodeService.document;
		long fz_open_document = doc.getDocumentHandle();
		// Every cached page handle is freed against the open document's handle. The map is then
		// cleared so that no handle is freed twice.
		Collection<Long> values = pageHandles.values();
		Iterator<Long> iterator = values.iterator();
		while (iterator.hasNext()){
			Long next = iterator.next();
			MuPdfPage.free(fz_open_document, next);
		}

		pageHandles.clear();
	}

	public synchronized Bitmap pageToBitmap(int pageIndex){
		DecodeServiceBase decodeService = (DecodeServiceBase) getController().getDecodeService();
		MuPdfDocument doc = (MuPdfDocument) decodeService.document;
		int documentPageCount = doc.getPageCount();
		Page page = getController().getDocumentModel().getCurrentPageObject();
		ViewState fakeViewState = ViewState.get(getController().getDocumentController());
		RectF pageSize = page.getBounds(1);
		float zoom = 1;
		RectF viewbox = new RectF(0, 0, 1, 1);
		Bitmap resultBitmap = null;
		// Returns null when pageIndex is not below the page count.
		if (pageIndex < documentPageCount){
			MuPdfPage muPdfPage = (MuPdfPage) doc.getPage(pageIndex);
			ByteBufferBitmap scaleBitmap = muPdfPage.renderBitmap(fakeViewState, (int) (pageSize.width() * zoom), (int) (pageSize.height() * zoom), viewbox);
			resultBitmap = scaleBitmap.toBitmap().getBitmap();
		}
		return resultBitmap;
	}

	public synchronized Bitmap getPageScaleBitmap(int pageIndex, int scale){
		DecodeServiceBase decodeService = (DecodeServiceBase) getController().getDecodeService();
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
			// Scale multiplies the already truncated size. Example: a 595.3 pt wide page at scale
			// 2 gives 595*2 = 1190.
			ByteBufferBitmap scaleBitmap = muPdfPage.renderBitmap(fakeViewState, (int) (pageSize.width() * zoom) * scale, (int) (pageSize.height() * zoom) * scale, viewbox);
			resultBitmap = scaleBitmap.toBitmap().getBitmap();
		}
		return resultBitmap;
	}

	public void fling(float velocityX, float velocityY, Rect bounds){
		view.startFling(velocityX, velocityY, bounds);
		view.redrawView();
	}

	public void scroll(int pageNo, int offset){
		view.startPageScroll(0, offset);
	}
	public void updateTextAnnotContent(String annotid, String content){
        if(pdfEditManager==null){
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		int pagecount = ((MuPdfDocument)((DecodeServiceBase) getController().getDecodeService()).document).getPageCount();

		// Every page is scanned and every annotation with a matching id is updated; the loop does
		// not stop at the first match. annotid must not be null.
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

	public void updateAnnotRect(String annotid, int pageNo, float x,float y){
		int pagecount = ((MuPdfDocument)((DecodeServiceBase) getController().getDecodeService()).document).getPageCount();
		// This uses a local manager, so the pdfEditManager field is left unchanged.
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
	public OnSynchronizationOptionListener synchronizationOptionListener;
	public interface OnSynchronizationOptionListener{
		void onInsertHandwriteAnnot(int pageno,String annotid,float insertx,float inserty,float width,float height,String imagepath,String user,String createtime,String keyno);
		void onInsertTextAnnot(int pageno,String annotid,float insertx,float inserty,String view,String user,String createtime);
		void onInsertVectorAnnot(int pageno, String annotid, float x, float y, float width, float height, String type, String user, String createtime, boolean isHollow);
		void onDeleteAnnot(String annotid);
		void onUpdateHandwriteAnnot(String annotid, int pageno, float insertx, float inserty);
		void onUpdataTextAnnotRect(String annotid,int pageno,float insterX,float insertY);
		void onUpdateTextAnnotContent(String annotid,String content);
		void onScroll(int pageno,int Y);
		void onFling(float velocityX, float velocityY, Rect bounds);
	}

	public void setOnViewTouchAddAnnotListener(OnViewTouchAddAnnotListener listener){
		this.viewTouchAddAnnotListener=listener;
	}
	public OnViewTouchAddAnnotListener viewTouchAddAnnotListener;
	public interface OnViewTouchAddAnnotListener{
		void onTouch(float X, float Y);
	}

	public void setOnViewTouchShowAnnotListener(OnViewTouchShowAnnotListener listener){
		this.viewTouchShowAnnotListener=listener;
	}
	public OnViewTouchShowAnnotListener viewTouchShowAnnotListener;
	public interface OnViewTouchShowAnnotListener{
		void onTouchTextAnnot(Annotation content);
		void onTouchSoundAnnot(Annotation content);
	}

	public interface OnPageChangeListener{
		public void onPageChange(String pageNo);
	}

	public void setOnMuPdfExceptionListener(OnMuPdfExceptionListener mupdfExceptionListener) {
		this.mupdfExceptionListener = mupdfExceptionListener;
	}
	public OnMuPdfExceptionListener mupdfExceptionListener;
	public interface OnMuPdfExceptionListener {
		void onMuPdfPasswordException();

		void onMuPdfFileDamageException();

		void onMuPdfFileFormatException();
	}

	protected String keySN;


	//新增手写签名 SurfaceView
	private PDFHandWriteView t7mode_pdfHandWriteView;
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
		// The highlight flag is static and is shared by all searches. This overload always turns
		// it off.
		DecodeServiceBase.isNeedHighlight = false;
		getController().searchText(query, "false");
	}

	public void searchText(String query, boolean scrollToPage, int currentPageHeight){
		// An empty or null query only logs an error, and the highlight flag is left as it was.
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
	/*只读版本*/
	private boolean isDeSoloLectura = false;
	private float[] insertXY = null;
	public int insertPageNo;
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
	 * Default square for the signature overlay. Its side is view width / zoom, it is centred
	 * horizontally, and it is centred vertically in the top two thirds of the view. Example: for a
	 * 1080x1920 view and zoom 4, the side is 270, 1920*2/3 = 1280 (integer math), and the rect is
	 * (405, 505, 675, 775).
	 */
	private RectF getLocateDefaultRectF(float zoom, Bitmap insertPhoto){
		float width = view.getWidth() / zoom;
		float l = (view.getWidth() - width) / 2f;
		float t = (view.getHeight() * 2/3 - width) / 2f;
		float r = (l + width);
		float b = (t + width);
		// zoom 0 means "use the bitmap's own size". The float division above then yields infinite
		// values, but they are all replaced here. The halving in this branch is integer division,
		// so an odd size difference is truncated.
		if(zoom == 0){
			l = (view.getWidth() - insertPhoto.getWidth()) / 2;
			t = (view.getHeight() * 2/3 - insertPhoto.getHeight()) / 2;
			r = (l + insertPhoto.getWidth());
			b = (t + insertPhoto.getHeight());
		}
		return new RectF(l, t, r, b);
	}

	public void openLocateSignature(Bitmap insertPhoto){
		// A zoom of 4 makes the default overlay a quarter of the view width.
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
	public void openLocateSignature(Bitmap insertPhoto, float zoom, boolean isForMeeting){
		// Type 1 routes the confirmed signature to onLocalSignatureListener instead of inserting
		// it.
		openLocateSignature(insertPhoto, 1, false, getLocateDefaultRectF(zoom, insertPhoto));
	}

	// Color.WHITE (-1) means no background is drawn behind the signature image
	private void openLocateSignature(Bitmap insertPhoto, int type, boolean isPNG, RectF rectF){
		openLocateSignature(insertPhoto, type, Color.WHITE, isPNG, rectF);
	}


	private void openLocateSignature(final Bitmap insertPhoto, final int type, final int backgroundColor, final boolean isPNG, RectF rectF){
		// In the read-only mode no overlay is created, and only a toast is shown.
		if (isDeSoloLectura) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only one signature overlay exists at a time, so any previous overlay views are removed
		// before new ones are built.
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
		// The image view is added first so that the LocateSignatureView is on top of it and
		// receives the drag and resize touches.
		parentLayout.addView(locateSignature_imageView, imageViewLp);
		parentLayout.addView(locateSignatureView);
		locateSignatureView.setLocatePosition(new LocateSignatureView.ILocatePosition() {

			@Override
			public void setLocatePosition(RectF changeRectF, int state) {
				// State 2 mirrors each move or resize of the locate rect onto the image view.
				// State 1 confirms the position and opens the popup that matches the type.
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

	public OnLocalSignatureListener onLocalSignatureListener;
	public interface OnLocalSignatureListener{
		void onLocalSingatureFinish(String path, float imgResizeWidth, float imgResizeHeight, float x, float y, int pageNo);
	}

    private PopupMenu popup;
	private void showBtnPopup(View v, final RectF rectF, int backgroundColor, final boolean isPNG){
		showBtnPopup(v, rectF, 0, backgroundColor, isPNG);
	}
	private void showBtnPopup(View v, final RectF rectF, final int type, final int backgroundColor, final boolean isPNG){
		// Any earlier popup is dismissed so that only one menu is shown.
		if(popup != null){
			popup.dismiss();
		}
		popup = new PopupMenu(this, v);
		popup.getMenuInflater().inflate(getResId("annotation_option", "menu"), popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(item.getItemId() == getResId("action_ok", "id")){
					if (pdfEditManager == null) {
						pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
					}

					getMuPDFInfo();

					// Screen pixels are converted to document units by actWidth / view width.
					// Example: with actWidth 595 on a 1080-wide view, a 270-wide rect becomes
					// about 148.75 wide. Those sizes are later divided by imagezoom to give the
					// annotation size.
					float[] xy = getInsertXY(rectF.left - 4, rectF.top - 4, true, 0);
					float zoom = actWidth / view.getWidth();

					float imgResizeWidth = rectF.width() * zoom;
					float imgResizeHeight = rectF.height() * zoom;

					String imagePath = FileUtils.getPdfWriteImagePath();
					locateSignature_imageView.setDrawingCacheEnabled(true);
					Bitmap original = locateSignature_imageView.getDrawingCache();
					Bitmap saveSignatureBitmap = original;
					// Color.WHITE keeps the captured bitmap unchanged. Any other colour is painted
					// under a copy, and the original capture is recycled, so only
					// saveSignatureBitmap may be used after this.
					if (backgroundColor != Color.WHITE) {
						saveSignatureBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
						Canvas canvas = new Canvas(saveSignatureBitmap);
						canvas.drawColor(backgroundColor);
						canvas.drawBitmap(original, 0, 0, null);
						original.recycle();
					}

					if(saveSignatureBitmap != null){
						boolean bl = false;
						// PNG is saved at the on-screen overlay size. JPEG is first resized to the
						// document-unit size computed above.
						if (isPNG) {
							bl = FileUtils.saveImage(saveSignatureBitmap, imagePath, Bitmap.CompressFormat.PNG, null);
						}else {
							Bitmap resizedBitmap = com.almetix.signature.commen.BitmapUtil.getSizedBitmap(saveSignatureBitmap, (int)imgResizeWidth, (int)imgResizeHeight);
							bl = FileUtils.saveImage(resizedBitmap, imagePath, Bitmap.CompressFormat.JPEG, null);
						}
						locateSignature_imageView.setDrawingCacheEnabled(false);
						if(bl){
							// Type 0 inserts the image directly. Any other type hands the saved
							// file to onLocalSignatureListener, which must have been set before
							// the overlay was opened.
							if(type == 0){
								if (isPNG) {
									float annotation_width = imgResizeWidth / imagezoom;
									float annotation_height = imgResizeHeight / imagezoom;
									pdfEditManager.insertPNGImageByPos(imagePath, insertPageNo, xy[0], xy[1], annotation_width, annotation_height, userName);
								} else {
									pdfEditManager.insertImageByPos(imagePath, insertPageNo, xy[0], xy[1], imgResizeWidth/imagezoom, imgResizeHeight/imagezoom, userName, keySN);
								}
							}else{
								onLocalSignatureListener.onLocalSingatureFinish(imagePath, imgResizeWidth, imgResizeHeight, xy[0], xy[1], insertPageNo);
							}
						}
					}
				}

				// Any menu choice removes the overlay. Only action_ok saves or inserts the image.
				parentLayout.removeView(locateSignatureView);
				parentLayout.removeView(locateSignature_imageView);

				return true;
			}
		});
		popup.show();
	}

	/*私有化方法*/
    private SparseArray<ByteBufferBitmap> getThumnails(int previewWidth, int startPageNo, int preloadPage){
        SparseArray<ByteBufferBitmap> resultThumnails = new SparseArray<ByteBufferBitmap>();
        DecodeServiceBase decodeService = (DecodeServiceBase) getController().getDecodeService();
		MuPdfDocument doc = (MuPdfDocument) decodeService.document;
		ViewState fakeViewState = ViewState.get(getController().getDocumentController());
		RectF viewBox = new RectF(0, 0, 1,1);
		// Both ends of the range are inclusive. Each thumbnail keeps the page aspect ratio.
		// Example: a width of 200 for a 600x800 page gives a height of 266.
		for (int i = startPageNo; i <= preloadPage; i++) {
			RectF pageSize = getController().getDocumentModel().getPageObject(i).getBounds(1);
			int renderHeight = (int)(previewWidth * pageSize.height() / pageSize.width());
			ByteBufferBitmap thumbbffBitmap = ((MuPdfPage)doc.getPage(i)).renderBitmap(fakeViewState,previewWidth ,
					renderHeight, viewBox);
			resultThumnails.put(i, thumbbffBitmap);
		}
		return resultThumnails;
    }

}

package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.pdfservice.PageViewMode;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {

	private Button commonsign_btn;

	public String copyRight = "";
	public boolean isLocked = false;
	public boolean canLockScreen = false;
	// 是否支持ebenT7
	public boolean isSupportEbenT7Mode = false;
	// 是否是ebenT9,EbenT9不支持分层模式
	public boolean isEbenT9 = false;
	// 是否使用ebensdk
	public boolean isUseEbenSDK = false;
	private boolean isDeSoloLectura = false;

	public static PageViewMode pageViewMode = PageViewMode.VSCROLL;
	public static String userName = "admin";
	public static int progressBarStatus = 0;
	public static float actWidth = 0;
	public static float actHeight = 0;
	private ViewGroup parentLayout;
	public static HashMap<Integer, Long> pageHandles;
	public static Map<Long, HashMap<Integer, Long>> docHandles;
	private Context context;
	private Resources res;
	private String packageName;

	public IView view;
	public PDFEditManager pdfEditManager;
	public long currAnnotation;
	public int insertPageNo;

	public DelDifUserListener delDifUserListener;

	/**
	 * 触控只读注释时的回调
	 */
	public TouchReadOnlyListener touchReadOnlyListener;

	/**
	 * Packs the bitmap row by row into 3 bytes per pixel (red, green, blue), dropping alpha; a 2x1
	 * bitmap gives 6 bytes. A pixel value of exactly 0 (fully transparent black) is written as
	 * white so transparent areas do not come out black.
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
		DocumentModel model = getController().getDocumentModel();
		Page page = model.getCurrentPageObject();
		int viewHeight = view.getHeight();
		float ar = page.getAspectRatio();
		float delta = (view.getWidth() - ar * viewHeight) / 2;
		return delta;
	}

	protected int getResId(String resName, String type) {
		return res.getIdentifier(resName, type, packageName);
	}

	/**
	 * pageIndex is 1-based, and -1 means every page. With a non-empty author, annotations are
	 * fetched by author and then filtered by type. With an empty author they are fetched by
	 * subtype, and "Sign" is looked up as the "Stamp" subtype. An empty type deletes everything
	 * that was fetched.
	 */
	private void deleteAnnotWithAuthor(String type, String author, int pageIndex) {
		MuPdfDocument document = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		int mun = document.getPageCount();

		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(), this, getController());

		/**
		 * 遍历注释对象，符合类型的就删除
		 */
		MuPdfDocument doc = (MuPdfDocument) ((DecodeServiceBase) getController().getDocumentModel().decodeService).document;
		for (int i = 0; i < mun; i++) {
			int page = i + 1;
			if (pageIndex == -1 || pageIndex == page) {
				// MuPdfPage.open takes the 1-based page number, unlike
				// pdfEditManager.getPageHandle, which is called elsewhere with the 0-based index.
				long pageHandle = MuPdfPage.open(doc.getDocumentHandle(), page);// 获取页面句柄

				// Records the opened handle in the shared static maps, keyed by page number and by
				// document handle, so both maps must exist before this runs.
				pageHandles.put(page, pageHandle);
				docHandles.put(doc.getDocumentHandle(), pageHandles);

				long[] table;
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
		MuPdfDocument document = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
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
		// Codes 1 to 4 map to Stamp, Text, Sign and Sound. Any other code leaves the type empty,
		// which deletes every annotation by the current user on the chosen pages.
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
	 * Returns on-screen rectangles, relative to the current scroll, spanning the full real display
	 * width. Index 0 is the current page, clipped to the display from 0 to the real display
	 * height. Earlier pages that are still visible come next, nearest first, with the first one
	 * reaching above the top clipped at 0. Later visible pages follow, and the last one is clipped
	 * at the display height.
	 */
	private List<Rect> getPageBounds() {
		List<Rect> bounds = new ArrayList<Rect>();
		DocumentModel documentModel = this.getController().getDocumentModel();
		Page currPage = documentModel.getCurrentPageObject();
		ViewState vs = ViewState.get(this.getController().getDocumentController());

		RectF bound = vs.getBounds(currPage);
		int scrollY = (int) view.getScrollY();
		int b = (int) (bound.top - scrollY);
		int e = (int) (b + bound.height());
		Point lMax = new Point();
		Display d = this.getWindowManager().getDefaultDisplay();
		d.getRealSize(lMax);
		float sta = lMax.x;
		float end = lMax.y;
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

			// Page bounds for the handwriting area are only set in vertical-scroll mode.
			if (pageViewMode == PageViewMode.VSCROLL) {
				handwriteView.setHandwriteBounds(getPageBounds());
			}
			parentLayout.addView(signRegionIcon);// 增加手写相应的层
			// Orientation is pinned while handwriting so that a rotation does not move the pages
			// under the strokes.
			isLocked = true;
			this.lockScreen();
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
	 * When the book already has a fixed rotation, it is left alone and canLockScreen stays false.
	 * Otherwise the current orientation is pinned, choosing portrait when the display is narrower
	 * than it is tall.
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
	 * pageno is 1-based. height is the page height truncated to an int. rect holds left, top,
	 * right and bottom.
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
		MuPdfDocument document = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		int mun = document.getPageCount();

		// The manager is created only once here and then reused by later calls.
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
		MuPdfDocument doc = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		int mun = doc.getPageCount();
		List<SignPosition> sps = new ArrayList<SignPosition>();
		for (int i = 0; i < mun; i++) {
			MuPdfPage page = (MuPdfPage) doc.getPage(i);
			int h = page.getHeight();
			// One SignPosition is produced per match, so the same text found on several pages or
			// several times on one page yields several entries.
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
		File file = new File(imagePath);
		if (file.exists()) {
			// 判断进度条的状态
			if (progressBarStatus == 0) {
				String filedName = null;
				try {
					filedName = new String(fieldName.getBytes(), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Replaces any existing pdfEditManager with a new one on every call.
				pdfEditManager = new PDFEditManager(this.getIntent(), this, getController());
				long annotHandle = pdfEditManager.hasFieldInDocument(filedName);
				// hasFieldInDocument returns 1L when no field of that name exists. The lookup uses
				// the re-decoded name, while the insert uses the name as given.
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
	 * Moves the centre point so that an annotation of the given size stays inside actWidth by
	 * actHeight. Example: with a width of 100, x = 30 becomes 50, and with actWidth = 1000, x =
	 * 980 becomes 950. The low-edge check wins when the annotation is larger than the area.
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
			// Only a visible button is hidden. An invisible or missing button is left as it is.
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

		// Only Text and Sound annotations get a note rectangle in this mode. Other subtypes pass
		// the checks and then do nothing.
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
		// Non-note annotations get a graphics rectangle. Text and Sound notes get a layered text
		// rectangle, except on Eben T9.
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
		String filedName = null;
		try {
			filedName = new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A fresh PDFEditManager replaces the field each call. 1L from the lookup means the field
		// was not found.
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

}

package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.common.PDFPageToBMP;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.views.AdjustableSizeEditText;
import com.almetix.iapppdf.ui.viewer.views.MyCombox;
import com.almetix.pdfservice.Annotation;
import com.almetix.signature.commen.FileUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Viewer activity that edits form fields in place and inserts signatures, annotations and page
 * images into the open MuPDF document.
 */
@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant{

	private Context context;
	public PDFEditManager pdfEditManager;
	/**
	 * Page index used for form-field lookups and writes.
	 */
	public int insertPageNo;
	public String signatureField1 = "Signature1";
	private AdjustableSizeEditText adjustableSizeEditText;
	private MyCombox combox;
	private ViewGroup parentLayout;
	/**
	 * Image path held for insertSignatureInField(String).
	 */
	private String tempImagePath;

	private void doAddFormEditText(final PDFEditManager myEditManager,int pageheight,
			float[] rect, final long fieldHandle) {
		float[] tempBounds = getScreenRectByDocumentRect(insertPageNo, rect);
		int sysheight = (int) (tempBounds[3] - tempBounds[1]);
		int syswidth = (int) (tempBounds[2] - tempBounds[0]);
		rect[1] =pageheight- rect[3];
		rect[3] = pageheight - rect[1];
		float[] bounds = getScreenRectByDocumentRect(insertPageNo, rect);
		float left = bounds[0];
		float top = bounds[1];
		int type = myEditManager.getFieldType(fieldHandle);
		switch (type) {
		case 3:
			myEditManager.getFieldContentType(fieldHandle);
			myEditManager.getFieldContentFormat(fieldHandle);
			 adjustableSizeEditText = new AdjustableSizeEditText(this);
			// The view is 8 px larger than the field on screen and is placed 4 px up and to the
			// left, which leaves a 4 px margin on each side. A 100x20 field gives a 108x28 view
			// with a text size of 28/2 = 14 dip, using integer division.
			adjustableSizeEditText.setWidth(syswidth+8);
			adjustableSizeEditText.setHeight(sysheight+8);
			int textsize = sysheight+8;
			adjustableSizeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textsize/2);
			adjustableSizeEditText.init();
			// The starting text is kept so that doAddTextToPDFAndRemoveView writes back only when
			// it changed; a missing value becomes "".
			old_filedContent = TextUtils.isEmpty(myEditManager.getFieldContent(fieldHandle)) ? "":myEditManager.getFieldContent(fieldHandle);
			if(!TextUtils.isEmpty(old_filedContent)) adjustableSizeEditText.setText(old_filedContent);
			// setX and setY need API 11, so on older versions the editor is created but never
			// added to the layout.
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
				adjustableSizeEditText.setX(left-4);
				adjustableSizeEditText.setY(top-4);
				// The handle is boxed as a Long and read back with a Long cast when the text is
				// saved.
				adjustableSizeEditText.setTag(fieldHandle);
				parentLayout.addView(adjustableSizeEditText);
				adjustableSizeEditText.setVisibility(View.VISIBLE);
				adjustableSizeEditText.requestFocus();
				if(adjustableSizeEditText.getVisibility() == View.VISIBLE) 
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
			}

			break;
		case 1:
			// A check field is toggled at once, and no overlay view is created.
			myEditManager.setCheckFieldState(insertPageNo, fieldHandle);
			myEditManager.refreshDocument();
			break;
		case 4:
			final String content[]  = myEditManager.getDataNameArr(fieldHandle);
			combox = new MyCombox(this);
			combox.setWidth(syswidth+8);
			combox.setHeight(sysheight+8);
			combox.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(sysheight+8)/2);
			// This tag holds the option count, not the field handle.
			combox.setTag(content.length);

			combox.init(context, content);
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
				combox.setX(left-4);
                combox.setY(top-4);
                parentLayout.addView(combox);
			}
			// A choice is written to the document as soon as it is picked, so removing the list
			// later writes nothing more.
			combox.setListViewOnClickListener(new MyCombox.ListViewItemClickListener() {
				@Override
				public void onItemClick(int position) {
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
		PDFEditManager manager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
		lockScreen();
		int pageheight = ((MuPdfPage)((MuPdfDocument) ((DecodeServiceBase) getController()
		.getDecodeService()).document).getPage(insertPageNo)).getHeight();
		// The tap point is measured from the top of the page, while the field lookup uses PDF
		// space with its origin at the bottom, so y is flipped; on an 842-high page a tap at y=100
		// is looked up at 742.
		long fieldHandle = manager.getFieldInRect(insertPageNo, x, pageheight-y);
		boolean filedtag=false;
		if (fieldHandle != -1) {
			float[] rects = manager.getFieldRect(fieldHandle);
			doAddFormEditText(manager,pageheight,rects, fieldHandle);
			filedtag=true;
		}
		
		return filedtag;
		
	}
	private String old_filedContent = "";
	/**
	 * Saves the text field only if its content changed, then removes the overlay views; the combo
	 * box is removed without writing.
	 */
	public void doAddTextToPDFAndRemoveView(){
		if (adjustableSizeEditText != null) {
			if (adjustableSizeEditText.getVisibility() == View.VISIBLE) {
				String content = adjustableSizeEditText.getText().toString();
				//如果输入框的内容和原来的内容发生变化，更新，否则不进行更新操作
				if (!content.equals(old_filedContent)) {
					PDFEditManager myPdfEditManager = new PDFEditManager(IAppPDFActivity.this.getIntent(), IAppPDFActivity.this, getController());
					// Writes to the page held in insertPageNo at save time, using the handle from
					// the view tag.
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
	 * A null or empty array does nothing, and failed deletes are ignored.
	 */
	protected void deletePhotos(File[] files) {
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}
	
	/**
	 * Saves the bitmap as JPEG and inserts it at the text mark tag, scaled by resize; a 200x100
	 * bitmap at 0.5 is placed as 100x50. Returns the saved path, or null if the bitmap is null or
	 * the save fails.
	 */
	protected String insertSignatureInText(Bitmap bitmapElectron, String tag, float resize) {
		String imagePath = null;
		if (bitmapElectron != null) {
			String savePath = FileUtils.getPdfWriteImagePath();
			boolean flag = FileUtils.saveImage(bitmapElectron, savePath, Bitmap.CompressFormat.JPEG, null);
			if (flag) {
				float sizex = bitmapElectron.getWidth() * resize;
				float sizey = bitmapElectron.getHeight() * resize;
				// The existing manager is reused here, while the annotation methods replace it
				// with a new one on each call.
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
		BitmapFactory.Options optionselectron = new BitmapFactory.Options();
		// Only the image size is read; no pixels are decoded.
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
	
	protected void insertSignatureInField(String imagePath, float resize) {
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		pdfEditManager.insertImageInField(imagePath, signatureField1, resize);
	}
	
	/**
	 * The path is kept in a field rather than passed to getCertificate.
	 */
	protected void insertSignatureInField(String tempImagePath) {
		this.tempImagePath = tempImagePath;
		getCertificate();
	}
	
	protected void insertTextAnnotation(int pageNo, float x, float y, String content, String useName, String createDate, String modifyDate, String picpath){
		
		pdfEditManager = new PDFEditManager(this.getIntent(), this, this.getController());
		RectF bounds = pdfEditManager.getPageBounds(pageNo);
		int pagewidth = (int)bounds.width();
		int pageheight = (int)bounds.height();

		// Each case maps the point to unrotated PDF space and shifts it by 10 and 9 units; at
		// rotation 0 on a 595x842 page, x=100 and y=200 give (110, 633).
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
	
	protected void insertHandWriteAnnotationWithPNG(int pageNo, float px, float py, float pWidth, float pHeight, String imagePath, Bitmap image, String useName, String createDate){
		pdfEditManager = new PDFEditManager(this.getIntent(), this, this.getController());
		RectF bounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int)bounds.width();
		int pageHeight = (int)bounds.height();
		// Uses the same rotation mapping as insertHandWriteAnnotation; image must not be null,
		// since its pixel size and data are passed along with the box.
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
	protected void insertHandWriteAnnotation(int pageNo, float px, float py, float pWidth, float pHeight, String imagePath, String useName, String createDate, String path){
		// Delegates with mode 1.
		insertHandWriteAnnotation(pageNo, px, py, pWidth, pHeight, imagePath, useName, createDate,1, path);
	}
	protected void insertHandWriteAnnotation(int pageNo, float px, float py, float pWidth, float pHeight, String imagePath, String useName, String createDate,int mode,String path){
		pdfEditManager = new PDFEditManager(this.getIntent(), this, this.getController());
		RectF bounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int)bounds.width();
		int pageHeight = (int)bounds.height();
		// The caller's box is measured from the top-left of the page as shown, and each case maps
		// it to unrotated PDF space with a bottom-left origin. At rotation 0 on an 842-high page,
		// py=100 and pHeight=50 give a bottom edge at 842-50-100=692. At 90 and 270 the width and
		// height swap, and at 180 and 270 the axes are mirrored against the page size.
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
	
	protected void insertSoundAnnotation(String audiopath, int pageNo, float px, float py, String useName, byte[] bTemp, int channelsCount, int samplesPerSecond, int bitsPerSample, String createDate){
		pdfEditManager = new PDFEditManager(this.getIntent(), this, this.getController());
		RectF bounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int)bounds.width();
		int pageHeight = (int)bounds.height();
		// Uses the same rotation mapping and offsets as insertTextAnnotation.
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
	
	protected void insertVectorAnnotation(int pageNo, float px, float py, float pWidth, float pHeight, String vectorData, String userName, String modifyTime, int width, String color) {
		pdfEditManager = new PDFEditManager(this.getIntent(), this, this.getController());
		RectF bounds = pdfEditManager.getPageBounds(pageNo);
		int pageWidth = (int) bounds.width();
		int pageHeight = (int) bounds.height();
		// Uses the same rotation mapping as insertHandWriteAnnotation.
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
	 * Synchronized on the activity, so it does not run at the same time as getFieldsHex or the
	 * start of getPagesImage.
	 */
	private synchronized String getAnnotationsHex() {
		String str = new String();
		MuPdfDocument document = ((MuPdfDocument) ((DecodeServiceBase) getController()
				.getDecodeService()).document);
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
			// Annotations are taken in page order, then in the order returned for each page. The
			// coordinates are already strings, so they join as text, and only Text annotations add
			// their content.
			str += (annotationsList.get(i).getX())
					+ (annotationsList.get(i).getY())
					+ (annotationsList.get(i).getWidth())
					+ (annotationsList.get(i).getHeight());
			if (annotationsList.get(i).getStyleName().equals("Text")) {
				str += (annotationsList.get(i).getAnnoContent());
			}

		}
		// With no annotations the method returns an empty string instead of a hash.
		if (!str.equals("")) {
			str = CommonMethodAndStringUtil.MD5EncodeUtil.md5String(str);
		}
		return str;
	}

	private synchronized String getFieldsHex() {
		StringBuffer fieldHexBuffer = new StringBuffer("");
		MuPdfDocument document = ((MuPdfDocument) ((DecodeServiceBase) getController()
				.getDecodeService()).document);
		long documentHandle = document.getDocumentHandle();
		long[] fieldhandles = MuPdfDocument.getFieldsIndocument(documentHandle);
		for (int i = 0; i < fieldhandles.length; i++) {
			float[] bounds = MuPdfDocument.getFieldRect(fieldhandles[i]);
			// The four bounds are added as float numbers before the field content is appended as
			// text.
			fieldHexBuffer.append(bounds[0] + bounds[1] + bounds[2]
					+ bounds[3]+ MuPdfDocument.getFieldContent(fieldhandles[i]));
			if(MuPdfDocument.getFieldType(fieldhandles[i]) == 5 ){
			}
		}
		// An empty buffer is returned as is, not hashed.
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
		// The two parts are joined and hashed again, so the result is always an MD5 string, even
		// when both parts are empty.
		String str = getAnnotationsHex() + getFieldsHex();
		String result = CommonMethodAndStringUtil.MD5EncodeUtil.md5String(str);
		return result;
	}
	/**
	 * 获取获取文档中所有的域的内容
	 */
	protected ArrayList<String> getAllFieldContent() {
		// The list has one entry per field, in the order getFieldsIndocument returns them.
		MuPdfDocument document = ((MuPdfDocument) ((DecodeServiceBase) getController()
				.getDecodeService()).document);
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
		String tagStr = null;
		String content = null;
		try {
			// The tag is encoded with the platform charset and decoded as UTF-8; if that throws,
			// tagStr stays null and the lookup still runs.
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
		File myTempFile = new File(dirPath);
		if (!myTempFile.exists()) {
			myTempFile.mkdirs();
		}
		// Rendering runs on a new thread, so synchronized covers only the directory setup and the
		// thread start, not the rendering.
		new Thread(
				new Runnable() {
				@Override
				public void run() {
					MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController()
							.getDecodeService()).document;
					int count = muPdfDocument.getPageCount();
					Page page = getController()
							.getDocumentModel().getCurrentPageObject();
					ViewState viewState = ViewState.get(getController()
							.getDocumentController());
					// Every page is rendered at the size of the current page at zoom 1.0, and a
					// cropRect of 0..1 covers the whole page.
					RectF bounds = page.getBounds(1.0F);
					RectF cropRect = new RectF(0, 0, 1, 1);
					for(int i = 1;i<=count;i++){
						MuPdfPage muPage = (MuPdfPage)muPdfDocument.getPage(i-1);
						ByteBufferBitmap byteBufferBitmap = muPage.renderBitmap(viewState, (int)bounds.width(), (int)bounds.height(), cropRect);
						PDFPageToBMP bmpClass = new PDFPageToBMP();
						byte[] bmpByte = bmpClass.createBMPBuffer(byteBufferBitmap.toBitmap().getBitmap());
						try {
							// dirPath is joined directly with the page number, so it needs a
							// trailing separator; "/x/out/" gives "/x/out/1.bmp", with numbering
							// starting at 1.
							FileOutputStream fos = new FileOutputStream(dirPath+i+".bmp");
							fos.write(bmpByte);
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Sent after the loop, whether or not every page was written.
					Intent intent = new Intent("com.almetix.pages.bmp.save");
					sendBroadcast(intent);
					} 
			}).start();
	}
	
}

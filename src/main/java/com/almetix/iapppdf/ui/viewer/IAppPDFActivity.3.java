package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.BitmapUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.views.AreaView;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.pdfservice.Annotation;
import com.almetix.signature.commen.FileUtils;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {
	public static float densityCoefficient = 0;
	public static String userName = "admin";
	public static float actWidth = 0;
	public static float actHeight = 0;
	public static float imagezoom = 0;
	public IView view;
	private Context context;
	private boolean isDeSoloLectura = false;
	private Button delete_btn;
	public PDFEditManager pdfEditManager;
	private View text_rect_options_view;
	private float[] insertXY = null;

	/**
	 * 文本类批注/图章
	 */
	private void addTextNoteRect(PDFEditManager pdfEditManager, int pageNo, float[] imgRect) {
		// The width and height are taken from the document rect, before screen conversion, because
		// the drop clamping works in document units.
		final float w = imgRect[2] - imgRect[0];
		final float h = imgRect[3] - imgRect[1];

		float[] screenRect = getScreenRectByDocumentRect(pageNo, imgRect);


		float left = 0;
		if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			// Text notes get a 5 px padded frame, with left and top kept at or above 0. In HEIGHT
			// alignment the left edge is also shifted by getDelta(). Right and bottom are not
			// clamped.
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

		// The options panel sits 64 px left of the frame's right edge, at x 2 near the left
		// border, or at view width minus 64 when the edge is off-screen. It goes 144 px above the
		// top, or at bottom minus 86 when that would be negative. For example, right 300 and top
		// 100 give x 236 and y bottom minus 86.
		float x = (right - 64) < 0 ? 2 : (right > view.getWidth() ? (view.getWidth() - 64) : (right - 64));
		float y = (top - 144) < 0 ? ((bottom - 96) + 10) : (top - 144);
		showNoteRightOptions(false, x, y);
		// Being clickable makes the view's own touch handling consume ACTION_DOWN. That is why the
		// listener, which returns false, still receives MOVE and UP.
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
					// The drop point is the frame's starting screen corner plus the total drag
					// (last minus first raw position), converted to document coordinates.
					float[] sign_xy = getInsertXY(lastX + fleft - firstX, lastY + ftop - firstY, true, pageNo);
					// The move is applied only when insertPageNo equals the page the note started
					// on. Otherwise only a prompt is shown, and the annotation rect is not
					// updated.
					if (insertPageNo == pageNo) {
						// This clamps the new origin so the note stays inside the page, using w
						// and h in document units. For example, with actWidth 600, w 100 and x
						// 550, x becomes 500, and a negative x becomes 0.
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
		// Any previous frame is removed first, so at most one rectView is attached.
		removeAnnotRect();
		float[] imgRect = MuPdfDocument.getAnnotRect(annotation.getAnnotHandle());
		// The annotation's page number is 1-based, and the screen conversion takes a 0-based page.
		float[] scaleImgRect = getScreenRectByDocumentRect(Integer.valueOf(annotation.getPageNo()) - 1, imgRect);

		// 添加批注矩形框
		float leftAnnot = scaleImgRect[0];
		float topAnnot = scaleImgRect[1];
		float rightAnnot = scaleImgRect[2];
		float bottomAnnot = scaleImgRect[3];

		String annotSubType = MuPdfDocument.getAnnotSubType(annotation.getAnnotHandle());
		// Only Text and Sound annotations get the 5 px padded frame. Other subtypes use the exact
		// screen rect.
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
	 * 是否以矢量方式保存手写签批
	 */
	public boolean isVectorSign = false;

	/**
	 * 是否是e版通7 新模式
	 */
	public boolean isSupportEbenT7Mode = false;

	private ViewGroup parentLayout;
	public int insertPageNo;
	public long currAnnotation;
	MyRectView graphicsRectView = null;
	MyRectView myRectView = null;
	public MyRectView rectView;

	/**
	 * 非文本类批注/图章
	 */
	private void addGraphicsNoteRect(PDFEditManager pdfEditManager, int pageNo, float[] imgRect) {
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
					// This is the straight-line distance between press and release. Under 3 px
					// counts as a tap and does not update the signature. For example, a 2,2 drag
					// gives about 2.83, which is not moved.
					float d = (float) Math.sqrt((Math.abs(lastX1 - firstX) * Math.abs(lastX1 - firstX)) + (Math.abs(lastY1 - firstY) * Math.abs(lastY1 - firstY)));
					isMoved = d >= 3 ? true : false;
					Log.d("rect", "d : " + d);
					// The frame is hidden at once and removed from the layout at the end of this
					// branch.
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
	 * Synchronized on the activity, so calls made through the public overloads run one at a time
	 * over all pages.
	 */
	private synchronized void setAnnotationsOnlyRead(boolean onlyRead, String type, String subtype) {
		MuPdfDocument document = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
		final int pageCount = getController().getDocumentModel().getPageCount();
		// The edit manager is created on first use, and each entry point repeats this check.
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		for (int pageNo = 0; pageNo < pageCount; pageNo++) {
			long pageHandle = pdfEditManager.getPageHandle(pageNo);
			long[] allAnnotations;
			// An empty type and an empty subtype select every annotation on the page. A non-empty
			// type takes precedence, and the subtype is then ignored.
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
					// The XOR runs only when the read-only bit is clear, so here it always sets
					// the bit. The page is refreshed only for annotations whose flag actually
					// changed.
					if (!((f & 0x80) != 0)) {
						f ^= 0x80;
						MuPdfDocument.setAnnotFlag(annotHandle, f);
						MuPdfDocument.updatePage(document.getDocumentHandle(), pageNo);
					}
				} else {
					// This is the mirror case. The XOR runs only when the bit is set, so it always
					// clears it, and already-editable annotations are left untouched.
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
		// Any type other than 1 to 4 leaves subtype empty, which makes the call apply to every
		// annotation in the document.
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

	private AreaView areaView;

	public void openAreaHandwrite(Context context) {
		if (isDeSoloLectura) {
			Toast.makeText(context, "\u5f53\u524d\u7248\u672c\u4e3a\u53ea\u8bfb\u7248\u672c...", Toast.LENGTH_SHORT).show();
		} else {
			// The previous area view is replaced, so only one is ever attached.
			if (areaView != null) {
				parentLayout.removeView(areaView);
			}
			areaView = new AreaView(context, view.getView(), view.getWidth(), view.getHeight());
			parentLayout.addView(areaView);
		}
	}

	/** 保存手写批注 */
	private void doSaveAreaHandwrite(PDFHandWriteView writeView, boolean isSign, boolean isLabel, EditText labelEt) {
		RectF floatFrameRect = areaView.getFloatFrameRect();
		RectF bitmapFrameRect = writeView.getAdjustiveCoordinatesRect(1.0f);
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		getMuPDFInfo();
		float[] sign_xy = getInsertXY(floatFrameRect.left - 4, floatFrameRect.top - 4, true, 0);
		// A single scale from view pixels to page units is used for both axes, which keeps the
		// aspect ratio. For example, actWidth 600 on a 1200 px view gives 0.5, so a 200x100 frame
		// becomes 100x50. The result is then divided by imagezoom on insert.
		float scaleW = actWidth / view.getWidth();
		float w = floatFrameRect.width() * scaleW;
		float h = floatFrameRect.height() * scaleW;
		// 标注和签名保存为图片，否则在笔类型为0且开启矢量模式时保存为矢量
		if (!isLabel && !isSign && writeView.getPenType() == 0 && (isVectorSign || isSupportEbenT7Mode)) {
			float wr = bitmapFrameRect.width() * scaleW;
			float hr = bitmapFrameRect.height() * scaleW;
			String vertorInfo = writeView.getVertorInfo(view.getWidth(), densityCoefficient, imagezoom, actWidth, bitmapFrameRect.left, bitmapFrameRect.bottom,
					0, 0, Math.max(wr / w, hr / h), 0);
			pdfEditManager.insertVectorByPos(vertorInfo, insertPageNo, sign_xy[0], sign_xy[1], w / imagezoom, h / imagezoom, userName, "");
			pdfEditManager.refreshPage(insertPageNo);
		} else {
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
			if (savePdfWriteImage) {
				if (isSign) {
					pdfEditManager.insertImageToSignature(picPath, insertPageNo, sign_xy[0], sign_xy[1], w / imagezoom, h / imagezoom, userName);
				} else {
					pdfEditManager.insertImageByPos(picPath, insertPageNo, sign_xy[0], sign_xy[1], w / imagezoom, h / imagezoom, userName);
				}
			}
		}
		// The handwriting is cleared whatever the outcome of the save.
		writeView.doClearHandwriteInfo();
	}

	/**
	 * 关闭区域手写批注 <b>注: 直接取消使用此方法</b>
	 */
	public void closeAreaHandwrite() {
		if (areaView != null) {
			parentLayout.removeView(areaView);
		}
	}

	/** 关闭区域手写批注 */
	public void closeAreaHandwrite(PDFHandWriteView writeView, boolean isSign, EditText labelEt) {
		if (areaView != null) {
			// A save happens only with a non-empty drawing, a non-null label field and non-empty
			// label text. This path always saves as a label.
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
		String picPath = FileUtils.getPdfWriteImagePath();
		// The image is inserted into the field only if it was written to the file successfully.
		if (FileUtils.savePdfWriteImage(writeView, picPath)) {
			pdfEditManager.insertImageInField(picPath, fieldName, false);
		}
	}

	public void doSaveImageSignByHandle(Bitmap mBitmap, String fieldName) {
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
		float[] fieldRect = pdfEditManager.getFieldRect(fieldHandle);
		float w = fieldRect[2] - fieldRect[0];
		float h = fieldRect[3] - fieldRect[1];
		RectF bitmapFrameRect = writeView.getAdjustiveCoordinatesRect(1.0f);
		// Unlike the area path, each axis is scaled separately and then divided by the field size.
		// For example, 300 px wide on a 1200 px view with actWidth 600 gives 150, and a 100-wide
		// field gives a ratio of 1.5. The larger ratio is passed on.
		float wr = bitmapFrameRect.width() * actWidth / view.getWidth();
		float hr = bitmapFrameRect.height() * actHeight / view.getHeight();
		wr = wr / w;
		hr = hr / h;
		// The vector uses the controller's current zoom here, where the area save uses imagezoom.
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
					// The vector form is used only for pen type 0 with a vector mode enabled.
					// Everything else is inserted as an image.
					if ((isSupportEbenT7Mode || isVectorSign) && writeView.getPenType() == 0) {
						doSaveVectorSignByHandle(writeView, fieldHandle, fieldName);
					} else {
						doSaveImageSignByHandle(writeView, fieldName);
					}
				}
			}
		}
	}
}

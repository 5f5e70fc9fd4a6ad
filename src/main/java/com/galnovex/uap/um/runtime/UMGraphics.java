/*
 * Stamps text or image watermarks onto a picture loaded from src and writes the result as a JPEG,
 * reporting status back through the same UMEventArgs. watermark, or watermarkInThread, which runs
 * it on a new thread, applies either textGroup or imgGroup and then fires the callback through
 * RTHelper.execCallBack. setText and setImage each copy the source into a mutable ARGB_8888
 * bitmap, place every item through setTextStyle or setImageStyle, and hand the copy to saveBitmap.
 * saveBitmap recycles the bitmap it receives, so nothing may draw on it afterwards. Results return
 * as the msg, success and watermarkFile entries.
 */
package com.galnovex.uap.um.runtime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.XBitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装常用的图形操作，如水印、缩放
 * 
 */
public class UMGraphics {
	/**
	 * Set to the arguments of the latest watermark call; being static, it is shared across all
	 * threads started by watermarkInThread.
	 */
	private static UMEventArgs argstag;
	public static void watermarkInThread(final UMEventArgs args){
		
		// The callback is fired from this worker thread, and the String returned by watermark is
		// discarded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				watermark(args);
				
			}
		}).start();
		
	}
	
	public static String watermark(UMEventArgs args) {
		argstag = args;
		String ret = null;

		String src = args.getString("src");// 原图路径
		// An empty src returns null without firing the callback.
		if (!TextUtils.isEmpty(src)) {
			Bitmap copyNopress = XBitmapUtil.getBitmap(args.getUMActivity(), src);
			String target = args.getString("target"); // 处理完图片存放路径
			JSONArray textGroup = args.getJSONArray("textGroup"); // 水印显示文字
			JSONArray imgGroup = args.getJSONArray("imgGroup"); // 水印图片
			Bitmap bitmap = null;
			// textGroup takes precedence: when it has at least one entry, imgGroup is ignored, so
			// one call applies only one kind of watermark.
			if (null != textGroup && textGroup.length() >= 1) {
				bitmap = setText(copyNopress, textGroup, target, args);
			} else if (null != imgGroup && imgGroup.length() >= 1) {
				bitmap = setImage(copyNopress, imgGroup, target, args);
			} else {
				args.put("msg", "没有发现水印数据");
			}
			// saveBitmap already recycles a bitmap it saved, so the isRecycled checks prevent a
			// second recycle; bitmap stays null when the group data was malformed.
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (!copyNopress.isRecycled()) {
				copyNopress.recycle();
			}
			
			// SUCCESS only means a watermarked bitmap was built; whether the file was written is
			// reported separately in the success entry set by saveBitmap.
			if (null != bitmap) {
				args.put("watermarkFile",target);
				ret = "SUCCESS";
			}
			// The callback fires on success, on malformed data and when no group was given, with
			// msg describing the failure cases.
			RTHelper.execCallBack(args);
		}
		return ret;
	}
	

	/**
	 * 通过文字设置，为图片打水印
	 * 
	 * @param src
	 *            源图片
	 * @param textGroup
	 *            水印文字一组
	 * 
	 * @param target
	 *            目标路径
	 * 
	 * 
	 * @return watermark
	 * 
	 */
	public static Bitmap setText(Bitmap src, JSONArray textGroup, String target,
			UMEventArgs args) {
		// Canvas drawing needs a mutable bitmap, so the source is copied; src stays owned by the
		// caller, which recycles it.
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();

		// 循环写入
		JSONObject itemText;
		try {
			// Every item needs text and a style object; a missing key throws JSONException, which
			// abandons the whole group, writes no file and returns null.
			for (int i = 0; i < textGroup.length(); i++) {
				itemText = textGroup.getJSONObject(i);
				String text = itemText.getString("text");
				JSONObject textStyle = itemText.getJSONObject("style");
				if (textStyle != null) {
					setTextStyle(result, text, canvas, paint, textStyle);
				}
			}
		} catch (JSONException e) {
			args.put("msg", "水印文字格式错误");
			e.printStackTrace();
			return null;
		}

		// 保存canvas
		canvas.save(Canvas.ALL_SAVE_FLAG);
		// 存储新合成的图片
		canvas.restore();
		saveBitmap(result, target, args);
		return result;
	}

	/**
	 * 设置文字信息
	 */
	public static void setTextStyle(Bitmap result, String text, Canvas canvas,
			Paint paint, JSONObject styleObject) {
		// Offsets are dp strings converted to pixels by getSize; when left resolves to 0, the text
		// is right-aligned, and when top resolves to 0, it is anchored to the bottom.
		int bitMapWidth = result.getWidth();
		int bitMapHeight = result.getHeight();
		int textLength = text.length();

		// 获取选项
		int left = UMAttributeHelper.getSize(styleObject.optString("left", "0") + "dp");
		int bottom = UMAttributeHelper.getSize(styleObject.optString("bottom", "50") + "dp");
		int right = UMAttributeHelper.getSize(styleObject.optString("right", "50") + "dp");
		int top = UMAttributeHelper.getSize(styleObject.optString("top", "") + "dp");

		// An explicit non-zero right overrides left by zeroing it, which selects right alignment
		// below.
		if (styleObject.has("right") && right != 0) {
			left = 0;
		}

		// A non-zero top likewise switches from bottom anchoring to top anchoring.
		if (top != 0) {
			bottom = 0;
		}

		float fontSize = UMAttributeHelper.getPx2sp(Integer.parseInt(styleObject.optString("font-size", "14")));

		String textColor = styleObject.optString("color", "#ffffff");
		String fontFamily = styleObject.optString("font-family", "default");
		String textOpacity = styleObject.optString("opacity", "0.6");
		Typeface font = Typeface.create(fontFamily, Typeface.BOLD);

		paint.setColor(Color.parseColor(textColor));
		paint.setTypeface(font);
		paint.setTextSize(fontSize);
		// Opacity from 0 to 1 is scaled to a 0–255 alpha; the default 0.6 gives 153.
		paint.setAlpha((int) (Float.parseFloat(textOpacity) * 255f));

		Rect bounds = new Rect(); // 边界矩形，为css选项用到
		paint.getTextBounds(text, 0, textLength, bounds);

		// text需要输出文字的宽度 根据此值 绘制时把right模式换成left模式
		int textWidth = bounds.width();
		int textHeight = bounds.height();

		int leftPX = left;
		int topPX = bottom;

		// 如果是right堆叠模式 根据图片大小文字宽度控制leftpx
		if (leftPX == 0) {
			leftPX = bitMapWidth - textWidth - right;
		}
		// 如果是底部模式 因为底部treat为基本位置 所以不负责高度控制
		if (topPX != 0) {
			topPX = bitMapHeight - bottom;
		} else {
			topPX = top + textHeight;
		}

		canvas.drawText(text, leftPX, topPX, paint);
	}

	/**
	 * 通过图片设置，为图片打水印
	 * 
	 * @param src
	 *            源图片
	 * @param imgGroup
	 *            要盖上的图片源
	 * @param target
	 *            目标路径 url
	 * 
	 * @return watermark
	 * 
	 */
	public static Bitmap setImage(Bitmap src, JSONArray imgGroup, String target,
			UMEventArgs args) {
		// Every watermark image is drawn onto this mutable copy, which is also the bitmap saved
		// and returned.
		Bitmap copyNopress = src.copy(Bitmap.Config.ARGB_8888, true);
		int copyNopressWidth = copyNopress.getWidth();
		int copyNopressHeight = copyNopress.getHeight();
		Canvas canvas = new Canvas(copyNopress);

		JSONObject itemText;
		try {
			for (int i = 0; i < imgGroup.length(); i++) {
				// Each item needs img and style; a missing key sets msg and returns null before
				// anything is saved.
				itemText = imgGroup.getJSONObject(i);
				String imgUrl = itemText.getString("img");
				Bitmap watermark = XBitmapUtil.getBitmap(args.getUMActivity(), imgUrl);
				int watermarkWidth = watermark.getWidth();
				int watermarkHeight = watermark.getHeight();
				JSONObject imgStyle = itemText.getJSONObject("style");
				if (imgStyle != null) {
					setImageStyle(copyNopress, watermark, watermarkWidth,
							watermarkHeight, copyNopressWidth,
							copyNopressHeight, canvas, imgStyle);
				}
			}
		} catch (JSONException e) {
			args.put("msg", "水印数据格式有误");
			e.printStackTrace();
			return null;
		}
		// 保存canvas
		canvas.save(Canvas.ALL_SAVE_FLAG);
		// 存储新合成的图片
		canvas.restore();

		saveBitmap(copyNopress, target, args);
		return copyNopress;
	}

	/**
	 * Scale factors are target size over source size per axis, so 400x200 scaled to 200x100 gives
	 * 0.5 on both; createBitmap applies the matrix to the whole source with filtering on.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放率，新尺寸除原始尺寸
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;

	}

	/**
	 * 设置图片信息
	 */
	public static void setImageStyle(Bitmap copyNopress, Bitmap watermark,
			int watermarkWidth, int watermarkHeight, int copyNopressWidth,
			int copyNopressHeight, Canvas canvas, JSONObject styleObject) {
		Paint paint = new Paint();
		// 获取选项参数
		int left = UMAttributeHelper.getSize(styleObject.optString("left", ""));
		int bottom = UMAttributeHelper.getSize(styleObject.optString("bottom","5"));
		int right = UMAttributeHelper.getSize(styleObject.optString("right","5"));
		int top = UMAttributeHelper.getSize(styleObject.optString("top", ""));

		if (left != 0) {
			right = 0;
		}

		String imgStyleOpacity = styleObject.optString("opacity", "0.6");
		paint.setAlpha((int) (Float.parseFloat(imgStyleOpacity) * 255f));

		canvas.drawBitmap(copyNopress, 0, 0, null);
		int leftPX = left;
		int topPX = top;

		// Example: a 100x40 watermark on an 800x600 image, with right and bottom resolving to 5px,
		// is drawn at (695, 555).
		if (left == 0) {
			leftPX = copyNopressWidth - watermarkWidth - right;
		}

		// If both top and bottom are 0, the watermark is drawn at y = 0.
		if (top == 0 && bottom != 0) {
			topPX = copyNopressHeight - watermarkHeight - bottom;
		}

		canvas.drawBitmap(watermark, leftPX, topPX, paint);
	}

	/**
	 * 保存
	 * 
	 * @param args
	 *            含压缩率 compressionRatio
	 */
	public static void saveBitmap(Bitmap result, String target, UMEventArgs args) {
		// 分割目录和文件
		String[] strs = target.split("/");
		// The last path segment is the file name and the rest, trailing slash kept, is the
		// directory; a target without a slash yields an empty directory string.
		String fileName = strs[strs.length - 1].toString(); // 文件名
		String urlFile = target.replace(fileName, ""); // 图片存放路径
		// compressionRatio is a 0–1 fraction turned into JPEG quality; the default 0.5 gives
		// quality 50.
		Float compressionRatio = (float) args.getDouble("compressionRatio", 0.5);

		// 录入文件流
		File fold = new File(urlFile, fileName);
		// An existing file at the target is deleted before writing.
		if (fold.exists()) {
			fold.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(fold);
			result.compress(Bitmap.CompressFormat.JPEG,
					(int) (compressionRatio * 100), out);
			out.flush();
			out.close();
			args.put("success", true);
			Log.d("saveBitmap", "保存成功");
		} catch (Exception e) {
			args.put("msg", e.getMessage());
			args.put("success", false);
			Log.d("saveBitmap", "保存失败");
		} finally {
			// The bitmap is recycled whether or not saving succeeded, so setText and setImage hand
			// back a bitmap that is already recycled.
			result.recycle();
		}
	}
}

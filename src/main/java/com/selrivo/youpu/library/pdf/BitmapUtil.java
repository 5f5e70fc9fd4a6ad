/*
 * Builds stamp images on a shared singleton. It trims transparent margins from a stamp bitmap,
 * draws a time line with an optional icon into its own bitmap, and stacks that strip under the
 * stamp. The time settings are instance fields, so values passed to the setters apply to every
 * later call from any caller. getTimeBitmap rewrites timeTextWidth before makeTextBitmap reads it.
 * The splice methods recycle the bitmaps passed to them, so callers must not draw or reuse those
 * bitmaps afterwards. Other helpers capture a View into a bitmap.
 */
package com.selrivo.youpu.library.pdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

public class BitmapUtil {
	/**
	 * Created on the first getInstance call and then returned to every later caller.
	 */
	private static BitmapUtil bitmapUtil;

	private String stampText;
	
	private int time_textSize = 32;		//签章时间文字大小
	private int time_textColor = Color.BLACK ;		//签章时间文字颜色
	private Align time_textAlign = Align.CENTER;	//签章时间文字位置
	/**
	 * Overwritten by getTimeBitmap for each stamp as text size times character count plus icon
	 * width. makeTextBitmap reads it to shift the icon when the text is aligned right.
	 */
	private int timeTextWidth = 250;		//时间默认文字宽度px
	private int timeTextHeight = 15;		//时间默认文字高度px
	private int timeTextSpace = 18;		//时间默认与签章间隙px
	private int timeTextBottomSpace = 5;		//时间距离签章底部的距离

	private BitmapUtil() {

	}

	public static BitmapUtil getInstance() {
		if (bitmapUtil == null) {
			bitmapUtil = new BitmapUtil();
		}
		return bitmapUtil;
	}

	public void setStampText(String stampText) {
		this.stampText = stampText;
	}
	
	/**
	 * 设置签章时间，距离签章的底部距离
	 * @param timeBottomTextSpace
	 */
	public void setStampTextBottomSpace(int timeBottomTextSpace) {
		this.timeTextBottomSpace = timeBottomTextSpace;
	}
	
	/**
	 * 设置签章时间显示信息
	 * @param textWidth 签章时间宽度
	 * @param textHeight 签章时间高度
	 * @param textSpace 签章时间底部与签章的间距
	 * @param textSize 签章时间字体大小
	 * @param textColor 签章时间字体颜色
	 * @param align 签章时间对齐方式，是左对齐，右对齐
	 */
	public void setTimeTextInfo(int textWidth, int textHeight,int textSpace,
			int textSize,int textColor,Align align){
		timeTextWidth = textWidth;
		timeTextHeight = textHeight;
		timeTextSpace = textSpace;
		time_textSize = textSize;
		time_textColor = textColor;
		time_textAlign = align;
	}
	
	/**
	 * 判断是否需要加白底
	 * @param flag
	 * @return
	 */
	public Bitmap cutImage(Bitmap bitmap,boolean flag) {
		Bitmap b = null;
		if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			b = null;
		} else {
			// 各边界记录的是紧挨内容的最后一行/列全透明像素
			int startWidth = 0;
			int endWidth = bitmap.getWidth();
			int startHeight = 0;
			int endHeight = bitmap.getHeight();
			for (int w = 0; w < bitmap.getWidth(); w++) {
				boolean bGetFirstPoint = false;
				for (int h = 0; h < bitmap.getHeight(); h++) {
					// Only a pixel whose whole ARGB value is 0 counts as empty, so any other value
					// stops the scan, even one with alpha 0 and colour bits set.
					if (bitmap.getPixel(w,h) != 0) {// 透明色
						bGetFirstPoint = true;
						break;
					}
				}
	
				if (bGetFirstPoint)
					break;
				// Reached only for an empty column. Example: in a 100-pixel-wide bitmap whose
				// content spans columns 10 to 89, this ends at 9.
				startWidth = w;
	
			}
			for (int h = 0; h < bitmap.getHeight(); h++) {
				boolean bGetFirstPoint = false;
				for (int w = 0; w < bitmap.getWidth(); w++) {
					if (bitmap.getPixel(w, h) != 0) {// 透明色
						bGetFirstPoint = true;
						break;
					}
				}
	
				if (bGetFirstPoint)
					break;
				startHeight = h;
			}
	
			for (int w = bitmap.getWidth() - 1; w >= 0; w--) {
				boolean bGetFirstPoint = false;
				for (int h = 0; h < bitmap.getHeight(); h++) {
					if (bitmap.getPixel(w, h) != 0) {// 透明色
						bGetFirstPoint = true;
						break;
					}
				}
	
				if (bGetFirstPoint)
					break;
				// Continuing that example, the right scan ends at 90, so width is 90 - 9 = 81 and
				// the crop covers columns 9 to 89.
				endWidth = w;
			}
	
			for (int h = bitmap.getHeight() - 1; h >= 0; h--) {
				boolean bGetFirstPoint = false;
				for (int w = 0; w < bitmap.getWidth(); w++) {
					if (bitmap.getPixel(w, h) != 0) {// 透明色
						bGetFirstPoint = true;
						break;
					}
				}
	
				if (bGetFirstPoint)
					break;
				endHeight = h;
	
			}
	
			int width = endWidth - startWidth;
			int height = endHeight - startHeight;
			// A fully empty bitmap drives startWidth to the last column and endWidth to 0, so this
			// test fails and null is returned.
			if (width > 0 && height > 0) {
				if(flag){
					Bitmap bgb=  Bitmap.createBitmap(bitmap, startWidth, startHeight, width, height);
					b = Bitmap.createBitmap(bgb.getWidth(), bgb.getHeight(),bgb.getConfig());
					Canvas canvas=new Canvas(b);
					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(bgb, 0, 0, null);
					bgb.recycle();
				}else{
					b = Bitmap.createBitmap(bitmap, startWidth, startHeight, width, height);
				}
			}
		}
		return b;
	}
	
	/**
	 * Turns on the view's drawing cache and returns that cached bitmap, which belongs to the view
	 * rather than to the caller.
	 */
	public Bitmap getViewCacheBitmap(View view){
		view.setDrawingCacheEnabled(true);
		return view.getDrawingCache();
	}

	/**
	 * The bitmap is sized from the layout params, so they must hold positive pixel sizes;
	 * Bitmap.createBitmap rejects zero or negative values such as MATCH_PARENT.
	 */
	private Bitmap loadBitmapFromView(View stampBitmapView) {
		Bitmap bitmap = Bitmap.createBitmap(stampBitmapView.getLayoutParams().width, stampBitmapView.getLayoutParams().height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		stampBitmapView.layout(0, 0, stampBitmapView.getLayoutParams().width, stampBitmapView.getLayoutParams().height);
		stampBitmapView.draw(c);
		return bitmap;
	}

	public Bitmap convertTextViewToBitmap(View dm, int width, int hight) {
		// Width is forced exactly, while height may grow only up to hight; layout then uses the
		// measured height, so the cached bitmap is width by measured height.
		dm.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(hight, View.MeasureSpec.AT_MOST));
		dm.layout(0, 0, width, dm.getMeasuredHeight());// 宽高都要设置，否则不显示
		dm.setDrawingCacheEnabled(true);

		return dm.getDrawingCache();
	}

	/**
	 * 得到完整的签章：签章时间放在签章底部
	 * 
	 * @param bitmap
	 * @param timeTextBitmap
	 * @param time
	 * @return
	 */
	public Bitmap getStampBitmap(Bitmap bitmap, Bitmap timeTextBitmap, String time) {
		// The time strip is made at least as wide as the stamp, and spliceBitmap then recycles
		// both the stamp bitmap passed in and the strip.
		if (bitmap != null) {
			Bitmap textBitmap = getTimeBitmap(bitmap.getWidth(), 0, time,timeTextBitmap);
			return spliceBitmap(bitmap, textBitmap,false);
		} else {
			return null;
		}
	}

	/**
	 * 得到除签章的时间：设置签章时间的底部距离
	 * 
	 * @param width
	 * @param height
	 * @param time
	 * @return
	 */
	private Bitmap getTimeBitmap(int width, int height, String time,Bitmap timeTextBitmap) {
		int iconWidth = timeTextBitmap != null ? timeTextBitmap.getWidth() : 0;
		int iconHeight = timeTextBitmap != null ? timeTextBitmap.getHeight() : 0;
		// Example with the defaults and no icon: a 19-character time at size 32 gives 608, and
		// height becomes max(0, 15) + (0 + 18) + 5 = 38.
		timeTextWidth = time_textSize *time.length()+iconWidth; 
		width = timeTextWidth > width ? timeTextWidth : width;
		height = (iconHeight>timeTextHeight?iconHeight:timeTextHeight) + (height + timeTextSpace)+timeTextBottomSpace;
		return makeTextBitmap(width, height, time,timeTextBitmap);
	}

	/**
	 * 
	 * Process：上下合并图片. <br>
	 * 
	 * @param b
	 *            图片1
	 * @param bottomB
	 *            图片2
	 * @return 合并图片
	 */
	public Bitmap spliceBitmap(Bitmap b, Bitmap bottomB,boolean flag) {
		// The result is as wide as the wider input and as tall as both together. Its pixels start
		// transparent unless flag paints them white.
		Bitmap newB = Bitmap.createBitmap(b.getWidth() > bottomB.getWidth() ? b.getWidth() : bottomB.getWidth(),
				b.getHeight() + bottomB.getHeight(), Config.ARGB_8888);
		Canvas cv = new Canvas(newB);
		if(flag){
			cv.drawColor(Color.WHITE);
		}
		cv.drawBitmap(b, 0, 0, null);
		// A narrower bottom bitmap is right-aligned: a 300-wide top and a 200-wide bottom put the
		// bottom at x = 100, while a wider bottom starts at 0.
		float tw = b.getWidth()-bottomB.getWidth();
		cv.drawBitmap(bottomB, tw > 0 ? tw : 0, b.getHeight(), null);
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 恢复
		b.recycle();
		bottomB.recycle();
		return newB;
	}

	/**
	 * 
	 * Process：左右合并图片. <br>
	 *
	 * @param leftB
	 * @param rightB
	 * @return
	 */
	public Bitmap spliceLandBitmap(Bitmap leftB, Bitmap rightB,boolean flag) {
		// Draws rightB just past leftB's width, both top-aligned, on a canvas as tall as the
		// taller one, then recycles both inputs.
		int w = leftB.getWidth() + rightB.getWidth();
		int h = leftB.getHeight() > rightB.getHeight() ? leftB.getHeight() : rightB.getHeight();
		Bitmap newB = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas cv = new Canvas(newB);
		if (flag) {
			cv.drawColor(Color.WHITE);
		}
		cv.drawBitmap(leftB, 0, 0, null);
		cv.drawBitmap(rightB, leftB.getWidth(), 0, null);
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 恢复
		leftB.recycle();
		rightB.recycle();
		return newB;
	}

	/**
	 * 组合图片
	 *
	 * @param firstB
	 * @param secB
	 * @return
	 */
	private Bitmap groupBitmap(Bitmap firstB, Bitmap secB,boolean flag, float[] firstPoint, float[] secPoint) {
		// Both bitmaps are drawn at their given offsets on a canvas sized to the larger width and
		// larger height, so anything placed past those bounds is clipped. Unlike the splice
		// methods, this does not recycle its inputs.
		int w = firstB.getWidth() > secB.getWidth() ? firstB.getWidth() : secB.getWidth();
		int h = firstB.getHeight() > secB.getHeight() ? firstB.getHeight() : secB.getHeight();
		Bitmap newB = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas cv = new Canvas(newB);
		if (flag) {
			cv.drawColor(Color.WHITE);
		}
		cv.drawBitmap(firstB, firstPoint[0], firstPoint[1], null);
		cv.drawBitmap(secB, secPoint[0], secPoint[1], null);
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 恢复
		return newB;
	}

	/**
	 * 文字添加到图片上
	 *
	 * @param width
	 * @param height
	 * @param time
	 * @param b
	 * @return
	 */
	@SuppressLint("RtlHardcoded")
	private Bitmap makeTextBitmap(int width, int height, String time, Bitmap b) {
		Bitmap textBitmap = null;
		// Returns null when either size is not positive, so a canvas is built only for a real
		// strip.
		if (width > 0 && height > 0) {
			textBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas cv = new Canvas(textBitmap);
			cv.drawColor(Color.TRANSPARENT);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(time_textColor);// 字体颜色
			paint.setTextSize(time_textSize);// 字号
			paint.setTextAlign(time_textAlign); // 字体对齐方式
			// The paint's alignment decides whether the x given to drawText is the text's left
			// end, centre or right end. The y is the text baseline, so text sits
			// timeTextBottomSpace above the bottom edge.
			if (time_textAlign == Align.LEFT) {// 居左
				if (b != null) {
					// The icon's bottom sits timeTextBottomSpace above the strip bottom. The text
					// starts right after the icon, with its baseline at the icon's vertical
					// middle.
					cv.drawBitmap(b, 0, height - timeTextBottomSpace - b.getHeight(), paint);
					cv.drawText(time, b.getWidth(), height - timeTextBottomSpace - b.getHeight()/2, paint);
				}else{
					cv.drawText(time, 0, height - timeTextBottomSpace, paint);
				}
			} else if (time_textAlign == Align.CENTER) {// 居中
				if (null != b) {
					// The icon ends at the strip's centre, and the text is centred one icon width
					// to the right of the centre.
					cv.drawBitmap(b, width / 2 - b.getWidth(),
							height - timeTextBottomSpace - b.getHeight()
							, paint);
									
					cv.drawText(time, width / 2 + b.getWidth(),height - timeTextBottomSpace, paint);
				} else {
					cv.drawText(time, width / 2,height - timeTextBottomSpace, paint);
				}
			} else if (time_textAlign == Align.RIGHT) {// 居右
				if (b != null) {
					// The icon is pulled left from the right edge by half of timeTextWidth, while
					// the text ends at the right edge.
					cv.drawBitmap(b, width - b.getWidth() - timeTextWidth/2, height - timeTextBottomSpace - b.getHeight(), paint);
					cv.drawText(time, width , height - timeTextBottomSpace - b.getHeight()/2, paint);
				}else{
					
					cv.drawText(time, width , height - timeTextBottomSpace , paint);
				}
			}
		}
		return textBitmap;

	}
}

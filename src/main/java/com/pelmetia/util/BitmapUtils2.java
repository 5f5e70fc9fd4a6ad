/*
 * Bitmap helpers for rotation, colour adjustment, size-bounded JPEG compression and writing a
 * bitmap to a file. compressBitmap and saveBitmapToFile share a JPEG quality kept in
 * PreferenceUtils under the image path as key. compressBitmap lowers that quality until the
 * encoded size fits and saves it, and saveBitmapToFile reads it back, so running compressBitmap
 * first makes the written file use the tuned quality. Of the two rotations, rotateBitmap lets
 * failures propagate, while rotateBitmapSafe falls back to the input and recycles the source once
 * a new bitmap exists.
 */
package com.pelmetia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import com.pelmetia.PhotoSDkApi;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils2 {

	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Rotation is about the origin with filtering on, and the output bounds grow to fit the
		// rotated content, so 90 degrees on a 400x300 bitmap gives 300x400.
		Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bitmap1;
	}

	/**
	 * 对bitmap进行饱和度、RGB 缩放等处理 如果不需要处理，设置参数为1,1
	 * 
	 * @param saturation
	 *            饱和度，0～1灰色～正常
	 * @param scale
	 *            RGB 通道缩放系数
	 */
	public static Bitmap applySaturationAndScale(Bitmap src, float saturation,
			float scale) {
		// The target is RGB_565, so any alpha in src is dropped; the output always has the same
		// size as src.
		Bitmap bm = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix saturationMatrix = new ColorMatrix(); // 饱和度
		saturationMatrix.setSaturation(saturation);

		ColorMatrix contrastMatrix = new ColorMatrix();// RGB 缩放
		// Alpha keeps factor 1, so only the colour channels are scaled.
		contrastMatrix.setScale(scale, scale, scale, 1);// red,green,blue 乘以 scale

		// 饱和度和 RGB 缩放
		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation is applied before the scale, so saturation 0 with scale 1.2 gives a grey
		// image brightened by 20%.
		colorMatrix.postConcat(saturationMatrix);
		colorMatrix.postConcat(contrastMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		canvas.drawBitmap(src, 0, 0, paint);
		return bm;

	}

	public static Bitmap rotateBitmapSafe(Bitmap b, int rotateDegree) {
		Matrix matrix = new Matrix();
		matrix.postRotate((float) rotateDegree);
		Bitmap rotateb = null;

		// Any failure, OutOfMemoryError included, is swallowed and leaves rotateb null, which
		// selects the fallback below.
		try {
			rotateb = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
					matrix, true);
		} catch (OutOfMemoryError e) {
		} catch (Exception ex) {
		}

		if (rotateb == null) {
			return b;
		} else {
			// createBitmap can hand back the source itself, so b is recycled only when a new
			// bitmap was made; after a successful rotation the caller must stop using b.
			if (b != rotateb) {
				b.recycle();
			}
			return rotateb;
		}
	}

	public static Bitmap compressBitmap(Bitmap yourSelectedImage,String imgPath,Context con) {

		Bitmap image = yourSelectedImage;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality starts from the value last saved for this path, or 100 the first time.
		int options = PreferenceUtils.getInt2(con, imgPath, 100);
		int w = yourSelectedImage.getWidth();
		int h = yourSelectedImage.getHeight();

		float zoomRatio = 0f;

		// 判断是横屏 还 竖屏 ，以进行 统一的等比缩放 到 2600宽、高
		if (w > h) {
			if (w > 2600) {
				zoomRatio = 2600 * 1f / w;
			}
		} else {
			if (h > 2600) {
				zoomRatio = 2600 * 1f / h;
			}
		}

		if (zoomRatio > 0) {
			Matrix matrix = new Matrix();
			matrix.postScale(zoomRatio, zoomRatio);
			image = Bitmap.createBitmap(image, 0, 0, w, h, matrix, true);
		}
		// The first encode only measures the size; baos is never returned.
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);

		try {
			// Each pass re-encodes at the current quality and then lowers it by a step chosen from
			// the size just measured. Quality is lowered even on the pass that first gets under
			// 500 KB, so the saved value is one step below the one that produced the last measured
			// bytes.
			while (baos.toByteArray().length > 500 * 1024) { // 循环判断如果压缩后图片是否大于500kb
																// 继续压缩
				baos.reset();// 清空baos
				// 第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差 ，第三个参数：保存压缩后的数据的流
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);
				DebugLog.logDebug("PhotoOptUtil","正在压缩size --"+baos.toByteArray().length/1024+",options=="+options);

				if (baos.toByteArray().length > 1024 * 1024) {
					// 如果大于1024kb，质量减10
					options -= 10;
				} else if (baos.toByteArray().length > 500 * 1024) {
					// 如果大于500kb，质量减8
					options -= 8;
				} else if (baos.toByteArray().length > 450 * 1024) {
					options -= 5;
				} else if (baos.toByteArray().length > 400 * 1024) {
					options -= 2;
				} else {
					options--;// 否则每次循环都会向下压缩 options-- 的值
				}
				// Stops once quality reaches 10 or less, even if the size is still above 500 KB.
				if(options<=10){
					break;//循环到最后左后一次 直接break;
				}
			}
			// The saved quality is read by later calls for the same path and by saveBitmapToFile.
			PreferenceUtils.saveInt(con,imgPath, options);
		} catch (Exception ex) {

			ex.printStackTrace();
			// Any exception yields null, whereas an OutOfMemoryError returns the possibly scaled
			// bitmap.
			image = null;
			return image;
		} catch (OutOfMemoryError er) {

			// 压缩失败，则返回原始的图片
			return image;
		}
		
		DebugLog.logDebug("PhotoOptUtil","压缩后的image -- "+image);
		
		// The result is the scaled bitmap, not JPEG data; the chosen quality only reaches a file
		// through saveBitmapToFile.
		return image;
	}
	/**
     * 把Bitmap的图片写入本地
     */
    public static void saveBitmapToFile(Bitmap bitmap,String imgPath) {
    	 // The PHOTO_IMAGE directory is created under external storage before the null check, but
    	 // the JPEG goes to imgPath itself.
    	 File file = 
		            new File(
		             Environment.getExternalStorageDirectory()
		                    .getAbsolutePath(), "PHOTO_IMAGE"
		                    );
		   // 新建目录
		   if (!file.exists()) {
		    file.mkdirs();
		   }
		   
        if (bitmap == null) {
            return;
        }
    	 FileOutputStream fio = null;

        ByteArrayInputStream fis = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream bitmapso=null;
        
            // The quality comes through the static PhotoSDkApi.mContext, not from a
            // caller-supplied context.
            int options=PreferenceUtils.getInt2(PhotoSDkApi.mContext, imgPath, 100);
            
            DebugLog.logDebug("PhotoOptUtil","导入的image -- "+bitmap+", options == "+options);
        	
        	 bitmapso = new ByteArrayOutputStream();
        	 // The whole JPEG is encoded into memory before any file is opened.
        	 bitmap.compress(Bitmap.CompressFormat.JPEG, options, bitmapso);
        	  
        	 DebugLog.logDebug("PhotoOptUtil","压缩后的size --"+bitmapso.toByteArray().length/1024);
        	
             byte[] buffer = new byte[2048];
            int numOfBytes = 0;
 
            try {
                fis = new ByteArrayInputStream(bitmapso.toByteArray());
                fio = new FileOutputStream(new File(imgPath));
                bos = new BufferedOutputStream(fio);
                // Copies in 2048-byte chunks; read returns -1 at the end of the array.
                while ((numOfBytes = fis.read(buffer)) > 0) {
                	bos.write(buffer, 0, numOfBytes);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
            	// Closing bos flushes the buffered bytes and closes fio; failures are only
            	// printed, so the caller is not told the write failed.
            	try{
            		if (fis != null) {
            			fis.close();
                    }

                    if (bos != null) {
                        bos.close();
                    }
                    
                    
            	 }catch(Exception e){
                 	e.printStackTrace();
                 }
            }

    }
}

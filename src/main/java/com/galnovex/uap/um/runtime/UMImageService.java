/*
 * Lets the user take a photo or pick one from the gallery, optionally cropped, and either shows it
 * in a bound image control or hands it on for upload. cropImage and compressImage register their
 * own result listener, which reads the crop output back from photoName, downsamples it with
 * calculateInSampleSize and sets it on the UMImage named by "bindfield". chooseImage only starts
 * the camera or gallery, and uploadImage pairs it with an UploadResultListener. ppName and isRedMi
 * are written by chooseImage and read by cropImage and UploadConfirmListener, so chooseImage must
 * run before those readers see a current value.
 */
package com.galnovex.uap.um.runtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.UMImage;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.device.UMDialogListener;
import com.galnovex.uap.um.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UMImageService {
	/**
	 * Computed once when the class loads, so every crop in this process writes to and is read back
	 * from this one path.
	 */
	private static File photoName = new File(Environment.getExternalStorageDirectory(), "IMG_" + SystemClock.currentThreadTimeMillis() + ".jpg");;
	/**
	 * Stays null until chooseImage's camera branch runs; UploadConfirmListener falls back to it
	 * when a camera result carries no data Uri.
	 */
	static Uri ppName = null;
	/**
	 * Set true once the MediaStore insert in chooseImage throws, and nothing shown sets it back;
	 * UploadConfirmListener then skips its path lookup.
	 */
	static boolean isRedMi = false;
	/**
	 * uploadImage creates it with mkdir, which makes only this last directory level.
	 */
	private static File fileFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +"UMImage" + "/");
	
	static Date date = new Date(System.currentTimeMillis());
	static SimpleDateFormat  dateFormat = new  SimpleDateFormat("yyyyMMdd_HHmmss");
	/**
	 * Fixed at class load like photoName, so repeated captures reuse the same title and fallback
	 * file name.
	 */
	static String pName = "IMG_" + dateFormat.format(date) + ".jpg";;
	
	/**
	 * 判断是否有SD卡
	 */
    public static boolean isHasSdcard() {  
        return Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED);  
    }  
    
	/**
	 * The result listener is registered right after the dialog is shown, before the user picks an
	 * item, so it is in place when request 33 returns. The camera branch passes ppName, which is
	 * null unless chooseImage ran earlier.
	 */
	public static void cropImage(final UMEventArgs args) {
    	final UMActivity ctx = args.getUMActivity();
    	final String bindfield = args.getString("bindfield");
    	//创建选择提示对话框
    	AlertDialog dialog = new AlertDialog.Builder(ctx)
	    			.setItems(new String[]{"打开相机", "打开相册"}, new UMDialogListener(ctx, args) {
	    				public void onClick(DialogInterface dialog, int item) {
	    					if(item == 0){	//打开相机
	    						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    		    		intent.putExtra(MediaStore.EXTRA_OUTPUT, ppName);
		    		    		UMImageService.cropUtil(ctx, args, intent);
	    					}else{			//打开相册
	    						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
	    			    		intent.setType("image/*");
	    			    		UMImageService.cropUtil(ctx, args, intent);
	    					}
	    				}
	    			}).create();
    	
    	if(!dialog.isShowing())
			dialog.show();
    	
    	ctx.setOnUMActivityResultListener(new OnUMActivityResultListener() {
    		@Override
    		public void onUMActivityResult(UMActivity activity, int requestCode, int resultCode, Intent data) {
    			switch (requestCode) {
    				// 33 is the request code cropUtil starts with; a cancelled pick is passed over.
    				case 33:
    					if (resultCode != Activity.RESULT_OK) break;
    					// The bound value is set before decoding, so it is updated even when the
    					// decode fails and the case breaks out.
    					activity.getUMContext().setValue(bindfield, photoName.getAbsolutePath());
						//按采样率压缩图片
    					BitmapFactory.Options options = new BitmapFactory.Options();
    					// The first pass fills only outWidth and outHeight without allocating
    					// pixels; the second decodes with the computed sample size.
    					options.inJustDecodeBounds = true;
    					Bitmap bitmap = BitmapFactory.decodeFile(photoName.toString(), options);
    					options.inSampleSize = calculateInSampleSize(options, 480, 800);
    					options.inJustDecodeBounds = false;
    					bitmap = BitmapFactory.decodeFile(photoName.toString(), options);
    					if (bitmap == null) break;
    					int bytes = bitmap.getRowBytes() * bitmap.getHeight();
    					ByteArrayOutputStream stream = null;
    					try {
							stream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
							
							UMImage img = (UMImage) activity.getControl(bindfield);
	    					if (img == null) throw new Error("没有找到控件- " + bindfield);
	    					img.setImageBitmap(bitmap);
						} finally {
							if (stream != null) {
								try {
									stream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
    		    	break;
    			}
    		}
		});
    	args.setUMActivity(ctx);
    }
    
    /**
     * Camera uses request code 3 and gallery 33; no result listener is registered here, so
     * uploadImage installs one right after calling this.
     */
    public static void chooseImage(final UMActivity ctx, final UMEventArgs args) {
    	final String bindfield = args.getString("bindfield");
    	//创建选择提示对话框
    	AlertDialog dialog = new AlertDialog.Builder(ctx)
	    			.setItems(new String[]{"打开相机", "打开相册"}, new UMDialogListener(ctx, args) {
	    				public void onClick(DialogInterface dialog, int item) {
	    					if(item == 0){	//打开相机
	    						
	    						//小米单独弄
        						ContentValues values = new ContentValues(); 
        						values.put(MediaStore.Images.Media.TITLE, pName); 
        						// If inserting a MediaStore row throws, the photo goes to a file
        						// Uri in fileFolder and isRedMi is set.
        						try {
        							ppName = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
								} catch (Exception e) {
									ppName = Uri.fromFile(new File(fileFolder, pName));
									isRedMi = true;
								}
	        					
	    						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    						intent.putExtra(MediaStore.EXTRA_OUTPUT, ppName); 
        					
	        					getActivity().startActivityForResult(intent, 3);
	    					}else{			//打开相册
	    						Intent intent;
	    						if (Build.MODEL.toLowerCase().contains("mi")) {
			    					intent = new Intent(Intent.ACTION_PICK,
			                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								}else{
				    		    	intent = new Intent(Intent.ACTION_GET_CONTENT,null);
				    			    intent.setType("image/*");
								}
	        					
    		           
	        					getActivity().startActivityForResult(intent,33);
	    					}
	    				}
	    			}).create();
    	
    	if(!dialog.isShowing())
			dialog.show();
    }
	
	/**
	 * Asks for a 1:1 crop of 100x100 written to photoName and starts with request code 33, the
	 * code cropImage's listener handles.
	 */
	private static void cropUtil(UMActivity ctx, UMEventArgs args, Intent intent) {
		intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
		intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
		intent.putExtra("aspectY", 1);// x:y=1:1
		intent.putExtra("outputX", 100);// 图片输出大小
		intent.putExtra("outputY", 100);
		intent.putExtra("output", Uri.fromFile(photoName));
		intent.putExtra("return-data", true);
		ctx.startActivityForResult(intent, 33);
    }
	
	 /**
	  * Returns the larger of the rounded height and width ratios, or 1 when the image already
	  * fits. With 480x800, an image 1920 wide and 2560 tall gives round(4.0)=4 and round(3.2)=3,
	  * so 4; one 400 wide and 900 tall exceeds the height yet rounds to 1.
	  */
	 private static int calculateInSampleSize(BitmapFactory.Options options,
		        int reqWidth, int reqHeight) {
		        // 源图片的高度和宽度
		        final int height = options.outHeight;
		        final int width = options.outWidth;
		        int inSampleSize = 1;
		        if (height > reqHeight || width > reqWidth) {
		            // 计算出实际宽高和目标宽高的比率
		            final int heightRatio = Math.round((float) height / (float) reqHeight);
		            final int widthRatio = Math.round((float) width / (float) reqWidth);
		            // 选择宽和高中最大的比率作为inSampleSize的值
		            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
		        }
		        return inSampleSize;
		    }
	
	/**
	 * Opens the gallery with extras for a 100x100 1:1 crop written to photoName, then handles
	 * request code 3 with the same downsample-and-display steps as cropImage.
	 */
	public static void compressImage(final UMEventArgs args) {
		final UMActivity umActivity = args.getUMActivity();
		final String bindfield = args.getString("bindfield");
		Intent intent = new Intent(Intent.ACTION_PICK);
        // 如果要限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        intent.putExtra("output", Uri.fromFile(photoName));  
        intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);// x:y=1:1
        intent.putExtra("outputX", 100);// 图片输出大小
        intent.putExtra("outputY", 100);
		
        args.getUMActivity().startActivityForResult(intent, 3);
        umActivity.setOnUMActivityResultListener(new OnUMActivityResultListener() {
            public void onUMActivityResult(UMActivity activity, int requestCode,
                    int resultCode, Intent data) {
            	switch (requestCode) {
    				case 3:
    					if (resultCode != Activity.RESULT_OK) break;
    					
    					activity.getUMContext().setValue(bindfield, photoName.getAbsolutePath());
    					//按采样率压缩图片
    					BitmapFactory.Options options = new BitmapFactory.Options();
    					options.inJustDecodeBounds = true;
    					Bitmap bitmap = BitmapFactory.decodeFile(photoName.toString(), options);
    					options.inSampleSize = calculateInSampleSize(options, 480, 800);
    					options.inJustDecodeBounds = false;
    					bitmap = BitmapFactory.decodeFile(photoName.toString(), options);
    					
    					int bytes = bitmap.getRowBytes() * bitmap.getHeight();
    					ByteArrayOutputStream stream = null;
    					try {
							stream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
							
							UMImage img = (UMImage) activity.getControl(bindfield);
	    					if (img == null) throw new Error("没有找到控件- " + bindfield);
	    					img.setImageBitmap(bitmap);
						} finally {
							if (stream != null) {
								try {
									stream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
    		    	break;
    			}
            }
		});
        
        args.setUMActivity(umActivity);
	}
	
	
	/**
	 * Returns "success" as soon as the chooser dialog is shown, before any picture is chosen; the
	 * upload happens later through UploadResultListener.
	 */
	public static String uploadImage(UMEventArgs args) {
		String rtnStr = "success";
		UMActivity umActivity = args.getUMActivity();
		if(!fileFolder.exists())
			fileFolder.mkdir();

        args.put("photoname", pName);
		chooseImage(umActivity, args);
		
		// Receives both the camera (3) and gallery (33) results; UploadConfirmListener tells them
		// apart by request code.
		umActivity.setOnUMActivityResultListener(new UploadResultListener(args));
		
		return rtnStr;
	}
	
	/**
	 * Scales so the longer side becomes 480, or "scalepixel" if given. Example: 1200x900 gives
	 * scale 0.4 and 480x360. The input is recycled afterwards unless it is itself returned, so
	 * callers must not use it again.
	 */
	public static Bitmap small(Bitmap bitmap, UMEventArgs args) {   
		float zoom = 0;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w > h)
			zoom = (float) w;
		else 
			zoom = (float) h;
		
		// Images whose longer side is under 480 come back unchanged and unrecycled, even when
		// "scalepixel" is set.
		if (zoom < 480) return bitmap;
		
		float scale = 480 / zoom;
		if (args.containkey("scalepixel")) {
			// A "scalepixel" above the longer side enlarges: 600 on a 500-pixel side gives 1.2.
			scale = args.getInt("scalepixel") / zoom;
		}
        Matrix matrix = new Matrix(); 
        matrix.postScale(scale, scale);//产生缩放后的Bitmap对象 
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0, 
                        bitmap.getWidth(), bitmap.getHeight(),matrix,true); 
        // createBitmap can return the input itself, for example at scale 1 when the longer side is
        // exactly 480, so the input is recycled only when a new bitmap was made.
        if (bitmap != null && resizeBmp != bitmap) bitmap.recycle();
        bitmap = null;   
        return resizeBmp; 
    }   


	/**
	 * imgformat 0 means JPEG and any other value PNG. A first result over 100 KB by integer
	 * division, at least 101*1024 = 103424 bytes, is redone once at quality - 5 and kept whatever
	 * its size.
	 */
	static byte[] getBitmapByte(Bitmap bitmap, int imgformat, int quality){   
        ByteArrayOutputStream out = new ByteArrayOutputStream();   
        if (imgformat == 0) bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        else bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
         if( (out.toByteArray().length)/1024 > 100){
              out.reset();    
              if (imgformat == 0) bitmap.compress(Bitmap.CompressFormat.JPEG, quality - 5, out); 
              else bitmap.compress(Bitmap.CompressFormat.PNG, quality - 5, out); 
          }    
        try { 
            out.flush();
            out.close();   
        } catch (IOException e) { 
			e.printStackTrace(); 
        }
        return out.toByteArray();   
    }
	
	//将字节数组解码为图片
    private static Bitmap getBitmapFromByte(byte[] temp){
    	if (temp != null){
    		Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
    		return bitmap;
    	}else return null;
    }
    
    /**
     * Posts the file at filepath as one multipart part named "file1", with filename as its file
     * name. Returns 200 on a 200 reply and -1 for any other status or exception; the reply body is
     * only logged.
     */
    public static int uploadFile(String filename, String filepath, String path) {
    	String end = "\r\n";
		String twoHyphens = "--";
		// Must match the Content-Type header; each part opens with "--" + boundary and the body
		// closes with "--" + boundary + "--".
		String boundary = "*****";
		DataOutputStream ds = null;
		HttpURLConnection conn = null;
		FileInputStream fStream = null;
		InputStream is = null;
		try {
			URL url = new URL(path);
	        conn = (HttpURLConnection) url.openConnection();  
	        conn.setReadTimeout(10*1000); 
	        conn.setConnectTimeout(10*1000);
	        conn.setDoInput(true);  
	        conn.setDoOutput(true);  
	        conn.setUseCaches(false);  
	        conn.setRequestMethod("POST");
	        conn.setRequestProperty("Connection", "Keep-Alive"); 
	        conn.setRequestProperty("Charset", "UTF-8"); 
	        conn.setRequestProperty("Content-Type",  "multipart/form-data;boundary="+boundary); 
	        ds = new DataOutputStream(conn.getOutputStream());    
			ds.writeBytes(twoHyphens + boundary + end);  
			ds.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=" + "\"" + filename + "\"" + end);    
			ds.writeBytes(end);
            fStream = new FileInputStream(filepath);   
            int bufferSize = 1024;  
            byte[] buffer = new byte[bufferSize];   
            int length = -1;
            while((length = fStream.read(buffer)) != -1){
            	ds.write(buffer, 0, length);   
            }  
            ds.writeBytes(end);  
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);   
            fStream.close();   
            ds.flush();
            int code = conn.getResponseCode();  
            if (code == 200) {  
            	String result = "";
            	is = conn.getInputStream();
            	StringBuffer sb = new StringBuffer(); 
            	int ch;
            	while((ch = is.read()) != -1){   
            		sb.append((char)ch);   
            	}    
            	result = sb.toString().trim();
                Log.v("tag", "上传成功" + result);  
                ds.close();
                return code;
            } else {
            	Log.v("tag", "上传失败");
            	return -1;
            }  
		} catch (Exception e) {
			Log.v("tag", "上传失败" + e);
			return -1;
		} finally {
			UMFile.closeQuietly(fStream);
			UMFile.closeQuietly(is);
			UMFile.closeQuietly(ds);
			if (conn != null) conn.disconnect();
		}
    }
}

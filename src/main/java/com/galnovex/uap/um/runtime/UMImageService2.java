/*
 * Starts the gallery or camera with request code 123 and, through a result listener, stores the
 * chosen picture's file path in args under "filepath". It also uploads image files by scaling,
 * PNG-encoding and Base64-encoding each one into args for UMService. The static data, filepath and
 * ppName fields are shared across calls. selectImage and selectTakePhotos return at once, so their
 * value is the path from an earlier completed pick, or null.
 */
package com.galnovex.uap.um.runtime;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMImageService2{
	private static Intent data;
	private static String filepath = null;
	private static Uri ppName = null;
	
    /**
     * Creates the shared static Intent on first use; selectImage and selectTakePhotos later
     * replace that same field.
     */
    public Intent getIntentStance(){
    	if(data == null) data = new Intent();
    	return data;
    }
	
	/**
	 * Only registers a listener for request code 123 and returns the static filepath as it stands,
	 * before that listener has run.
	 */
	private static String getPicture(Intent intent, final UMActivity context, final UMEventArgs args) throws FileNotFoundException {
		context.setOnUMActivityResultListener(new OnUMActivityResultListener() {
            public void onUMActivityResult(UMActivity activity, int requestCode,
                    int resultCode, Intent data) {
            	 if (resultCode == Activity.RESULT_OK && requestCode == 123) {
            		 Uri uri = null;
            		 if (data != null && data.getData() != null){
            			 uri = data.getData();
            		 }
            		 // A camera capture may return no data Uri, so the MediaStore Uri from
            		 // selectTakePhotos stands in.
            		 if (uri == null && ppName != null){
            			 uri = ppName;
            		 }
            		 //得到的filed的路径
                	 String[] proj = {MediaStore.Images.Media.DATA};
                	 Cursor cursor = context.managedQuery(uri, proj, null, null, null);
                	 // A null or empty cursor, or one without the data column, leaves filepath and
                	 // args unchanged.
                	 int idx = cursor != null ? cursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
                	 if(idx >= 0 && cursor.moveToFirst()){
                		 filepath = cursor.getString(idx);
                		 args.put("filepath", filepath);
                	 }
            	 }
			}
		});
		
		return filepath;
	}
	
	public static String selectImage(UMEventArgs args){
		String filepath = null;

		UMActivity context = args.getUMActivity();
		data = new Intent(Intent.ACTION_GET_CONTENT, null);
		data.setType("image/*");
		context.startActivityForResult(data, 123);
		try {
			filepath = getPicture(data, context, args);
		} catch (FileNotFoundException e) {
			return filepath;
		}
				
		return filepath;
    }
	
	public static String selectTakePhotos(UMEventArgs args){
		String filepath = null;
		UMActivity context = args.getUMActivity();
		
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String pName = "IMG_" + dateFormat.format(date) + ".jpg";
		
		ContentValues values = new ContentValues(); 
		values.put(MediaStore.Images.Media.TITLE, pName); 
		// Written before the capture starts so the listener can fall back to it.
		ppName = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
		data = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		data.putExtra(MediaStore.EXTRA_OUTPUT, ppName);  
		context.startActivityForResult(data, 123);
		
		try {
			filepath = getPicture(data, context, args);
		} catch (FileNotFoundException e) {
			return filepath;
		}
		
		return filepath;
	}
	
	// 适用于上传单一图片   
	private static void singleUploadUtil(UMEventArgs args, String path_tag) {
		// The same args object is reused, so each call overwrites these keys and filename, range
		// and fields before calling the service.
		args.put("serviceid", "umUploadService");
		args.put("mimetypes", "png");
		args.put("timeout", 0);
		
		//处理原始路径并且上传
		File temp = new File(path_tag);
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(temp);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				UMFile.closeQuietly(in);
			}
			// An undecodable file ends the call without calling the service, as does a missing
			// file through the empty catch.
			if (bitmap == null) return;
			
			//读图进行缩放
			float zoom = 0;
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			if (w > h)
				zoom = (float) w;
			else 
				zoom = (float) h;
			
			// Unlike UMImageService.small there is no lower bound, so small images grow: 240x160
			// gives scale 2 and 480x320.
			float scale = 480 / zoom;
			if (args.containkey("scalepixel")) {
				scale = args.getInt("scalepixel") / zoom;
			}
	        Matrix matrix = new Matrix(); 
	        matrix.postScale(scale, scale);//产生缩放后的Bitmap对象 
	        Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0, 
	                        bitmap.getWidth(), bitmap.getHeight(),matrix,true);
			
			//图片压缩
			byte[] bt = getBitmapByte(resizeBmp, 100);
			
			args.put("filename", temp.getName());
			args.put("range", bt.length);
			args.put("fields", Base64.encodeToString(bt, 0, bt.length, Base64.DEFAULT));
			UMService.callService(args);
		} catch (FileNotFoundException e) {
			
		}
	}
	   
	public static void uploadImage(UMEventArgs args) {
		String filepath = args.getString("filepath");
		singleUploadUtil(args, filepath);	
	}
	
	public static void uploadImageMulti(UMEventArgs args) {
		String filepaths = args.getString("imagepaths");
		JSONArray jSONArray;
		try {
			jSONArray = new JSONArray(filepaths);
			
			int length = jSONArray.length();
			// A JSONException at any item stops the loop; earlier items have already been passed
			// to the service.
			for(int i = 0; i < length; i++){
				// Each item is a path, or an object holding it under "filepath" as uploadImage reads it.
				JSONObject item = jSONArray.optJSONObject(i);
				singleUploadUtil(args, item != null ? item.optString("filepath") : jSONArray.getString(i));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	   
	/**
	 * Integer division puts the retry at 1025*1024 bytes or more; the second result is returned
	 * whatever its size.
	 */
	private static byte[] getBitmapByte(Bitmap bitmap, int quality){   
        ByteArrayOutputStream out = new ByteArrayOutputStream();   
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        if( (out.toByteArray().length)/1024 > 1024){
              out.reset();    
              bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);     
        }
        try { 
            out.flush();
            out.close();   
        } catch (IOException e) { 
			e.printStackTrace(); 
        }
        return out.toByteArray();   
    }
	
}

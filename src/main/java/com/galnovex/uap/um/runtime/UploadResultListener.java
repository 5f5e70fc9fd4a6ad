/*
 * Handles the activity result of an upload started by UMImageService.uploadImage and, on RESULT_OK
 * only, asks the user to confirm before an UploadConfirmListener does the work. Its
 * package-visible fields are shared with that confirm listener, which sets filename, may read a
 * preset bitmap and finally calls upArgs to encode the bitmap and send it through UMService.
 */
package com.galnovex.uap.um.runtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;

/**上传监听类*/
class UploadResultListener implements OnUMActivityResultListener {
	/**
	 * When non-null, UploadConfirmListener uploads this instead of decoding the picked image.
	 */
	Bitmap bp;
	private final UMEventArgs args;
	int imgformat;
	UMActivity context;
	String filename;
	
	UploadResultListener(UMEventArgs args) {
		super();
		this.args = args;
		this.context = null;
		this.filename = "";
		this.bp = null;
		this.imgformat = 1; //1为png,0为jpg
	}
	
	public void onUMActivityResult(UMActivity context, int requestCode, int resultCode, Intent data) {
		// Stored before the dialog opens because UploadConfirmListener uses it for the MediaStore
		// query, the content resolver and error messages.
		this.context = context;
		
		switch (resultCode) {
			case Activity.RESULT_CANCELED:
				break;
			case Activity.RESULT_OK:
				String pName = UMImageService.pName;
				
						openUploadDialog(args, pName, context, requestCode, data);
						break;
			default:
				break;
		}
	}
	
	/**上传传入的参数*/
	final void upArgs(UMEventArgs args, ProgressDialog pdialog, Bitmap bitmap) {
		args.put("filename", filename);
		
		//获取图片类型
		if(filename.endsWith(".jpg") || filename.endsWith(".jpeg")){
			imgformat = 0;
		}else if(filename.endsWith(".png")){
			imgformat = 1;
		}
		
		// Quality 30, redone once at 25 when the result is over 100 KB.
		byte[] bt = UMImageService.getBitmapByte(bitmap, imgformat, 30);  //压缩并且转化为字节
		args.put("serviceid", "umUploadService");
		args.put("mimetypes", imgformat == 0 ? "jpg" : "png");
		args.put("range", bt.length);
		args.put("fields", Base64.encodeToString(bt, 0, bt.length, Base64.DEFAULT));
		args.put("timeout", 0);
		UMService.callService(args);
        // Recycled after the call, so callers must not draw this bitmap again.
        if(bitmap != null) bitmap.recycle();
        bitmap = null;
	}
	
	/**上传提示函数*/
	private void openUploadDialog(final UMEventArgs args, String pName, final UMActivity context, final int requestCode, final Intent data) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// Shown only when the user confirms, by UploadConfirmListener.
		final ProgressDialog pdialog = new ProgressDialog(context);
		dialog.setMessage("确定上传？");
		dialog.setPositiveButton("是", new UploadConfirmListener(this, pdialog, requestCode, data, args)).setNegativeButton("否", new UploadCancelListener(this)).show();
	}
}

/*
 * Runs when the user confirms an upload: it shows a progress dialog, opens the picked or captured
 * image, decodes it or reuses a preset bitmap, scales it with UMImageService.small and hands it to
 * UploadResultListener.upArgs. It reads and writes the result listener's fields bp, filename and
 * context, which onUMActivityResult sets before this dialog exists. Any exception is shown as a
 * message and the progress dialog is dismissed on every path.
 */
package com.galnovex.uap.um.runtime;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;

import com.galnovex.uap.um.base.UMEventArgs;

import java.io.InputStream;

/**上传确认按钮事件监听类*/
class UploadConfirmListener implements DialogInterface.OnClickListener {
	final UploadResultListener resultListener;
	private final ProgressDialog pdialog;
	
	private final int requestCode;
	private final Intent data;
	private final UMEventArgs args;
	
	UploadConfirmListener(UploadResultListener resultListener, ProgressDialog pdialog, int requestCode, Intent data, UMEventArgs args) {
		super();
		this.resultListener = resultListener;
		this.pdialog = pdialog;
		this.requestCode = requestCode;
		this.data = data;
		this.args = args;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		InputStream stream = null;
		this.pdialog.setProgress(0);
		this.pdialog.setTitle("请稍候");
		this.pdialog.setMessage("正在上传...");
		this.pdialog.getWindow().setGravity(Gravity.CENTER);
		this.pdialog.show();
		try {
			// Code 3 is chooseImage's camera launch, whose result may lack a data Uri, so
			// UMImageService.ppName stands in; other codes, such as the gallery's 33, use the
			// returned Uri.
			if (requestCode == 3) {
				
				Uri uri = null;
				if (data != null && data.getData() != null){
					uri = data.getData();
				}
				
				if (uri == null && UMImageService.ppName != null){
					uri = UMImageService.ppName;
				}
				stream = getPicture(uri);
			} else {
				stream = getPicture(data.getData());
			}
			
			try {
				upInput(args, pdialog, stream);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultListener.context.showMessage("错误", e.getMessage());
		} finally {
			this.pdialog.dismiss();
	
		}
	}

	private void upInput(UMEventArgs args, ProgressDialog pdialog, InputStream stream) {
		Bitmap bp = null;
		if (resultListener.bp != null) {
			bp = resultListener.bp;
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Sampling by 2 halves each side, so 4000x3000 decodes as 2000x1500, at 2 bytes per
			// pixel with ARGB_4444.
			options.inSampleSize = 2;
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			bp = BitmapFactory.decodeStream(stream, null, options);
		}
		
		Bitmap bitmap = UMImageService.small(bp, args);  //缩放图片
		
		//上传
		resultListener.upArgs(args, pdialog, bitmap);
	}

	private InputStream getPicture(Uri imageUri) throws Exception {
		
		// When isRedMi is set, photopath is not written and filename keeps its previous value,
		// which then decides the format in upArgs.
		if (!UMImageService.isRedMi) {
			String[] proj = {MediaStore.Images.Media.DATA};
		
			Cursor cursor = resultListener.context.managedQuery(imageUri, proj, null, null, null);
			if (cursor == null) throw new Exception("保存照片失败，请检查您的储存卡");
	
			// Throws when the column is absent; onClick catches it and shows the message.
			int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			String absFilename = cursor.getString(idx);
			this.args.put("photopath", absFilename);
		
			// Keeps the part after the last slash, so "a/b/IMG_1.jpg" becomes "IMG_1.jpg"; with no
			// slash lastIndexOf gives -1 and the whole string is kept.
			String fn = absFilename.substring(absFilename.lastIndexOf("/") + 1);
			resultListener.filename = fn;
		}
		
		InputStream is = resultListener.context.getContentResolver().openInputStream(imageUri);
		
		return is;
	}
}

/*
 * Lets a web page pick images from the gallery, take a photo, or pick video or files, and uploads
 * gallery picks and photos in a background job. handle stores the host and request options in
 * fields, then openPicker launches the matching screen; gallery and camera results return through
 * onActivityResult under request codes 37120 and 37121. Those results become name/value pair lists
 * in param2, photos optionally get a watermark, and the lists go as JSON to UploadFileJob while
 * the host activity shows a progress dialog. Video and file picks are passed on to
 * MoreOptionClickListener. execute2 drops the host reference.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.attachment.jsbridge.model.SignWatermark;
import com.selrivo.youpu.check.CameraHelper;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.attachment.CustomGalleryActivity;
import com.galnovex.chaoke.base.esn.attachment.MoreOptionClickListener;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.jobs.UploadFileJob;
import com.galnovex.chaoke.base.esn.manager.JobManagerWrapper;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 打开图片选择
 */
public class MediaPickerHandler extends JsBridgeHandler {
	/**
	 * Path of the temp file the camera writes to, set in openPicker and read back when request
	 * 37121 returns.
	 */
	private String capturePath = null;
	/**
	 * Kept so onActivityResult can reach the page's activity after the picker screen closes.
	 */
	private WebBrowserFragment host;
	// 拍照
	private int watermarkType;
	/**
	 * 0 sends the camera launch through ToolsPagerView, any other value through CameraHelper; both
	 * receive the value.
	 */
	private int frontOrRear;
	private SignWatermark watermark;
	/**
	 * Cleared at the start of each pick result. Each upload serializes only the entries of the
	 * current pick.
	 */
	private List<List<ExtraNameValuePair>> param2 = new ArrayList<>();

	public MediaPickerHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void handle(final WebBrowserFragment host, JSONObject json) {
		this.host = host;
		JSONObject jsonObject = json.optJSONObject("parameters");
		// parameters must be present, as jsonObject is used unchecked; type 1 is gallery, 2 video,
		// 3 file, 4 camera, and any other value opens nothing.
		int type = jsonObject.optInt("type");
		String maxSelectNum = jsonObject.optString("maxselectnum");
		watermarkType = jsonObject.optInt("watermark_type");
		frontOrRear = jsonObject.optInt("frontOrRear");
		if(watermarkType == 1) {
			// Watermark data is parsed only when watermark_type is 1 and is used when the photo
			// comes back.
			watermark = GsonUtils.toObject(jsonObject.optJSONObject("watermark"),SignWatermark.class);
		}
		openPicker(type, maxSelectNum);
	}

	private void openPicker(int type, String maxSelectNum) {
		MoreOptionClickListener listener = new MoreOptionClickListener(host, 0);
		switch (type) {
			case 1: {
				Intent intent = new Intent(host.getActivity(), CustomGalleryActivity.class);
				intent.setAction("action_multiple_pick");
				if (StringUtil.isNotEmptyOrNull(maxSelectNum)) {
					// maxselectnum must be numeric text when present, or Integer.valueOf throws
					// NumberFormatException; an empty value sends no limit extra.
					intent.putExtra("maxselectnum", Integer.valueOf(maxSelectNum));
				}
				host.startActivityForResult(intent, 37120);
			}
			break;
			case 2:
				listener.onAddVideo();
				break;
			case 3:
				listener.onAddFile();
				break;
			case 4:
				try {
					// createTempFile builds the name from the Util.createFileName(16) prefix plus
					// its own digits and .jpg, in the app's external Pictures folder; an
					// IOException is printed and no camera opens.
					File cameraFile = File.createTempFile(Util.createFileName(16), ".jpg", host.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
					capturePath = cameraFile.getAbsolutePath();
					if (!TextUtils.isEmpty(capturePath)) {
						if(frontOrRear == 0){
							ToolsPagerView.checkPersimission(host,cameraFile,frontOrRear,37121);
						}else{
							CameraHelper.takePhotoWithPermission(host,cameraFile,frontOrRear,37121);
						}

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is read only for the camera. For the gallery a null data means nothing is processed.
		if (requestCode == 37120) {
			if (data != null) {
				param2.clear();
				String[] total_path = data.getStringArrayExtra("all_path");
				// Each path becomes one pair list, e.g. two paths give param2 = [[file_upload=p1,
				// listType=1], [file_upload=p2, listType=1]].
				for (String path : total_path) {
					List<ExtraNameValuePair> param1 = new ArrayList<>();
					param1.add(new ExtraNameValuePair("file_upload", path));
					param1.add(new ExtraNameValuePair("listType", "1"));
					param2.add(param1);
				}
				if(param2 != null && param2.size() > 0){
					uploadFiles();
				}
			}
		} else if(requestCode == 37121) {
			if (resultCode == Activity.RESULT_OK && capturePath != null && host.getActivity() != null) {
				param2.clear();
				List<ExtraNameValuePair> param1 = new ArrayList<>();
				// The photo is first scaled toward screen size and written back over capturePath;
				// a compression failure shows a toast, but the path is still uploaded.
				Bitmap bitmap = BitmapUtils.getSmallBitmapForPath(host.getActivity(), capturePath,DensityUtils.getScreenWidth(host.getActivity()),DensityUtils.getScreenHeight(host.getActivity()));
				try {
					BitmapUtils.compressAndGenImage(bitmap,capturePath, Integer.MAX_VALUE);
				}catch (IOException e){
					ToastUtil.showShortToast(host.getActivity(),"图片压缩失败，请重新拍摄");
					e.printStackTrace();
				}
				param1.add(new ExtraNameValuePair("file_upload", capturePath));
				//添加水印
                if(watermarkType == 1){
					// Reloads the image at display size, draws username, address and content on it
					// and overwrites capturePath; the upload entry holds only the path, so the
					// watermarked file is what gets uploaded.
					WindowManager wm = host.getActivity().getWindowManager();
					int widthNew = wm.getDefaultDisplay().getWidth();
					int heightNew = wm.getDefaultDisplay().getHeight();
					Bitmap bitmapNew = BitmapUtils.getImage(capturePath,widthNew,heightNew);
					String word = watermark.getUsername();
					String time = watermark.getAddress();
					String note = "  "+watermark.getContent();
					Bitmap newBitmap = BitmapUtils.addWatermarkBitmap(host.getActivity(), bitmapNew, word, time, note, R.drawable.sign_warter_note);
					BitmapUtils.saveBitmap2File(newBitmap, capturePath);
				}
				param1.add(new ExtraNameValuePair("listType", "1"));
				param2.add(param1);
				if(param2 != null && param2.size() > 0){
					uploadFiles();
				}
				// Registers the photo with the media scanner after the upload job is queued.
				MediaScannerConnection.scanFile(host.getActivity(), new String[]{capturePath}, null, null);
			}
		}
	}

	@Override
	public void execute2() {
		host = null;
	}
	
	private void uploadFiles() {
		// Without an activity nothing is uploaded; the activity must implement IProgressDialog or
		// the cast fails.
		if (host.getActivity() != null) {
			((IProgressDialog) host.getActivity()).showProgressDialog("上传文件中...");

			// The job receives this pick's whole list as one JSON string.
			JobManagerWrapper.getInstance().getJobManager().addJobInBackground(new UploadFileJob(GsonUtils.toJson(param2)));
		}
	}
}

/*
 * A full-screen activity that hosts a UMTwoDCode. It copies frame settings from the launching
 * intent's extras into the scanner's properties, and forwards resume, pause and destroy to the
 * scanner. On API 23 and later it asks for the camera permission, and a refusal shows a toast and
 * closes the activity. An image picked through the scanner's gallery button comes back to
 * onActivityResult and is decoded as a QR code. A non-empty decode returns the same result code
 * and "code" extra that a live scan sets.
 */
package com.galnovex.uap.um.control;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.UMDevice;

import java.util.Hashtable;

public class UMTwoDCodeActivity extends UMActivity {

	private LinearLayout ll = null;
	private UMTwoDCode scannerView;
	private TextView txtResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UMAttributeSet attrs = new UMAttributeSet();

		ll = new LinearLayout(this);
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		setContentView(ll);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermission();
		}

		scannerView = new UMTwoDCode(UMTwoDCodeActivity.this);
		scannerView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Bundle b = new Bundle();
		// The intent must carry an extras bundle, because getExtras returns null when there is
		// none.
		b = this.getIntent().getExtras();
		String framewidth = b.getString("framewidth");
		String frameheight = b.getString("frameheight");
		String frametext = b.getString("frametext");
		String framevisible = b.getString("framevisible");
		String frameleft = b.getString("frameleft");
		String frametop = b.getString("frametop");
		String frameclose = b.getString("frameclose");
		String hastoast = b.getString("hastoast");
		String formatcode = b.getString("formatcode");

		// An extra that is absent is read as null and passed to setProperty as is.
		scannerView.setProperty("framewidth", framewidth);
		scannerView.setProperty("frameheight", frameheight);
		scannerView.setProperty("frametext", frametext);
		scannerView.setProperty("framevisible", framevisible);
		scannerView.setProperty("frameleft", frameleft);
		scannerView.setProperty("frametop", frametop);
		scannerView.setProperty("frameclose", frameclose);
		scannerView.setProperty("hastoast", hastoast);
		scannerView.setProperty("formatcode", formatcode);
		ll.addView(scannerView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scanner resumes after the activity, so its camera setup runs once the activity is
		// active again.
		scannerView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		scannerView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scannerView.onDestroy();
	}

	@Override
	public void onInit(Bundle bundle) {

	}

	@Override
	public String getControllerName() {
		return null;
	}

	@Override
	public String getContextName() {
		return null;
	}

	@Override
	public String getNameSpace() {
		return null;
	}

	public UMTwoDCode getTwoDCode() {
		return scannerView;
	}

	/**
	 * Links the request in checkPermission to the matching branch in onRequestPermissionsResult.
	 */
	private static final int permissionCode = 4321;

	// 检查权限
	private void checkPermission() {

		// The request is asynchronous, so onCreate goes on building the scanner without waiting
		// for the user's answer.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(
							UMTwoDCodeActivity.this,
							new String[] { Manifest.permission.CAMERA },
							permissionCode);
		}
	}

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case permissionCode: {
			// An empty grantResults array, which occurs when the request is interrupted, is
			// treated like a denial. A grant needs no action because the scanner is already set
			// up.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				Toast.makeText(UMTwoDCodeActivity.this, "无法开启二维码扫描，请授予相机权限",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a gallery pick that returns RESULT_OK is handled; a cancelled pick leaves scanning
		// as it was.
		if (requestCode != UMTwoDCode.REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY)
			return;
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				//获取选中图片的路径
				Uri uri = data.getData();
				String path = UMDevice.getUriToPath(this, uri);
				
				Result r = parseQRcodeBitmap(path);
				
				if (r != null) {
					String backCode = r.getText();
					// 对返回结果进行处理
					if (!TextUtils.isEmpty(backCode)) {

						Intent intent = new Intent();
						intent.putExtra("code", backCode);
						// Same result code and "code" extra as a live scan, so the caller cannot
						// tell the two sources apart.
						setResult(32142, intent);
						finish();
					} else {
						Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * 解析二维码(图)
	 */
	private Result parseQRcodeBitmap(String bitmapPath) {
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
		Result result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 先获取原大小

		BitmapFactory.decodeFile(bitmapPath, options);
		options.inSampleSize = options.outHeight / 400; // 获取新的大小
		if (options.inSampleSize <= 0)
			options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
		UMTwoDCodeUtils source = new UMTwoDCodeUtils(bitmap);
		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		try {
			result = reader.decode(bitmap1, hints);
		} catch (Exception e) {

		}
		return result;
	}
}

/*
 * Bridges script commands to Android device features. Most public static methods take a
 * UMEventArgs map and read their parameters from it. They then call a system service or start an
 * activity, write results back into the same map and pass it to RTHelper.execCallBack, often
 * between RTHelper.enterService and exitService. Methods that wait on another activity register an
 * OnUMActivityResultListener on the UMActivity and start it for a result; some of them match
 * request codes such as 1, 3, 1000, 12311, 32142 and 111. The photo flows carry their arguments
 * across that round trip as args.toString() text in the "cameraimgname" preferences. Static fields
 * hold state shared by paired calls, and FTP transfers run on new threads that run the callback
 * when done.
 */
package com.galnovex.uap.um.runtime;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.galnovex.uap.um.base.UMDslConfigure;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.control.UMHRCalendarView;
import com.galnovex.uap.um.control.UMMapActivity;
import com.galnovex.uap.um.control.UMTwoDCodeActivity;
import com.galnovex.uap.um.control.UMTwoDCodeUtils;
import com.galnovex.uap.um.control.tellservice.ListeningCallService;
import com.galnovex.uap.um.control.zxingtwodcode.camera.CameraManager;
import com.galnovex.uap.um.core.OnDestroyListener;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.device.UMDeviceResource;
import com.galnovex.uap.um.device.UMDialogListener;
import com.galnovex.uap.um.dsl.video.VideoCameraRecordActivity;
import com.galnovex.uap.um.location.AMapLocProcessor;
import com.galnovex.uap.um.location.LocationFactory;
import com.galnovex.uap.um.location.LocationProcessor;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.service.UMBroadcastReceiver;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.SimpleCallback;
import com.galnovex.uap.um.util.UMContactUtil;
import com.galnovex.uap.um.util.UMEmployee;
import com.galnovex.uap.um.util.UMOpenLocalFile;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMDevice {

	/**
	 * Timestamp name of the last QR image written by createTwocodeImage. It is static, so it
	 * survives between calls.
	 */
	private static String codeName;
	/**
	 * Minimum gap in milliseconds between handled shake events in sensorEventListener. Events
	 * arriving sooner than 1000 ms after the last handled one are dropped.
	 */
	private static final int UPTATE_INTERVAL_TIME = 1000;
	/**
	 * Set by listenGravitySensor and cleared by closeGravitySensor. trembleScreenAction only
	 * vibrates while it is non-null.
	 */
	public static Vibrator vibrator;

	/**
	 * Delegates entirely to UMDeviceResource.getTelephoneContent; no callback is run here.
	 */
	public static void openAddressBook(UMEventArgs args) {
		UMDeviceResource rs = new UMDeviceResource(args.getUMActivity());
		rs.getTelephoneContent();
	}

	/**
	 * Converts the integer from WifiInfo.getIpAddress into dotted text and returns it without
	 * running a callback. With no Wi-Fi address the int is 0 and the text is 0.0.0.0.
	 */
	public static String getWifiIP(UMEventArgs args) {
		RTHelper.enterService(UMDevice.class, "getWifiIP", args);
		WifiManager wifiManager = (WifiManager) args.getUMActivity()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiinfo.getIpAddress();
		// The lowest byte is printed first, so 0x0101A8C0 gives 0xC0, 0xA8, 0x01, 0x01, that is
		// 192.168.1.1.
		String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
				+ ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
		RTHelper.exitService(UMDevice.class, "getWifiIP", args);
		return ip;
	}

	/**
	 * Decodes a QR code from the image file named by "src" and reports through exactly one
	 * callback. "result" holds the decoded text. "error" holds a message when the path is empty,
	 * loading throws, nothing is found or the decoded text is empty.
	 */
	public static void readQRCode(UMEventArgs args) {
		RTHelper.enterService(UMDevice.class, "readQRCode", args);
		String path = args.getString("src");
		if (TextUtils.isEmpty(path)) {
			args.put("error", "图片路径不存在");
			RTHelper.execCallBack(args);
			return;
		}

		Result result = null;
		try {
			// parseQRcodeBitmap returns null rather than throwing when no code is found, so this
			// catch only sees failures while loading the image.
			result = parseQRcodeBitmap(path);
		} catch (Exception e) {
			args.put("error", "图片路径错误");
			RTHelper.execCallBack(args);
			return;
		}
		if (result != null) {
			String datas = result.getText();
			if (!TextUtils.isEmpty(datas)) {
				args.put("result", datas);
				RTHelper.execCallBack(args);
			} else {
				args.put("error", "识别失败");
				RTHelper.execCallBack(args);
			}
		} else {
			args.put("error", "识别失败");
			RTHelper.execCallBack(args);
		}

		RTHelper.exitService(UMDevice.class, "readQRCode", args);
	}

	/**
	 * Starts an activity for a script-chosen intent action, optionally with a data URI from "uri".
	 * The callback runs right after startActivity returns, not when the started activity finishes.
	 */
	public static void openSystemRequest(UMEventArgs args) {
		args.check("action");
		RTHelper.enterService(UMDevice.class, "openSystemRequest", args);
		Uri uri = null;
		String uristr = args.getString("uri");
		if (!TextUtils.isEmpty(uristr)) {
			uri = Uri.parse(args.getString("uri"));
		}
		String ibaction = args.getString("action");
		String action = null;
		// A dot after the first character marks a fully qualified action, which is kept as is.
		// Otherwise the short name is prefixed: "VIEW" becomes android.intent.action.VIEW, while
		// "com.demo.SCAN" is used unchanged. A string starting with a dot, such as ".X", is
		// prefixed too, because indexOf then returns 0.
		if (ibaction.indexOf(".") > 0) {
			action = ibaction;
		} else {
			action = "android.intent.action." + ibaction;
		}
		Intent intent = new Intent(action);
		if (uri != null) {
			intent.setData(uri);
		}
		args.getUMActivity().startActivity(intent);
		RTHelper.execCallBack(args);
		RTHelper.exitService(UMDevice.class, "openSystemRequest", args);
	}

	/**
	 * Copies every top-level key of the JSON object into the intent as a String extra via
	 * optString. Numbers and nested objects arrive in their text form. The same intent is mutated
	 * and returned.
	 */
	private static Intent getIntent(JSONObject json, Intent inte) {
		Iterator iterator = json.keys();
		String key = null;
		while (iterator.hasNext()) {
			key = iterator.next().toString();
			inte.putExtra(key, json.optString(key));
		}
		return inte;
	}

	/**
	 * Launches another installed app by package name, passing the optional "param" object as
	 * string extras. An unknown package makes getPackageInfo throw NameNotFoundException, which
	 * becomes an error callback. Both callbacks use a new UMEventArgs that copies only "callback"
	 * and "callback_object" from the caller.
	 */
	public static void openApp(UMEventArgs args) {
		UMActivity umActivity = args.getUMActivity();
		String pckName = args.getString("android_packagename");
		JSONObject param = args.getJSONObject("param");
		try {
			PackageInfo info = umActivity.getPackageManager().getPackageInfo(
					pckName, 0);
			// An ACTION_MAIN intent limited to that package lists its main activities. No launcher
			// category is set, so any MAIN activity of the package can come first.
			Intent resolveInent = new Intent(Intent.ACTION_MAIN, null);
			resolveInent.setPackage(info.packageName);
			List<ResolveInfo> resolveinfoList = umActivity.getPackageManager()
					.queryIntentActivities(resolveInent, 0);

			// The first match is started. An empty list makes iterator().next() throw
			// NoSuchElementException, which is outside the NameNotFoundException catch.
			ResolveInfo resovleinfo = resolveinfoList.iterator().next();
			if (resovleinfo != null) {
				String packageName = resovleinfo.activityInfo.packageName;
				String className = resovleinfo.activityInfo.name;
				Intent inte = new Intent(Intent.ACTION_MAIN);
				if (param != null) {
					inte = getIntent(param, inte);
				}
				ComponentName cn = new ComponentName(packageName, className);
				inte.setComponent(cn);
				umActivity.startActivity(inte);

				UMEventArgs umargs = new UMEventArgs(umActivity);
				umargs.put("code", "1");
				umargs.put("_status", "success");
				umargs.put("status", "打开成功");
				umargs.put("statuscode", "");
				String callback = args.getString("callback", "");
				Object obj = args.get("callback_object");
				umargs.put("callback", callback);
				umargs.put("callback_object", obj);
				RTHelper.execCallBack(umargs);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			UMEventArgs umargs = new UMEventArgs(umActivity);
			umargs.put("_status", "error");
			// On failure the status text and code "0" are packed into one JSON string under
			// "statuscode", whereas the success path puts code and status as separate keys.
			JSONObject obj = new JSONObject();
			try {
				obj.put("status", "没有访问权限或者应用不存在");
				obj.put("code", "0");
				umargs.put("statuscode", obj.toString());
				String callback = args.getString("callback", "");
				Object obj2 = args.get("callback_object");
				umargs.put("callback", callback);
				umargs.put("callback_object", obj2);
				RTHelper.execCallBack(umargs);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Opens a URL in whatever app handles ACTION_VIEW by building fresh args and routing them
	 * through openSystemRequest, which expands "VIEW". A fixed default page is used when "url" is
	 * absent. The caller's callback is not copied to the new args.
	 */
	public static void openWebView(UMEventArgs args) {
		UMEventArgs newargs = new UMEventArgs(args.getUMActivity());
		newargs.put("uri",
				args.getString("url", "http://www.homepage.example"));
		newargs.put("action", "VIEW");
		openSystemRequest(newargs);
	}

	/**
	 * Reports whether the network, GPS and passive location providers are switched on, as booleans
	 * in one object such as {"net":true,"gps":false,"passive":true}. The object goes to the
	 * callback under "gpsstatus" and its text is also returned.
	 */
	public static String getLocationInfo(UMEventArgs args) {
		RTHelper.enterService(UMDevice.class, "getLocationInfo", args);
		LocationManager locationManager = (LocationManager) args
				.getUMActivity().getSystemService(Context.LOCATION_SERVICE);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("net",
					locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
			jsonObj.put("gps",
					locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
			jsonObj.put("passive",
					locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		args.put("gpsstatus", jsonObj);
		RTHelper.execCallBack(args);
		RTHelper.exitService(UMDevice.class, "getLocationInfo", args);
		return jsonObj.toString();
	}

	/**
	 * Script entry for device details. It builds the JSON through the Context overload, optionally
	 * stores it under "bindfield" and refreshes binding, then runs "callback" directly on the
	 * activity rather than through RTHelper. A JSONException leaves the object null, so no
	 * callback runs and "" is returned.
	 */
	public static String getDeviceInfo(UMEventArgs args) {
		RTHelper.enterService(UMDevice.class, "getDeviceInfo", args);
		UMActivity umActivity = args.getUMActivity();
		JSONObject jsonObj = null;
		try {
			jsonObj = getDeviceInfo(umActivity);
			if (args.containkey("bindfield")) {
				umActivity.getUMContext().setValue(args.getString("bindfield"),
						jsonObj);
				umActivity.dataBinding();
			}
			if (args.containkey("callback")) {
				String callback = args.getString("callback", "");
				if (!Common.isEmpty(callback)) {
					umActivity.run(callback, args);
				}
			}
		} catch (JSONException e) {
		}
		RTHelper.exitService(UMDevice.class, "getDeviceInfo", args);
		return jsonObj == null ? "" : jsonObj.toString();
	}

	/**
	 * Collects identifiers, build properties and screen size into one JSON object. getDeviceId
	 * requires the phone-state permission, and from Android 6.0 getMacAddress returns a fixed
	 * placeholder address.
	 */
	@SuppressLint("NewApi")
	public static JSONObject getDeviceInfo(Context ctx) throws JSONException {
		final TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager) ctx
				.getSystemService(ctx.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		final String tmDevice = tm.getDeviceId();
		JSONObject jobj = new JSONObject();
		// Above SDK 8 the device id is Build.SERIAL followed directly by the telephony id, with no
		// separator. "imei" below still holds the telephony id alone.
		if (Build.VERSION.SDK_INT > 8) {
			jobj.put("deviceid", new StringBuilder(String.valueOf(Build.SERIAL)).append(
					tmDevice).toString());
		} else {
			jobj.put("deviceid", tmDevice);
		}
		// An SSID of zero or one character becomes empty. A longer one loses its first and last
		// character.
		String id = info.getSSID();
		// strip the quotes around the SSID
		id = id.length() > 1 ? id.substring(1, id.length() - 1) : "";
		jobj.put("wfaddress", mac);
		jobj.put("ssid", id);
		jobj.put("imei", tmDevice);
		jobj.put("model", android.os.Build.MODEL);
		jobj.put("os", "android");
		jobj.put("version", android.os.Build.VERSION.RELEASE);
		jobj.put("version_name", android.os.Build.VERSION.RELEASE);
		jobj.put("kversion", "3.4.5");
		jobj.put("cpu", android.os.Build.CPU_ABI);
		jobj.put("manufacturer", android.os.Build.MANUFACTURER);
		jobj.put("bootloader", android.os.Build.BOOTLOADER);
		DisplayMetrics dm = new DisplayMetrics();
		// Screen data is added only when the context is an Activity, because the window manager
		// comes from it. From SDK 17 getRealMetrics counts the full panel including system bars;
		// older releases report the app area only.
		if (ctx instanceof Activity) {
			Activity at = (Activity) ctx;
			if (Build.VERSION.SDK_INT >= 17) {
				at.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
			} else {
				at.getWindowManager().getDefaultDisplay().getMetrics(dm);
			}
			// scaledDensity includes the user's font-size setting, so it can differ from the
			// density that px2dip divides by.
			final float density = dm.scaledDensity;
			JSONObject jobj2 = new JSONObject();
			jobj2.put("width", px2dip(ctx, dm.widthPixels));
			jobj2.put("height", px2dip(ctx, dm.heightPixels));
			jobj2.put("density", density);
			jobj.put("screen", jobj2);
		}
		return jobj;
	}

	/**
	 * Converts pixels to density-independent pixels, rounding to nearest by adding 0.5 before the
	 * int cast. 720 px at density 1.5 gives 480 + 0.5, truncated to 480; 1081 px at 2.0 gives
	 * 540.5 + 0.5 = 541.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** The shake answer: two short vibrations, when the shake listener holds a vibrator. */
	public static void trembleScreenAction() {
		if (vibrator != null) {
			// The pattern alternates off and on times in milliseconds: 100 off, 400 on, 100 off,
			// 400 on. The repeat index -1 plays it once.
			vibrator.vibrate(new long[] { 100, 400, 100, 400 }, -1);
		}
	}

	/**
	 * Vibrates once for "s" milliseconds, or 500 when the key is absent.
	 */
	public static void vibrator(UMEventArgs args) {
		Vibrator v = (Vibrator) args.getUMActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		v.vibrate(args.getLong("s", 500));
	}

	/**
	 * Empty body; calling it does nothing.
	 */
	public static void BBB(UMEventArgs args) {
	}

	/**
	 * Opens a local file in whatever app the platform picks for its type. The type must be one
	 * UMOpenLocalFile recognises; otherwise only a message is shown. Any exception on the way
	 * shows a message instead of opening.
	 */
	public static void openFile(UMEventArgs args) {
		args.check("filename");
		args.check("filetype");
		args.check("filepath");
		String filename = args.getString("filename");
		if (UMOpenLocalFile.ishavethisfile(args.getString("filetype"))) {
			Intent intent;
			File file = null;
			try {
				String v = "";
				// The type is normalised to start with a dot so it can be searched for inside the
				// name.
				if (args.getString("filetype").startsWith(".")) {
					v = args.getString("filetype");
				} else {
					v = "." + args.getString("filetype");
				}

				int fillen = args.getString("filename").lastIndexOf(v);
				int isfil = args.getString("filename").lastIndexOf(".");
				// The name keeps its own extension only when it contains both the dotted type and
				// a dot. Otherwise UMFile.joinFileName adds the type: "report" with type "pdf" is
				// joined, while "report.pdf" is used as given.
				String filelastname = (fillen != -1 && isfil != -1) ? args
						.getString("filename").substring(
								args.getString("filename").lastIndexOf("."),
								args.getString("filename").length())
						: "";
				// Directory and name are joined with exactly one slash, whether or not filepath
				// already ends in one.
				if (TextUtils.isEmpty(filelastname)) {
					if (!args.getString("filepath").endsWith("/")) {
						filename = args.getString("filepath") + "/"
								+ UMFile.joinFileName(args.getString("filename"), args
										.getString("filetype"));
					} else {
						filename = args.getString("filepath")
								+ UMFile.joinFileName(args.getString("filename"), args
										.getString("filetype"));
					}
				} else {
					if (!args.getString("filepath").endsWith("/")) {
						filename = args.getString("filepath") + "/"
								+ args.getString("filename");
					} else {
						filename = args.getString("filepath")
								+ args.getString("filename");
					}
				}
				// ThirdControl.getFile turns the joined path into a File. Its absolute path
				// decides below whether the file sits in app-private storage.
				File f = ThirdControl.getFile(args.getUMActivity(), filename);
				String copyPath = "";
				filename = f.getAbsolutePath();
				file = new File(filename);
				if (file.exists()) {
					// The copy target is the app's external files directory plus the bare
					// "filename" argument, without any directory part.
					copyPath = args.getUMActivity().getExternalFilesDir(null).getPath()
							+ "/" + args.getString("filename");
					// files in the app's private data dir are copied out so other apps can open them
					if (filename.startsWith("/data/data/")
							|| filename.startsWith("/data/user/")) {
						// copyFile's return code is not checked; the intent is built for the copy
						// path either way.
						copyFile(filename, copyPath);
						file = new File(copyPath);
						intent = UMOpenLocalFile.getAttachmentIntent(
								args.getUMActivity(), file,
								args.getString("filetype"));
					} else {
						intent = UMOpenLocalFile.getAttachmentIntent(
								args.getUMActivity(), file,
								args.getString("filetype"));
					}
					// With no app able to open the type, startActivity throws
					// ActivityNotFoundException. The catch below turns that into a message.
					args.getUMActivity().startActivity(intent);
				} else {
					args.getUMActivity().showMessage("the file not exists");
				}
			} catch (Exception e) {
				e.printStackTrace();
				args.getUMActivity().showMessage(
						"we can't find application with opened file");
			}
		} else {
			args.getUMActivity().showMessage("不支持此格式文件");
		}
	}

	private static File photoName = new File(Environment
			.getExternalStorageDirectory(), "IMG_"
			+ SystemClock.currentThreadTimeMillis() + ".jpg");
	/**
	 * Camera used by the flash switches. It is either borrowed from the scanner's CameraManager,
	 * or opened here and later released by closeFlash.
	 */
	private static Camera m_Camera = null;

	// returns 0 on success, 1 if the source is missing, 2 on error
	private static int copyFile(String sourcePa, String backPa) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int byteRead = 0;
			File oldfile = new File(sourcePa);
			// A missing source returns 1 before any stream opens, so callers can tell "not found"
			// (1) from an I/O failure (2). upLoad maps the two codes to different messages.
			if (oldfile.exists()) {
				inStream = new FileInputStream(sourcePa);
				fs = new FileOutputStream(backPa);
				// Bytes move through a 1444-byte buffer until read returns -1. Each write covers
				// only the byteRead bytes actually filled.
				byte[] buffer = new byte[1444];
				while ((byteRead = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteRead);
				}
				// The streams are closed here and again in finally. A second close on a closed
				// file stream has no effect, and finally covers the exception path.
				fs.flush();
				fs.close();
				inStream.close();
				return 0;
			}
			return 1;
		} catch (Exception e) {
			Log.i("复制单个文件操作出错");
			e.printStackTrace();
			return 2;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Turns the torch off. With a scanner camera present, that camera is reused and its preview
	 * restarted so scanning continues. Otherwise the camera held from openFlash, or a freshly
	 * opened one, is switched off, stopped and released, and m_Camera is cleared so the next
	 * openFlash opens again. Exceptions are swallowed and then no callback runs.
	 */
	public static void closeFlash(UMEventArgs args) {
		RTHelper.enterService(UMDevice.class, "closeFlash", args);
		try {
			// True when no CameraManager exists, meaning this class owns the camera and must
			// release it.
			boolean ownCamera = CameraManager.get() == null;
			if (!ownCamera) {
				m_Camera = CameraManager.get().getCamera();
			} else if (m_Camera == null) {
				m_Camera = Camera.open();
			}
			Camera.Parameters parameters = m_Camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			m_Camera.setParameters(parameters);
			if (ownCamera) {
				m_Camera.stopPreview();
				m_Camera.release();
				m_Camera = null;
			} else {
				m_Camera.startPreview();
			}
			RTHelper.execCallBack(args);
			RTHelper.exitService(UMDevice.class, "closeFlash", args);
		} catch (Exception e) {
		}
	}

	/**
	 * Switches the flash to torch mode. Without a scanner camera it opens the device camera and
	 * keeps it in m_Camera for closeFlash. Camera.open throws when another process holds the
	 * camera, and that case ends silently without a callback.
	 */
	public static void openFlash(UMEventArgs args) {
		RTHelper.enterService(UMDevice.class, "openFlash", args);
		try {
			if (CameraManager.get() != null) {
				m_Camera = CameraManager.get().getCamera();
			} else {
				m_Camera = Camera.open();
			}
			Camera.Parameters parameters = m_Camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			m_Camera.setParameters(parameters);
			m_Camera.startPreview();
			RTHelper.execCallBack(args);
			RTHelper.exitService(UMDevice.class, "openFlash", args);
		} catch (Exception e) {
		}
	}

	/**
	 * Starts an identity-check activity in another installed app by explicit package and class,
	 * passing six string extras, with request code 9999. The returned args are filled only later,
	 * when the result arrives; at return time they are empty.
	 */
	public static UMEventArgs openAuthentication(UMEventArgs args) {
		UMActivity activity = args.getUMActivity();
		final UMEventArgs umargs = new UMEventArgs(activity);
		final String callback = args.getString("callback", "");
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.asiainfo.cm10085",
				"com.asiainfo.cm10085.IdentityAuthenticationActivity"));
		intent.putExtra("transactionID", args.getString("transactionID"));
		intent.putExtra("billId", args.getString("billId"));
		intent.putExtra("account", args.getString("account"));
		intent.putExtra("channelCode", args.getString("channelCode"));
		intent.putExtra("provinceCode", args.getString("provinceCode"));
		intent.putExtra("signature", args.getString("signature"));
		activity.startActivityForResult(intent, 9999);
		// The listener does not look at requestCode, so any result delivered while it is
		// registered is treated as the check's result. A null data intent throws inside the try
		// and is swallowed, so no callback runs.
		activity.setOnUMActivityResultListener(new OnUMActivityResultListener() {
			@Override
			public void onUMActivityResult(UMActivity activity,
					int requestCode, int resultCode, Intent data) {
				try {
					boolean result = data.getExtras().getBoolean("result",
							false);
					String idCard = data.getStringExtra("idCard");
					// The JSON is built by string concatenation: result true and idCard "X" give
					// {"result":true,"idCard":"X"}.
					String resultJson = "{\"result\":" + result
							+ ",\"idCard\":\"" + idCard + "\"}";
					umargs.put("requestCode", requestCode);
					umargs.put("resultCode", resultCode);
					umargs.put("data", resultJson);
					if (!Common.isEmpty(callback)) {
						activity.run(callback, umargs);
					}
				} catch (Exception e) {
				}
			}
		});
		return umargs;
	}

	/**
	 * Takes one photo with the system camera into a new random file in external storage and hands
	 * its path to the script. The args, including "albumpath", are saved to preferences and
	 * rebuilt in the listener. The listener acts only on request code 1000 with RESULT_OK.
	 */
	public static void openCamera(final UMEventArgs args) {
		UMActivity umActivity = args.getUMActivity();
		File ff = UMFile.getExternalDirRandomFileName(args.getUMActivity(), "jpg");
		args.getString("bindfield");
		args.getString("callback", "");
		args.put("albumpath", ff.getPath());
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			int permissionCheck = ContextCompat.checkSelfPermission(umActivity,
					Manifest.permission.CAMERA);
			// The permission request is asynchronous; the capture intent below is started without
			// waiting for the answer.
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(umActivity,
						new String[]{Manifest.permission.CAMERA},
						321);
			}
			String authority = umActivity.getPackageName() + ".provider";
			uri = FileProvider.getUriForFile(umActivity, authority, new File(ff.getPath()));
		} else {
			uri = Uri.parse("file://" + ff.getPath());
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		final Object obj = args.get("callback_object");
		umActivity.startActivityForResult(intent, 1000);
		SharedPreferences sharedPreferences = umActivity.getSharedPreferences("cameraimgname",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The text form of args is stored under "filesimg", a different key from the "fileimg"
		// that savePhoto writes, so the two flows keep separate saved args.
		editor.putString("filesimg", args.toString()).commit();
		umActivity.setOnUMActivityResultListener(new OnUMActivityResultListener() {

			@Override
			public void onUMActivityResult(UMActivity activity,
					int requestCode, int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					switch (requestCode) {
					case 1000:
						UMEventArgs ar = new UMEventArgs(activity);
						SharedPreferences shar = activity
								.getSharedPreferences("cameraimgname",
										Context.MODE_PRIVATE);
						// rebuild the saved arguments from their "{k=v, ...}" text form
						String ss = shar.getString("filesimg", "");
						// Dropping the first and last characters removes the braces. The rest is
						// split on commas, then each piece on "=", keeping the first two parts.
						// "{albumpath=/a/b.jpg, callback=done}" yields albumpath "/a/b.jpg" and
						// callback "done". A value containing a comma or "=" is cut there, and
						// every value comes back as a string.
						ss = ss.subSequence(1, ss.length() - 1).toString();
						String[] pic = ss.split(",");
						for (int i = 0; i < pic.length; i++) {
							String[] st = pic[i].split("=");
							if (st.length >= 2) {
								ar.put(st[0].trim(), st[1].trim());
							}
						}
						String cameraImg = ar.getString("albumpath");
						// A non-zero EXIF rotation makes rotaingImageView rewrite the photo
						// upright in place. Its eventArgs carry no callback, so that call runs
						// none.
						int digree = readPictureDegree(cameraImg);
						if (digree != 0) {
							UMEventArgs eventArgs = new UMEventArgs(
									args.getUMActivity());
							eventArgs.put("srcpath", cameraImg);
							eventArgs.put("savepath", cameraImg);
							eventArgs.put("angle",
									String.valueOf(readPictureDegree(cameraImg)));
							cameraImg = rotaingImageView(eventArgs);
						}
						// Compression writes a separate copy and records it as "compressImgPath";
						// cameraImg still points at the full photo.
						if (ar.containkey("compressionRatio")) {
							compressionPhoto(activity, ar, cameraImg);
						}
						// The path is stored under the name given by "bindfield", or "imgPath"
						// when that is absent, and again under "imgPath" itself.
						ar.put(ar.getString("bindfield", "imgPath"),
								cameraImg);
						ar.put("imgPath", cameraImg);
						ar.remove("albumpath");
						try {
							if (!Common.isEmpty(ar.getString("callback", ""))) {
								ar.put("callback_object", obj);
								ar.put("_status", "success");
								RTHelper.execCallBack(ar);
							}
						} catch (Exception e) {
							// If the success callback throws, it is run once more with "_status"
							// set to "error".
							ar.put("callback_object", obj);
							ar.put("_status", "error");
							RTHelper.execCallBack(ar);
						}
						activity.getUMContext().setValue(ar.getString("bindfield"),
								cameraImg);
						activity.onDatabinding();
						break;
					}
				}
			}
		});

		args.setUMActivity(umActivity);
	}

	/**
	 * Reads the EXIF orientation tag and returns the clockwise rotation it records: 90, 180 or
	 * 270. Normal, flipped or transposed orientations, a missing tag and an unreadable file all
	 * give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Rotates an image file by "angle" degrees, saves it as JPEG at quality 100 to "savepath" and
	 * returns the saved path. "savepath" defaults to "srcpath". A missing or non-numeric angle
	 * keeps the initial value 100. An empty srcpath throws Error.
	 */
	public static String rotaingImageView(final UMEventArgs args)
			throws Error {
		int angle = 100;
		try {
			angle = Integer.parseInt(args.getString("angle"));
		} catch (Exception e) {
		}
		String path = args.getString("srcpath");
		String savepath = args.getString("savepath");
		if (TextUtils.isEmpty(path)) {
			throw new Error("srcpath不能为空");
		}
		if (TextUtils.isEmpty(savepath)) {
			savepath = path;
		}
		// Both paths go through ThirdControl.getFile, so relative names resolve the same way as
		// elsewhere. The resolved save path is written back into args for the callback.
		path = ThirdControl.getFile(args.getUMActivity(), path)
				.getAbsolutePath();
		savepath = ThirdControl.getFile(args.getUMActivity(), savepath)
				.getAbsolutePath();
		args.put("savepath", savepath);
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Log.i("angle2=" + angle);
		// The source is loaded through UMFile.compressBitmap with 800 and 1200 rather than decoded
		// directly, then rotated with filtering.
		Bitmap bmp = UMFile.compressBitmap(path, 0, 800, 1200);
		Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,
				bmp.getWidth(), bmp.getHeight(), matrix, true);
		File file = new File(savepath);
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// createBitmap can return the source bitmap itself when the matrix changes nothing, as
			// with angle 0. Each bitmap is therefore checked before recycling, so one object is
			// not recycled twice.
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
			if (!resizedBitmap.isRecycled()) {
				resizedBitmap.recycle();
			}
			// The callback runs only when the args name a callback or callback object. Internal
			// calls with bare args, as from openCamera, therefore stay silent.
			if (args != null
					&& (args.containkey("callback_object") || args
							.containkey("callback"))) {
				RTHelper.execCallBack(args);
			}
		}
		return file.toString();

	}
	
	/**
	 * Writes a JPEG copy of an image at quality compressionRatio × 100 into getStorageDirectory,
	 * keeping the original base name and extension; the default "0.5" gives quality 50.
	 * "/a/b/IMG_1.jpg" becomes "<storage dir>IMG_1.jpg", and that path goes into args as
	 * "compressImgPath". A source already in that directory is overwritten by its own copy.
	 */
	public static void compressionPhoto(UMActivity activity,
			UMEventArgs args,String splici){
		Float compressionRatio = Float.valueOf(args.getString("compressionRatio","0.5"));
		Bitmap btmp = BitmapUtil.newFile(activity, splici);
		// The path needs a "." after its last "/". With no dot, lastIndexOf gives -1 and substring
		// throws.
		String photngName = splici.substring(splici.lastIndexOf("/") + 1,splici.lastIndexOf("."));
		String path = getStorageDirectory(activity);
		path = path + photngName +splici.substring(splici.lastIndexOf("."));
		args.put("compressImgPath", path);
		FileOutputStream out = null;
		try {
		    out = new FileOutputStream(path);
		    btmp.compress(Bitmap.CompressFormat.JPEG, (int) (compressionRatio * 100), out);
		    out.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Returns the line number stored on the SIM, which the platform may report as null or empty;
	 * no callback runs.
	 */
	public static String getPhone(UMEventArgs args) {
		TelephonyManager telephonyManager = (TelephonyManager) args
				.getUMActivity().getSystemService(
						Context.TELEPHONY_SERVICE);
		String phone = telephonyManager.getLine1Number();
		return phone;
	}
	
	/**
	 * Trailing slash, so file names can be appended straight to getStorageDirectory's result.
	 */
	private static String FILEPATH = "/";

	/**
	 * Below SDK 23 the shared external storage root is used; from 23 on, the app-specific external
	 * files directory, which needs no storage permission to write. Both results end with FILEPATH.
	 */
	public static String getStorageDirectory(Context context) {
		if (Build.VERSION.SDK_INT < 23) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + FILEPATH;
		} else {
			return context.getExternalFilesDir(null).getAbsolutePath() + FILEPATH;
		}
	}
	
	/**
	 * Returns the fixed "temp" folder under the external storage root, with a trailing slash. The
	 * folder is not created and args are not read.
	 */
	public static String getAppAlbumPath(UMEventArgs args) {
		String custAlbumPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString()
				   + "/" +"temp"+ "/";
		return custAlbumPath;
		
	}

	/**
	 * Offers a two-item dialog, camera or gallery, and delivers the chosen image path to
	 * "bindfield" and the callback. Camera results return with request code 1 and gallery picks
	 * with 3. When "isneedcorp" is "true", a picked image first goes through cropImageUri and
	 * returns with 12311.
	 */
	public static void capturePhoto(final UMEventArgs args) {
		final File ff = UMFile.getExternalDirRandomFileName(args.getUMActivity(), "jpg");
		args.getString("callback", "");
		final String bindfield = args.getString("bindfield");
		final String isneedcorp = args.getString("isneedcorp", "false");
		final Object test = args.get("callback_object");
		args.put("albumpath", ff.getPath());

		AlertDialog alert = null;
		// savePhoto stores these args under "fileimg" and the crop flag under "isneedcorp" before
		// the dialog opens, so the listener can rebuild them after the other activity returns.
		final UMActivity act = savePhoto(args, isneedcorp);
		UMActivity activity = act;
		args.setUMActivity(activity);
		if (alert == null) {
			alert = new AlertDialog.Builder(args.getUMActivity())
				.setItems(new String[] {"打开相机", "打开相册"}, new UMDialogListener(act, args) {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera. It writes straight to ff through EXTRA_OUTPUT, so
						// its result intent carries no image.
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							Uri uri;
							if (Build.VERSION.SDK_INT >= 24) {
								int permissionCheck = ContextCompat.checkSelfPermission(act,
										Manifest.permission.CAMERA);
								if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
									ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CAMERA}, 321);
								}
								String authority = act.getPackageName() + ".provider";
								uri = FileProvider.getUriForFile(act, authority, new File(ff.getPath()));
							} else {
								uri = Uri.parse("file://" + ff.getPath());
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							intent.putExtra("return-data", false);
							act.startActivityForResult(intent, 1);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							getEventArgs().getUMActivity().startActivityForResult(intent, 3);
						}
					}
				}).create();
		}

		if (!alert.isShowing()) {
			alert.show();
		}
		
		act.setOnUMActivityResultListener(new OnUMActivityResultListener() {
			@Override
			public void onUMActivityResult(UMActivity activity,
					int requestCode, int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					switch (requestCode) {
					case 3:
					case 12311:
						// The crop flag is read back from preferences rather than from the
						// captured local, so it reflects the most recent savePhoto call.
						String isneedcorp = getShearCompression(activity, "isneedcorp");
						String ab = "";
						// A crop result (12311) uses the crop output file ff. An uncropped gallery
						// pick resolves the picked URI to a file path. A pick with cropping on
						// instead launches the crop and waits for 12311.
						if (requestCode == 12311
								|| isneedcorp.equals("false")) {
							if (isneedcorp.equals("false")) {
								if (data == null)
									return;
								ab = getUriToPath(activity, data.getData());
							} else {
								ab = ff.getAbsolutePath();
							}
							// ag is the caller's own args object, so the keys added here stay on
							// it after the callback.
							UMEventArgs ag = args;
							ag.put(ag.getString("bindfield"), ab);
							ag.put("imgPath", ab);
							ag.remove("albumpath");
							try {
								if (!Common.isEmpty(ag.getString("callback", ""))) {
									ag.put("callback_object", test);
									RTHelper.execCallBack(ag);
								}

							} catch (Exception e) {
							}
							activity.getUMContext().setValue(bindfield, ab);
							activity.dataBinding();
						} else {
							if (data != null) {
								cropImageUri(activity, data.getData(), 640,
										640,
										12311,
										ff.getAbsolutePath());
							}
						}
						break;
					case 1:
						UMEventArgs ar = new UMEventArgs(activity);
						SharedPreferences shar = activity
								.getSharedPreferences("cameraimgname",
										Context.MODE_PRIVATE);
						// The camera path is taken from the saved "albumpath", which held ff's
						// path before saving. The same brace-stripping and comma/equals parsing as
						// in openCamera applies.
						String ss = shar.getString("fileimg", "");
						ss = ss.subSequence(1, ss.length() - 1).toString();
						String[] pic = ss.split(",");
						for (int i = 0; i < pic.length; i++) {
							String[] st = pic[i].split("=");
							if (st.length >= 2) {
								ar.put(st[0].trim(), st[1].trim());
							}
						}
						String path = ar.getString("albumpath");
						if (ar.containkey("compressionRatio")) {
							compressionPhoto(activity, ar, path);
						}
						ar.put(ar.getString("bindfield"), path);
						ar.put("imgPath", path);
						ar.remove("albumpath");
						try {
							if (!Common.isEmpty(ar.getString("callback", ""))) {
								ar.put("callback_object", test);
								RTHelper.execCallBack(ar);
							}
						} catch (Exception e) {
						}
						activity.getUMContext().setValue(
								ar.getString("bindfield"), path);
						activity.onDatabinding();
						break;
					}
				}
			}
		});
	}

	/**
	 * Persists args.toString() under "fileimg" and the crop flag under "isneedcorp" in the
	 * "cameraimgname" preferences, then returns the args' activity for the caller. commit writes
	 * synchronously, so the values are stored before the caller starts the picker.
	 */
	@SuppressWarnings("static-access")
	public static UMActivity savePhoto(UMEventArgs args, String isneedcrop) {
		UMActivity activity = args.getUMActivity();

		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"cameraimgname", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("fileimg", args.toString());
		editor.putString("isneedcorp", isneedcrop);
		editor.commit();
		return activity;
	}

	/**
	 * Lets the user pick an existing video from the gallery with request code 3, then runs
	 * "callback" with its file path under "path". The listener ignores requestCode. It does
	 * nothing without a callback, on cancel, or when no data comes back.
	 */
	public static void captureVideo(UMEventArgs args) {
		final String callback = args.getString("callback", "");
		final UMActivity act = args.getUMActivity();
		act.setOnUMActivityResultListener(new OnUMActivityResultListener() {
			@Override
			public void onUMActivityResult(UMActivity activity,
					int requestCode, int resultCode, Intent data) {
				UMEventArgs ar = new UMEventArgs(activity);
				if (!Common.isEmpty(callback) && resultCode == Activity.RESULT_OK
						&& null != data) {
					Uri uri = data.getData();
					// Images.Media.DATA names the same "_data" column that video rows have, so the
					// lookup also works for a video URI.
					String[] pojo = { MediaStore.Images.Media.DATA };
					Cursor cursor = act.managedQuery(uri, pojo, null, null, null);
					int columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					ar.put("path", cursor.getString(columnIndex));
					activity.run(callback, ar);

				}
			}
		});
		args.setUMActivity(act);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				"video/*");

		args.getUMActivity().startActivityForResult(intent, 3);
	}

	/**
	 * Opens UMTwoDCodeActivity to scan a code, passing frame size, position, text and flags as
	 * string extras, with defaults such as 150 by 80. The listener is registered before the scan
	 * starts and reacts only to request code 32142 with data.
	 */
	public static void captureTwodcode(final UMEventArgs args) {
		String callback = args.getString("callback", "");
		String bindfield = args.getString("bindfield", "");
		final String afteraction = args.getString("afteraction", "");

		String framewidth = args.getString("framewidth", "150");
		String frameheight = args.getString("frameheight", "80");
		String frametext = args.getString("frametext",
				"对准二维码，条形码进行扫描");
		String framevisible = args.getString("framevisible", "true");
		String frameleft = args.getString("frameleft", "0");
		String frametop = args.getString("frametop", "0");
		String frameclose = args.getString("frameclose", "false");
		String hastoast = args.getString("hastoast", "false");
		String formatcode = args.getString("formatcode", "");
		final UMActivity act = args.getUMActivity();
		final String bindField = bindfield;
		final String callbackString = callback;
		Bundle bundle = new Bundle();
		bundle.putString("framewidth", framewidth);
		bundle.putString("frameheight", frameheight);
		bundle.putString("frametext", frametext);
		bundle.putString("framevisible", framevisible);
		bundle.putString("frameleft", frameleft);
		bundle.putString("frametop", frametop);
		bundle.putString("frameclose", frameclose);
		bundle.putString("hastoast", hastoast);
		bundle.putString("formatcode", formatcode);
		args.get("callback_object");
		Intent intent = new Intent(act, UMTwoDCodeActivity.class);
		intent.putExtras(bundle);
		act.setOnUMActivityResultListener(new OnUMActivityResultListener() {
			@Override
			public void onUMActivityResult(UMActivity activity,
					int requestCode, int resultCode, Intent data) {
				if (requestCode == 32142
						&& null != data) {
					try {
						// The scanned text goes into args as "umdcode" and into the bound field.
						// The script callback takes priority; "afteraction" runs only when no
						// callback was given.
						args.put("umdcode", data.getStringExtra("code"));
						activity.getUMContext().setValue(bindField,
								data.getStringExtra("code"));
						activity.onDatabinding();
						if (!Common.isEmpty(callbackString)) {
							RTHelper.execCallBack(args);
						} else if (!Common.isEmpty(afteraction)) {
							activity.run(afteraction, args);
						}

					} catch (Exception e) {
					}
				}
			}
		});
		act.startActivityForResult(intent,
				32142);
	}

	/**
	 * Column order matters: getAddrBook reads the number at index 1 and the name at index 0.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	/**
	 * Returns every phone row from contacts as a JSON array of {"phone","name"} objects, so a
	 * contact with two numbers appears twice. With no activity set it returns "[]" before any
	 * callback. When the query yields no cursor the array is empty.
	 */
	public static String getAddrBook(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "getAddrBook", args);
		UMActivity umActivity = args.getUMActivity();
		if (umActivity == null) {
			return "[]";
		}
		ContentResolver resolver = umActivity.getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		JSONArray arr = new JSONArray();
		if (phoneCursor != null) {
			JSONObject jobj = null;
			int i = 0;
			while (phoneCursor.moveToNext()) {
				jobj = new JSONObject();
				try {
					String phoneNumber = phoneCursor.getString(1);
					String contactName = phoneCursor.getString(0);
					jobj.put("phone", phoneNumber);
					jobj.put("name", contactName);
					i++;
					// i counts stored rows, so put(i - 1) appends at the next free index.
					arr.put(i - 1, jobj);
				} catch (Exception e) {
				}
			}
			phoneCursor.close();
		}

		RTHelper.execCallBack(args);
		RTHelper.exitService(UMCtx.class, "getAddrBook", args);
		return arr.toString();
	}
	/**
	 * Records entry and exit and returns "success" without reading args or writing to contacts.
	 */
	public static String addAddrBook(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "addAddrBook", args);
		RTHelper.exitService(UMCtx.class, "addAddrBook", args);
		return "success";
	}

	/**
	 * Lets the user pick a gallery image with request code 3, optionally cropping it to 640×640
	 * first, then delivers the path to "bindfield" and the callback. The listener checks neither
	 * requestCode nor resultCode. It branches only on the saved crop flag and on whether the code
	 * is the crop result 12311.
	 */
	@SuppressWarnings("static-access")
	public static void openPhotoAlbum(final UMEventArgs args) {
		// The storage permission request is asynchronous; the picker starts without waiting for
		// the answer.
		getRWStoragePermission(args.getUMActivity());
		args.getString("callback");
		final Object test = args.get("callback_object");
		File ff = UMFile.getExternalDirRandomFileName(args.getUMActivity(), "jpg");
		final String bindfield = args.getString("bindfield");

		final String isneedcorp = args.getString("isneedcorp", "false");
		args.put("albumpath", ff.getPath());
		final File file = ff;
		final UMActivity act = savePhoto(args, isneedcorp);

		act.setOnUMActivityResultListener(new OnUMActivityResultListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onUMActivityResult(UMActivity activity,
					int requestCode, int resultCode, Intent data) {

				String isneedcorp = getShearCompression(activity, "isneedcorp");
				if (requestCode == 12311
						|| isneedcorp.equals("false")) {
					String ss = getShearCompression(activity, "fileimg");
					ss = ss.subSequence(1, ss.length() - 1).toString();
					String[] pic = ss.split(",");

					UMEventArgs ar = new UMEventArgs(activity);
					for (int i = 0; i < pic.length; i++) {
						String[] st = pic[i].split("=");
						if (st.length >= 2) {
							ar.put(st[0].trim(), st[1].trim());
						}
					}
					String path;
					if (isneedcorp.equals("false")) {
						if (data == null) {
							return;
						}
						// A picked URI ending in "media" cannot be resolved, so a toast is shown
						// and nothing is reported.
						if (data.getData() != null
								&& data.getData().toString()
										.endsWith("media")) {
							Toast.makeText(args.getUMActivity(), "图片路径不存在", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						path = getUriToPath(activity, data.getData());
					} else {
						path = file.getAbsolutePath();
					}
					ar.put("imgPath", path);
					ar.remove("albumpath");

					// A "compressionRatio" in the saved args triggers a compressed copy; "imgPath"
					// still holds the original.
					if (ar.containkey("compressionRatio")) {
						compressionPhoto(activity, ar, path);
					}
					
					try {
						if (!Common.isEmpty(ar.getString("callback", ""))) {
							ar.put("callback_object", test);
							ar.put("_status", "success");
							RTHelper.execCallBack(ar);
						}

					} catch (Exception e) {

					}
					activity.getUMContext().setValue(bindfield, path);

					activity.dataBinding();

				} else {
					// With cropping on, any other result starts the crop on the picked URI,
					// writing into file. That crop's result comes back as 12311 and takes the
					// branch above.
					if (data != null) {
						cropImageUri(activity, data.getData(), 640, 640,
								12311,
								file.getAbsolutePath());
					}
				}

			}
		});

		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		args.setUMActivity(act);
		args.getUMActivity().startActivityForResult(intent, 3);

	}

	public static String getUriToPath(Context con, Uri uri) {
		String filePath;
		String[] proj = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA };
		Cursor cursor = con.getContentResolver().query(uri, proj, null, null,
				null);

		if (cursor == null) {
			filePath = uri.getPath();
		} else {
			if (cursor.moveToFirst()) {
				filePath = cursor
						.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
			} else {
				filePath = "";
			}

		}

		return filePath;
	}

	@SuppressWarnings("static-access")
	public static String getShearCompression(Activity a, String str) {
		SharedPreferences share = a.getSharedPreferences("cameraimgname",
				Context.MODE_PRIVATE);
		return share.getString(str, "");
	}

	public static void cropImageUri(Activity activity, Uri uri, int outputX,
			int outputY, int requestCode, String path) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + path));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, requestCode);

	}

	/**
	 * Opens UMMapActivity with every args entry copied into the bundle as a string.
	 */
	public static void gotoMapView(UMEventArgs args) {
		UMActivity umActivity = args.getUMActivity();
		Intent intent = new Intent(umActivity, UMMapActivity.class);
		Bundle bundle = new Bundle();
		for (String key : args.keySet()) {
			bundle.putString(key, args.getString(key));
			if (key.equalsIgnoreCase("aroundpoi")
					&& args.getString(key).equalsIgnoreCase("true")) {
			}
			if (key.equalsIgnoreCase("keyword")
					&& !args.getString(key).equalsIgnoreCase("")) {
			}
		}
		intent.putExtras(bundle);
		umActivity.startActivity(intent);
	}

	/**
	 * Starts a location request through the processor chosen by LocationFactory. The callback runs
	 * when the processor reports, whatever the code. exitService runs as soon as the request is
	 * issued, before any result.
	 */
	public static void getLocation(final UMEventArgs args) {
		RTHelper.enterService(UMDevice.class, "getLocation", args);
		final LocationProcessor process = LocationFactory.getProcessor(args.getUMActivity());
		SimpleCallback locationback = new SimpleCallback() {

			@Override
			public void callback(int code, Object datas) {
				if (code == -1) {
					RTHelper.execCallBack(args);
				} else {
					RTHelper.execCallBack(args);
				}
			}
		};

		process.location(process.getLocationInfo(args), locationback);
		// The processor's destroy is tied to the activity's destroy, so the processor does not
		// outlive the screen that started it.
		args.getUMActivity().addDestroyListener(new OnDestroyListener() {

			@Override
			public void onDestroy() {
				process.destroy();
			}
		});
		RTHelper.exitService(UMDevice.class, "getLocation", args);
	}
    /**
     * Forwards to uploadLocation only when the factory returns an AMapLocProcessor. With any other
     * processor only the enter and exit records happen.
     */
    public static void uploadLocation(UMEventArgs args) {
    	RTHelper.enterService(UMDevice.class, "uploadLocation", args);
		LocationProcessor processor = LocationFactory.getProcessor(args.getUMActivity());
        if (processor instanceof AMapLocProcessor) {
            ((AMapLocProcessor) processor).uploadLocation(args);
        }
        RTHelper.exitService(UMDevice.class, "uploadLocation", args);
    }


	/**
	 * Returns only whether the GPS provider is enabled; the other providers are ignored and no
	 * callback runs.
	 */
	public static boolean getGPSState(UMEventArgs args) {
		LocationManager locationManager = (LocationManager) args
				.getUMActivity().getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gpsEnabled;
	}

	/**
	 * Splits the comma-separated "receive" list. The first entry goes to sendEmail as the main
	 * recipient and the rest as the fifth argument, with "cc" split into the sixth. With
	 * "r1,r2,r3" and an empty cc, sendEmail gets "r1", ["r2","r3"] and null. A single recipient,
	 * or a cc of exactly one character, takes the last branch, which passes the whole receive
	 * string and no cc.
	 */
	public static void sendMail(UMEventArgs args) {
		args.check("receive");
		args.check("content");
		String senders = args.getString("receive", "");
		String ccs = args.getString("cc");
		String title = args.getString("title");
		String content = args.getString("content");
		UMActivity act = args.getUMActivity();
		if (senders.length() > 1 && senders.split(",").length > 1
				&& ccs.length() > 1) {
			UMDeviceResource.sendEmail(act, senders.split(",")[0], title,
					content, Arrays.copyOfRange(senders.split(","), 1,
							senders.split(",").length), ccs.split(","));
		} else if (senders.length() > 1 && senders.split(",").length > 1
				&& ccs.length() < 1) {
			UMDeviceResource.sendEmail(act, senders.split(",")[0], title,
					content, Arrays.copyOfRange(senders.split(","), 1,
							senders.split(",").length), null);
		} else {
			UMDeviceResource.sendEmail(act, senders, title, content, null,
					null);
		}

	}

	/**
	 * Requires "receive" and "message" and hands both to UMDeviceResource.sendSMS.
	 */
	public static void sendMessage(UMEventArgs args) {
		args.check("receive");
		args.check("message");
		String receive = args.getString("receive");
		String message = args.getString("message");
		UMDeviceResource rs = new UMDeviceResource(args.getUMActivity());
		rs.sendSMS(receive, message);
	}

	/**
	 * Alias that copies "tel" and "body" into the keys sendMessage checks.
	 */
	public static void sendMsg(UMEventArgs args) {
		args.put("receive", args.getString("tel"));
		args.put("message", args.getString("body"));

		sendMessage(args);
	}

	/**
	 * Like sendMessage plus a required image path, passed to UMDeviceResource.sendCaixin.
	 */
	public static void sendMMS(UMEventArgs args) {
		args.check("receive");
		args.check("message");
		args.check("imgpath");
		String receive = args.getString("receive");
		String message = args.getString("message");
		String imgpath = args.getString("imgpath");
		UMDeviceResource rs = new UMDeviceResource(args.getUMActivity());
		rs.sendCaixin(receive, message, imgpath);
	}

	/**
	 * Hands the required "tel" number to UMDeviceResource.openCallPhone.
	 */
	public static void callPhone(UMEventArgs args) {
		args.check("tel");
		String tel = args.getString("tel");
		UMDeviceResource rs = new UMDeviceResource(args.getUMActivity());
		rs.openCallPhone(tel);
	}

	/**
	 * Captures the current window from the decor view's drawing cache and crops off the band above
	 * the visible frame's top. On a 1920-pixel-high display with frame.top 72, the bitmap is 1848
	 * rows tall and starts at row 72.
	 */
	public static Bitmap getCaptureBitmap(UMEventArgs args) {
		UMActivity activity = args.getUMActivity();
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap ss = view.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		args.getBoolean("frame", true);
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int validHeight = height - statusBarHeight;
		Bitmap b2 = Bitmap.createBitmap(ss, 0, statusBarHeight, width,
				validHeight);
		// The cache is released only after b2 has been created from it.
		view.destroyDrawingCache();
		return b2;
	}

	/**
	 * Copies contact fields from args into a UMEmployee and lets UMContactUtil save it; only "tel"
	 * is required.
	 */
	public static void saveContact(UMEventArgs args) {
		args.check("tel");
		UMActivity umActivity = args.getUMActivity();
		UMEmployee employeeValueObject = new UMEmployee();
		employeeValueObject.setEmployeeName(args.getString("employeename"));
		employeeValueObject.setMobile(args.getString("tel"));
		employeeValueObject.setJobName(args.getString("jobname"));
		employeeValueObject.setOrgName(args.getString("orgname"));
		employeeValueObject.setAddress(args.getString("address"));
		employeeValueObject.setOfficeEmail(args.getString("email"));
		employeeValueObject.setOfficeTel(args.getString("officetel"));
		UMContactUtil.saveContactInfo(umActivity, employeeValueObject, args);
	}

	/**
	 * Reads the time-zone id last stored on UMHRCalendarView, optionally binds it to "bindfield",
	 * runs the callback and returns it.
	 */
	public static String getTimeZoneID(UMEventArgs args) {
		if (args.containkey("bindfield")) {
			args.getUMActivity().getUMContext()
					.setValue(args.getString("bindfield"), UMHRCalendarView.timeZone);
			args.getUMActivity().dataBinding();
		}
		RTHelper.execCallBack(args);
		return UMHRCalendarView.timeZone;
	}

	/**
	 * Same as getTimeZoneID, but for the time zone's display name.
	 */
	public static String getTimeZoneDisplayName(UMEventArgs args) {
		if (args.containkey("bindfield")) {
			args.getUMActivity().getUMContext()
					.setValue(args.getString("bindfield"), UMHRCalendarView.timeZoneName);
			args.getUMActivity().dataBinding();
		}
		RTHelper.execCallBack(args);
		return UMHRCalendarView.timeZoneName;
	}

	/**
	 * Turns each "Name:   value" line of /proc/meminfo into a JSON entry that keeps the unit, so
	 * "MemTotal:  3882000 kB" becomes "MemTotal":"3882000 kB". An unreadable file gives an empty
	 * object; binding and callback still run.
	 */
	public static JSONObject getMemoryInfo(UMEventArgs args) {
		JSONObject jsonObj = new JSONObject();
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader("/proc/meminfo"), 8192);
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				String[] parts = line.split(":");
				try {
					jsonObj.put(parts[0], parts[1].trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			reader.close();
		} catch (IOException e) {

		}
		if (args.containkey("bindfield")) {
			args.getUMActivity().getUMContext()
					.setValue(args.getString("bindfield"), jsonObj);
			args.getUMActivity().dataBinding();
		}
		RTHelper.execCallBack(args);
		return jsonObj;
	}

	/**
	 * Reports total and free space of the data partition in gigabytes, as doubles computed from
	 * StatFs block counts times block size.
	 */
	public static JSONObject getInternalMemoryInfo(UMEventArgs args) {
		JSONObject jsonObj = new JSONObject();
		double[] sizes = new double[2];
		File rootDir = Environment.getDataDirectory();
		StatFs sf = new StatFs(rootDir.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();
		// The products are computed in long before being stored as double. 8,000,000 blocks of
		// 4096 bytes make 32,768,000,000 bytes, which the loop below reduces to about 30.52.
		sizes[0] = blockCount * blockSize;
		sizes[1] = availCount * blockSize;
		// bytes to gigabytes
		for (int i = 0; i < 3; i++) {
			sizes[0] = sizes[0] / 1024;
			sizes[1] = sizes[1] / 1024;
		}
		try {
			jsonObj.put("MemTotal", sizes[0]);
			jsonObj.put("MemFree", sizes[1]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (args.containkey("bindfield")) {
			args.getUMActivity().getUMContext()
					.setValue(args.getString("bindfield"), jsonObj);
			args.getUMActivity().dataBinding();
		}
		RTHelper.execCallBack(args);
		return jsonObj;
	}

	/**
	 * Reports size and free space of a removable card in gigabytes, or 0 and 0 when none is found.
	 * StorageManager.getVolumePaths is a hidden method reached by reflection. Any reflection or
	 * StatFs failure is caught and leaves the zeros.
	 */
	public static JSONObject getExternalStorageInfo(UMEventArgs args) {
		JSONObject jsonObj = new JSONObject();
		double[] sizes = new double[2];
		StorageManager mStorageManager = null;
		mStorageManager = (StorageManager) args.getUMActivity().getSystemService(
				Context.STORAGE_SERVICE);
		try {
			Class<?> storageVolumeClazz = mStorageManager.getClass();
			Method getVolumeList = storageVolumeClazz.getMethod("getVolumePaths");
			String[] path = (String[]) getVolumeList.invoke(mStorageManager);
			// Only the second volume is examined, and only when its path contains "sdcard" in any
			// letter case; the first volume is skipped.
			if(path.length >1 && path[1].toLowerCase().contains("sdcard")) {
                File sdcardDir = new File(path[1]);
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                sizes[0] = blockCount * blockSize;
                sizes[1] = availCount * blockSize;
                // Division is skipped for a zero total, which stays 0 either way.
                if (sizes[0] > 0.0d) {
                    for (int i = 0; i < 3; i++) {
                        sizes[0] = sizes[0] / 1024;
                        sizes[1] = sizes[1] / 1024;
                    }
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			jsonObj.put("TotalSize", sizes[0]);
			jsonObj.put("freeSize", sizes[1]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (args.containkey("bindfield")) {
			args.getUMActivity().getUMContext()
					.setValue(args.getString("bindfield"), jsonObj);
			args.getUMActivity().dataBinding();
		}
		RTHelper.execCallBack(args);
		return jsonObj;
	}

	/**
	 * Saves a screenshot of the window, minus the band above the visible frame, as a PNG named by
	 * the current millisecond through ThirdControl.getFile. The path goes to "bindfield" and
	 * "outpath", and the callback runs only after a successful write. The path is returned either
	 * way.
	 */
	public static String screenshot(UMEventArgs args) {
		String bindFiled = args.getString("bindfield", "");
		String path = ThirdControl.getFile(args.getUMActivity(), System.currentTimeMillis()
				+ ".png").getAbsolutePath();
		FileOutputStream fos;
		View view = args.getUMActivity().getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap ss = view.getDrawingCache();
		Rect frame = new Rect();
		args.getUMActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Log.i("TAG", "" + statusBarHeight);
		int height = args.getUMActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		int width = args.getUMActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		int validHeight = height - statusBarHeight;
		Bitmap b2 = Bitmap.createBitmap(ss, 0, statusBarHeight, width,
				validHeight);
		view.destroyDrawingCache();
		try {
			fos = new FileOutputStream(path);
			if (fos != null) {
				// The quality value 90 has no effect, because PNG is lossless.
				b2.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
			if (!TextUtils.isEmpty(bindFiled)) {
				args.getUMActivity().getUMContext().setValue(bindFiled, path);
			}
			args.put("outpath", path);
			RTHelper.execCallBack(args);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Shows or hides the soft keyboard for the control named by "viewId". "keyboardVisible"
	 * defaults to false, so omitting it hides the keyboard. An unknown id does nothing.
	 */
	public static void controlKeyboard(UMEventArgs args) {
		UMActivity tx = args.getUMActivity();
		args.getUMActivity();
		InputMethodManager m = (InputMethodManager) tx.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean flag = args.getBoolean("keyboardVisible", false);
		View view = args.getUMActivity().getControl(args.getString("viewId", ""));
		if (view != null) {
			if (flag) {
				m.showSoftInput(view, 0);
			} else {
				m.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
	
	/**
	 * Finds a photo folder. With "allFolders" set to "true" it returns a JSON array of every image
	 * bucket's folder. Otherwise it returns the folder of the bucket named "Camera", then
	 * DCIM/100ANDRO if that exists, then DCIM/Camera. Only the first two cases run the callback.
	 */
	public static  String getAlbumPath(UMEventArgs args) {
        Map<String,String> map = buildImagesBucketList(args.getUMActivity());
        String callback = args.getString("callback", "");
        if(args.getString("allFolders").equals("true")){
        	JSONArray arrays = new JSONArray();
			for (String key : map.keySet()) {
				try {
					JSONObject json = new JSONObject();
					json.put("path", map.get(key));
					arrays.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			 if(!Common.isEmpty(callback)){
				 RTHelper.execCallBack(args);
			 }

			return arrays.toString();
        }else if(map.containsKey("Camera")){
        	// "result" is set only in this branch; the array branch returns its text without
        	// putting it into args.
        	args.put("result", map.get("Camera"));
        	 if(!Common.isEmpty(callback)){
				 RTHelper.execCallBack(args);
			 }
        	return map.get("Camera");
        }else if(new File( Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString() + "/100ANDRO/").exists()){
        	return Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).toString() + "/100ANDRO/";
        }else{
        	return Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).toString() + "/Camera/";
        }
    }
	
	// maps each image bucket (album) name to the folder holding its images
	public static Map<String,String> buildImagesBucketList(Context context){
		String[] proj = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

		Cursor cur = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				null);
		Map<String,String> bucketList = null;
		if (cur.moveToFirst() ) {
			// The lookups whose results are discarded still throw IllegalArgumentException if a
			// projected column is missing.
			cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cur.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
			cur.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
			cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
			int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			cur.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
			bucketList = new HashMap<String,String>();
			do {
				String path = cur.getString(photoPathIndex);
				String bucketName = cur.getString(bucketDisplayNameIndex);
				// The first image met in each bucket decides its folder by removing the last path
				// segment, so "/sdcard/DCIM/Camera/a.jpg" maps to "/sdcard/DCIM/Camera/". replace
				// removes every occurrence of that file name in the path, not only the last one.
				if (!bucketList.containsKey(bucketName)) {
					String[] ss=path.split("/");
					bucketList.put(bucketName,path.replace(ss[ss.length-1], ""));
				}

			} while (cur.moveToNext());
		}
		cur.close();
		// The result is null, not an empty map, when the store has no images.
		return bucketList;
	}

	/**
	 * Returns contacts synchronously as text when there is no "callback" key. With a non-empty
	 * callback it calls getContacts and returns the marker "callback". A callback key that is
	 * present but empty does neither and returns "".
	 */
	public static String getContactPerson(UMEventArgs args) {
		PhoneContacts mPC = new PhoneContacts(args);
		String result = "";
		if (args.containkey("callback")) {
			if (!Common.isEmpty(args.getString("callback", ""))) {
				mPC.getContacts();
				result = "callback";
			}

		} else {
			result = mPC.getContactsSync().toString();
		}
		return result;

	}

	/**
	 * Loads the class named by "viewId" by reflection and creates it with its no-argument
	 * constructor. It calls that class's getCurrentWindow, passing the activity both as UMActivity
	 * and as IBinderGroup. Reflection failures are printed and leave the view null, which is still
	 * passed to the service.
	 */
	public static void openTellWindowService(UMEventArgs args) {
		final String height = args.getString("height");
		final String width = args.getString("width");
		final String opacity = args.getString("opacity", "1");
		final String viewId = args.getString("viewId");
		View view = null;
		try {
			@SuppressWarnings("rawtypes")
			Class cl = Class.forName(viewId);
			Method method = cl
					.getMethod("getCurrentWindow", UMActivity.class, IBinderGroup.class, UMDslConfigure.class);
			view = (View) method.invoke(cl.newInstance(),
					args.getUMActivity(), args.getUMActivity(),
					new UMDslConfigure());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		// The static setters run before startService so the service finds the view and properties
		// when it starts.
		ListeningCallService.setView(view);
		ListeningCallService.setProperty("width", width);
		ListeningCallService.setProperty("height", height);
		ListeningCallService.setProperty("opacity", opacity);
		Intent intent = new Intent(args.getUMActivity(),
				ListeningCallService.class);
		args.getUMActivity().startService(intent);
	}

	/**
	 * Empty body; the service started by openTellWindowService is not stopped here.
	 */
	public static void closeTellWindowService(UMEventArgs args) {

	}

	/**
	 * Sends the same "content" text to each comma-separated number in "phones" directly through
	 * SmsManager, with no sent or delivery intents. "issend" is set to a success message without
	 * knowing the outcome. The callback runs when one is named.
	 */
	public static void SendMutilMessage(UMEventArgs args) {
		SmsManager smsManager = SmsManager.getDefault();
		String phone = args.getString("phones");
		String message = args.getString("content");
		for (String ph : phone.split(",")) {
			if (ph != null && message != null) {
				smsManager.sendTextMessage(ph, null, message, null, null);
			}
		}
		args.put("issend", "发送成功");
		if (!Common.isEmpty(args.getString("callback", ""))) {
			RTHelper.execCallBack(args);
		}
	}

	/**
	 * Collects FTP parameters, with "host" falling back to "url", and checks the required keys.
	 * upLoad then runs on a new thread, since network I/O on the main thread throws
	 * NetworkOnMainThreadException. The callback is started from that thread with the args upLoad
	 * returns.
	 */
	public static void ftpUpload(final UMEventArgs args) {
		final String url = args.getString("host", args.getString("url"));
		final String port = args.getString("port");
		final String username = args.getString("username");
		final String password = args.getString("password");
		final String remotePath = args.getString("remotePath");
		final String fileNamePath = args.getString("fileNamePath");
		final String fileName = args.getString("fileName");
		final String remoteFileName = args.getString("remoteFileName");
		final String compressSize = args.getString("compressRatio");
		final String localFileFullName = args.getString("localFileFullName");
		final Context cxt = args.getUMActivity();
		args.check("host");
		args.check("port");
		args.check("username");
		args.check("password");
		args.check("remotePath");
		Thread thread = new Thread() {
			@Override
			public void run() {
				UMEventArgs ag = upLoad(cxt, url, port, username, password,
						remotePath, fileNamePath, fileName, remoteFileName,
						compressSize, localFileFullName);
				String callback = args.getString("callback", "");
				if (!Common.isEmpty(callback)) {
					ag.getUMActivity().run(callback, ag);
				}
			}
		};
		thread.start();
	}

	/**
	 * Uploads one local file to an FTP server and returns new args whose "uploadstatus" holds a
	 * message; "uploadfilefullpath" is added on success. The local file comes from
	 * localFileFullName, split at its last slash, or else from fileNamePath and fileName. When
	 * compressSize is set, the file is first copied into the app's external files directory and
	 * recompressed as JPEG at that quality.
	 */
	public static UMEventArgs upLoad(Context act, String url, String port,
			String username, String password, String savePath,
			String fileNamePath, String fileName, String remoteFileName,
			String compressSize, String localFileFullName) {
		UMEventArgs args = new UMEventArgs((UMActivity) act);
		if (TextUtils.isEmpty(localFileFullName)
				&& TextUtils.isEmpty(fileNamePath)) {
			// With no local location at all, the message goes under "downloadstatus" rather than
			// "uploadstatus".
			args.put("downloadstatus", "本地路径未设置");
			return args;
		}
		if (!TextUtils.isEmpty(localFileFullName)) {
			// "/sdcard/docs/a.jpg" splits into the directory "/sdcard/docs" and the name "a.jpg".
			fileNamePath = localFileFullName.substring(0, localFileFullName.lastIndexOf("/"));
			fileName = localFileFullName.substring(localFileFullName.lastIndexOf("/") + 1,
					localFileFullName.length());
		}
		FTPClient ftpClient = new FTPClient();
		FileInputStream fis = null;
		String responseInfo = "";
		try {
			// A connect attempt gives up after 10 seconds.
			ftpClient.setConnectTimeout(10 * 1000);
			// drop a leading "ftp://" from the host
			ftpClient.connect(url.startsWith("ftp://") ? url.substring(6) : url,
					Integer.parseInt(port));
			boolean loginState = ftpClient.login(username, password);
			int replyCode = ftpClient.getReplyCode();
			// Both the login result and the reply code must signal success before anything is
			// sent.
			if (!loginState || !FTPReply.isPositiveCompletion(replyCode)) {
				responseInfo = "上传失败";
				args.put("uploadstatus", responseInfo);
				return args;
			}

			// Both directory strings get a trailing slash so names can be appended directly.
			if (!savePath.endsWith("/")) {
				savePath = savePath + "/";
			}

			if (!fileNamePath.endsWith("/")) {
				fileNamePath = fileNamePath + "/";
			}

			// fileName must resolve inside the external storage root after canonicalising. A name
			// such as "../x" that climbs out is refused.
			if (resolveInside(Environment.getExternalStorageDirectory().getPath(),
					fileName) == null) {
				responseInfo = "文件不存在!";
				args.put("uploadstatus", responseInfo);
				return args;
			}

			if (!TextUtils.isEmpty(compressSize)) {
				String filesDir = args.getUMActivity().getExternalFilesDir(null).getPath();
				// The compressed copy's name must also stay inside the app's external files
				// directory.
				if (resolveInside(filesDir, fileName) == null) {
					responseInfo = "文件不存在!";
					args.put("uploadstatus", responseInfo);
					return args;
				}
				// The compressed copy is written, re-read and uploaded at this one path.
				String compressedPath = new StringBuilder(filesDir).append("/")
						.append(fileName).toString();
				int r = copyFile(
						new StringBuilder(fileNamePath).append(fileName)
								.append("")
								.toString(),
						compressedPath);
				if (r == 1) {
					responseInfo = "文件不存在!";
					args.put("uploadstatus", responseInfo);
					return args;
				} else if (r == 2) {
					responseInfo = "文件压缩出错!";
					args.put("uploadstatus", responseInfo);
					return args;
				}
				// The copy is decoded and written back over itself at the requested quality, an
				// integer from 0 to 100, so "60" writes quality 60.
				Bitmap bitmap = BitmapFactory.decodeFile(compressedPath);
				int quality = Integer.parseInt(compressSize);
				try {
					FileOutputStream out = new FileOutputStream(compressedPath);
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
					out.flush();
					out.close();
					bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				fis = new FileInputStream(compressedPath);
			} else {
				fis = new FileInputStream(new StringBuilder(fileNamePath).append(
						fileName).toString());
			}
			// makeDirectory's result is not checked, so an existing folder does not stop the
			// upload; changeWorkingDirectory then enters savePath.
			ftpClient.makeDirectory(savePath);
			ftpClient.changeWorkingDirectory(savePath);
			ftpClient.setBufferSize(1024);
			ftpClient.setControlEncoding("UTF-8");
			// In passive mode the client opens the data connection, and binary type transfers the
			// bytes unchanged.
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
			// The name's GBK bytes are reinterpreted as ISO-8859-1 characters. remoteFileName,
			// when given, replaces the local name on the server.
			String ff = new String(fileName.getBytes("GBK"), "iso-8859-1");
			if (!TextUtils.isEmpty(remoteFileName)) {
				ff = new String(remoteFileName.getBytes("GBK"), "iso-8859-1");
			}
			boolean stored = ftpClient.storeFile(ff, fis);

			File dFile = new File(new StringBuilder(args.getUMActivity()
					.getExternalFilesDir(null).getPath().toString())
					.append("/").append(fileName).toString());
			// The temporary compressed copy is deleted after the transfer, whether or not it
			// succeeded.
			if (!TextUtils.isEmpty(compressSize) && dFile.exists()) {
				dFile.delete();
			}
			if (!stored) {
				responseInfo = "上传失败";
				args.put("uploadstatus", responseInfo);
				return args;
			}
			responseInfo = "上传成功";
			args.put("uploadstatus", responseInfo);
			args.put(
					"uploadfilefullpath",
					new StringBuilder(savePath).append(ff).toString() + "");
		} catch (SocketTimeoutException e) {
			// A timeout reports under "downloadstatus"; the other socket and I/O errors report
			// under "uploadstatus".
			e.printStackTrace();
			responseInfo = "请求超时！";
			args.put("downloadstatus", responseInfo);
		} catch (SocketException e) {
			e.printStackTrace();
			responseInfo = "FTP客户端出错！";
			args.put("uploadstatus", responseInfo);
		} catch (IOException e) {
			e.printStackTrace();
			responseInfo = "FTP客户端出错！";
			args.put("uploadstatus", responseInfo);
		} finally {
			// The input stream and the connection are closed on every path, including the early
			// returns above.
			try {
				if (fis != null) {
					fis.close();
				}
				if (ftpClient != null) {
					ftpClient.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
				responseInfo = "关闭FTP连接发生异常！";
				args.put("uploadstatus", responseInfo);
			}
		}
		return args;
	}

	/**
	 * From SDK 23, asks for write access to external storage when it is not yet granted, with
	 * request code 100. It does not wait for the user's answer.
	 */
	static private void getRWStoragePermission(Activity activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			int permissionCheck = ContextCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						100);
			}
		}
	}

	/**
	 * Same pattern as ftpUpload, for downloads: parameters are read and the connection keys
	 * checked, then downLoad runs on a new thread before the callback runs with its result.
	 */
	public static void ftpDownload(final UMEventArgs args) {
		final String url = args.getString("host", args.getString("url"));
		final String port = args.getString("port");
		final String username = args.getString("username");
		final String password = args.getString("password");
		final String remotePath = args.getString("remotePath");
		final String fileNamePath = args.getString("fileNamePath");
		final String fileName = args.getString("fileName");
		final String localPath = args.getString("localPath");
		final String localFileName = args.getString("localFileName");
		final String remoteFileFullName = args.getString("remoteFileFullName");
		final Context cxt = args.getUMActivity();
		args.check("host");
		args.check("port");
		args.check("username");
		args.check("password");
		Thread thread = new Thread() {
			@Override
			public void run() {
				UMEventArgs ag = downLoad(cxt, url, port, username, password,
						remotePath, fileNamePath, fileName, localPath,
						localFileName, remoteFileFullName);
				String callback = args.getString("callback", "");
				if (!Common.isEmpty(callback)) {
					ag.getUMActivity().run(callback, ag);
				}
			}
		};
		thread.start();
	}

	/**
	 * Downloads one FTP file into a local directory and returns new args with "downloadstatus"
	 * and, on success, "downloadfilefullpath". remoteFileFullName, when set, overrides remotePath
	 * and fileName and makes localPath the local directory.
	 */
	public static UMEventArgs downLoad(Context act, String url, String port,
			String username, String password, String remotePath,
			String fileNamePath, String fileName, String localPath,
			String localFileName, String remoteFileFullName) {
		UMEventArgs args = new UMEventArgs((UMActivity) act);
		if (TextUtils.isEmpty(remoteFileFullName)
				&& TextUtils.isEmpty(remotePath)) {
			args.put("downloadstatus", "ftp路径未设置");
			return args;
		}
		if (!TextUtils.isEmpty(remoteFileFullName)) {
			// "/pub/docs/a.pdf" splits into the remote directory "/pub/docs" and the name "a.pdf".
			remotePath = remoteFileFullName.substring(0,
					remoteFileFullName.lastIndexOf("/"));
			fileName = remoteFileFullName.substring(
					remoteFileFullName.lastIndexOf("/") + 1,
					remoteFileFullName.length());
			fileNamePath = localPath;
		}

		FTPClient ftpClient = new FTPClient();
		FileOutputStream fos = null;
		String responseInfo = "";
		try {
			ftpClient.setConnectTimeout(10 * 1000);
			// drop a leading "ftp://" from the host
			ftpClient.connect(
					url.startsWith("ftp://") ? url.substring(6) : url,
					Integer.parseInt(port));
			boolean loginState = ftpClient.login(username, password);
			int replyCode = ftpClient.getReplyCode();
			if (!loginState || !FTPReply.isPositiveCompletion(replyCode)) {
				responseInfo = "下载失败";
				args.put("downloadstatus", responseInfo);
				return args;
			}

			if (!remotePath.endsWith("/")) {
				remotePath = remotePath + "/";
			}

			if (!fileNamePath.endsWith("/")) {
				fileNamePath = fileNamePath + "/";

			}
			// Existence is checked with the full remote path before the working directory changes.
			// A directory or a missing file stops with a not-found message.
			if (!ftpFileExist(ftpClient, new StringBuilder(remotePath)
					.append(fileName).toString())) {
				responseInfo = "文件不存在";
				args.put("downloadstatus", responseInfo);
				return args;
			}

			ftpClient.makeDirectory(remotePath);
			ftpClient.changeWorkingDirectory(remotePath);
			ftpClient.setBufferSize(1024);
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
			String ff = "";
			// Relative local directories are resolved through ThirdControl.getFile, and the
			// directory is created when missing.
			if (!fileNamePath.startsWith("/")) {
				File f = ThirdControl.getFile(act, fileNamePath);
				fileNamePath = f.getAbsolutePath();

			}
			File file = new File(fileNamePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			// The local name, localFileName or else the remote name, must stay inside that
			// directory after canonicalising; otherwise the download stops with a path error.
			File localFile = resolveInside(fileNamePath,
					!TextUtils.isEmpty(localFileName) ? localFileName : fileName);
			if (localFile == null) {
				responseInfo = "本地路径错误";
				args.put("downloadstatus", responseInfo);
				return args;
			}

			// With localFileName set, the converted remote name is what is requested, and
			// localFileName only names the output. Without it, ff is the converted remote name,
			// used for the request and the reported path.
			if (!TextUtils.isEmpty(localFileName)) {
				ff = new String(localFileName.getBytes("GBK"), "iso-8859-1");
				fileName = new String(fileName.getBytes("GBK"), "iso-8859-1");
				fos = new FileOutputStream(localFile);
				ftpClient.retrieveFile(fileName, fos);
			} else {
				fos = new FileOutputStream(localFile);
				ff = new String(fileName.getBytes("GBK"), "iso-8859-1");
				ftpClient.retrieveFile(ff, fos);
			}
			responseInfo = "下载成功";
			args.put("downloadstatus", responseInfo);
			// The reported path joins the localPath argument with ff, the converted name; a null
			// localPath contributes the text "null". It can therefore differ from localFile's
			// actual path.
			args.put("downloadfilefullpath",
					new StringBuilder(String.valueOf(localPath)).append(ff) + "");
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			responseInfo = "请求超时！";
			args.put("downloadstatus", responseInfo);
		} catch (IOException e) {
			e.printStackTrace();
			responseInfo = "FTP客户端出错！";
			args.put("downloadstatus", responseInfo);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (ftpClient != null) {
					ftpClient.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
				responseInfo = "关闭FTP连接发生异常！";
				args.put("downloadstatus", responseInfo);
			}
		}
		return args;
	}

	/**
	 * Returns the canonical file for name under dir, or null when it would leave dir.
	 * Canonicalising resolves "..", "." and symbolic links first. The prefix test adds a
	 * separator, so base "/data/app" does not accept "/data/app2/x". "sub/x.txt" is accepted,
	 * "a/../../b" is refused, and a null name gives null.
	 */
	private static File resolveInside(String dir, String name) throws IOException {
		if (name == null) {
			return null;
		}
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String prefix = base.getPath().endsWith(File.separator) ? base.getPath()
				: base.getPath() + File.separator;
		return target.getPath().startsWith(prefix) ? target : null;
	}

	/**
	 * Lists the path on the server, keeping only regular files, and answers whether at least one
	 * came back. One leading slash is dropped, so the path is looked up relative to the login
	 * directory. The name is converted from GBK bytes like the transfer names. An IOException
	 * counts as not found.
	 */
	public static boolean ftpFileExist(FTPClient ftpClient, String path) {
		FTPFile[] ff = null;
		if (path.startsWith("/")) {
			path = path.substring(1, path.length());
		}
		try {
			path = new String(path.getBytes("GBK"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			ff = ftpClient.listFiles(path, new FTPFileFilter() {
				@Override
				public boolean accept(FTPFile ff) {
					return ff.isFile();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ff != null && ff.length > 0;
	}

	/**
	 * Encodes "twocode-content" as a square QR code of "twocode-size" pixels, 200 by default, and
	 * writes it as a JPEG. The path is put under "path", reported through the callback and
	 * returned. Empty content returns null without a callback.
	 */
	public static String createTwocodeImage(UMEventArgs args) {
		String url = args.getString("twocode-content");
		int size = 200;
		if (args.containkey("twocode-size")) {
			// A string size goes through getInt, so "250.7" becomes 250, and an empty string keeps
			// 200. A non-string value is read with args.getInt.
			if (args.get("twocode-size") instanceof String) {
				size = args.getString("twocode-size") == null
						|| args.getString("twocode-size")
								.equalsIgnoreCase("") ? size
						: getInt(args.getString("twocode-size"));
			} else {
				size = args.getInt("twocode-size");
			}
		}

		int width = size;
		int height = size;
		String dir = "";
		QRCodeWriter writer = new QRCodeWriter();
		try {
			if (url == null || url.equals("")) {
				return null;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix m = writer.encode(url, BarcodeFormat.QR_CODE, width,
					height, hst);

			// Pixels are stored row by row, so module (x, y) lands at y * width + x; in a
			// 200-pixel code, (3, 2) is index 403. Set modules become opaque black and the rest
			// opaque white.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (m.get(x, y)) {
						pixels[y * width + x] = 0xff000000;

					} else {

						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				dir = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			}

			// The pattern orders hour, second, minute, so 14:05:30 yields a name ending "143005".
			// Two calls within the same second give the same name, and the second file overwrites
			// the first.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHssmm");
			codeName = sdf.format(new Date());
			File myCaptureFile = new File(dir, codeName + ".jpg");
			FileOutputStream bos = new FileOutputStream(myCaptureFile);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// codeName is static, so if encoding throws before it is set, the reported path reuses the
		// previous call's name.
		args.put("path", dir + "/" + codeName + ".jpg");
		RTHelper.execCallBack(args);
		return dir + "/" + codeName + ".jpg";
	}

	/**
	 * Requests read and write external storage together, with request code 1, when write access is
	 * not granted; it does not wait for the answer.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		final int REQUEST_EXTERNAL_STORAGE = 1;
		String[] PERMISSIONS_STORAGE = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE };
		int permission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE);
		}
	}

	/**
	 * Accepts "12" or "12.9". A value with a dot is parsed as a float and truncated toward zero,
	 * so both give 12.
	 */
	private static int getInt(String c) {
		return c.contains(".") ? (int) Float.parseFloat(c) : Integer
				.parseInt(c);
	}
	
	/**
	 * Returns "landscape" or "portrait" from the current configuration, or "" for any other value;
	 * no callback runs.
	 */
	public static String currentOrientation(UMEventArgs args) {
		RTHelper.enterService(UMJS.class, "currentOrientation", args);
		UMActivity activity = args.getUMActivity();
		String orientation = "";
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			orientation = "landscape";
		}else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			orientation = "portrait";
		}
		return orientation;
	}


	public static void openBrowser(UMEventArgs args) {
		UMActivity ac = args.getUMActivity();
		String url = args.getString("url");
		String packageForBrowser = args.getString("package");
		url = url.replace("+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(packageForBrowser);
		intent.setData(Uri.parse(url));
		ac.startActivity(intent);

	}
    /**
     * Toggles the soft keyboard 200 ms later on a background thread. toggleSoftInput flips the
     * current state, showing it when hidden and hiding it when shown.
     */
    public static void popupKeyboard(final UMEventArgs args) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    InputMethodManager imm = (InputMethodManager) args
                            .getUMActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Shared by the shake pair and the accelerometer pair. closeGravitySensor sets it to null.
     */
    public static SensorManager mSensorManager;
    /**
     * Cleared while a delayed shake callback is pending, so at most one callback thread exists at
     * a time.
     */
    static boolean allowShake=true;
    /**
     * Args of the latest listenGravitySensor call; every shake callback goes to them.
     */
    static UMEventArgs newArgs;
    
    /**
     * Wall-clock time in milliseconds of the last sensor event that passed the interval check.
     */
    static long lastUpdateTime; 
    
    /**
     * Starts shake reporting. It stores the args, takes the vibrator for trembleScreenAction and
     * registers sensorEventListener for the accelerometer at the UI rate. closeGravitySensor is
     * the matching stop.
     */
    public static void listenGravitySensor(UMEventArgs arg){
    	newArgs=arg;
    	UMActivity context=arg.getUMActivity();
    	
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE); 
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
        mSensorManager.registerListener(sensorEventListener, 
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
               SensorManager.SENSOR_DELAY_UI); 
    }
    
    /**
     * Handles accelerometer events at most once per UPTATE_INTERVAL_TIME. No acceleration value is
     * inspected, so while registered, the first event a second or more after the last handled one
     * triggers a callback. Each callback runs on its own thread 500 ms later.
     */
    public static SensorEventListener sensorEventListener = 
        new SensorEventListener() { 

        @Override 
        public void onAccuracyChanged(Sensor sensor, int accuracy) {} 

        @Override 
        public void onSensorChanged(SensorEvent event) { 
            long currentUpdateTime = System.currentTimeMillis(); 

            long timeInterval = currentUpdateTime - lastUpdateTime; 

            // handle at most one shake per interval
            if (timeInterval < UPTATE_INTERVAL_TIME) return; 
            
            lastUpdateTime = currentUpdateTime; 

        	// If the previous callback thread is still sleeping, this event is dropped rather than
        	// queuing another callback.
        	if(allowShake){
        		allowShake=false;
        		new Thread(){
        			public void run(){
        				try {
							sleep(500);
							RTHelper.execCallBack(newArgs);
							allowShake=true;
						} catch (InterruptedException e) {
							allowShake=true;
							e.printStackTrace();
						}
					}
				}.start();
        	}
        }
    }; 
    /**
     * Unregisters the shake listener and clears the sensor manager and vibrator, after which
     * trembleScreenAction does nothing. It must follow listenGravitySensor, since it dereferences
     * mSensorManager.
     */
    public static void closeGravitySensor(UMEventArgs arg){
    mSensorManager.unregisterListener(sensorEventListener);
    
    mSensorManager=null;
    
    vibrator=null;
    }
    
    /**
     * Registers one shared UMBroadcastReceiver for the action in "action". The receiver is built
     * from the first call's args and reused afterwards, and each call registers it again with a
     * new filter.
     */
    public static void registerReceiver(UMEventArgs ag){
        if (broadCastReceiver == null) {
            broadCastReceiver = new UMBroadcastReceiver(ag);
        }
        IntentFilter filter = new IntentFilter();
            filter.addAction(ag.getString("action"));
        ag.getUMActivity().registerReceiver(broadCastReceiver, filter);
    }
    /**
     * Sends a broadcast with the media-mounted action and a fixed "result" extra.
     */
    public static void broadCast(UMEventArgs args) {
        Intent intent=new Intent();
        intent.setAction(android.content.Intent.ACTION_MEDIA_MOUNTED);
        intent.putExtra("result","yesyesyesyesyesyesyes");
        args.getUMActivity().sendBroadcast(intent);
    }
    /**
     * Unregisters the shared receiver and clears it, so a later registerReceiver builds a new one
     * from its own args.
     */
    public static void unRegisterReceiver(UMEventArgs ag){
       UMActivity ac=ag.getUMActivity();
        if (broadCastReceiver != null) {
        	ac.unregisterReceiver(broadCastReceiver);
            broadCastReceiver = null;
        }
    }

    private static UMBroadcastReceiver broadCastReceiver = null;
    /**
     * Decodes a QR code from an image file and returns the zxing Result. Decode errors are
     * swallowed, so the result is null when no code is found.
     */
    public static Result parseQRcodeBitmap(String  bitmapSrc) throws Exception {
        com.google.zxing.Result result = null;
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // read the bounds first, then decode scaled down to about 400px high
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapSrc, options);
        // The sample size comes from the bounds-only first pass. A height of 1600 gives 4, and 300
        // gives 0, which is raised to 1. The decoder rounds other sizes down to a power of two, so
        // 1200 / 400 = 3 decodes at 2.
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1; 
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(bitmapSrc, options);
        UMTwoDCodeUtils source = new UMTwoDCodeUtils(bitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try { 
            result = reader.decode(binaryBitmap, hints); 
        } catch (Exception e) {
        	
        }
        return result;
    }
	 
	/**
	 * Entry point that opens the recording activity through open.
	 */
	public static  void recordedVideo (UMEventArgs args){
		open(args);
		
	}
	
	/**
	 * Opens VideoCameraRecordActivity with request code 111 and "duration" converted from seconds
	 * to milliseconds, so "15" becomes 15000; a non-numeric duration leaves the extra out. On
	 * RESULT_OK the listener, which ignores requestCode, fills args with media path, type,
	 * duration and thumbnail. It then stores the whole args as JSON in the bound field and runs
	 * the callback.
	 */
	private static void open(final UMEventArgs args) {
		final UMActivity atc = args.getUMActivity();
		String duration = args.getString("duration","15");
		Intent intent = new Intent(atc, VideoCameraRecordActivity.class);
		try {
			intent.putExtra("duration", Integer.valueOf(duration)*1000);
		} catch (Exception e) {
		}
		
		if(atc instanceof UMActivity){
			atc.setOnUMActivityResultListener(new OnUMActivityResultListener() {
				
				@Override
				public void onUMActivityResult(UMActivity activity, int requestCode, int resultCode, Intent data) {
					long duration = 0;
	
					if(resultCode == atc.RESULT_OK){
						String path = data.getStringExtra("media_path");
						String type = "image";
						// media_type 1, also the default when missing, means video, with its
						// length from "video_duration". Any other value means an image, and
						// duration stays 0.
						if(data.getIntExtra("media_type", 1) == 1){
							type = "video";
							duration = data.getLongExtra("video_duration", 0);
							args.put("recordedVideo", path);
						}else{
							type = "image";
							args.put("recordedImage", path);
						}
						String imgpath = data.getStringExtra("video_thumb");
						args.put("recordedType", type);
						args.put("duration", duration);
						args.put("thumbPath", imgpath);
						atc.setValue(args.getString("bindfield"), args.toJSONObject());
						RTHelper.execCallBack(args);
					}
				}
			});
		}
		 
		atc.startActivityForResult(intent, 111);
	}
	
	/**
	 * Calendar provider URIs for the calendars, events and reminders tables.
	 */
	private static String CALANDER_URL = "content://com.android.calendar/calendars";
	private static String CALANDER_EVENT_URL = "content://com.android.calendar/events";
	private static String CALANDER_REMIDER_URL = "content://com.android.calendar/reminders";
	/**
	 * Adds one event to the first calendar on the device, creating a local calendar account when
	 * none exists. It reports code "0" on success, or "1" with an error message under "result".
	 * startDate and endDate are epoch milliseconds. The callback uses new args that copy only
	 * "callback" and "callback_object".
	 */
	public static void addCalendarEvent(UMEventArgs args){
		String title = args.getString("title", "");
		String description = args.getString("notes","");
		long startTime = args.getLong("startDate", 0);
		long endTime = args.getLong("endDate", 0);
		int alarmTime= args.getInt("alarmTime",0);
		boolean allDay = args.getBoolean("allDay",false);
		String eventLocation = args.getString("location","");
		JSONObject js=new JSONObject();
		UMEventArgs args2=new UMEventArgs(args.getUMActivity());
		int calendarId = checkAndAddCalendarAccount(args.getUMActivity());
	        if (calendarId < 0) {
	        	try{
	        		js.put("error_msg", "获取账户id失败，添加日历事件失败");
	        		args2.put("_status", "error");
	        		args2.put("code", "1");
	        		args2.put("result", js);
	        		String callback = args.getString("callback", "");
	    			Object obj = args.get("callback_object");
	    			args2.put("callback", callback);
	    			args2.put("callback_object", obj);
	    			RTHelper.execCallBack(args2);
	            } catch (JSONException e) {
					e.printStackTrace();
				}
	        } else {
	            ContentValues values = new ContentValues();
	            values.put(Events.DESCRIPTION, description);
	            values.put(Events.CALENDAR_ID, calendarId);
	            // Passing the times through Calendar yields the same millisecond values that came
	            // in.
	            Calendar mCalendar = Calendar.getInstance();
	            mCalendar.setTimeInMillis(startTime);
	            Date d1 = mCalendar.getTime();
	            long start = d1.getTime();
	            mCalendar.setTimeInMillis(endTime);
	            d1 = mCalendar.getTime();
	            long end = d1.getTime();
	            values.put(Events.DTSTART, start);
	            values.put(Events.DTEND, end);
	            values.put(Events.ALL_DAY,allDay);
	            values.put(Events.EVENT_LOCATION,eventLocation);
	            values.put(Events.TITLE, title);
	            values.put(Events.HAS_ALARM, 1);
	            // The event time zone is a fixed value, not the device's zone.
	            values.put(Events.EVENT_TIMEZONE, "Asia/Shanghai");

	            Uri newEvent = args.getUMActivity().getContentResolver().insert(Uri.parse(CALANDER_EVENT_URL), values);

	              if (newEvent == null) {
	            	  try {
	            		js.put("error_msg", "添加日历事件失败");
						args2.put("code", "1");
		            	args2.put("_status", "error");
		            	args2.put("result", js);
						String callback = args.getString("callback", "");
		    			Object obj = args.get("callback_object");
		    			args2.put("callback", callback);
		    			args2.put("callback_object", obj);
		    			RTHelper.execCallBack(args2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	              }else{
	            	  try {
	            		js.put("msg", "添加日历事件成功");
						args2.put("code", "0");
		            	args2.put("_status", "success");
		            	args2.put("result", js);
						String callback = args.getString("callback", "");
		    			Object obj = args.get("callback_object");
		    			args2.put("callback", callback);
		    			args2.put("callback_object", obj);
		    			RTHelper.execCallBack(args2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	              
	              // A reminder is added only when "alarmTime" was present, after the success
	              // callback has already run; the reminder insert's result is not reported.
	              if (args.containkey("alarmTime")) {
	                  ContentValues event = new ContentValues();
	                  event.put("event_id", ContentUris.parseId(newEvent));
	                  int minutes = alarmTime;
	                  // negate the alarm time
	                  if (minutes != 0) {
		                  // ~minutes + 1 is two's complement negation: 15 becomes -15 and -30
		                  // becomes 30. Reminders.MINUTES counts minutes before the event.
		                  minutes = ~minutes + 1;
	                  } 
	                  event.put(Reminders.MINUTES, minutes);
	                  event.put(Reminders.METHOD, Reminders.METHOD_ALERT);
	                  Uri newReminder = args.getUMActivity().getContentResolver().insert(Uri.parse(CALANDER_REMIDER_URL), event);
	                  if (newReminder == null) {
	                	  
	                  }
	                  }
	              }
	        }
	    }
	 
	 /**
	  * Returns the _ID of the first calendar row, or -1 when the query yields no cursor or no
	  * rows. The cursor is closed in finally on every path.
	  */
	 private static int checkCalendarAccount(Context context) {
	        Cursor cursor = context.getContentResolver().query(Uri.parse(CALANDER_URL), null,
	                null, null, null);
	        try {
	            if (cursor == null) {
	                return -1;
	            }
	            int count = cursor.getCount();
	            if (count > 0) {
	                cursor.moveToFirst();
	                return cursor.getInt(cursor.getColumnIndex(Calendars._ID));
	            } else {
	                return -1;
	            }
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
	    }

	    /**
	     * Reuses an existing calendar id. Otherwise it inserts a local account and queries again,
	     * returning -1 only if the insert fails.
	     */
	    private static int checkAndAddCalendarAccount(Context context) {
	        int oldId = checkCalendarAccount(context);
	        if (oldId >= 0) {
	            return oldId;
	        } else {
	            long addId = addCalendarAccount(context);
	            if (addId >= 0) {
	                return checkCalendarAccount(context);
	            } else {
	                return -1;
	            }
	        }
	    }

	    /**
	     * Inserts a visible, synced, owner-level calendar in the device time zone and returns the
	     * new row id or -1. The insert URI carries CALLER_IS_SYNCADAPTER plus the account name and
	     * type, which the provider requires for writes to the calendars table.
	     */
	    private static long addCalendarAccount(Context context) {
	        TimeZone timeZone = TimeZone.getDefault();
	        ContentValues value = new ContentValues();
	        value.put(Calendars.NAME, "test");

	        value.put(Calendars.ACCOUNT_NAME, "calendar@local.example");
	        value.put(Calendars.ACCOUNT_TYPE, "com.android.exchange");
	        value.put(Calendars.CALENDAR_DISPLAY_NAME, "测试账户");
	        value.put(Calendars.VISIBLE, 1);
	        value.put(Calendars.CALENDAR_COLOR, 0xff0000ff);
	        value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
	        value.put(Calendars.SYNC_EVENTS, 1);
	        value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
	        value.put(Calendars.OWNER_ACCOUNT, "calendar@local.example");
	        value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

	        Uri calendarUri = Uri.parse(CALANDER_URL);
	        calendarUri = calendarUri.buildUpon()
	                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
	                .appendQueryParameter(Calendars.ACCOUNT_NAME, "calendar@local.example")
	                .appendQueryParameter(Calendars.ACCOUNT_TYPE, "com.android.exchange")
	                .build();

	        Uri result = context.getContentResolver().insert(calendarUri, value);
	        return result == null ? -1 : ContentUris.parseId(result);
	    }

	public void fingerprint() {
    }

	/**
	 * Opens the system chooser to share plain text or an image; any other "type" does nothing. The
	 * image path is parsed as a URI exactly as given, so a bare path becomes a URI without a
	 * scheme.
	 */
	public static void systemShare(UMEventArgs args) {
		String type = args.getString("type");
		if ("text".equals(type)) {
			String text = args.getString("text");
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			args.getUMActivity().startActivity(Intent.createChooser(sendIntent, "分享"));
		} else if ("image".equals(type)) {
			String imagePath = args.getString("image");
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
			args.getUMActivity().startActivity(Intent.createChooser(shareIntent, "分享"));
		}
	}
	/**
	 * The single accelerometer-pair listener; it keeps the args it was created with until
	 * stopAccelerometerUpdates clears it.
	 */
	private static SensorEventListenerCont sensorcontEventListener;
	/**
	 * Registers the x-axis shake detector. A listener already present is reused with its original
	 * args, so later start calls do not change where callbacks go.
	 */
	public static void startAccelerometerUpdates(UMEventArgs args){
		mSensorManager =(SensorManager) args.getUMActivity().getSystemService(Context.SENSOR_SERVICE);
		if(mSensorManager != null){
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if(sensorcontEventListener == null){
				sensorcontEventListener = new SensorEventListenerCont(args);
			}
			if(sensor != null){
				mSensorManager.registerListener(sensorcontEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}
	/**
	 * Unregisters the detector and runs the callback with this call's args; it does nothing when
	 * no detector is active.
	 */
	public static void stopAccelerometerUpdates(UMEventArgs args){
		if(sensorcontEventListener != null){
			mSensorManager.unregisterListener(sensorcontEventListener);
			sensorcontEventListener = null;
			RTHelper.execCallBack(args);
		}
	}
	// reports a shake once the x axis has swung both ways with a peak above 15
	static class SensorEventListenerCont implements SensorEventListener{
		/**
		 * Args that every shake callback from this listener is run with.
		 */
		private  UMEventArgs args ;
		public SensorEventListenerCont(UMEventArgs args) {
			this.args = args;
		}
		 /**
		  * cont only numbers the log lines. okX1 and okX2 count events with x above zero and at or
		  * below zero, and maxX tracks the largest x seen.
		  */
		 int cont = 0;  
		 float maxX,okX1,okX2; 
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
                
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    float x = event.values[0];
                    // maxX starts at 0 and only rises, so only a positive x above 15 can meet the
                    // threshold below.
                    if(maxX <x){
                          maxX= x; 
                    }
                 float y = event.values[1];  
                 float z = event.values[2]; 
                 
                 if(x>0){   
                  okX1+=1;   
                 }else{  
                  okX2+=1; 
                 }     
                 // The counts persist until a shake fires, so events far apart in time still count
                 // as both directions. x values of 16 then -3 fire once and reset all three
                 // values.
                 if(okX1>0&&okX2>0&&Math.abs(maxX)>15){   
                  Log.w("SensorChanged", "onSensorChanged: 摇动----->x " + cont++);  
                  RTHelper.execCallBack(args);
                  okX1 = okX2 = 0;  
                  maxX = 0;
                 }    
                }
        }
	}
}

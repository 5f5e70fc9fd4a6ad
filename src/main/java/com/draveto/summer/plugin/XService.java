/*
 * Bridges web-page calls into native services for a Cordova-based hybrid container. execute
 * handles three actions: 'call' passes a method name and parameters to native service dispatch on
 * the UI thread, 'callSync' finds IM and upload methods by reflection, and 'getPermission' checks
 * or requests runtime permissions. Results go back through the stored CallbackContext, or through
 * a JavaScript call built from a callback string in the parameters and loaded as a javascript:
 * URL. The callbackContext field is shared between execute and onRequestPermissionResult. A nested
 * listener turns accelerometer shakes into a sound, optional vibration and a page callback.
 */
package com.draveto.summer.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;

import com.galnovex.emm.data.YYUDACallback;
import com.galnovex.emm.data.YYUniversalHttpDataAccessor;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.ServiceInvoker;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.RTHelper;
import com.galnovex.uap.um.runtime.YUC;
import com.galnovex.uap.um.runtime.callback.UMActionFlow;
import com.draveto.summer.control.imageselects.activity.AlbumActivity;
import com.draveto.summer.control.imageselects.util.Bimp;
import com.draveto.summer.control.imageselects.util.ImageItem;
import com.draveto.summer.control.scrollview.YYScrollView;
import com.draveto.summer.control.selectfile.XFileSelector;
import com.draveto.summer.cordovaex.SummerInterface;
import com.draveto.summer.cordovaex.SummerInterfaceImpl;
import com.draveto.summer.core.IUAPServiceCallback;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.util.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XService extends CordovaPlugin {
	/**
	 * Set on every execute call and read later by onRequestPermissionResult, so a newer execute
	 * replaces it and a pending permission reply goes to the latest caller.
	 */
	private CallbackContext callbackContext;

	@Override
	public String getServiceName() {
		return super.getServiceName();
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		// The 'call' arguments are positional: index 0 is the method name and index 1 is its
		// parameter object.
		if ("call".equals(action)) {
			String remoteMethod = args.getString(0);
			JSONObject params = args.getJSONObject(1);
			call(remoteMethod, params, callbackContext);
			return true;
		} else if ("callSync".equals(action)) {
			// 'callSync' instead takes one object at index 0 that holds both 'method' and
			// 'params'.
			String uri = args.getJSONObject(0).getString("method");
			JSONObject params = args.getJSONObject(0).getJSONObject("params");
			callSync(uri, params, callbackContext);
			return true;
		} else if ("getPermission".equals(action)) {
			JSONArray jsonArray = args.getJSONArray(0);
			String[] pers = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				pers[i] = jsonArray.optString(i);
			}
			// Permissions that are already granted are answered at once with OK; otherwise the
			// reply comes from onRequestPermissionResult.
			if (hasPermisssion(pers)) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
			} else {
				//支持同一个页面出现多个不同的滚动框架
				if (((SummerInterfaceImpl) cordova).getFrameView() instanceof YYScrollView && cordova.getActivity() instanceof SuperSummerActivity) {
					// Records the requesting scroll frame's id on the activity before the request
					// is made.
					String frameID = ((SummerInterfaceImpl) cordova).getFrameView().getFrameID();
					((SuperSummerActivity) cordova.getActivity()).setFrameId(frameID);
				}

				// Request code 0 is not checked when the result arrives.
				PermissionHelper.requestPermissions(this, 0, pers);
			}

			return true;
		}
		
		// Any other action returns false, which Cordova reports to the page as an invalid action.
		return false;
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		PluginResult result;
		//Check if user accepted or rejected the permissions
		if (callbackContext != null) {
			// A single denied permission is enough to answer ILLEGAL_ACCESS_EXCEPTION. With an
			// empty grantResults array the loop is skipped and OK is sent.
			for (int r : grantResults) {
				if (r == PackageManager.PERMISSION_DENIED) {
					result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION);
					callbackContext.sendPluginResult(result);
					return;
				}
			}
			result = new PluginResult(PluginResult.Status.OK);
			callbackContext.sendPluginResult(result);
		}
	}

	/**
	 * Returns true only if every name is held and stops at the first missing one. An empty array
	 * returns true.
	 */
	private boolean hasPermisssion(String[] pers) {
		boolean res = true;
		for (String p : pers) {
			res = PermissionHelper.hasPermission(this, p);
			if (!res) {
				return res;
			}
		}
		return res;
	}

	private void callSync(String uri, JSONObject params, CallbackContext callbackContext) {
		final UMEventArgs args = UMEventArgs.obtain((UMActivity) cordova.getActivity());
		args.loadParameterFromJSONObject(params);
		args.put("callback_object", new IUAPServiceCallback(this, uri, params));
		
		// Methods are matched by substring, and the text after the prefix names a public method.
		// For example, 'YYIM.foo' drops five characters to look up 'foo', which takes a
		// JSONObject.
		if(uri.contains("YYIM")){
			try{
				// The activity and this plugin are written into the caller's own params object, so
				// the reflected method receives them with the other arguments.
				params.put("context",cordova.getActivity());
				params.put("cordova",this);
				Class<?> cls = Class.forName("com.galnovex.sns.im.util.CordovaInvokerUtil");
				Method method = cls.getMethod(uri.substring(5),JSONObject.class);
				method.invoke(cls,params);
			}catch(ClassNotFoundException | NoSuchMethodException | IllegalAccessException | JSONException | InvocationTargetException e){
				// Any lookup or invocation failure, including an exception thrown inside the
				// target, goes back to the page as its toString text.
				callbackContext.error(e.toString());
			}
		}else if(uri.contains("UploadService")){
			try{
				Class<?> cls = Class.forName("org.apache.cordova.oss.UploadService");
				// 'UploadService.' is fourteen characters long, so 'UploadService.start' looks up
				// 'start', which takes the UMEventArgs.
				Method method = cls.getMethod(uri.substring(14),UMEventArgs.class);
				method.invoke(cls,args);
			}catch(ClassNotFoundException | NoSuchMethodException | IllegalAccessException e){
				callbackContext.error(e.toString());
			}catch(InvocationTargetException e){
				e.printStackTrace();
			}
		}
	}


	private void call(final String uri,final JSONObject params,final CallbackContext callbackContext) {
		// Calls are handled only when the hosting activity is a UMActivity; otherwise nothing runs
		// and no reply is sent.
		if (cordova.getActivity() instanceof UMActivity) {
			// All dispatch happens on the UI thread. The args object carries an
			// IUAPServiceCallback under 'callback_object' for the invoked service to use.
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final UMEventArgs args = UMEventArgs.obtain((UMActivity) cordova.getActivity());
					args.loadParameterFromJSONObject(params);
					args.put("callback_object", new IUAPServiceCallback(XService.this, uri, params));
					// A few URIs are handled here directly; every other one falls through to
					// ServiceInvoker.run.
					if (uri.equals("UMFile.multiUpload")) {
						multiUpload(params);
					} else if (uri.equals("UMDevice.listenGravitySensor")) {
						SuperSummerFragment fragment = getFragment();
						// A tab-bar frame's tag holds its parent's tag before 'hideframe', so
						// 'mainhideframe1' becomes 'main' and the listener attaches to that parent
						// fragment.
						if (fragment.getTag().contains("hideframe")) {//加载tabar的frameview
							String fatherIframeId = fragment.getTag().split("hideframe")[0];//获取父引擎id
							fragment = (SuperSummerFragment) args.getUMActivity().getSupportFragmentManager().findFragmentByTag(fatherIframeId);
						}
						if (fragment != null) {
							// Each call attaches a new listener bound to these args, so later
							// shakes call back with these parameters.
							fragment.listenGravitySensor(new MySensorEventListener(args));
						}
					} else if (uri.equals("UMDevice.closeGravitySensor")) {
						SuperSummerFragment fragment = getFragment();
						// Uses the same parent lookup as listen, so close reaches the fragment
						// that listen attached to.
						if (fragment.getTag().contains("hideframe")) {//加载tabar的frameview
							String fatherIframeId = fragment.getTag().split("hideframe")[0];//获取父引擎id
							fragment = (SuperSummerFragment) args.getUMActivity().getSupportFragmentManager().findFragmentByTag(fatherIframeId);
						}
						if (fragment != null)
							fragment.removelistenGravitySensor();
					} else if (uri.equals("UMActionFlow.run")) {
						UMActionFlow.run(args);
					} else if (uri.equals("UMDevice.openPhotoAlbum")) {
						String sourceType = args.getString("type");
						// Only type 'multiple' opens the in-app album; any other type goes to
						// ServiceInvoker.
						if ("multiple".equals(sourceType)) {
							String maxCount = args.getString("maxCount");
							Intent intent = new Intent(args.getUMActivity(), AlbumActivity.class);
							intent.putExtra("max", maxCount);

							((UMActivity) cordova.getActivity()).setOnUMActivityResultListener(new OnUMActivityResultListener() {
								@Override
								public void onUMActivityResult(UMActivity activity, int requestCode, int resultCode, Intent data) {
									onActivityResultMuti(XService.this, requestCode, resultCode, data, params);
								}
							});
							((UMActivity) cordova.getActivity()).startActivityForResult(intent, 654);

						} else {
							ServiceInvoker.run(uri, args);
						}
					} else if (uri.equals("YUC.open")) {
						YUC.open(params, cordova.getActivity());
					} else {
						ServiceInvoker.run(uri, args);
					}
				}
			});

		}
	}

	//图片选择插件
	public void onActivityResultMuti(CordovaPlugin cordova1, int requestCode, int resultCode, Intent data, final JSONObject params) {
		// Calls the base handler first, then continues only for request code 654, the code used to
		// start AlbumActivity, together with result code 9090321.
		super.onActivityResult(requestCode, resultCode, data);

		if (9090321 == resultCode && 654 == requestCode) {
			final JSONObject jsonobject = new JSONObject();
			JSONArray jarr = new JSONArray();
			// Selections are read from the shared Bimp.tempSelectBitmap list to build
			// {"imgPaths":[{"imgPath":...},...]}; a failed put leaves that entry as an empty
			// object.
			for (ImageItem item : Bimp.tempSelectBitmap) { // 通过遍历获取图片Path

				JSONObject json = new JSONObject();

				try {
					json.put("imgPath", item.imagePath);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jarr.put(json);
			}
			try {
				jsonobject.put("imgPaths", jarr);
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final String callback = params.optString("callback");
						// Every '()' in the callback text is replaced with the JSON argument, so
						// 'done()' becomes 'done({"imgPaths":[...]})'. Single quotes are stripped
						// from the JSON first.
						String callbackcode = callback.replace("()", "(" + toScriptLiteral(jsonobject.toString().replace("'", "")) + ")");
						Log.d("yyy", "execute callback  : " + callbackcode);
						// The script runs inside try/catch, so a failing callback shows an alert
						// instead of throwing.
						webView.loadUrl("javascript:try{" + callbackcode + "}catch(e){alert(e)}");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("XImageSelect", "json: " + jarr.toString());

		}

	}

	/**
	 * 多文件上传
	 * @param json
	 */
	private void multiUpload(final JSONObject json) {
		// SERVER, error and callback are read with optString, which yields an empty string when a
		// key is missing.
		String SERVERURL = json.optString("SERVER");
		final String erromsg = json.optString("error");
		final YYUniversalHttpDataAccessor accessor = YYUniversalHttpDataAccessor.getInstance(cordova.getActivity(), SERVERURL);
		JSONObject headers = json.optJSONObject("headers");
		JSONObject params = json.optJSONObject("params");
		JSONArray fileArray = json.optJSONArray("fileArray");
		// The timeout text must parse as an integer, or Integer.valueOf throws before the upload
		// starts.
		String timeout = json.optString("timeout", "60");//默认60秒 多文件上传
		HashMap<String, Object> paramMaps = new HashMap<String, Object>();
		HashMap<String, Object> headerMaps = new HashMap<String, Object>();
		// Headers and plain params are copied first, so a file entry whose name matches a param
		// key replaces that param.
		JsonToHashMap(headers, headerMaps);
		JsonToHashMap(params, paramMaps);

		// ArrayToHashMap returns the text 'true' on success or else an error message. The message
		// is JSON-quoted and passed to the 'error' callback, and no upload is made.
		String ArrayState = ArrayToHashMap(fileArray, paramMaps);
		if (!"true".equals(ArrayState)) {
			String callbackcode = erromsg.replace("()", "(" + toScriptLiteral(JSONObject.quote(ArrayState)) + ")");//返回错误信息
			Log.d("yyy", "execute callback  : " + callbackcode);
			webView.loadUrl("javascript:try{" + callbackcode + "}catch(e){alert(e)}");
			return;
		}
		accessor.setTimeout(Integer.valueOf(timeout));
		// Both upload callbacks switch to the UI thread before loading script into the web view.
		accessor.upload(headerMaps, paramMaps, new YYUDACallback() {

			@Override
			public void onResult(final JSONObject result) {
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String callback = json.optString("callback");
						String callbackcode = callback.replace("()", "(" + toScriptLiteral(result.toString()) + ")");
						Log.d("yyy", "execute callback  : " + callbackcode);
						webView.loadUrl("javascript:try{" + callbackcode + "}catch(e){alert(e)}");
					}
				});

			}

			@Override
			public void onError(final String message) {
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The error callback receives {"error": message}.
						String callbackcode = erromsg;
						JSONObject resultobject = new JSONObject();
						try {
							resultobject.put("error", message);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						callbackcode = callbackcode.replace("()", "(" + toScriptLiteral(resultobject.toString()) + ")");
						Log.d("yyy", "execute callback  : " + callbackcode);
						webView.loadUrl("javascript:try{" + callbackcode + "}catch(e){alert(e)}");
					}
				});
			}
		});
	}

	/**
	 * JSON 文本中的 % 只会出现在字符串内，转为 \u0025 以免 javascript: URL 解码改变脚本内容
	 */
	private static String toScriptLiteral(String jsonText) {
		return jsonText.replace("%", "\\u0025");
	}

	/**
	 * 将文件数组转换成map
	 * @param fileArray
	 * @return true 为转换成功
	 */
	public String ArrayToHashMap(JSONArray fileArray, Map<String, Object> paramMaps) {
		// Stops at the first file that does not exist and returns its message; entries added
		// before it stay in paramMaps. Duplicate names keep the last file. A null array returns an
		// error text, and a non-object element returns the JSONException message.
		try {
			if (fileArray != null) {
				for (int i = 0; i < fileArray.length(); i++) {
					JSONObject json = fileArray.getJSONObject(i);

					String Fpath = json.optString("fileURL");
					String type = json.optString("type");
					String name = json.optString("name");
					// A missing fileURL gives an empty path, which fails the exists check.
					File file = new File(Fpath);
					if (!file.exists()) {
						return "不存在 -" + Fpath + " -文件";
					}
					paramMaps.put(name, file);
				}
				return "true";
			} else {
				return "上传文件有误";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "请检查  fileArray JSON  mesg:" + e.getMessage();
		}

	}

	/**
	 * Copies each top-level key into paramMaps with its raw JSON value, so nested objects stay
	 * JSONObject or JSONArray and JSON null stays JSONObject.NULL.
	 */
	public void JsonToHashMap(JSONObject json, Map<String, Object> paramMaps) {
		if (json != null) {
			Iterator<String> iterator = json.keys();
			String key = null;
			Object value = null;
			try {
				while (iterator.hasNext()) {
					// The key is trimmed before the lookup. If the trimmed key is not in the
					// object, get throws and the remaining keys are skipped, while those already
					// copied are kept.
					key = iterator.next().trim();
					value = json.get(key);
					paramMaps.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 * Returns null when the Cordova interface is not a SummerInterface.
	 */
	public SuperSummerFragment getFragment() {
		SuperSummerFragment fragment = null;
		if (cordova instanceof SummerInterface) {
			fragment = ((SummerInterface) cordova).getFrameView().getFragment();
		}
		return fragment;
	}

	/** 打开文件浏览 */
	private boolean selsectFiles(final UMEventArgs args) {
		// Only activities whose class name contains 'switchactivities' get the selector and a true
		// result; others return false and receive no callback.
		boolean res = false;

		final SuperSummerActivity activity = (SuperSummerActivity) args.getUMActivity();
		if (activity.getClass().getName().contains("switchactivities")) {
			res = true;

			final XFileSelector fileSelector = new XFileSelector(activity, new XFileSelector.XFileSelectorListener() {

				@Override
				public void selectorListener(File file) {
					// The callback always gets the absolute path, plus 'filesize' from available()
					// when the file exists. It still fires even if reading the size failed.
					args.put("filename", file.getAbsolutePath().toString());
					if (file.exists()) {
						try {
							FileInputStream is = new FileInputStream(file);
							long filesize;
							filesize = is.available();
							args.put("filesize", filesize);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					RTHelper.execCallBack(args);
				}
			}, "", "");
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Shown centered over the frame view of the fragment with window id 'root', on
					// the UI thread.
					fileSelector.showAtLocation(activity.getFragmentByWindowID("root").getFrameView(), Gravity.CENTER, 0, 0);
				}
			});

		}
		return res;
	}


	/**
	 * One listener is created per listen call. allowShake debounces it, so a shake is handled once
	 * and the next is accepted only after the sound or vibration finishes.
	 */
	public class MySensorEventListener implements SensorEventListener {
		UMEventArgs newArgs;
		private boolean allowShake = true;//记录此时是否允许开始检测摇动

		public MySensorEventListener(UMEventArgs newArgs) {
			this.newArgs = newArgs;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// While allowShake is false, events are ignored entirely.
			if (allowShake) {
				int sensorType = event.sensor.getType();
				// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
				float[] values = event.values;
				if (sensorType == Sensor.TYPE_ACCELEROMETER) {
					/*
					 * 因为一般正常情况下，任意轴数值最大就在9.8~10之间，只有
					* 向下的轴（Z轴）积累会达到10。这里将它设为19，是考虑到有些
					* 人会刻意的往下摇，增大振动程度，但是都不会超过19。所以这
					* 里用19作为这个临界值。当然这个试验数值也有可能不准确。
					*/
					if ((Math.abs(values[0]) > 19 || Math.abs(values[1]) > 19 || Math.abs(values[2]) > 19)) {
						// Cleared before playback so the burst of events during one shake triggers
						// only once.
						allowShake = false; //设置标记，不允许继续检测摇动
						MediaPlayer mediaPlayer = null;
						try {
							mediaPlayer = new MediaPlayer();
							// Plays the bundled 'www/kaka.mp3' asset; the descriptor is closed
							// once the data source is set.
							AssetFileDescriptor audioFile = newArgs.getUMActivity().getAssets().openFd("www/kaka.mp3");
							mediaPlayer.setDataSource(audioFile.getFileDescriptor(), audioFile.getStartOffset(), audioFile.getLength());
							audioFile.close();
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (Exception e) {
							// If playback cannot start, shaking is re-armed and no callback fires
							// for this shake.
							allowShake = true;
							mediaPlayer.release();
							e.printStackTrace();
							mediaPlayer = null;
						}
						if (mediaPlayer != null) {
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// Without vibration, completion re-arms shaking; with vibrarte
									// 'true' the vibration thread re-arms instead. The page
									// callback fires on completion in both cases.
									if (!newArgs.getString("vibrarte", "false").equals("true")) {
										allowShake = true;//播放完毕，标记位恢复true
									}
									mp.release();
									try {
										RTHelper.execCallBack(newArgs);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
						// The key is read as 'vibrarte'; any value other than 'true' skips
						// vibration.
						if (newArgs.getString("vibrarte", "false").equals("true")) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Vibrator vibrator = (Vibrator) newArgs.getUMActivity().getSystemService(Context.VIBRATOR_SERVICE);
										// Gives two pulses of 'time' ms (default 300) separated by
										// 500 ms, then waits 800 ms more. Because vibrate returns
										// without waiting, the defaults re-arm shaking about 1300
										// ms after the thread starts.
										vibrator.vibrate(Long.parseLong(newArgs.getString("time", "300")));
										Thread.sleep(500);
										vibrator.vibrate(Long.parseLong(newArgs.getString("time", "300")));
										Thread.sleep(800);
										allowShake = true;
									} catch (InterruptedException e) {
										allowShake = true;
										e.printStackTrace();
									}
								}
							}).start();
						}
					}
				}
			}

		}

	}

}

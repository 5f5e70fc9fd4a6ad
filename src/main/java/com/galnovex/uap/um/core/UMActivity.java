/*
 * Base screen for the UAP mobile runtime that ties views to a JSON data model (XJSON) through a
 * binder group, so binding and collecting move data between widgets and the model. Each view is
 * registered under a string ID that maps to an Android integer ID, and this map drives control
 * lookup, lifecycle forwarding and UI dumps. Actions given as strings are routed to JavaScript in
 * the Container, to a service, or by reflection to public "actionXxx" methods on the subclass.
 * Cursors rewrite "#{cursor.name}" tokens in data paths into indexed array paths. Handler timers
 * can send the user to the home screen or to the portal after a spell with no input.
 */
package com.galnovex.uap.um.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.base.XHash;
import com.galnovex.uap.um.binder.BindInfo;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.binder.SimpleBinderGroup;
import com.galnovex.uap.um.cache.CacheManager;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.control.UMProgressDialog;
import com.galnovex.uap.um.control.UMShowMessageDialog;
import com.galnovex.uap.um.control.UMWebView;
import com.galnovex.uap.um.lexer.UMParser;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.royalblue.RoyalBlueRunner;
import com.galnovex.uap.um.royalblue.base.IRBFunction;
import com.galnovex.uap.um.royalblue.base.IRBOrder;
import com.galnovex.uap.um.royalblue.base.RBFunction;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;
import com.galnovex.uap.um.royalblue.order.ACTOrder;
import com.galnovex.uap.um.royalblue.order.EventObject;
import com.galnovex.uap.um.runtime.UMView;
import com.galnovex.uap.um.service.ServiceCommon;
import com.galnovex.uap.um.util.ResourceUtil;
import com.galnovex.uap.um.util.UMCommon;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本Activity通过绑定数据到UI，实现UI变动自动实现数据回收，删除不必要的set与catch方式实现数据的获取。
 */
public abstract class UMActivity extends FragmentActivity
		implements IUMDataBinding, IBinderGroup, IPlugable,
		IReturn, IUMContextAccessor, SycnProcessFinesh, IPageFinish, ICursorable {

	/**
	 * Request codes checked in onRequestPermissionsResult; a denial of either shows a toast and
	 * writes a log line.
	 */
	public static final int REQUEST_PERMISSION_WRITE_STORAGE = 100;
	public static final int REQUEST_PERMISSION_READ_PHONE_STATE = 101;

	/**
	 * vc的名字
	 */
	private String mControllerName = "";

	/**
	 * namespace
	 */
	private String mNameSpace = "";
	/**
	 * 是否为web界面
	 */
	private boolean isWeb = false;

	/**
	 * 加载的真正模型
	 */
	private XJSON mModel = new XJSON();
	/**
	 * id与整形ID的Map
	 */
	protected HashMap<String, Integer> idmap = new HashMap<String, Integer>();
	/**
	 * 整型ID与字符ID的Map
	 */
	protected SparseArray<String> idmap2 = new SparseArray<String>();

	/**
	 * IActivityEvents views that get lifecycle callbacks; filled by registerControl or built
	 * lazily by getAEControl.
	 */
	private ArrayList<IActivityEvents> aeControls = null;

	/**
	 * Free-form page properties read through the getProperty family.
	 */
	protected HashMap<String, Object> mPageProperty = new HashMap<String, Object>();

	/**
	 * binder group对象
	 */
	private IBinderGroup mGroup = new SimpleBinderGroup();

	/**
	 * Optional hook that onActivityResult calls before its own file-chooser handling.
	 */
	private OnUMActivityResultListener mResultListener = null;

	/**
	 * Optional hook that onSaveInstanceState calls before the framework saves state.
	 */
	private OnUMActivityInstanceStateListener mInstanceStateListene = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.hardKeyboardHidden) {
		case Configuration.HARDKEYBOARDHIDDEN_NO:
			break;
		case Configuration.HARDKEYBOARDHIDDEN_YES:
			break;
		default:
			break;
		}
	}

	/**
	 * Created lazily by getContainer and destroyed in onDestroy only when it was created.
	 */
	private Container container = null;

	/**
	 * Event name to action string, for example "onrestart", which onRestart runs through run().
	 */
	private HashMap<String, String> mEvents = new HashMap<String, String>();

	/**
	 * 获取当前Activity持有的Container，不存在时创建。
	 */
	public Container getContainer() {
		if (container == null) {
			container = new Container(this);
		}
		return container;
	}

	public String getControllerName() {
		return mControllerName;
	}

	public void setControllerName(String controllerName) {
		this.mControllerName = controllerName;
	}

	public String getNameSpace() {
		return mNameSpace;
	}

	public void setNameSpace(String mNameSpace) {
		this.mNameSpace = mNameSpace;
	}

	// 保存事件名称与action名称的对应，根据名称获取到action名称，来执行事件
	public void setEvent(String name, String action) {
		mEvents.put(name, action);
	}

	public String getEvent(String name) {
		return mEvents.get(name);
	}

	public Object getProperty(String name) {
		return mPageProperty.get(name);
	}

	/**
	 * A stored null counts as missing, so the default is returned in that case as well.
	 */
	public Object getProperty(String name, Object defaultValue) {
		Object o = getProperty(name);
		if (o != null) {

			return o;
		}
		return defaultValue;
	}

	/**
	 * The default is passed on to getProperty, so o is non-null whenever the default is used.
	 */
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		Object o = getProperty(name, defaultValue);
		if (o instanceof Boolean) {

			return (Boolean) o;
		}
		boolean b = defaultValue;
		try {
			// Boolean.parseBoolean gives true only for "true" in any case, so a stored "yes" or
			// "1" gives false, not the default.
			b = Boolean.parseBoolean(o.toString());
		} catch (Exception ex) {
		}
		return b;
	}

	public void setProperty(String key, Object value) {
		mPageProperty.put(key, value);
	}

	@SuppressLint("Override")
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		// Codes 100 and 101 are handled here; any other code goes to super, and only on API 23 or
		// later.
		if (requestCode == REQUEST_PERMISSION_WRITE_STORAGE) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
				Toast.makeText(this,
						"Error on UMActivity:WRITE STORAGE PERMISSION Denied",
						Toast.LENGTH_LONG).show();
				Log.e("Error On UMActivity", "WRITE STORAGE Permission Denied");

			}
		} else if (requestCode == REQUEST_PERMISSION_READ_PHONE_STATE) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
				Toast.makeText(this,
						"Error on UMActivity:READ PHONE STATE PERMISSION Denied",
						Toast.LENGTH_LONG).show();
				Log.e("Error On UMActivity", "READ PHONE STATE Permission Denied");

			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}

	}

	/**
	 * Gets first chance at every non-script, non-service action; returning true stops reflective
	 * dispatch.
	 */
	private IRunAction runActionListener;

	public void setRunActionListener(IRunAction runActionListener) {
		this.runActionListener = runActionListener;
	}

	/**
	 * 根据字符运行事件。先交给runActionListener处理，未处理时通过反射调用本类中名为
	 * "action"+首字母大写的action名称的方法，参数为(View, UMEventArgs)。
	 * 
	 * @param action
	 *            Action对象格式,action:xxxx
	 */
	protected void runAction(String action, UMEventArgs args, View view) {
		if (runActionListener != null) {
			boolean handle = runActionListener.runAction(action, args, view);
			if (handle) {
				return;
			}
		}
		// Strips the 7-character "action:" prefix, so "action:saveOrder" becomes "saveOrder".
		if (action.startsWith("action:")) {
			action = action.substring(7);
		}

		if (TextUtils.isEmpty(action)) {
			return;
		}

		// "saveOrder" becomes "actionSaveOrder"; getMethod finds only public methods taking (View,
		// UMEventArgs).
		String runMethodName = "action" + this.UpOne(action);

		try {
			Method method = getClass().getMethod(runMethodName, View.class, UMEventArgs.class);
			method.invoke(this, view, args);
			return;

		} catch (InvocationTargetException ex) {
			String msg = runMethodName + " 执行异常!\n" + ex.getMessage();
			Log.e(TAG, msg, ex);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			String msg = "没有找到action - " + runMethodName + "\n" + ex.getMessage();
			Log.e(TAG, msg, ex);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}

	}

	public void run(String action) {
		run(action, new UMEventArgs(this));
	}

	public void run(String action, UMEventArgs args) {
		run(action, args, null);
	}

	/**
	 * Entry point for all string actions: a null args is replaced by an obtained instance, then
	 * the action is logged and dispatched by its kind.
	 */
	public void run(String action, UMEventArgs args, View view) {
		if (args == null)
			args = UMEventArgs.obtain(this);

		ULog.logAction(action, view, args);
		if (UMCommon.isJavascript(action)) {
			// Script actions get the caller's string ID, or "NULL" when view is null, so the
			// script can tell which control fired.
			getContainer().exec(action, getIdByView(view), args);
		} else if (UMCommon.isService(action)) {
			ServiceInvoker.run(action, args);
		} else {
			this.runAction(action, args, view);
		}
	}

	/**
	 * Upper-cases only the first character: "abc" gives "Abc", "a" gives "A", and "" gives "".
	 */
	protected String UpOne(String str) {
		String upstr2;
		if (str.length() <= 1) {
			String up = str.toUpperCase();
			return up;
		}
		String upstr = str.substring(0, 1);
		upstr2 = str.substring(1);
		String up = upstr.toUpperCase();
		return up + upstr2;
	}

	public static final int NORMAL = 0;
	public static final int NETWORK = 1;
	/**
	 * Static, so the mode is shared by every activity in the process; isNativeWeb compares it with
	 * NETWORK.
	 */
	public static int MODEL = NORMAL;

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		if (null != mResultListener) {
			mResultListener.onUMActivityResult(this, requestCode, resultCode,
					intent);
		}

		// 33281 marks a web file-chooser request; the pending callback is fetched from UMWebView,
		// not kept from the request.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// 文件选择结果回传给网页上传
			mUploadMessage = UMWebView.getUploadMessage();
			if (null == mUploadMessage) {
				return;
			}
			// A cancelled pick or a missing intent sends null, which ends the web upload without a
			// file.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared after one delivery so the callback is not invoked a second time.
			mUploadMessage = null;
		}
	}

	public void setOnUMActivityResultListener(
			OnUMActivityResultListener resultListener) {
		this.mResultListener = resultListener;
	}

	public void setOnUMActivityInstanceStateListene(
			OnUMActivityInstanceStateListener instanceStateListene) {
		this.mInstanceStateListene = instanceStateListene;
	}

	public abstract void onInit(Bundle arg0);

	public abstract String getContextName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 拿取Intent中传来的动态绑定参数
		Intent intent = getIntent();
		XJSON pra = new XJSON();
		// Each String or Serializable extra is copied into a "parameter" object in the model;
		// other types are skipped, and a ClassCastException skips only that key.
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				try {
					if (intent.getExtras().get(key) instanceof String) {
						pra.setValue(key, intent.getStringExtra(key));
					} else if (intent.getExtras().get(key) instanceof Serializable) {
						pra.setValue(key, intent.getSerializableExtra(key));
					}
				} catch (ClassCastException ex) {
				}

			}
			// Set only when extras exist, so "parameter" is absent from the model for an intent
			// with no extras.
			mModel.setValue("parameter", pra);
		}
		// The shared progress dialog shows the localized "loadingData" string, or the key text
		// itself when no resource exists.
		UMProgressDialog.getInstance(this).setProperty("value",
				getResString("loadingData"));

		// Registered under hashCode; onDestroy removes the entry with the same key.
		UAPMobileApplication.getInstance().addActivity(this.hashCode(), this);
	}

	/**
	 * Looks up a string resource by name at runtime; when no ID is found (0 or less) the key is
	 * returned as is.
	 */
	public String getResString(String key) {
		String res = key;
		int resId = ResourceUtil.getStringId(this, key);
		if (resId > 0) {
			res = getResources().getString(resId);
		} else {
			Log.d(TAG, "not found resource - " + key);
		}
		return res;
	}

	private long lastTime = -1;
	/**
	 * When true, onKeyDown needs two back presses within 2000 ms to finish, unless a key listener
	 * is set.
	 */
	private boolean doubleExit = false;
	private boolean isDialog;

	public void setDoubleExit(boolean doubleExit) {
		this.doubleExit = doubleExit;
	}

	@Override
	public void setContentView(View view) {
		// The "isdialog" extra decides whether the content is wrapped in a full-screen translucent
		// layer.
		isDialog = getIntent().getBooleanExtra("isdialog", false);
		if (isDialog) {
			// 如果是dialog的方式显示vc,则把内容包进带半透明背景的布局
			LinearLayout dialogView = getDialogWindowView(view);
			super.setContentView(dialogView);
			return;
		}
		super.setContentView(view);
	}

	/**
	 * The wrapper fills the parent and carries the dim background; the page content is added as
	 * its only child.
	 */
	private LinearLayout getDialogWindowView(View view) {
		LinearLayout dialogContent = new LinearLayout(this);
		dialogContent.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		GradientDrawable drawable = getDialogBackground();
		dialogContent.setBackgroundDrawable(drawable);
		dialogContent.addView(view);
		// Runs after addView so that the content view already has layout params to edit.
		setDialogLayoutParams(view, dialogContent);
		return dialogContent;
	}

	private void setDialogLayoutParams(View bodyContent,
			LinearLayout dialogContent) {
		ViewGroup.LayoutParams params = bodyContent.getLayoutParams();
		// Sizes and offsets default to MATCH_PARENT (-1), so only positive extras are applied; 0
		// or a negative value leaves the params unchanged.
		int height = getIntent().getIntExtra("dialogHeight",
				ViewGroup.LayoutParams.MATCH_PARENT);
		int width = getIntent().getIntExtra("dialogWidth",
				ViewGroup.LayoutParams.MATCH_PARENT);
		int dialogLeft = getIntent().getIntExtra("dialogLeft",
				ViewGroup.LayoutParams.MATCH_PARENT);
		int dialogTop = getIntent().getIntExtra("dialogTop",
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (height > 0) {
			params.height = height;
		}
		if (width > 0) {
			params.width = width;
		}
		// Margins can only be set when the params are MarginLayoutParams; otherwise position
		// extras are ignored.
		if (dialogTop > 0 && params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).topMargin = dialogTop;
		}
		if (dialogLeft > 0 && params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).leftMargin = dialogLeft;
		}
		// With neither offset positive, the content is centred, for example a 600x400 box with no
		// dialogLeft or dialogTop.
		if (!(dialogLeft > 0 || dialogTop > 0)) {
			// 如果为dialog不在设置topmargin和leftmargin,那么窗口在屏幕中心
			dialogContent.setGravity(Gravity.CENTER);
		}

	}

	private GradientDrawable getDialogBackground() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#808080"));
		float opacity = getIntent().getFloatExtra("opacity", 0.5f);
		// Opacity 0.5 gives alpha (int)(0.5 * 255) = 127; values outside 0 to 1 reach setAlpha
		// unclamped.
		drawable.setAlpha((int) (opacity * 255));
		return drawable;
	}

	private OnUMActivityKeyDownListener mOnKeyDown = null;

	public void setOnUMActivityKeyDownListener(
			OnUMActivityKeyDownListener onKeyDown) {
		this.mOnKeyDown = onKeyDown;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press first hides the spinner, even when a listener then consumes the event.
		DismissSpinner();
		if (mOnKeyDown != null) {
			return mOnKeyDown.onKeyDown(this, keyCode, event);
		} else {
			if (doubleExit && keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// lastTime starts at -1, so the first back press always shows the hint; a second
				// within 2000 ms finishes the activity.
				if (System.currentTimeMillis() - lastTime > 2000) {
					Log.i("1");
					Toast.makeText(this, "请再按一次返回键退出程序",
							Toast.LENGTH_LONG).show();
					lastTime = System.currentTimeMillis();
				} else {
					finish();
				}
				// The back press is consumed in both branches, so super never sees it while double
				// exit is on.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	private UMProgressDialog progress = null;

	/**
	 * 显示滚轮
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            描述信息
	 */
	public void ShowSpinner(String title, String msg) {
		// Always builds a new dialog and replaces the field, so a spinner shown earlier loses its
		// handle here.
		progress = new UMProgressDialog(this, title, msg);
		progress.show(null);
	}

	public void ShowSpinner() {
		ShowSpinner(null);
	}

	/**
	 * 显示滚轮
	 * 
	 * @param msg
	 *            描述信息
	 */
	public void ShowSpinner(String msg) {
		// Reuses the existing dialog and only updates its message; a first call creates one with
		// default text.
		if (progress == null) {
			progress = new UMProgressDialog(this);
		}

		progress.show(msg);
	}

	/**
	 * 隐藏滚轮
	 * 
	 */
	public void DismissSpinner() {
		if (progress != null)
			progress.dismiss();
	}

	@Override
	public void sycnProcessFinesh() {
		DismissSpinner();
	}

	/**
	 * 通过字符ID找到对应的界面控件
	 * 
	 * @param id
	 *            控件的str类型ID
	 * @return 找到的界面控件
	 */
	public View getControl(String id) {
		// 0 is the "not registered" sentinel from getControlId, so no findViewById is done for
		// unknown IDs.
		int numid = getControlId(id);
		if (numid != 0) {
			return findViewById(numid);
		}
		return null;
	}

	/**
	 * 通过Str格式的ID获取对应的int型id
	 * 
	 * @param id
	 *            控件的str类型ID
	 * @return 找到的int型的id,没找到的情况下返回0
	 */
	public int getControlId(String id) {
		if (idmap.containsKey(id)) {
			return idmap.get(id);
		}
		return 0;
	}

	public View getControlIgnoreCase(String id) {
		int numid = this.getControlIdIgnoreCase(id);
		if (numid != 0) {
			return findViewById(numid);
		}
		return null;
	}

	/**
	 * Linear scan over every entry; with keys differing only in case, which one matches depends on
	 * HashMap order.
	 */
	private int getControlIdIgnoreCase(String id) {

		// 忽略大小写对比
		for (Map.Entry<String, Integer> entry : idmap.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(id)) {
				return idmap.get(entry.getKey());
			}
		}
		return 0;

	}

	/**
	 * 根据str型ID和int型ID注册对应的关系 把控件ID和int型ID注册到IDmap中
	 * 
	 * @param id
	 *            控件的str类型ID
	 * @param intid
	 *            控件对应的int类型ID
	 */
	public void registerControl(String id, int intid) {
		idmap.put(id, intid);
	}

	/**
	 * 根据字符ID和view对象注册,如果控件已有id,这里根据这个intID注册,如果没有设置,沿用已注册的id或生成新id进行注册
	 * 
	 * @param id
	 *            控件的字符ID
	 * @param view
	 *            控件的对象
	 */
	public void registerControl(String id, View view) {
		// A view with a positive ID keeps it, and the string ID is remapped to it, replacing any
		// earlier number.
		int intID = view.getId();
		if (intID > 0) {
			registerControl(id, intID);
			view.setId(intID);
		} else {
			// A view without an ID reuses the number already mapped to the string ID, so
			// re-creating a control keeps its old ID.
			if (idmap.containsKey(id)) {
				intID = idmap.get(id);
			} else {
				intID = genericId();
			}
			view.setId(intID);
			registerControl(id, intID);
		}

		// Views that want lifecycle events are recorded here, which also keeps getAEControl from
		// scanning idmap later.
		if (view instanceof IActivityEvents) {
			if (aeControls == null) {
				aeControls = new ArrayList<IActivityEvents>();
			}
			aeControls.add((IActivityEvents) view);
		}
	}

	private static Random rand = new Random();

	@SuppressLint("NewApi")
	public static int genericId() {
		int ret;
		// On API 17 or later the framework makes an ID that cannot clash with aapt IDs; earlier a
		// random int is used.
		if (Build.VERSION.SDK_INT >= 17) {
			ret = View.generateViewId();
		} else {
			ret = rand.nextInt();
			if (ret < 0) {
				// Folds negatives into range without overflow: -1 gives 0 and Integer.MIN_VALUE
				// gives Integer.MAX_VALUE.
				ret = -(ret + 1);
			}
		}
		return ret;
	}

	/**
	 * 解析EVL表达式
	 * 
	 * @param expr
	 *            EVL表达式
	 * @return 按传入的字符，根据context中的数据模型解析后的字符串
	 */
	public String parseExpr(String expr) {
		UMParser parser = new UMParser();
		return parser.parseExpr(expr, this);
	}

	public void onAfterInit() {

	}

	/**
	 * 初始化失败触发Activity
	 */
	public void onError(String err) {
		Toast.makeText(this, "load failed - " + err, Toast.LENGTH_LONG).show();
	}

	public XJSON getUMContext() {
		return this.mModel;
	}

	/**
	 * Named cursors; parserPath looks names up in lowercase, so names stored with capitals are not
	 * found there.
	 */
	private HashMap<String, ICursor> mCursorSet = new HashMap<String, ICursor>();

	@Override
	public boolean containsCursor(String name) {
		return mCursorSet.containsKey(name);
	}

	/**
	 * Creates an unnamed cursor at index 0 of the array path without storing it; the two-argument
	 * form also stores it.
	 */
	@Override
	public ICursor createCursor(String path) {
		ICursor cursor = new SimpleCursor();
		cursor.setArrayPath(path);
		cursor.setCurrentIndex(0);
		return cursor;
	}

	@Override
	public ICursor createCursor(String name, String path) {
		ICursor cursor = createCursor(path);
		putCursor(name, cursor);
		return cursor;
	}

	@Override
	public ICursor getCursor(String name) {
		// A missing name is a hard Error, not a null result.
		if (!mCursorSet.containsKey(name))
			throw new Error("没有找到Cursor - " + name);
		return mCursorSet.get(name);
	}

	@Override
	public void putCursor(String name, ICursor cursor) {
		// Null cursors are rejected so later lookups never return null.
		if (cursor == null)
			throw new Error("ICursor is null");
		mCursorSet.put(name, cursor);
	}

	/**
	 * Opening token of a cursor reference; findCursor and parserPath both depend on its exact
	 * text.
	 */
	private static final String SIGN = "#{cursor.";

	/**
	 * Returns the name between "#{cursor." and the next "}", or null when the token is absent; a
	 * token with no closing brace throws.
	 */
	private String findCursor(String s) {
		HashMap<String, String> params = new HashMap<String, String>();
		String cursorName = null;
		int startSign = s.indexOf(SIGN);
		if (startSign >= 0) {
			String head = s.substring(0, startSign);
			String tail = s.substring(startSign, s.length());
			int i = tail.indexOf("}");
			if (i <= 0) {
				throw new Error("'#{'没有对应的}结束。" + s);
			}
			String param = tail.substring(SIGN.length(), i);
			// The name keeps its case for the replace; parserPath looks it up in lowercase.
			cursorName = param;
		}
		return cursorName;
	}

	@Override
	public String parserPath(String path) {

		// Rewrites cursor tokens one at a time: with cursor "items" on path "data.list" at index
		// 2, "#{cursor.items}.name" becomes "data.list[2].name".
		String cursorName = findCursor(path);
		while (cursorName != null) {
			ICursor cursor = getCursor(cursorName.toLowerCase());
			if (cursor == null) {
				throw new Error("没有定义Cursor - " + cursorName);
			}
			String cd = cursor.getArrayPath() + "[" + cursor.getCurrentIndex()
					+ "]";
			// replace swaps every copy of the same token at once, and the loop ends when no token
			// is left.
			path = path.replace(SIGN + cursorName + "}", cd);

			cursorName = findCursor(path);
		}
		return path;
	}

	@Override
	public void setUMContext(XJSON model) {
		setUMContext(model, true);
	}

	/**
	 * Locks the old model object while swapping it, and registers this activity as the new model's
	 * cursor resolver.
	 */
	public void setUMContext(XJSON model, boolean databind) {
		synchronized (this.mModel) {
			mModel = model;
			mModel.setCursorable(this);
		}
		// Binding is optional so a caller can load a model and bind later.
		if (databind) {
			onDatabinding();
		}
	}

	public void setUMContext(String json) throws JSONException {
		setUMContext(json, true);
	}

	public void setUMContext(String json, boolean databind)
			throws JSONException {
		setUMContext(new XJSON(json), databind);
	}

	/**
	 * 从model里直接根据Key获取值
	 */
	public Object getValue(String code) throws JSONException {
		return this.mModel.getValue(code);
	}

	/**
	 * 把数据添加到数据模型中
	 */
	public void setValue(String code, Object value) {
		this.mModel.setValue(code, value);
	}

	@Override
	public void addBinderToGroup(int index, IBinder binder) {
		this.addBinderToGroup(binder);
	}

	@Override
	/**
	 * 往group里添加IBinder
	 */
	public void addBinderToGroup(IBinder binder) {
		this.mGroup.addBinderToGroup(binder);
	}

	/**
	 * Action string run after each full bind; setmBindCallBack sets it and empty means none.
	 */
	private String mBindCallBack;

	public void setmBindCallBack(String mBindCallBack) {
		this.mBindCallBack = mBindCallBack;
	}

	@Override
	/**
	 * 根据数据模型执行所有IBinder的databinding方法
	 */
	public void bindingAll() {
		// Binding touches views, so it is posted to the UI thread and the caller returns before it
		// finishes.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mGroup.bindingAll();
				if (!Common.isEmpty(mBindCallBack)) {
					// The callback runs after all binders have updated, so it sees the widgets
					// filled with model data.
					UMActivity.this.run(mBindCallBack, new UMEventArgs(UMActivity.this));
				}
			}
		});
	}

	@Override
	/**
	 * 执行所有IBinder的collect方法
	 */
	public void collectAll() {
		this.mGroup.collectAll();
	}

	@Override
	public void onDatabinding() {
		try {
			this.bindingAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Collection<IBinder> values() {
		return mGroup.values();
	}

	/**
	 * 初始化参数key-value集合
	 */
	public Map<String, String> getPlugin(String moduleName) {
		return new HashMap<String, String>();
	}

	public Map<String, String> getPlugout(String moduleName) {
		return new HashMap<String, String>();
	}

	public String getPluginString(String key) {
		return getPluginString(key, "");
	}

	/**
	 * The value of a string extra, with the default used when ServiceCommon.isEmpty reports the
	 * extra empty.
	 */
	public String getPluginString(String key, String defaultValue) {
		Intent intent = getIntent();
		String value = intent.getStringExtra(key);
		if (!ServiceCommon.isEmpty(value)) {
			return value;
		}
		return defaultValue;
	}

	public void setBindInfo(BindInfo info) {
		this.mGroup.setBindInfo(info);
	}

	public BindInfo getBindInfo() {
		return this.mGroup.getBindInfo();
	}

	public void setDataSource(IUMContextAccessor dataSource) {
		mGroup.setDataSource(dataSource);
	}

	public IUMContextAccessor getDataSource() {
		return mGroup.getDataSource();
	}

	public void setControl(View control) {
		mGroup.setControl(control);
	}

	public View getControl() {
		return mGroup.getControl();
	}

	public Object getValue() {
		return mGroup.getValue();
	}

	@Override
	public void dataBinding() {
		try {
			bindingAll();
		} catch (Exception ex) {
			// Shows the failure as a one-button message dialog instead of throwing.
			showMessage(ex.getMessage());
		}
	}

	@Override
	public void dataCollect(String path) {
		mGroup.dataCollect(path);
	}

	@Override
	public void dataCollect() {
		mGroup.dataCollect();
	}

	@Override
	public void onLoad() {

	}

	@Override
	public void onReturn(String key, Object value) {

	}

	private XHash extraTag = new XHash();

	public void setExtraTag(String k, Object v) {
		extraTag.put(k, v);
	}

	public String getExtraTagString(String k) {
		return extraTag.getString(k);
	}

	public ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code used with startActivityForResult for web file uploads; onActivityResult matches
	 * on it.
	 */
	public static final int FILECHOOSER_RESULTCODE = 33281;

	public UMThirdControl findControlById(String ctrlId) {
		// 重写该方法，来查找自定义的3方控件
		// 3方控件应实现UMThirdControl接口
		return null;
	}

	public static final String ON_LOAD = "onload";
	public static final String ON_RESUME = "onresume";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String BINDFIELD = "bindfield";

	public static final int ERROR = -1;
	public static final int SUCCESS = 1;
	// 用来判断是否在退出时跳转到uap入口
	private boolean isBackUap = false;
	// 用来判断是否需要重新计时
	private boolean isBackAndroid = false;

	/**
	 * The last constructor argument selects the dialog form: 1 for message only, up to 4 with both
	 * listeners.
	 */
	public void showMessage(String msg) {
		UMShowMessageDialog d = new UMShowMessageDialog(this, "", msg, null, null, 1);
		d.show();
	}

	public void showMessage(String title, String msg) {
		UMShowMessageDialog d = new UMShowMessageDialog(this, title, msg, null, null, 2);
		d.show();
	}

	public void showMessage(String title, String msg, DialogInterface.OnClickListener listener) {
		UMShowMessageDialog d = new UMShowMessageDialog(this, title, msg, listener, null, 3);
		d.show();
	}

	public void showMessage(String title, String msg, DialogInterface.OnClickListener listener,
			DialogInterface.OnClickListener canelListenter) {
		UMShowMessageDialog d = new UMShowMessageDialog(this, title, msg, listener, canelListenter, 4);
		d.show();
	}

	private static final String NULL = "NULL";
	private static final String UNKNOWN = "UNKNOWN";

	private static final String TAG = "CORE";

	/**
	 * 开启倒计时返回UAP主页
	 */
	public void goBackUAPHome() {
		// Schedules message 1, the portal jump, in 5 seconds.
		isBackUap = true;
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	/**
	 * 开启无操作的倒计时返回桌面
	 */
	public void goBackAndroidHome() {
		// Schedules message 0, the home-screen jump, in 60 seconds.
		isBackAndroid = true;
		handler.sendEmptyMessageDelayed(0, 60000);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Each interaction restarts the 60-second home timer; the portal timer restarts only once
		// and then stops being reset.
		if (isBackAndroid) {
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 60000);
		} else if (isBackUap) {
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 5000);
			isBackUap = false;
		}
	}

	/**
	 * Handles the idle timers: what 0 starts the launcher home screen, and what 1 goes to the UAP
	 * portal.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UMEventArgs e = new UMEventArgs(UMActivity.this);
			if (msg.what == 0) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			} else if (msg.what == 1) {
				UMView.gotoPortal(e);
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Built once from registered IDs when no list exists; views registered after that are added
	 * only through registerControl.
	 */
	private ArrayList<IActivityEvents> getAEControl() {
		if (aeControls == null) {
			aeControls = new ArrayList<IActivityEvents>();
			for (Integer ctrlId : idmap.values()) {
				View control = findViewById(ctrlId);
				if (control != null && control instanceof IActivityEvents) {
					IActivityEvents aActivityEventsControl = (IActivityEvents) control;
					aeControls.add(aActivityEventsControl);
				}
			}
		}

		return aeControls;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle method forwards to the registered IActivityEvents views after super has
		// run.
		for (IActivityEvents contrl : getAEControl()) {
			if (contrl != null) {
				contrl.onStart();
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (IActivityEvents contrl : getAEControl()) {
			if (contrl != null) {
				contrl.onRestart();
			}
		}
		// Runs a configured "onrestart" action after the controls have been notified.
		if (mEvents.containsKey("onrestart"))
			run(mEvents.get("onrestart"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IActivityEvents conrl : getAEControl()) {
			if (conrl != null) {
				conrl.onResume();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (IActivityEvents contrl : getAEControl()) {
			if (contrl != null) {
				contrl.onStop();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (IActivityEvents contrl : getAEControl()) {
			if (contrl != null) {
				contrl.onPause();
			}
		}
	}

	private List<OnDestroyListener> mDestroyEvents = new ArrayList<OnDestroyListener>();

	public void addDestroyListener(OnDestroyListener destroyListener) {
		mDestroyEvents.add(destroyListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending idle timers so they cannot fire after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		if (container != null) {
			container.destroy();
		}
		// Destroy is sent to views found by scanning idmap, not to the aeControls list used by the
		// other lifecycle methods.
		for (Integer ctrlId : idmap.values()) {
			final View control = findViewById(ctrlId);
			if (control != null && control instanceof IActivityEvents) {
				IActivityEvents aActivityEventsControl = ((IActivityEvents) control);
				aActivityEventsControl.onDestroy();
			}
		}

		UAPMobileApplication.getInstance().removeActivity(this.hashCode());
		// Clears cached data for this activity before the destroy listeners run.
		CacheManager.clear(this);

		for (OnDestroyListener destroyListener : mDestroyEvents) {
			destroyListener.onDestroy();
		}

		System.gc();
	}

	public View getNewInstanceControl(String id) {
		// Finds a factory method named "get" + ID + "View", matched ignoring case, and calls it
		// with this activity twice as the arguments.
		String getName = "get" + UpOne(id) + "View";
		try {
			Method[] methods = this.getClass().getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equalsIgnoreCase(getName)) {
					Object view = methods[i].invoke(this, this, this);
					return (View) view;
				}
			}

			// Fallback lookup by exact name with (own class, IBinderGroup) parameters; any failure
			// is printed and null is returned.
			Method method = this.getClass().getMethod(getName, this.getClass(), IBinderGroup.class);
			if (null != method) {
				Object view = method.invoke(this, this, this);
				return (View) view;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String getViewId(View control) {
		return getIdByView(control);
	}

	/**
	 * 根据View获取动态生成ID
	 * 
	 * @param control
	 * @return
	 */
	public static String getIdByView(View control) {
		// "NULL" for a null view and "UNKNOWN" when the view does not belong to a UMActivity.
		if (control == null)
			return "NULL";
		Context ct = control.getContext();
		if (ct instanceof UMActivity) {
			UMActivity ua = (UMActivity) ct;
			return ua.findViewIdFromId(control.getId());
		}
		return "UNKNOWN";
	}

	/**
	 * 根据传入的整型Id，获取字符ID(线程同步方法)
	 * 
	 * @param id
	 *            控件的int型ID
	 * @return 控件的str型ID
	 */
	private synchronized String findViewIdFromId(int id) {
		// Keeps idmap2 as the reverse of idmap and rebuilds it when the sizes differ, the ID is
		// not cached, or the cached name now maps to another number.
		if (id < 0)
			return "UNKNOWN";
		// idmap有变动时重建反向映射
		String cached = idmap2.get(id);
		if (idmap2.size() != idmap.size() || cached == null
				|| !Integer.valueOf(id).equals(idmap.get(cached))) {
			idmap2.clear();
			for (String key : idmap.keySet()) {
				idmap2.put(idmap.get(key), key);
			}
		}
		// An unregistered ID still gives "NULL" after the rebuild.
		return TextUtils.isEmpty(idmap2.get(id)) ? "NULL" : idmap2.get(id);
	}

	public boolean isWeb() {
		return isWeb;
	}

	public void setWeb(boolean isWeb) {
		this.isWeb = isWeb;
	}

	public String getWebStartPage() {
		return "index.html";
	}

	/**
	 * 收集所有已注册控件的属性，生成JSON字符串
	 * 
	 * @return
	 * @throws JSONException
	 */
	public String collectUiData() throws JSONException {
		// Produces one JSON object keyed by string ID, for each registered control that is present
		// in the current view tree.
		Iterator<String> iterator = idmap.keySet().iterator();
		JSONObject uiRoot = new JSONObject();
		ULog.logJS_D("start UI debug:" + System.currentTimeMillis());
		while (iterator.hasNext()) {
			JSONObject uiData = new JSONObject();

			String key = iterator.next();
			int value = idmap.get(key);
			View control = findViewById(value);

			if (control != null) {
				uiData = initUIjson(uiData, control.getClass(), control);

				uiRoot.put(key, uiData);
			}

		}

		ULog.logJS_D("end UI debug:" + System.currentTimeMillis());
		return uiRoot.toString();
	}

	/**
	 * 把控件getAllProperty返回的属性放入json对象中
	 * 
	 * @param uiData
	 * @param clz
	 * @return
	 * @throws JSONException
	 */
	private JSONObject initUIjson(JSONObject uiData, Class<? extends View> clz, View v) throws JSONException

	{
		Method method;

		try {
			// Reads getAllProperty text shaped like "{text=hi, color=red}": split on commas, each
			// part must split into exactly two pieces on "=".
			method = clz.getMethod("getAllProperty");
			String value = (String) method.invoke(v);
			if (!TextUtils.isEmpty(value)) {
				String[] pitches = value.split(",");
				for (int i = 0; i < pitches.length; i++) {
					String[] pitch = pitches[i].split("=");
					if (pitch.length != 2) {
						// A malformed part ends parsing, and the pairs read so far are kept.
						return uiData;
					}
					String key = pitch[0].trim();
					String label = pitch[1].trim();
					// Drops the first character of the first key and the last of the last value,
					// so "{text" gives "text" and "red}" gives "red".
					if (i == 0) {
						key = key.substring(1);
					}
					if (i == pitches.length - 1) {
						label = label.substring(0, label.length() - 1);
					}
					uiData.put(key, label);

				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return uiData;
	}

	protected UMWindow currentPage = null;

	public UMWindow getWindowPage() {
		return currentPage;
	}

	/**
	 * 当这个activity被回收时，该方法被调用
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The listener runs before super, so anything it puts into outState is saved along with
		// the view state.
		if (null != mInstanceStateListene) {
			mInstanceStateListene.onUMSaveInstanceState(this, outState);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * 从内存里恢复activity时，该方法被调用
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 根据控件ID移除控件及注册信息
	 * 
	 * @param id
	 *            控件的str格式ID
	 */
	public void removeControl(String id) {
		// Removes the view from its parent and its string ID mapping; an unknown ID does nothing.
		int ctrlId = getControlId(id);
		View control = findViewById(ctrlId);
		if (control != null) {
			ViewGroup parent = (ViewGroup) control.getParent();
			parent.removeView(control);
			idmap.remove(id);
		}

	}

	/**
	 * 根据控件ID移除该控件所有的子控件
	 * 
	 * @param id
	 *            控件的str格式ID
	 */
	public void removeAllControl(String id) {
		int ctrlId = getControlId(id);
		View control = findViewById(ctrlId);
		// Clears only the children; the container itself and its registration stay.
		if (control != null && control instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) control;
			parent.removeAllViews();
		}

	}

	/**
	 * 判断当前是否为NETWORK模式
	 * 
	 * @return true 是
	 */
	public static boolean isNativeWeb() {
		return MODEL == NETWORK;
	}

	private boolean isAuto = true;

	/**
	 * 获取是否自动回填
	 * 
	 * @return true 自动
	 */
	public boolean isAutoCollect() {
		return isAuto;
	}

	/**
	 * 设置是否自动回填
	 * 
	 * @param value
	 */
	public void setAutoCollect(boolean value) {
		this.isAuto = value;
	}

	public interface OnUMActivityKeyDownListener {
		public boolean onKeyDown(UMActivity a, int keyCode, KeyEvent event);
	}

	private HashMap<String, IRBFunction> mFuncs = new HashMap<String, IRBFunction>();

	/**
	 * Orders are grouped by function name into an RBFunction created on first use.
	 */
	public void addFunctionOrder(String name, IRBOrder order) {
		IRBFunction func = mFuncs.get(name);
		if (func == null) {
			func = new RBFunction();
			mFuncs.put(name, func);
		}
		func.addOrder(order);
	}

	/**
	 * Runs the function's orders through a new RoyalBlueRunner bound to this activity, returning
	 * the view it produces.
	 */
	public View runFunction(String name) throws RoyalBlueException {
		RoyalBlueRunner runner = new RoyalBlueRunner(this);
		IRBFunction func = mFuncs.get(name);
		return runner.execute(func);
	}

	public void addActionOrder(ACTOrder order) {
		// Keyed by the order's first operand, so a later order with the same operand replaces the
		// earlier one.
		mActions.put(order.getOperand(0), order);
	}

	public void addActivityEvent(View sender, String eventCode,
			String actionCode, UMEventArgs e){
		EventObject event = new EventObject();
		event.setSender(sender);
		// Event names are stored lowercase, so getEventCollection must be given a lowercase name
		// to match.
		event.setEvent(eventCode.toLowerCase());
		event.setAction(actionCode);
		event.setArgs(e);
		mEventCollection.addEvent(event);
	}
	public List<EventObject> getEventCollection(String eventName){
		return mEventCollection.getEvents(eventName);
	}



	public ACTOrder getActionOrder(String actionCode) {
		return mActions.get(actionCode);
	}

	private HashMap<String, ACTOrder> mActions = new HashMap<String, ACTOrder>();
	private EventList mEventCollection = new EventList();

	public IBinderGroup getBinderGroup(){
		return mGroup;
	}
	public void setBinderGroup(IBinderGroup group){
		this.mGroup=group;
	}

	@Override
	public String toString() {
		return mModel.toString();
	}

	/**
	 * Event name to the events registered for it, kept in the order they were added.
	 */
	private static class EventList
			extends
			HashMap<String, ArrayList<EventObject>> {

		private static final long serialVersionUID = -6688290031025092510L;

		public void addEvent(EventObject e) {
			String name = e.getEvent();
			if (!containsKey(name)) {
				put(name, new ArrayList<EventObject>());
			}

			ArrayList<EventObject> list = get(name);
			list.add(e);
		}

		public ArrayList<EventObject> getEvents(String name) {
			ArrayList<EventObject> list = get(name);

			// An unknown name yields a new empty list that is not stored, so adding to it changes
			// nothing.
			if (list == null) {
				list = new ArrayList<EventObject>();
			}
			return list;
		}
	}
}

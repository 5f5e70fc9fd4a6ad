/*
 * Expands #{...} expressions in a UM code string with values from the running activity or a
 * context accessor. Both parseExpr overloads find a match with pExpr, strip the delimiters, pick a
 * resolver by the lower-cased prefix, and fall back to a context lookup when no prefix applies.
 * Each resolver returns the string with every copy of that expression replaced. Scanning then
 * restarts from the beginning, so inserted values that contain #{...} are expanded on later
 * passes.
 */
package com.galnovex.uap.um.lexer;

import android.content.res.AssetManager;
import android.view.View;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.core.ICursor;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.core.nativeweb.NativeWebHelper;
import com.galnovex.uap.um.core.nativeweb.NativeWebProject;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.service.ServiceRuntime;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 表达式解析器
 */
public class UMParser {

	/**
	 * plug 表达式解析表达式起始定义
	 */
	private final static String PlugBegin = "plug.";
	/**
	 * cursor 表达式起始定义
	 */
	private final static String CursorBegin = "cursor.";

	private final static String ResBegin = "res.";
	private final static String ControlBegin = "control.";
	private final static String CtlBegin = "ctl.";

	private final static String AppBegin = "app.";
	private final static String ElementBegin = "element.";

	/**
	 * #{var} 表达式的解析规则
	 */
	protected static final Pattern pExpr = Pattern
			.compile("\\#{1}\\{{1}[^#{}]+\\}{1}");

	/**
	 * 表达式解析方法，最多替换 100 个表达式
	 */
	public String parseExpr(String umCode, UMActivity activity) {
		// pExpr matches #{, then one or more characters other than #, { and }, then }. In #{a#{b}}
		// only the inner #{b} matches.
		Matcher match = pExpr.matcher(umCode);

		int cnt = 0;

		while (match.find()) {
			// The loop stops after 100 passes. This also ends it when a resolver leaves an
			// expression in place, for example when activity is null, because the restarted search
			// would find the same text again.
			if (cnt++ >= 100)
				break;

			String exprDef = match.group();
			// Drops the leading #{ and the trailing }, so #{app.userName} gives app.userName.
			String path = exprDef.substring(2, exprDef.length() - 1);

			// 用于表达式中cursor.name的表达
			if (path.toLowerCase().startsWith(CursorBegin)) {
				umCode = parseCursorExpr(exprDef, path, umCode, activity);
			}
			// 用于表达式中plug.name的表达
			else if (path.toLowerCase().startsWith(PlugBegin)) {
				umCode = parsePlugExpr(exprDef, path, umCode, activity);
			}
			// 解析控件的属性
			else if (path.toLowerCase().startsWith(ControlBegin)
					|| path.toLowerCase().startsWith(CtlBegin)) {
				umCode = parseCtlExpr(exprDef, path, umCode, activity);
			}
			// 解析表达式中的res
			else if (path.toLowerCase().startsWith(ResBegin)) {
				umCode = parseResExpr(exprDef, path, umCode, activity);
			}
			// 解析表达式中的app，这里app是指card，page的上下文
			else if (path.toLowerCase().startsWith(AppBegin)) {
				umCode = parseAppExpr(exprDef, path, umCode, activity);
			}
			// 解析表达式中的element，当前控件的描述，如控件Id
			else if (path.toLowerCase().startsWith(ElementBegin)) {
				umCode = parseElementExpr(exprDef, path, umCode, activity);
			} else if (path.equals("CONTEXT")) {
				if (activity != null) {
					umCode = umCode.replace(exprDef, activity.getUMContext()
							.toString());
				}
			} else {
				if (activity != null) {
					umCode = umCode.replace(exprDef,
							activity.getUMContext().getString(path));
				}
			}

			// 替换后重新匹配新的字符串
			match = pExpr.matcher(umCode);
		}

		return umCode;
	}

	/**
	 * #{ctl.btn1.text} reads attribute text of control btn1. The text after the prefix must split
	 * into exactly two dot-separated parts; otherwise the expression becomes empty, as it also
	 * does for an unknown id. Third-party controls answer through their own getProperty.
	 */
	private String parseCtlExpr(String exprDef, String path, String umCode,
			UMActivity activity) {
		if (activity != null) {
			String ctlPath;
			String ctlAttribute;

			if (path.toLowerCase().startsWith(ControlBegin))
				ctlPath = path.substring(ControlBegin.length());
			else
				ctlPath = path.substring(CtlBegin.length());

			String[] ctlParts = ctlPath.split("\\.");
			if (ctlParts.length == 2) {
				ctlPath = ctlParts[0];
				ctlAttribute = ctlParts[1];

				View control = activity.getControl(ctlPath);

				// 取属性值
				String ctlValue = "";
				if (control != null) {
					if(control instanceof UMThirdControl){
						ctlValue = ((UMThirdControl) control).getProperty(ctlAttribute);
					}else{
						ctlValue = UMAttributeHelper.getProperty(control,
							ctlAttribute);
					}
				}
				umCode = umCode.replace(exprDef, ctlValue);
			} else {
				umCode = umCode.replace(exprDef, "");
			}
		}
		return umCode;
	}

	/**
	 * Replaces app.<key> with the value that the activity's current ApplicationContext holds for
	 * that key.
	 */
	private String parseAppExpr(String exprDef, String path, String umCode,
			UMActivity activity) {
		if (activity != null) {
			String appPath = path.substring(AppBegin.length());
			String appValue = ApplicationContext.getCurrent(activity).getValue(
					appPath);
			umCode = umCode.replace(exprDef, appValue);
		}
		return umCode;
	}

	private String parseElementExpr(String exprDef, String path, String umCode,
			UMActivity activity) {
		String elementPropName = path.substring(ElementBegin.length());
		String elementValue = "";

		if (elementPropName.equalsIgnoreCase("maserver")) {
			elementValue = ServiceRuntime.getHostEx(activity);
		}
		if (UMActivity.isNativeWeb()) {
			NativeWebProject nativeWebProject = NativeWebHelper
					.getProject(NativeWebProject.PROJECT_NAME);
			String rest = umCode.replace(exprDef, "");
			if (rest.length() > 0 && FileExists(activity,
					rest.substring(1))) {
				elementValue = "file:///android_asset";
			} else if (nativeWebProject != null) {
				elementValue = nativeWebProject.getAssetPath();
			}
		} else {
			if (elementPropName.equalsIgnoreCase("assetpath")) {
				elementValue = "file:///android_asset";
			}
		}
		umCode = umCode.replace(exprDef, elementValue);
		return umCode;
	}

	/**
	 * Any exception, including a missing asset, gives false. A stream that does open is closed at
	 * once.
	 */
	private boolean FileExists(UMActivity activity, String strFile) {
		try {
			AssetManager am = activity.getAssets();
			InputStream is = am.open(strFile);
			if (is != null)
				is.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * getIdentifier returns 0 for an unknown string resource name, which leaves the value empty. A
	 * failed lookup is logged and also leaves it empty.
	 */
	private String parseResExpr(String exprDef, String path, String umCode,
			UMActivity activity) {
		if (activity != null) {
			String resName = path.substring(ResBegin.length());
			int strId = activity.getResources().getIdentifier(resName,
					"string", activity.getPackageName());
			String valRes = "";
			if (strId > 0) {
				try {
					valRes = activity.getResources().getString(strId);
				} catch (Exception e) {
					Log.w(UMParser.class.getName(), "无效的res - " + resName);
					Log.w(UMParser.class.getName(), umCode);
					Log.w(UMParser.class.getName(), e.getMessage());
				}
			}
			umCode = umCode.replace(exprDef, valRes);
		}
		return umCode;
	}

	/**
	 * When a dot follows a non-empty name, the text before the first dot names the extra and the
	 * rest names a field of that extra parsed as JSON. For example, #{plug.user.id} reads field id
	 * of extra user. A JSONException leaves the value empty.
	 */
	private String parsePlugExpr(String exprDef, String path, String umCode,
			UMActivity activity) {
		if (activity != null) {
			// 开始提取 plug 的字段
			String plugName = path.substring(PlugBegin.length());
			String plugValue = "";
			int fieldPos = plugName.indexOf(".");

			// 是否是JSON格式的plug数据，如果是，需要提取出相关字段
			if (fieldPos > 0) {
				String fieldName = plugName.substring(fieldPos + 1);
				plugName = plugName.substring(0, fieldPos);

				// 取出JSON格式的plug值
				String plugString = getIntentString(activity, plugName);

				try {
					// 从JSON串中提取相关字段
					XJSON json = new XJSON(plugString);
					plugValue = json.getString(fieldName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 不是JSON格式，则直接赋值
			else {
				plugValue = getIntentString(activity, plugName);
			}

			umCode = umCode.replace(exprDef, plugValue);
		}
		return umCode;
	}

	/**
	 * Falls back from the intent's string extra to getExtraTagString, and then to an empty string,
	 * so String.replace never receives null.
	 */
	private String getIntentString(UMActivity activity, String plugin) {
		String umValue = activity.getIntent().getStringExtra(plugin);
		if (umValue == null) {
			umValue = activity.getExtraTagString(plugin);
		}
		if (umValue == null) {
			umValue = "";
		}
		return umValue;
	}

	/**
	 * Field path gives the array path, index gives the current index, and any other field gives
	 * both: with path P and index 2 the text is P[2]. An unknown cursor throws Error, which the
	 * JSONException handler of the context overload does not catch.
	 */
	private String parseCursorExpr(String exprDef, String path, String umCode,
			UMActivity activity) {
		if (activity != null) {
			// 判断是否有 Cursor 的字段
			String cursorName = path.substring(CursorBegin.length());
			String cursorField = "";

			int fieldPos = cursorName.indexOf(".");
			if (fieldPos > 0) {
				cursorField = cursorName.substring(fieldPos + 1);
				cursorName = cursorName.substring(0, fieldPos);
			}

			// 获取 Cursor
			ICursor cursor = activity.getCursor(cursorName);

			if (cursor == null)
				throw new Error("Cursor " + cursorName + " not found.");

			String cursorValue;

			// 是否取指定的字段，如果是，则从循环的json中取值
			if (cursorField.equalsIgnoreCase("path")) {
				cursorValue = cursor.getArrayPath();
			} else if (cursorField.equalsIgnoreCase("index")) {
				cursorValue = cursor.getCurrentIndex() + "";
			} else {
				cursorValue = cursor.getArrayPath() + "["
						+ cursor.getCurrentIndex() + "]";
			}

			umCode = umCode.replace(exprDef, cursorValue);
		}
		return umCode;
	}

	/**
	 * Works like the activity overload, but unprefixed paths and CONTEXT are resolved through
	 * context. There is no control./ctl. branch, so those paths reach context.getValue. A null
	 * context returns the input unchanged. A null value or a JSONException removes the expression.
	 */
	public String parseExpr(String umCode, IUMContextAccessor context,
			UMActivity activity) {
		if (context == null)
			return umCode;

		Matcher match = pExpr.matcher(umCode);

		int cnt = 0;

		while (match.find()) {
			if (cnt++ >= 100)
				break;

			String exprDef = match.group();
			String path = exprDef.substring(2, exprDef.length() - 1);

			// 用于表达式中cursor.name的表达
			if (path.toLowerCase().startsWith(CursorBegin)) {
				umCode = parseCursorExpr(exprDef, path, umCode, activity);
			}
			// 用于表达式中plug.name的表达
			else if (path.toLowerCase().startsWith(PlugBegin)) {
				umCode = parsePlugExpr(exprDef, path, umCode, activity);
			}
			// 解析表达式中的res
			else if (path.toLowerCase().startsWith(ResBegin)) {
				umCode = parseResExpr(exprDef, path, umCode, activity);
			}
			// 解析表达式中的app，这里app是指card，page的上下文
			else if (path.toLowerCase().startsWith(AppBegin)) {
				umCode = parseAppExpr(exprDef, path, umCode, activity);
			}
			// 解析表达式中的element，当前控件的描述，如控件Id
			else if (path.toLowerCase().startsWith(ElementBegin)) {
				umCode = parseElementExpr(exprDef, path, umCode, activity);
			} else if (path.equals("CONTEXT")) {
				umCode = umCode.replace(exprDef, context.toString());
			} else {
				try {
					Object obj = context.getValue(path);

					if (obj == null) {
						umCode = umCode.replace(exprDef, "");
					} else {
						umCode = umCode.replace(exprDef, obj.toString());
					}
				} catch (JSONException e) {
					umCode = umCode.replace(exprDef, "");
				}
			}

			// 替换后重新匹配新的字符串
			match = pExpr.matcher(umCode);
		}

		return umCode;
	}
}

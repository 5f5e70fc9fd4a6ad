/*
 * Provides script-facing services over an activity's data context, an XJSON tree addressed by path
 * strings, plus cursors over arrays in that tree and application-level values. The row services
 * mark records with a status of "AddNew", "Modified" or "Deleted" and then set the context back on
 * the activity. The cursor moves change a cursor's index and then rebind every control through
 * dataBind. The value services write into the context, refresh the bindings unless isDataBinding
 * is false, and then run the caller's callback through RTHelper. Most services first log their
 * entry through RTHelper.enterService.
 */
package com.galnovex.uap.um.runtime;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.ICursor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.log.Log;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMCtx {

	/**
	 * A single generator shared by every record id made in this process.
	 */
	static Random rndGen = new Random();

	/**
	 * Makes a record id from a random non-negative long plus the current time in milliseconds, so
	 * a random 5 at time 1000 gives 1005; ids are not checked against existing ones.
	 */
	static long genericId() {
		long id = rndGen.nextLong();
		if (id < 0)
			id = -id;
		id += System.currentTimeMillis();
		return id;
	}

	private static final String _APPID = "appid";



	// 跟ID字段有关的
	private static final String IDField = "recid";
	private static final String VERSION = "versionno";
	private static final String STATUS = "status";

	/**
	 * 添加一条记录
	 * 
	 * 参数说明： node: string -- 被添加记录所在的路径
	 */
	@SuppressWarnings("static-access")
	public static void addRow(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "addRow", args);
		// 检查参数
		args.check("node");

		UMActivity activity = args.getUMActivity();
		String containerName = args.getString("node");
		XJSON ctx = activity.getUMContext();
		try {
			JSONObject cur = new JSONObject();
			cur.put(IDField, genericId());
			cur.put(VERSION, -1);
			cur.put(STATUS, "AddNew");
			ctx.setValue(containerName, cur);
		} catch (Exception e) {
			throw new Error(e);
		}
		// The context is set back on the activity after the change so the activity works on the
		// updated tree.
		activity.setUMContext(ctx);
	}

	/**
	 * 获取表达式的值
	 * 
	 * @param args
	 * @return
	 */
	public static String getValue(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "getValue", args);

		String defVal = args.getString("default", ""); // 默认值为空字符串

		String expr = args.getString("expr", defVal);

		Object obj = args.getValue("expr");
		String msg = obj == null ? "" : obj.toString(); // 添加一下调试信息
		msg += "--->" + expr;
		Log.d("UMCtx.getValue", msg);

		return expr;
	}

	/**
	 * Marks the record at node as "Deleted" instead of removing it; when nothing is stored at that
	 * path, the put on null fails and the failure is rethrown as an Error.
	 */
	public static void deleteRow(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "deleteRow", args);
		// 检查参数
		args.check("node");

		UMActivity activity = args.getUMActivity();
		XJSON m_context = activity.getUMContext();

		try {
			JSONObject cur = (JSONObject) m_context.getValue(args
					.getString("node"));
			cur.put(STATUS, "Deleted");
		} catch (Exception e) {
			throw new Error(e);
		}
		activity.setUMContext(m_context);
	}

	@SuppressWarnings("static-access")
	public static void editRow(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "editRow", args);
		// 检查参数
		args.check("node");

		UMActivity activity = args.getUMActivity();
		XJSON m_context = activity.getUMContext();

		try {
			JSONObject obj = (JSONObject) m_context.getValue(args
					.getString("node"));
			// A missing record is created through addRow, which logs its own entry and sets the
			// context itself.
			if (obj == null) { // 值为空时新增一条记录
				addRow(args);
			} else {
				obj.put(STATUS, "Modified");
			}
		} catch (Exception e) {
			throw new Error(e);
		}
		activity.setUMContext(m_context);
	}

	/*
	 * 设置记录集的当前位置为首行
	 */
	public static void moveFirst(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "moveFirst", args);
		// 检查参数
		args.check("cursor");

		UMActivity activity = args.getUMActivity();
		ICursor c = activity.getCursor(args.getString("cursor"));
		c.setCurrentIndex(0);
		dataBind(args);
	}

	/**
	 * 向上移动一条记录
	 */
	public static void movePrev(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "movePrev", args);
		// 检查参数
		args.check("cursor");

		UMActivity activity = args.getUMActivity();
		ICursor c = activity.getCursor(args.getString("cursor"));
		c.prev();
		dataBind(args);
	}

	/*
	 * 设置记录集的当前位置为末行
	 */
	public static void moveLast(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "moveLast", args);
		// 检查参数
		args.check("cursor");

		UMActivity activity = args.getUMActivity();
		ICursor c = activity.getCursor(args.getString("cursor"));

		JSONArray jsonArray;
		try {
			// The last index comes from the length of the array at the cursor's path: 5 rows give
			// index 4, and an empty array gives -1.
			jsonArray = (JSONArray) activity.getUMContext().getValue(
					c.getArrayPath());
			c.setCurrentIndex(jsonArray.length() - 1);
		} catch (JSONException e) {
			e.printStackTrace();
			// A path that does not yield a JSON array through the context is reported as an Error
			// naming that path.
			throw new Error("无效的数据路径 - " + c.getArrayPath());
		}
		dataBind(args);
	}

	/**
	 * 查找下一条记录
	 */
	public static void moveNext(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "moveNext", args);
		// 检查参数
		args.check("cursor");

		UMActivity activity = args.getUMActivity();
		ICursor c = activity.getCursor(args.getString("cursor"));
		// After advancing, the row at the new position is read; if it is missing or is not an
		// object, moveLast pins the cursor to the final row, and since moveLast rebinds too,
		// binding runs twice in that case.
		c.next();
		try { // 越过末行时停在末行
			JSONObject jsonObj = (JSONObject) activity.getUMContext().getValue(
					c.getPath());
			if (jsonObj == null) {
				throw new Exception("null");
			}
		} catch (Exception e) {
			moveLast(args);
		}
		dataBind(args);
	}

	@SuppressWarnings("static-access")
	public static void dataBind(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "dataBind", args);

		UMActivity activity = args.getUMActivity();

		String callback = args.getString("callback");
		activity.setmBindCallBack(callback);

		activity.bindingAll();
	}

	/**
	 * 收集当前页面数据
	 * 
	 * @param args
	 */
	@SuppressWarnings("static-access")
	public static void dataCollect(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "dataCollect", args);

		UMActivity activity = args.getUMActivity();
		// Pulls the current control values back into the context before the callback runs.
		activity.dataCollect();
		RTHelper.execCallBack(args);
	}

	/**
	 * 获取常用的Extra数据
	 * 
	 * @param args
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static String getResult(UMEventArgs args) {
		// Reads the string tag named result that setResult stores on the activity.
		return args.getUMActivity().getExtraTagString("result");
	}

	/**
	 * 设置常用的Extra数据
	 * 
	 * @param args
	 */
	@SuppressWarnings("static-access")
	public static void setResult(UMEventArgs args) {
		args.getUMActivity().setExtraTag("result", args.getString("result"));
	}

	/**
	 * 设置整个Context的值。 注意，并不是更新context中的值，而是替换整个context！
	 * @param args
	 */
	@SuppressWarnings("static-access")
	public static void setUMContext(UMEventArgs args) {
		// Replaces the whole context from a JSON string, binding by default; malformed JSON is
		// only logged, and the callback is then skipped.
		RTHelper.enterService(UMCtx.class, "setUMContext", args);

		try {
			UMActivity activity = args.getUMActivity();
			activity.setUMContext(args.getString("context"), args.getBoolean(
					"isDataBinding", true));
			RTHelper.execCallBack(args);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置Context下某个Path值。
	 * 
	 * @param args
	 */
	@SuppressWarnings("static-access")
	public static void setValue(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "setValue", args);

		args.check("expr");
		args.check("value");

		UMActivity activity = args.getUMActivity();

		// valueDataType chooses how value is stored: the default "String" keeps the text, while
		// "JSONObject" and "JSONArray" parse it, and text that cannot be parsed becomes an empty
		// object or array instead of failing; value "[1,2]" with "JSONArray" stores a two-element
		// array.
		String type = "String";
		type = args.getString("valueDataType", type);
		String str = "";
		str = args.getString("value", str);
		Object value = str;
		if (type.equalsIgnoreCase("JSONObject")) {
			try {
				value = new JSONObject(value.toString());
			} catch (Exception e) {
				value = new JSONObject();
			}

		} else if (type.equalsIgnoreCase("JSONArray")) {
			try {
				value = new JSONArray(value.toString());
			} catch (Exception e) {
				value = new JSONArray();
			}
		}

		// Only the path named in expr changes; the rest of the context is kept.
		activity.getUMContext().setValue(args.getString("expr"), value);
		if (args.getBoolean("isDataBinding", true))
			activity.dataBinding();
		RTHelper.execCallBack(args);
	}



	@SuppressWarnings("static-access")
	public static void setAppValue(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "setAppValue", args);

		ApplicationContext appCtx = null;
		// With an appid argument the values go to that application's context; otherwise they go to
		// the current one.
		if (args.containkey(_APPID)) {
			appCtx = ApplicationContext.getCurrent(args.getUMActivity(),
					args.getString(_APPID));
		} else {
			appCtx = ApplicationContext.getCurrent(args.getUMActivity());
		}

		// Every argument except containername is copied into the application context as a string,
		// appid included.
		Iterator<String> iter = args.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (key.equalsIgnoreCase("containername"))
				continue;

			String value = args.getString(key);

			appCtx.setValue(key, value);
		}
		RTHelper.execCallBack(args);
		// Unlike the other services, this one also logs its exit.
		RTHelper.exitService(UMCtx.class, "setAppValue", args);
	}



	/**
	 * 创建一个游标对象。
	 * 
	 * @param args
	 */
	@SuppressWarnings("static-access")
	public static void createCursor(UMEventArgs args) {
		// Registers a cursor over the array at arrayPath under alias; moveFirst and the other move
		// services look it up by that alias.
		RTHelper.enterService(UMCtx.class, "createCursor", args);

		args.check("alias");
		args.check("arrayPath");

		UMActivity activity = args.getUMActivity();

		ICursor cursor = activity.createCursor(args.getString("arrayPath"));

		activity.putCursor(args.getString("alias"), cursor);
	}

	@SuppressWarnings("static-access")
	public static void multiRefDataMapping(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "multiRefDataMapping", args);

		// Copies rows from the JSON array in from into the context array named by object,
		// optionally filtered by a single key=value condition.
		String tableName = args.getString("object");
		String condition = args.getString("filter", "none");
		boolean append = args.getBoolean("append", true);
		String key = "";
		String value = "";

		if (!condition.equals("none")) {
			// The condition needs a non-empty key before "=": "type = 2" gives key "type" and
			// value "2", while "=2" or text without "=" raises an Error.
			int index = condition.indexOf("=");

			if (index < 1) {
				throw new Error("不正确的表示达，应该是xxx=yyy");
			}

			key = condition.substring(0, index).trim();
			value = condition.substring(index + 1).trim();
		}

		JSONArray source;
		try {
			// Input that is not a JSON array ends the call quietly, with no change, no rebinding
			// and no callback.
			source = new JSONArray(args.getString("from"));
		} catch (JSONException e) {
			// 源数据不是有效的json
			return;
		}
		JSONArray dest = args.getUMActivity().getUMContext()
				.getJSONArray(tableName);
		// With append false or no existing array the result starts empty and replaces the old one;
		// otherwise the new rows go after the existing ones.
		if (dest == null || !append)
			dest = new JSONArray();

		for (int i = 0; i < source.length(); i++) {
			try {
				JSONObject obj = source.getJSONObject(i);

				// With no filter every object is copied; with one, a row matches when its key read
				// as a string equals the value, so a number 2 matches "2". Entries that are not
				// objects are logged and skipped.
				if (Common.isEmpty(key) || obj.optString(key).equals(value)) {
					dest.put(dest.length(), obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The array is written back and all bindings are refreshed before the callback runs.
		args.getUMActivity().setValue(tableName, dest);
		args.getUMActivity().dataBinding();

		RTHelper.execCallBack(args);
	}
}

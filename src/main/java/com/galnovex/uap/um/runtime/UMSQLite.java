/*
 * Exposes static service entry points that let script-side callers manage the activity's private
 * SQLite databases: create, delete, check existence, read or set the user version, run statements,
 * and run queries whose rows come back as a JSON array string. Each method takes a UMEventArgs
 * bag, reads keys such as db, sql and callback, and reports problems through returned status
 * strings. The db-keyed methods open a database for one call and close it before returning, so no
 * connection is shared between them. The dbfile-keyed methods instead open through UMDataBase and
 * then call its query or insert helpers. When a callback name is given, success or error is also
 * reported by running that callback on the activity with a result key.
 */
package com.galnovex.uap.um.runtime;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.UMDataBase;
import com.galnovex.uap.um.util.UMJSONParserUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMSQLite {
	/**
	 * Key names read from or written into the UMEventArgs bag; DEF_DBNAME is the file used when no
	 * db key is given, except in openDB, which requires the key.
	 */
	private static final String DBFile = "db";
	private static final String SQL = "sql";
	private static final String START = "start";
	private static final String END = "end";
	private static final String START_IDX = "startIndex";
	private static final String END_IDX = "endIndex";
	private static final String RESULT = "result";
	private static final String SUCCESS = "success";
	private static final String ERROR = "error";
	private static final String ERRORINFO = "errorInfo";
	private static final String CALLBACK = "callback";
	private static final String VERSION = "version";
	private static final String DEF_DBNAME = "uap.db";

	/**
	 * 关闭数据库连接
	 */
	public static void close(UMEventArgs args) {
		// The db-keyed methods close their own handles before returning, so this only concerns the
		// dbfile-based methods that open through UMDataBase.
		UMDataBase.close();

	}

	// 创建数据库，app等同于建, 返回“success”标识建成功
	public static String openDB(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "openDB", e);
		UMActivity context = e.getUMActivity();
		if (context == null) {
			return "error - context is null";
		}

		String dbname = e.getString(DBFile);
		// Unlike the other db-keyed methods, openDB has no fallback to uap.db, so an empty or
		// missing db key returns a hint string instead of "success".
		if (dbname == null || dbname.equals("")) {
			return "pls input the parameter db";
		}

		// openOrCreateDatabase creates the file if it is missing; the handle is closed at once
		// because the call only needs the file to exist.
		SQLiteDatabase sqliteDB = context.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
		sqliteDB.close();

		String callback = e.getString(CALLBACK);
		if (!Common.isEmpty(callback)) {
			UMEventArgs args = new UMEventArgs(context);
			args.put(RESULT, SUCCESS);
			context.run(callback, args);
		}

		return "success";

	}

	// 删除数据库，app等同于删, 返回“success”标识删成功
	public static String deleteDB(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "deleteDB", e);
		UMActivity context = e.getUMActivity();
		if (context == null) {
			return "error - context is null";
		}

		String dbname = e.getString(DBFile, DEF_DBNAME);

		// deleteDatabase returns false when nothing was removed, for example when the file is
		// absent; the callback then does not run and "error" is returned.
		if (context.deleteDatabase(dbname)) {
			String callback = e.getString(CALLBACK);
			if (!Common.isEmpty(callback)) {
				UMEventArgs args = new UMEventArgs(context);
				args.put(RESULT, SUCCESS);
				context.run(callback, args);
			}
			return "success";
		} else
			return "error";

	}

	// 读取版本号，打开失败返回-1
	public static String getVersion(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, VERSION, e);
		UMActivity context = e.getUMActivity();
		if (context == null) {
			return "error - context is null";
		}
		String dbname = e.getString(DBFile, DEF_DBNAME);

		File dbPath = context.getDatabasePath(dbname);
		try {

			// Opening read-only makes a missing file throw instead of being created, which is how
			// an absent database ends up as "-1".
			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath.getPath(),
					null, SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return "-1";
			} else {
				// getVersion reads SQLite's user_version, which is 0 for a database whose version
				// was never set.
				String res = db.getVersion() + "";
				db.close();
				return res;

			}
		} catch (Exception exp) {
			// 抛异常直接返回-1
			RTHelper.enterService(UMSQLite.class, VERSION, e);
			return "-1";
		}

	}

	// 设置数据库版本号
	public static String setVersion(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "setVersion", e);
		UMActivity context = e.getUMActivity();
		if (context == null) {
			return "error - context is null";
		}

		// A missing version key sets version 1, and because openOrCreateDatabase is used, setting
		// a version on an absent database creates it.
		int newversion = e.getInt(VERSION, 1);
		String dbname = e.getString(DBFile, DEF_DBNAME);
		SQLiteDatabase db = context.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
		db.setVersion(newversion);
		db.close();

		return "success";

	}

	// 判断数据库是否存在，存在返回true， 否则false
	public static String exist(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "exist", e);
		UMActivity context = e.getUMActivity();
		if (context == null) {
			return "error - context is null";
		}
		String dbname = e.getString(DBFile, DEF_DBNAME);

		String result = "false";
		File dbPath = context.getDatabasePath(dbname);
		try {

			// Uses the same read-only open as getVersion; opening with create would make every
			// name report "true".
			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath.getPath(),
					null, SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				result = "false";
			} else {
				db.close();
				result = "true";
			}

		} catch (Exception exp) {
			// 抛异常直接返回false
			result = "false";
		}
		return result;
	}

	/**
	 * 执行sql语句，该语句无返回值，返回“success”标识成功
	 */
	public static String execSql(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "execSql", e);
		String result;
		e.check("sql");
		UMActivity context = e.getUMActivity();
		if (context == null) {
			return "error - activity is null";
		} else {
			String dbActivityName = e.getString(DBFile, DEF_DBNAME);
			String sqlString = e.getString(SQL);
			if (TextUtils.isEmpty(sqlString))
				result = "error - sql is empty.";
			else {
				SQLiteDatabase db = context.openOrCreateDatabase(
						dbActivityName, Context.MODE_PRIVATE, null);
				// execSql is meant for statements without rows; the callback gets result "success"
				// only after execSQL returns without throwing.
				if (db != null && db.isOpen()) {
					try {
						db.execSQL(sqlString);
						db.close();
						// 执行回调函数
						String callback = e.getString(CALLBACK);
						if (!Common.isEmpty(callback)) {
							UMEventArgs args = new UMEventArgs(context);
							args.put(RESULT, SUCCESS);
							context.run(callback, args);
						}
						result = "success";

					} catch (Exception exp) {
						if (db.isOpen())
							db.close();
						String callback = e.getString(CALLBACK);
						String message = exp.getMessage();
						// Two SQLite messages are rewritten into hints: one raised when a
						// row-returning statement reaches execSQL points the caller to query, and
						// "too many terms" becomes a request to insert the data in smaller
						// batches.
						if (message.contains("query or rawQuery methods only"))
							message = "Please use $sqlite.query";
						if (message.contains("too many terms"))
							message = "数据条数超限，请分批次插入数据库";

						if (!Common.isEmpty(callback)) {
							UMEventArgs args = new UMEventArgs(context);
							args.put(RESULT, ERROR);
							args.put(ERRORINFO, message);
							context.run(callback, args);
						}

						// The returned text has the form "error - <message>", matching the
						// errorInfo passed to the callback.
						result = ERROR + " - " + message;
					}
				} else {
					result = "error - The database failed to open.";
				}
			}
		}
		return result;
	}

	/**
	 * 查询sql语句，返回jsonarray字符串, 如果出错，返回ERROR - 错误原因
	 */
	public static String query(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "query", e);
		e.check("sql");
		UMActivity context = e.getUMActivity();
		if (null == context) {
			return ERROR + " - context is null";
		}

		String result;
		String dbname = e.getString(DBFile, DEF_DBNAME);
		String sql = e.getString(SQL);
		if (TextUtils.isEmpty(sql)) {
			return ERROR + " - sql is empty.";
		}

		// start and end are 1-based and inclusive, and 0 means unset, so with neither key present
		// the SQL runs without paging.
		long start = e.getLong(START, 0);
		long end = e.getLong(END, 0);

		// START_INDEX/ENDINDEX 优先级高于START/END，START/END是从1开始的，为了兼容两者
		if (e.containkey(START_IDX))
			start = e.getLong(START_IDX, -1) + 1;
		// E.g. startIndex 0 and endIndex 9 become start 1 and end 10; an endIndex of -1 becomes
		// end 0, which the paging step below treats as no upper bound.
		if (e.containkey(END_IDX))
			end = e.getLong(END_IDX, -1) + 1;

		SQLiteDatabase db = context.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
		if (db != null && db.isOpen()) {
			Cursor cursor = null;
			try {
				// E.g. start 11, end 20 gives "limit 10,10"; with only start 5, end becomes
				// Integer.MAX_VALUE and the query skips 4 rows and returns the rest.
				if (start > 0 || end > 0) {
					if (end <= 0)
						end = Integer.MAX_VALUE;
					if (start <= 0)
						start = 1;
					// Wrapping the caller's SQL as a subquery lets LIMIT apply to any single
					// select, including one with its own ORDER BY or LIMIT.
					sql = StringFormat.format(
							"select * from ({0}) t limit {1},{2}", sql,
							start - 1, end - start + 1);
				}

				cursor = db.rawQuery(sql, null);
				JSONArray jArray = convertToJson(cursor);
				result = jArray.toString();
			} catch (Exception exp) {
				result = ERROR + " - " + exp.getMessage();
			} finally {
				// The finally block closes the cursor and the database on both the success and the
				// error path.
				if (cursor != null)
					cursor.close();
				if (db.isOpen())
					db.close();
			}
		} else {
			result = "error - The database failed to open.";
		}
		return result;

	}

	/**
	 * 查询sql语句，返回jsonarray字符串, 该方法现在未被使用
	 */
	@SuppressWarnings("unused")
	private static String query2(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "query", e);
		e.check("sql");
		UMActivity context = e.getUMActivity();
		if (null == context) {
			return ERROR + " - context is null";
		}

		String result;
		String dbname = e.getString(DBFile, DEF_DBNAME);
		String sql = e.getString(SQL);
		if (TextUtils.isEmpty(sql)) {
			return ERROR + " - sql is empty.";
		}

		// START_INDEX从0开始，END_INDEX可以为-1
		long start = e.getLong(START_IDX, 0);
		if (start < 0)
			start = 0;
		long end = e.getLong(END_IDX, 0);

		SQLiteDatabase db = context.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
		if (db != null && db.isOpen()) {
			try {
				// Here startIndex is 0-based and negative values are clamped to 0; an endIndex
				// below 0 gives SQLite's "limit n,-1", meaning all remaining rows. E.g. 0 and 9
				// give "limit 0,10", while an endIndex below startIndex returns an empty array
				// without running the query.
				if (end < 0)
					sql = StringFormat
							.format("select * from ({0}) t limit {1},{2}", sql,
									start, -1);
				else if (end >= start)
					sql = StringFormat
							.format("select * from ({0}) t limit {1},{2}", sql,
									start, end - start + 1);
				else
					sql = "";
				if (sql.equals(""))
					result = new JSONArray().toString();
				else {
					Cursor cursor = db.rawQuery(sql, null);
					JSONArray jArray = convertToJson(cursor);
					cursor.close();
					db.close();
					result = jArray.toString();
				}
			} catch (Exception exp) {
				result = ERROR + " - " + exp.getMessage();
			}
		} else {
			result = "error - The database failed to open.";
		}
		return result;

	}

	/**
	 * Turns each cursor row into a JSON object keyed by column name, with every value read through
	 * getString. Numbers therefore arrive as strings, NULL columns are left out because put with
	 * null drops the key, and a repeated column name keeps only the last value. If a JSONException
	 * occurs, the rows built so far are returned.
	 */
	private static JSONArray convertToJson(Cursor cursor) {
		JSONArray jsonArray = new JSONArray();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					JSONObject jsonObj = new JSONObject();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						String name = cursor.getColumnName(i);
						String value = cursor.getString(i);
						jsonObj.put(name, value);
					}
					jsonArray.put(jsonObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/**
	 * 将sql语句查询返回的recordCount以字符串形式输出，sql语句为select语法，非select则返回字符串为“error - ”
	 */
	public static String queryRecordCount(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "queryRecordCount", e);
		e.check("sql");
		UMActivity context = e.getUMActivity();
		if (context == null) {
			return ERROR + " - context is null";
		}
		String result;
		String dbname = e.getString(DBFile, DEF_DBNAME);
		String sql = e.getString(SQL);
		if (TextUtils.isEmpty(sql)) {
			return "error - sql is empty.";
		}

		SQLiteDatabase db = context.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
		if (db != null && db.isOpen()) {
			try {
				Cursor cursor = db.rawQuery(sql, null);
				// The count is the number of rows the caller's query returns; it is taken from the
				// cursor and not from a COUNT(*) query.
				int recordCount = cursor.getCount();
				cursor.close();
				result = recordCount + "";
			} catch (Exception exp) {
				result = "error - " + exp.getMessage();
			} finally {
				if (db.isOpen())
					db.close();
			}
		} else {
			result = "error - The database failed to open.";
		}
		return result;
	}

	/**
	 * 根据页容量和页索引查询sql语句，返回jsonarray字符串
	 */
	public static String queryByPage(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "queryByPage", e);
		// E.g. pageIndex 2 and pageSize 15 give end 45 and start 31, which query turns into "limit
		// 30,15". startIndex or endIndex keys already present in e still take priority over these
		// values.
		long pageIdx = e.getLong("pageIndex", 0);
		long pageSize = e.getLong("pageSize", 15);
		if (pageIdx < 0)
			pageIdx = 0;
		if (pageSize < 1)
			pageSize = 1;
		long end = (pageIdx + 1) * pageSize;
		long start = end - pageSize + 1;
		e.put(START, start);
		e.put(END, end);
		String result = query(e);
		RTHelper.exitService(UMSQLite.class, "queryByPage", e);
		return result;
	}

	/**
	 * 查询记录总页数。dbFile：数据库文件名； sql：结构化查询语句； pagesize：页容量
	 */
	public static void queryPageCount(UMEventArgs e) {
		// pagesize arrives as a string and defaults to 10; a non-numeric value makes parseInt
		// throw NumberFormatException. UMDataBase.openDB runs before the query calls, which go
		// through UMDataBase.
		RTHelper.enterService(UMSQLite.class, "queryPageCount", e);
		e.check("dbfile");
		e.check("sql");

		String dbFile = e.getString("dbfile");
		String sql = e.getString("sql");

		int pagesize = 10;

		if (e.containkey("pagesize")) {
			pagesize = Integer.parseInt(e.getString("pagesize"));
		}
		UMDataBase.openDB(dbFile, e.getUMActivity());
		UMDataBase.queryPage(sql, pagesize);
		UMDataBase.queryPage(sql, pagesize);
	}

	/**
	 * 根据页容量和起始标尺返回查询记录集合。dbFile：数据库文件名； sql：结构化查询语句； pagesize：页容量；
	 * start：起始标尺。
	 */
	public static void queryOld(UMEventArgs e) {
		// pagesize defaults to 10 and start to 0, both parsed from string values and passed to
		// UMDataBase.query after the file is opened.
		RTHelper.enterService(UMSQLite.class, "query", e);
		e.check("dbfile");
		e.check("sql");

		String dbFile = e.getString("dbfile");
		String sql = e.getString("sql");
		int pagesize = 10;
		if (e.containkey("pagesize")) {
			pagesize = Integer.parseInt(e.getString("pagesize"));
		}
		int start = 0;
		if (e.containkey("start")) {
			start = Integer.parseInt(e.getString("start"));
		}
		UMDataBase.openDB(dbFile, e.getUMActivity());
		UMDataBase.query(sql, pagesize, start);

	}

	public static void queryByPageNo(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "queryByPageNo", e);
		e.check("dbfile");
		e.check("sql");

		String dbFile = e.getString("dbfile");
		String sql = e.getString("sql");
		int pagesize = 10;
		if (e.containkey("pagesize")) {
			pagesize = Integer.parseInt(e.getString("pagesize"));
		}
		int start = 0;
		if (e.containkey("start")) {
			start = Integer.parseInt(e.getString("start"));
		}
		int pageno = 0;
		// pageno defaults to 0 and is passed with pagesize and start to UMDataBase.queryPageNo.
		if (e.containkey("pageno")) {
			pageno = Integer.parseInt(e.getString("pageno"));
		}
		UMDataBase.openDB(dbFile, e.getUMActivity());
		UMDataBase.queryPageNo(sql, pagesize, start, pageno);
	}

	public static void queryAll(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "queryAll", e);
		e.check("dbfile");
		e.check("sql");

		String dbFile = e.getString("dbfile");
		String sql = e.getString("sql");
		UMDataBase.openDB(dbFile, e.getUMActivity());
		Cursor cur = UMDataBase.querySql(sql);
		// Each row is only written to the log, and the first four columns are read as strings, so
		// the query must return at least four columns.
		while (cur.moveToNext()) {
			String id = cur.getString(0);
			String name = cur.getString(1);
			String createdate = cur.getString(2);
			String createman = cur.getString(3);

			Log.i("dbqueryByPage", id + " " + name + " " + createdate + " "
					+ createman);
		}
		cur.close();

	}

	public static String recordsToCtx(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "recordsToCtx", e);
		e.check("dbfile");
		e.check("sql");
		String dbFile = e.getString("dbfile");
		String sql = e.getString("sql");
		String fieldName = "";
		if (e.containkey("fieldname")) {
			fieldName = e.getString("fieldname");
		}
		UMActivity umActivity = e.getUMActivity();
		UMDataBase.openDB(dbFile, umActivity);

		Cursor cur = UMDataBase.querySql(sql);
		try {
			JSONObject resRoot = new JSONObject();
			JSONArray arr = new JSONArray();
			// Rows are converted in the same way as in convertToJson, with column names as keys
			// and string values.
			while (cur.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					String name = cur.getColumnName(i);
					String value = cur.getString(i);
					row.put(name, value);
				}
				arr.put(row);
			}
			cur.close();
			resRoot.toString();
			// Without a fieldname, the first row replaces the whole activity context and an empty
			// result leaves the context unchanged; with a fieldname, every row is stored as an
			// array under that field.
			if (fieldName == null || fieldName.equalsIgnoreCase("")) {
				if (arr != null && arr.length() > 0) {

					JSONObject tempObj = (JSONObject) arr.get(0);
					umActivity.setUMContext(new XJSON(tempObj));
				}
			} else {

				umActivity.getUMContext().setValue(fieldName, arr);
				umActivity.setUMContext(umActivity.getUMContext());
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		// The method returns the activity context serialized as a string, not the query rows.
		return umActivity.getUMContext().toString();

	}

	@SuppressWarnings({ "static-access", "unchecked" })
	public static void ctxToSqlite(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "ctxToSqlite", e);
		e.check("dbfile");
		e.check("tablename");
		e.check("fieldname");

		String dbFile = e.getString("dbfile");
		String tableName = e.getString("tablename");
		String fieldName = e.getString("fieldname");

		HashMap<String, String> data = null;
		Object obj = null;
		UMActivity umActivity = e.getUMActivity();
		try {
			// The context value under fieldname is turned into a string map by
			// UMJSONParserUtils.umGetMap and handed with the table name to UMDataBase.insertSql.
			// If a JSONException occurs, the method returns before the database is opened.
			obj = umActivity.getUMContext().getValue(fieldName);

			data = UMJSONParserUtils.umGetMap(obj.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		UMDataBase.openDB(dbFile, umActivity);
		UMDataBase.insertSql(tableName, data);

	}

	public static void downloadDB(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "downloadDB", e);
		e.check("dbfile");

		String dbfilename = e.getString("dbfile");

		// 下载数据库文件在控制层做
		e.put("serviceid", "umDownloadService");
		e.put("filename", dbfilename);
		UMService.callService(e);

	}

	/**
	 * 上传db文件。dbFile：数据库文件名； fileName：文件名； isOnlyModified：是否只上传修改部分
	 */
	public static void uploadDB(UMEventArgs e) {
		RTHelper.enterService(UMSQLite.class, "uploadDB", e);
		e.check("dbfile");
		e.check("filename");
		e.check("isonlymodified");
		String uploadfilename = "db";
		String dbFile = e.getString("dbfile");
		e.getString("filename");
		e.getString("isonlymodified");
		// The file is read from the UMDataBase folder on external storage and is named by the
		// dbfile key.
		File uploaddir = new File(Environment.getExternalStorageDirectory()
				+ "/UMDataBase/");
		File saveFile = new File(uploaddir, dbFile);
		// 上传处理文件在控制层做
		e.put("serviceid", "umDownloadService");
		e.put("mimetypes", uploadfilename);
		FileInputStream streams;
		byte[] bytes = null;
		try {
			streams = new FileInputStream(saveFile);
			// The buffer is sized from the file length and filled by a single read call; if an
			// IOException occurs, the method returns without calling the service.
			bytes = new byte[(int) saveFile.length()];
			streams.read(bytes);
			streams.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		e.put("range", bytes.length);
		// 需要转成字符串
		e.put("fields", Base64.encodeToString(bytes, 0, bytes.length,
				Base64.DEFAULT));
		UMService.callService(e);
	}

}

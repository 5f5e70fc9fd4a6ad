/*
 * Static helpers that read JSON configuration from the app's assets. Both getConfigure overloads
 * copy the asset into private app storage, read the copy back as UTF-8, parse it and store the
 * result in the shared static mConfigure under the class lock. The one-argument form loads only
 * while that cache is null, while the named-file form always reloads and overwrites it. As a
 * result, a later one-argument call returns whichever file was loaded last until cleanConfigure
 * clears the cache. getNewConfigure and loadFileFromAssets read assets directly, without copying
 * or caching.
 */
package com.draveto.summer.control.tabbar;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取json配置文件类
 */
public final class ConfiguerLoader {
	/**
	 * Both getConfigure overloads share this cache, and cleanConfigure resets it.
	 */
	private static JSONObject mConfigure = null;
	public static String APP_CONFIGURE = "app.configure";
	public static String APP_NEW_CONFIGURE = "www/application.json";

	public static final Charset CS_UTF_8 = Charset.forName("UTF-8");

	private ConfiguerLoader() {

	}

	/**
	 * 获取app.configure文件中配置属性
	 * 
	 * @param context
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public static JSONObject getConfigure(Context context) throws IOException, JSONException {
		// Holding the class lock keeps the null check and the load together, so concurrent first
		// calls load the file once.
		synchronized (ConfiguerLoader.class) {
			if (mConfigure == null) {
				// MODE_PRIVATE replaces any earlier copy, so the parsed text always comes from the
				// current asset.
				copyFile(context.getAssets().open(APP_CONFIGURE),
						context.openFileOutput(APP_CONFIGURE, Context.MODE_PRIVATE)); // copy file to fs
				InputStream is = context.openFileInput(APP_CONFIGURE);
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(is, CS_UTF_8));
				String line;
				// Lines are joined without newlines, which JSON tolerates because line breaks only
				// separate tokens.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				mConfigure = new JSONObject(sb.toString());
			}
		}
		return mConfigure;
	}

	/**
	 * 根据不同格式读取json文件
	 * 
	 * @param context
	 * @param jsonFileName
	 *            json文件路径名称
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public static JSONObject getConfigure(Context context, String jsonFileName) throws IOException, JSONException {
		synchronized (ConfiguerLoader.class) {
			// The file name is used both as the asset path and as the private file name, and
			// openFileOutput rejects names containing a path separator.
			copyFile(context.getAssets().open(jsonFileName),
					context.openFileOutput(jsonFileName, Context.MODE_PRIVATE)); // copy file to fs
			InputStream is = context.openFileInput(jsonFileName);
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, CS_UTF_8));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			mConfigure = new JSONObject(sb.toString());
		}
		return mConfigure;
	}

	public static JSONObject getNewConfigure(Context context, String jsonFileName) {
		JSONObject jsonObj = null;
		try {
			// Reads the asset directly and leaves mConfigure untouched.
			InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(jsonFileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line;
			String result = "";
			while ((line = bufReader.readLine()) != null) {
				result += line;
			}
			bufReader.close();
			jsonObj = new JSONObject(new StringBuilder().append(result).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	public static void cleanConfigure() {
		// The next one-argument getConfigure call will copy and parse app.configure again.
		ConfiguerLoader.mConfigure = null;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	private static boolean fileExists(Context context, String fileName) {
		boolean bExists = false;
		String[] files = context.fileList();
		for (int index = 0; index < files.length; index++) {
			if (files[index].equals(fileName)) {
				bExists = true;
				break;
			}
		}
		return bExists;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 at end of stream, then closes both streams.
	 */
	private static void copyFile(InputStream is, OutputStream os) throws IOException {
		int iBytesRead = 0;
		byte[] buffer = new byte[1024];

		do {
			iBytesRead = is.read(buffer);
			if (iBytesRead > 0) {
				os.write(buffer, 0, iBytesRead);
			}
		} while (iBytesRead > 0);
		os.close();
		is.close();
	}

	/**
	 * 从assets中读取文件内容
	 * 
	 * @param ctx
	 * @param configureJsonName
	 * @return
	 */
	public static String loadFileFromAssets(Context ctx, String configureJsonName) {
		// On an IOException, whatever was read so far is returned; if the asset cannot be opened
		// at all, the result is "".
		StringBuilder buf = new StringBuilder();
		try {
			AssetManager assets = ctx.getAssets();
			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(assets.open(configureJsonName)));
			String json;
			while ((json = reader.readLine()) != null) {
				buf.append(json);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buf.toString();
	}
}

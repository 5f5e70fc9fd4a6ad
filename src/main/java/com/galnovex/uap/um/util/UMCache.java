/*
 * Keeps a persistent key/value store as text lines of the form key, SEPARATE, value in a single
 * file. setObject reads the file to find an exact duplicate and to total its size, then appends
 * the new pair only if the 1 MiB limit is not exceeded. objectForKey reads every line into a fresh
 * map and returns the value for the key. Because values come back from text, they are always
 * Strings. byteSize is shared static state: setObject recomputes it and resetCache zeroes it. A
 * context passed to the constructor moves the file into the app's files directory.
 */
package com.galnovex.uap.um.util;

import android.content.Context;

import com.galnovex.uap.um.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UMCache {
	private static Map<String, Object> mapCache;
	private static final String CACHE_PATH = "mnt/sdcard/cache.db";
	private static final int CACHE_BYTE_SIZE = 1048576; // 定义缓存的最大值的大小为：1M(1024 * 1024)

	@SuppressWarnings("unused")
	private static Context mContext;

	public UMCache(Context context) {
		mContext = context;
	}

	/**
	 * With a context, the file is cache.db inside getFilesDir(). Without one, the relative
	 * CACHE_PATH is used as it stands.
	 */
	private static File getCacheFile() {
		if (mContext != null) {
			return new File(mContext.getFilesDir(), new File(CACHE_PATH).getName());
		}
		return new File(CACHE_PATH);
	}

	@SuppressWarnings("resource")
	public static void setObject(String key, Object value) {
		// A fresh map on each call means the write loop below emits only this one pair.
		mapCache = new HashMap<String, Object>();
		File file = getCacheFile();
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			StringBuffer buffer = new StringBuffer("");
			FileReader fileReader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String str = null;
			int lineno = 0;
			// The size is recounted from the file on every call. Each line adds its character
			// count plus one for the newline; for example, "a:@#%:b" adds 8.
			byteSize = 0;
			while ((str = bufferedReader.readLine()) != null) {
				byteSize += (str.length() + 1);
				Log.i("tag", "原来：" + byteSize);
				lineno++;
				// A limit of -1 keeps a trailing empty value, so "k:@#%:" splits into "k" and "".
				String[] strs = str.split(SEPARATE, -1);
				for (int j = 0; j < strs.length; j++) {
              // String.equals only matches a String value with identical text, so an equal pair of
              // any other type is appended again.
              if (strs[0].equals(key) && strs[1].equals(value)) {
					bufferedReader.close();
					fileReader.close();
					return;
					
				  }   
			}
			}
			bufferedReader.close();
			fileReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mapCache.put(key, value);
		StringBuffer buffer = new StringBuffer();
		try {
			// Append mode keeps earlier entries. Whether a key is new or repeated, its line is
			// added after the existing ones.
			FileWriter fileWriter = new FileWriter(file, true); // 以只写方式追加文件，如果要想每次都从重写文件，得赋值false
			
			for (Map.Entry<String, Object> entry : mapCache.entrySet()) {
				buffer.append(entry.getKey() + SEPARATE + entry.getValue());
				buffer.append("\n");
				byteSize += ((entry.getKey() + SEPARATE + entry.getValue()).length() + 1);

			}

			Log.i("tag",String.valueOf(byteSize));
			// The running total already includes the new line. When it passes CACHE_BYTE_SIZE,
			// nothing is written, so the pair is not stored.
			if (byteSize <= CACHE_BYTE_SIZE) {
				// 如果没超过缓存大小，就可以放进去了
				fileWriter.write(buffer.toString());
			} else {
				Log.i("tag", "缓存满了，得清理！");
			}
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void setObject(String key, Object value, String filepath) {

	}

	@SuppressWarnings({ "resource", "rawtypes" })
	public static Object objectForKey(String key, String filepath) {
		return null;
	}

	@SuppressWarnings({ "rawtypes", "resource" })
	public static Object objectForKey(String key) {
		mapCache = new HashMap<String, Object>();
		try {

			StringBuffer buffer = new StringBuffer("");
			FileReader fileReader = new FileReader(getCacheFile());
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String str = null;
			// Lines are put into the map in file order, so for a repeated key the last line wins.
			while ((str = bufferedReader.readLine()) != null) {
				String[] strs = str.split(SEPARATE, -1);

				for (int j = 0; j < strs.length; j++) {
					buffer.append(str + "\n");
					mapCache.put(strs[0], strs[1]);

				}
			}
			Log.i("tag", mapCache.toString());
			bufferedReader.close();
			fileReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (Map.Entry entry : mapCache.entrySet()) {
			if (entry.getKey().equals(key)) {
				Log.i("tag", key + ":" + entry.getValue());
			}
		}
		return mapCache.get(key);
	}

	/**
	 * Deleting the file and recreating it empty, then zeroing byteSize, keeps the counter
	 * consistent with the file.
	 */
	public static void resetCache() { // 下面几句代码就可以实现清空缓存的目的了
		File file = getCacheFile();
		file.delete();
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byteSize = 0; // 缓存清理好之后，把记录大小的数值重新设为0
	}

	private static final String SEPARATE = ":@#%:"; // 分隔符
	private static int byteSize = 0; // 默认的已经放进去的缓存大小为0

}

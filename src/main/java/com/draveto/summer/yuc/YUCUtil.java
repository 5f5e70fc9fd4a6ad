/*
 * Reads JSON array files from the app's assets and caches each parsed array by file name.
 * loadConfigure checks the cache first, otherwise opens the asset as UTF-8 and parses it with
 * getJsonFile, storing only successful results.
 */
package com.draveto.summer.yuc;

import android.content.Context;
import android.util.LruCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *YUC的工具类
 */
public class YUCUtil {

    public final static Charset CS_UTF_8 = Charset.forName("UTF-8");

    /**
     * configCache，缓存配置文件
     */
    private static LruCache<String, JSONArray> configCache = new LruCache<String, JSONArray>(1024 * 1024 * 2);

    /***
     * @param context
     * @param fileName 配置文件路径
     * @return 配置文件对应的JSONArray
     * @throws IOException
     * @throws JSONException
     */
    public static JSONArray loadConfigure(Context context, String fileName) throws IOException, JSONException {

        JSONArray configObj = configCache.get(fileName);
        if (configObj == null) {
            InputStream is = null;
            is = context.getAssets().open(fileName);

            InputStreamReader f_isr = new InputStreamReader(is,
                    CS_UTF_8);
            if (configObj == null) {
                configObj = getJsonFile(f_isr);
                // LruCache 不接受 null 值
                if (configObj != null) {
                    configCache.put(fileName, configObj);
                }
            }

            // Unparsable content returns an empty array that is not cached, so each later call
            // re-reads and re-parses the asset.
            if (configObj == null) {
                configObj = new JSONArray();
            }
        }
        return configObj;
    }

    /**
     * 读取JSON文件
     *
     * @param inputStreamReader 文件的读取流句柄
     * @return 读取出来的JSONARRAY，格式化为JSONArray失败会返回空
     */
    public static JSONArray getJsonFile(InputStreamReader inputStreamReader) {
        JSONArray file_json = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            String f_bsb = "";
            // Lines are joined with no separator, which keeps valid JSON valid because newlines
            // between tokens are only whitespace.
            while (null != (line = bufferedReader.readLine())) {
                f_bsb += line;
            }
            // Any read or parse exception is swallowed and null is returned.
            file_json = new JSONArray(f_bsb);

        } catch (Exception ex) {

        } finally {
            if (bufferedReader != null) {
                try {
                    // Closing the BufferedReader also closes the wrapped reader and the asset
                    // stream.
                    bufferedReader.close();
                } catch (IOException e) {

                }
            }
        }
        return file_json;
    }
}

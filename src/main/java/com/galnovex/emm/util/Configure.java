/*
 * Loads a JSON config either from the app's bundled assets or from a config.json file in a
 * directory on disk. Parsed objects are kept in a process-wide LRU cache keyed by path.
 * loadConfigure picks the source from the prefix and hands a reader to getJsonFile, which returns
 * null on any read or parse failure.
 */
package com.galnovex.emm.util;

import android.content.Context;
import android.util.LruCache;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class Configure {
	/**
	 * LruCache's default sizeOf counts each entry as one, so this limit is a number of config
	 * objects, not bytes.
	 */
	private static LruCache<String, JSONObject> configCache = new LruCache<String, JSONObject>(2 * 1024 * 1024);
	public static final Charset CS_UTF_8 = Charset.forName("UTF-8");
	
	public static JSONObject loadConfigure(Context ctx, String prefix) throws IOException, JSONException {
		JSONObject obj = configCache.get(prefix);
		if(obj == null) {
			//load from app www
			if(prefix.equals("www/config.json") || prefix.startsWith("file://android_asset/www")) {
				String assetPath = prefix.startsWith("file://android_asset/") ? prefix.substring("file://android_asset/".length()) : prefix;
				InputStreamReader reader = new InputStreamReader(ctx.getAssets().open(assetPath), CS_UTF_8);
				if(obj == null) {
					obj = getJsonFile(reader);
					if(obj != null) {
						configCache.put(prefix, obj);
					}
				}
			}
			//load from file path
			else {
				if(prefix.contains("file://")) {
					prefix = prefix.substring(7, prefix.length());
				}
				FileInputStream reader = new FileInputStream(prefix + "config.json");
				if(obj == null) {
					obj = getJsonFile(new InputStreamReader(reader));
					if(obj != null) {
						configCache.put(prefix, obj);
					}
				}
			}
			
			// A parse failure yields an empty object that is not cached, so the next call reads
			// the source again.
			if(obj == null) {
				obj = new JSONObject();
			}
		}
		return obj;
	}
	
	public static JSONObject getJsonFile(InputStreamReader reader){  
        BufferedReader bufReader=null;
        try
        {
            String line="";  
            bufReader=new BufferedReader(reader);  
            String str="";  
            // Lines are concatenated with no separator between them.
            while((line=bufReader.readLine())!=null)  
            {  
                str+=line;  
            }  
            JSONObject jsonObject=new JSONObject(str);  
            return jsonObject;  
        }
        catch(Exception e)
        {
            return null;
        }
        finally {
            try {
                if (bufReader != null)
                    bufReader.close();
            } catch (IOException e) {
            }
        }
} 
 
}

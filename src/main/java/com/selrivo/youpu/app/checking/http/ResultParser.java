/*
 * Performs one HTTP exchange on the calling thread and turns the reply into an instance of the
 * requested response class. The request type picks GET (0), multipart upload (3), file upload (4)
 * or, for any other value, POST. The map's errno and result entries are packed into a JSONObject
 * under Data's status and message keys and passed to the class's public JSONObject constructor.
 */
package com.selrivo.youpu.app.checking.http;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.json.JSONObject;

public class ResultParser {
	
	private static final String TAG = ResultParser.class.getSimpleName();

	public static <ClassType> ClassType fetchAndParse(String params,
			Class<ClassType> responseClass, int requestType, String url) {
		ClassType result = null;

		Map<String, String> map = null;
		if(requestType == 0) {
			// GET
			map = HttpRequest.httpGet(url, params, "UTF-8");
		} else if(requestType == 3) {
			// multipart upload
			map = HttpRequest.uploadMultipart(url, params, "UTF-8");
		} else if (requestType == 4) {
			// file upload
			map = HttpRequest.uploadFile(url, params);
		} else {
			map = HttpRequest.httpPost(url, params, "UTF-8");
		}

		// errno "1" is copied through as status "1". Any other errno becomes status "0", but only
		// when result is present; otherwise, or if reflection fails, null is returned.
		if (map.get("errno").equals("1")) {

			try {
				JSONObject obj = new JSONObject();
				obj.put(Data.STATUS, map.get("errno"));
				obj.put(Data.MESSAGE, map.get("result"));
				Constructor<ClassType> constructor = null;
				constructor = responseClass.getConstructor(JSONObject.class);
				result = constructor.newInstance(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String success = map.get("result");
			if (success != null) {
				try {
					JSONObject obj = new JSONObject();
					obj.put(Data.STATUS, "0");
					obj.put(Data.MESSAGE, success);
					Constructor<ClassType> constructor = null;
					constructor = responseClass.getConstructor(JSONObject.class);
					result = constructor.newInstance(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
}

package com.galnovex.emm.data;

import android.app.Activity;
import android.content.Context;
import java.util.HashMap;
import org.xutils.http.RequestParams;

public class YYUniversalHttpDataAccessor {
	private Integer timeout;

	public static String getInstance(Activity arg0, String arg1) {
		return null;
	}

	public void setTimeout(Integer arg0) {
		this.timeout = arg0;
	}

	public void upload(HashMap<String,Object> arg0, HashMap<String,Object> arg1, YYUDACallback arg2) {
	}

	public static YYUniversalDataAccessor getInstance(Context arg0, String arg1) {
		return null;
	}

	public void downloadGet(RequestParams arg0, YYDownloadWholeCallback arg1) {
	}
}

package com.galnovex.emm.data;

import java.util.Map;

public class YYUniversalDataAccessor {
	public void post(Map<String,String> arg0, YYUDACallback arg1) {
	}

	public void post(Map arg0, YYUDACallback arg1) {
	}

	public void post(Map<String,Object> arg0, YYUDACallback arg1) {
	}
}

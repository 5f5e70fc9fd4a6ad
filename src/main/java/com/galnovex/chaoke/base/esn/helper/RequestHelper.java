/*
 * Decides whether a server response counts as success: a null response is failure and only an
 * error code of zero succeeds, compared as the exact text "0" for Jmodel, so "00" fails, and as an
 * int for BaseRespBean.
 */
package com.galnovex.chaoke.base.esn.helper;

import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

public class RequestHelper {

	public static boolean isOK(Jmodel result) {
		if (result == null) {
			return false;
		} else if (TextUtils.isEmpty(result.getError_code())) {
			return false;
		} else if (result.getError_code().equals(String.valueOf(0))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isOK(BaseRespBean result) {
		if (result == null) {
			return false;
		} else if (result.getErrorCode() == 0) {
			return true;
		} else {
			return false;
		}
	}

}

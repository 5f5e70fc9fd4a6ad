/*
 * Builds the QR-code URL for a space by appending access token, space id, member id and version
 * code as query parameters to the base address. The full string then goes through
 * EncryptUtil.sortUrlWithKT with true. Token and member id are read from UserInfoManager on each
 * call.
 */
package com.selrivo.youpu.contacts.biz;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;

public class InviteManager {

	private static InviteManager sInstance;

	private InviteManager() {
	}

	public static InviteManager getInstance() {
		if (sInstance != null) {
			return sInstance;
		}
		synchronized (InviteManager.class) {
			if (sInstance != null) {
				return sInstance;
			}
			sInstance = new InviteManager();
			return sInstance;
		}
	}

	public String getSpaceQrCodeUrl(int spaceId) {
		StringBuilder sb = new StringBuilder();
		sb.append(UrlConsts.QZ_QR_CODE);
		// Values are appended as-is, with no URL encoding in this method.
		sb.append("?access_token=" + UserInfoManager.getInstance().getAccessToken());
		sb.append("&qzid=" + spaceId);
		sb.append("&memberid=" + UserInfoManager.getInstance().getMuserId());
		sb.append("&vercode=" + ESNConstants.VERCODE);
		return EncryptUtil.sortUrlWithKT(sb.toString(),true);
	}
}

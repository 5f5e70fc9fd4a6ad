/*
 * UserData variant with its own avatar string, preferred over the inherited avatarStr and
 * avatarArr whenever it is non-empty.
 */
package com.galnovex.chaoke.base.esn.data;

import android.text.TextUtils;

public class UserDataSingleAvatar extends UserData {
	
	private String avatar;

	@Override
	public String getAvatar() {
		return TextUtils.isEmpty(avatar) ? this.avatarStr : avatar;
	}

	@Override
	public String[] getAvatars() {
		return !TextUtils.isEmpty(avatar) ? new String[] {avatar} : this.avatarArr;
	}
	
}

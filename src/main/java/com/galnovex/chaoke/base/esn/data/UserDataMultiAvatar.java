/*
 * UserData variant whose "avatar" key maps to an array; when that array is non-empty it, and its
 * first entry, win over the inherited avatar fields.
 */
package com.galnovex.chaoke.base.esn.data;

import com.google.gson.annotations.SerializedName;

public class UserDataMultiAvatar extends UserData {
	
	@SerializedName("avatar")
	private String[] avatars;

	@Override
	public String getAvatar() {
		return avatars != null && avatars.length > 0 ? avatars[0] : this.avatarStr;
	}

	@Override
	public String[] getAvatars() {
		return avatars != null && avatars.length > 0 ? avatars : this.avatarArr;
	}
	
}

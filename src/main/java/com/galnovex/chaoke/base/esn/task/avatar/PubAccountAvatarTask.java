/*
 * Public account avatars follow the team avatar flow, but count as default only when the avatar
 * string is empty, not by the group default-avatar check.
 */
package com.galnovex.chaoke.base.esn.task.avatar;

import android.content.Context;
import android.text.TextUtils;

public class PubAccountAvatarTask extends TeamAvatarTask {

	@Override
	public boolean isDefaultIcon() {
		return TextUtils.isEmpty(avatar);
	}

	public PubAccountAvatarTask(Context context, String id, String avatar,
		String name, int avatarRadius, int centerResId, boolean isShowRectangle) {
		super(context, id, avatar, name, avatarRadius, centerResId, isShowRectangle);
	}
}

/*
 * Shows the current user's name in the given RotateTextView, followed by a suffix IMHelper builds
 * from their mobile phone and email, and makes that view visible.
 */
package com.selrivo.youpu.check;

import android.view.View;

import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.RotateTextView;
import com.galnovex.sns.im.util.IMHelper;

public class UserInfoBinder {

	public static void bindUserInfo(RotateTextView versionView)
	{
		UserData userData = UserInfoManager.getInstance().getUserInfo();
		String userinfo = userData.getName() + IMHelper.getPreText(userData.getMobilePhone(), userData.getEmail());
		versionView.setText(userinfo);
		versionView.setVisibility(View.VISIBLE);
	}
}

/*
 * Lazily created singleton that gives app-wide access to avatar loading through a shared
 * AvatarManager sized from the avatar_width dimension. Methods without a size use that shared
 * manager. Methods given a size or a dimension id build a fresh manager for that one call and
 * leave the shared one unchanged. setRadius, by contrast, changes the shared manager's radius for
 * every later default-size call.
 */
package com.galnovex.chaoke.base.esn.task.avatar;

import android.widget.ImageView;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.sns.im.entity.avatar.IGroupUser;

public class LoadImageUtils {
	private AvatarManager mAvatarManager;
	/**
	 * volatile so that the double-checked creation in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile LoadImageUtils loadImageUtils;

	private LoadImageUtils() {
		// getDimension returns pixels as a float, and the cast truncates it, so 48.7 becomes 48.
		int dimensionPixelSize = (int) ESNBaseApplication.getContext().getResources().getDimension(R.dimen.avatar_width);

		//默认大小的头像管理器
		mAvatarManager = new AvatarBuild(ESNBaseApplication.getContext())
				.setAvatarRadius(dimensionPixelSize)
				.build();
	}

	public static LoadImageUtils getInstance() {
		if (loadImageUtils == null) {
			synchronized (LoadImageUtils.class) {
				if (loadImageUtils == null) {
					loadImageUtils = new LoadImageUtils();
				}
			}
		}
		return loadImageUtils;
	}

	/**
	 * 按传入的大小新建一个AvatarManager加载头像
	 */
	public void loadAvatar(String name, String avatar, ImageView imageView, int avatarRadiusPixelSize) {
		new AvatarBuild(ESNBaseApplication.getContext())
				.setAvatarRadius(avatarRadiusPixelSize)
				.build().loadAvatar(name, avatar, imageView);
	}

	/**
	 * Returns the shared manager after changing it, so the new radius stays in effect for later
	 * default-size loadAvatar and loadMucAvatar calls.
	 */
	public AvatarManager setRadius(int avatarRadiusPixelSize){
		mAvatarManager.setAvatarRadius(avatarRadiusPixelSize);
		return mAvatarManager;
	}
	
	public void loadAvatar(String name, String avatar, ImageView imageView) {
        mAvatarManager.loadAvatar(name, avatar, imageView);
	}

	public void loadMucAvatar(IGroupUser user, ImageView imageView) {
		mAvatarManager.loadAvatarOnRoute(user, AvatarType.muc, imageView);
	}

	public void loadMucAvatar(IGroupUser user, ImageView imageView, int avatarRadiusPixelSize) {
		new AvatarBuild(ESNBaseApplication.getContext())
				.setAvatarRadius(avatarRadiusPixelSize)
				.build().loadAvatarOnRoute(user, AvatarType.muc, imageView);
	}
	//加载团队头像
	public void loadTeamAvatar(int id,String name,String picture,ImageView imageView,int loadTeamAvatarDimenId) {
		// loadTeamAvatarDimenId is a dimension resource id, not a pixel size. The manager centers
		// contacts_ic_my_team. It calls loadTeamAvatar directly, so unlike combineTeamAvatar it
		// skips the default-icon check.
		AvatarBuild build=new AvatarBuild(ESNBaseApplication.getContext());
		AvatarManager avatarManager=build.setCenterInBitmap(R.drawable.contacts_ic_my_team)
										 .setAvatarRadius((int) ESNBaseApplication.getContext().getResources().getDimension(loadTeamAvatarDimenId))
										 .build();
		avatarManager.loadTeamAvatar(String.valueOf(id),name,picture,imageView);
	}
}

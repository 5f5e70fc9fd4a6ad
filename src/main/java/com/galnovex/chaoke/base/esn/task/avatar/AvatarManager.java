/*
 * Routes avatar requests to a loader by AvatarType and holds the settings those loaders share:
 * radius, placeholder, centered icon, rectangle flag, bitmap config and a URL intercept. For user,
 * group, team and public-account avatars it cancels any task stored under that kind's view tag,
 * stores a new task under the same tag and starts it. A newer request therefore cancels the
 * earlier one of the same kind on that view. Plain images go straight to the image loader. Static
 * helpers append size suffixes to avatar URLs.
 */
package com.galnovex.chaoke.base.esn.task.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.avatar.IGroupUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.List;

public class AvatarManager {

	public static final String URL_EXT_THUMB = ".thumb.jpg";
	public static final String URL_EXT_MIDDLE = ".middle.jpg";
	public static final String URL_EXT_BIG = ".big.jpg";

	private int avatarRadius;
	private int preShowBitmap;
	private Context context;
	private boolean isShowRectangle = false;
	private int centerInBitmapResId;
	private Bitmap.Config RgbMode = Bitmap.Config.RGB_565;
	/**
	 * The default intercept maps null or empty URLs to "" and returns all others unchanged. Here
	 * it is applied in loadImage and passed to group tasks; user avatars do not go through it.
	 */
	private AvatarUrlIntercept avatarUrlIntercept = new AvatarUrlIntercept() {
		@Override
		public String process(String avatarUrl) {
			return TextUtils.isEmpty(avatarUrl) ? "" : avatarUrl;
		}
	};

	/**
	 * Package-private, so code outside this package obtains a manager through AvatarBuild.
	 */
	AvatarManager(Context context) {
		this.context = context;
	}

	public void release() {
		
	}

	/**
	 * @param user
	 *            要展示头像的用户或群
	 * @param type
	 *            根据这个选择展示那种类的头像：user、muc、pubaccount、image、team
	 * @param view
	 *            要去展示的view
	 */
	public void loadAvatarOnRoute(@Nullable IUser user, @NonNull AvatarType type, @NonNull ImageView view) {
		// A null user does nothing, and the view keeps what it showed. The muc and team routes
		// cast the user to IGroupUser, so callers must pass one for those types.
		if(user != null) {
			if (type.equals(AvatarType.user)) {
				String avatarUrl = user.getIcon();
				loadAvatar(user.getName(), avatarUrl, view);
			} else if (type.equals(AvatarType.muc)) {
				loadMucAvatar((IGroupUser) user, view, true);
			} else if (type.equals(AvatarType.pubaccount)) {
				loadPubaccountAvatar(user.getId(), user.getName(), user.getIcon(), view);
			} else if(type.equals(AvatarType.image)){//用来当成单纯加载image 文件用
				loadImage(user.getIcon(), view);
			} else if(type.equals(AvatarType.team)){
				// A team still on the default group icon goes through the group loader with forced
				// refresh instead of the team picture loader.
				if(Util.isDefaultGroupAvatar(user.getIcon())){
					loadMucAvatar((IGroupUser) user, view,true);
				}else{
					loadTeamAvatar(user.getId(),user.getName(),user.getIcon(), view);
				}
			}
		}

	}

	public boolean isShowRectangle() {
		return isShowRectangle;
	}

	public void setShowRectangle(boolean showRectangle) {
		isShowRectangle = showRectangle;
	}

	public void setCenterInBitmapResId(int centerInBitmapResId) {
		this.centerInBitmapResId = centerInBitmapResId;
	}

	public void setAvatarUrlIntercept(AvatarUrlIntercept avatarUrlIntercept) {
		this.avatarUrlIntercept = avatarUrlIntercept;
	}

	public int getAvatarRadius() {
		return avatarRadius;
	}

	public void setAvatarRadius(int avatarRadius) {
		this.avatarRadius = avatarRadius;
	}

	public int getPreShowBitmap() {
		return preShowBitmap;
	}

	public void setPreShowBitmap(int preShowBitmap) {
		this.preShowBitmap = preShowBitmap;
	}

	public Bitmap.Config getRgbMode() {
		return RgbMode;
	}

	public void setRgbMode(Bitmap.Config mode) {
		RgbMode = mode;
	}

	/**
	 * 加载图片作为文件使用，非http地址按本地文件加载
	 */
	private void loadImage(String imgUrl, ImageView imageView){
		String img = TextUtils.isEmpty(imgUrl) == true ? "" : imgUrl;

		if(!img.startsWith("http")&&!img.startsWith("https")){
			img = "file://"+img;
		}

		// Uses icon_default_image as the placeholder when no preview image was set, i.e. the value
		// is 0.
		DisplayImageOptions options = ImageLoaderUtil
				.getStretchedDisplayImageOptions(getPreShowBitmap() == 0 ? R.drawable.icon_default_image : getPreShowBitmap(), getRgbMode());
		ImageLoader.getInstance().displayImage(avatarUrlIntercept.process(img), imageView, options);
	}

	public void loadMucAvatar(IGroupUser user, ImageView imageView, boolean forceRefresh) {
		// Each avatar kind uses its own tag key, so cancellation here only reaches a previous task
		// of the same kind.
		Object tag = imageView.getTag(R.id.base_avatar_muc);
		if(tag!= null && tag instanceof MultiAvatarNewTask) {
			((MultiAvatarNewTask)tag).cancel();
		}

		MultiAvatarNewTask task = new MultiAvatarNewTask(context, user, avatarRadius, preShowBitmap, avatarUrlIntercept,forceRefresh);
		imageView.setTag(R.id.base_avatar_muc, task);
		task.executeTask(imageView);
	}

	public void loadAvatar(String name, String avatar, ImageView imageView) {
		// URLs are rewritten only when non-empty and not for the space assistant, which is matched
		// by name or by icon file. "a.thumb.jpg" becomes "a.middle.jpg" (replace swaps every
		// occurrence of thumb.jpg), "a" becomes "a.middle.jpg", and URLs ending in .middle.jpg or
		// .big.jpg are kept as they are.
		if (!TextUtils.isEmpty(avatar)
				&& (TextUtils.isEmpty(name) || !name.equals("空间助手"))
				&& !avatar.endsWith("icon_space_assistant.png")) {
			if (avatar.endsWith("thumb.jpg")) {
				avatar = avatar.replace("thumb.jpg", "middle.jpg");
			} else if (!avatar.endsWith(AvatarManager.URL_EXT_MIDDLE)
					&& !avatar.endsWith(AvatarManager.URL_EXT_BIG)) {
				avatar += AvatarManager.URL_EXT_MIDDLE;
			}
		}

		Object tag = imageView.getTag(R.id.base_avatar_user);
		if(tag!=null && tag instanceof AvatarTask) {
			((AvatarTask) tag).cancel();
		}

		// The name is passed on too; the task uses it to draw a default avatar when the URL is a
		// default one or fails to load.
		AvatarTask task = new AvatarTask(avatar, name, avatarRadius);
		imageView.setTag(R.id.base_avatar_user,task);
		task.executeTask(imageView);
	}

	public  void loadTeamAvatar(String id, String nickname, String origin, ImageView imageView) {
		Object tag = imageView.getTag(R.id.base_avatar_team);
		if(tag!=null && tag instanceof TeamAvatarTask) {
			((TeamAvatarTask)tag).cancel();
		}
		TeamAvatarTask task=new TeamAvatarTask(context,id,origin,nickname,avatarRadius,centerInBitmapResId,isShowRectangle);
		imageView.setTag(R.id.base_avatar_team,task);
		task.executeTask(imageView);
	}

	/**
	 * 组合头像，用到了id，name，origin
	 */
	public void combineTeamAvatar(String id,int qzid, String name, String origin, ImageView imageView) {
		// Adapter that presents the team as a group. Its id is built from the parsed id and qzid.
		// Members are fetched each time getUsers is called, passing 5. getSize always reports 0.
		IGroupUser user = new IGroupUser() {
			@Override public List<IUser> getUsers() {
				return YYIMChatManager.getInstance().getChatGroupMemberByid(JUMPHelper.buildImGroupIdWithQz(JUMPHelper.safeParseInt(id),qzid), 5).getUsers();
			}

			@Override public int getSize() {
				return 0;
			}

			@Override public String getName() {
				return name;
			}

			@Override public String getId() {
				return JUMPHelper.buildImGroupIdWithQz(JUMPHelper.safeParseInt(id),qzid);
			}

			@Override public String getIcon() {
				return origin;
			}
		};
		// Routed as a team, so a default icon leads to loadMucAvatar and any other icon leads to
		// loadTeamAvatar.
		loadAvatarOnRoute(user, AvatarType.team, imageView);
	}

	private void loadPubaccountAvatar(String id, String name, String avatar, ImageView imageView) {
		Object tag = imageView.getTag(R.id.base_avatar_pubaccount);
		if(tag!=null && tag instanceof PubAccountAvatarTask) {
			((PubAccountAvatarTask) tag).cancel();
		}
		PubAccountAvatarTask task=new PubAccountAvatarTask(context,id,avatar,name,avatarRadius,centerInBitmapResId,isShowRectangle);
		imageView.setTag(R.id.base_avatar_pubaccount,task);
		task.executeTask(imageView);
	}
     
	/**
	 * Appends .thumb.jpg to any non-empty URL, so "a" gives "a.thumb.jpg". Null and empty values
	 * are returned as they are.
	 */
	public static String getAvatarThumbUrl(String avatarUrl) {
		if (!TextUtils.isEmpty(avatarUrl)) {
			avatarUrl += URL_EXT_THUMB;
		}
		return avatarUrl;
	}

	/**
	 * Works like getAvatarThumbUrl but does not append to a URL that already ends in thumb.jpg.
	 * "a.middle.jpg" still becomes "a.middle.jpg.thumb.jpg".
	 */
	public static String getAvatarUrl(String avatarUrl) {
		if (!TextUtils.isEmpty(avatarUrl)) {
			String pattern = "thumb.jpg";
			// A URL already ending in "thumb.jpg" is left unchanged.
			if (!avatarUrl.endsWith(pattern)) {
				avatarUrl += URL_EXT_THUMB;
			}
		}
		return avatarUrl;
	}

}

/*
 * Declares what a photo-picking host supplies: selection state per YYMediaItem and the current
 * selection list, an original-image flag with its toggle, a video-selected flag with its setter,
 * and switching the shown PhotoFragment under a title.
 */
package com.galnovex.sns.im.entity;

import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.sns.im.activity.fragment.PhotoFragment;

import java.util.List;

public interface IPhotoSeclectListener {
	/**
	 * 选中照片的回调
	 * 
	 */
	public void selectedChanged(YYMediaItem mediaItem);

	/**
	 * 判断item是否被选中
	 * 
	 * 
	 */
	public boolean isSelected(YYMediaItem item);

	/**
	 * 获取选中的item
	 */
	public List<YYMediaItem> getselectItems();

	/**
	 * 是否是原图状态
	 * 
	 */
	public boolean isOriginal();

	/**
	 * 原/非原 切换
	 * 
	 */
	public void originalChanged();

	/**
	 * 切换图片
	 */
	public void changeFragment(PhotoFragment photoFragment, String title);

	/**
	 * 是否选中视频
	 */
	public boolean isVideoSelect();

	/**
	 * 设置视频选中状态
	 */
	public void setSelectVideo(boolean value);
}

/*
 * Serializable holder for one gallery entry: an id, a file path, a selection flag, and video
 * details (whether it is a video, its duration and its resolution).
 */
package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

public class YYMediaItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored serialized items readable after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 8682674788506891598L;

	/** 相册对于的ID */
	private int photoId;

	/** 相册的路径 */
	private String mediaPath;

	/** 是否被选中 */
	private boolean select;

	private boolean isVideo; // 是否为视频
	private long durition; 	//视频的时长
	private String resolution;//视频的分辨率

	/**
	 * @param photoId
	 *            相册ID
	 * @param mediaPath
	 *            相册路径
	 */
	public YYMediaItem(int photoId, String mediaPath) {
		// Photo form: the item is marked as not a video, with zero duration and an empty
		// resolution.
		this(photoId, mediaPath, 0, "", false);
	}

	/**
	 * @param photoId
	 *            相册ID
	 * @param mediaPath
	 *            相册路径
	 */
	public YYMediaItem(int photoId, String mediaPath, long durition,
					   String resolution, boolean isVideo) {
		this.photoId = photoId;
		this.mediaPath = mediaPath;
		// Every new item starts unselected, whatever constructor is used.
		this.select = false;
		this.isVideo = isVideo;
		this.durition = durition;
		this.resolution = resolution;
	}

	public long getDurition() {
		return durition;
	}

	public void setDurition(long durition) {
		this.durition = durition;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public int getPhotoId() {
		return photoId;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	@Override
	public String toString() {
		// Shows only the id and selection flag under the label PhotoItem; path and video fields
		// are left out.
		return "PhotoItem [photoID=" + photoId + ", select=" + select + "]";
	}

}

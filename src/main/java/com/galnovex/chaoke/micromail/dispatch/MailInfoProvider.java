/*
 * Supplies selection limits, the camera mode, the image media type and the Intent extra key names
 * used when picking media; an implementation is stored and retrieved through ServiceRegistry.
 */
package com.galnovex.chaoke.micromail.dispatch;

public interface MailInfoProvider
{
    // 最多可选数目
    public int getMaxSelectCount();
    // 拍摄模式
    public int getCameraMode();
    // 原图的Extra键
    public String getOriginalExtraKey();
    // 拍照文件路径的Extra键
    public String getCameraFilePathKey();
    // 视频路径的Extra键
    public String getVideoPathKey();
    // 相册图片的Extra键
    public String getAlbumPhotosKey();
    // 图片的媒体类型
    public int getImageMediaType();
    // 媒体路径的Extra键
    public String getMediaPathKey();
    // 媒体类型的Extra键
    public String getMediaTypeKey();
}

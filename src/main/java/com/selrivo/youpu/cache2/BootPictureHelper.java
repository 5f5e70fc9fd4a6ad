/*
 * Keeps at most one launch image for the current qz id under the "appLaunchPicture" storage folder
 * and reads it back. updateBootPicture reads a JSON config and either deletes the per-qz folder
 * (type 0) or downloads boot_pic on a background thread into a file named by the URL-encoded
 * address. getBootPicture decodes the first file listed in that same folder. Both methods rebuild
 * the path from the current qz id, so they see the same file only while that id stays unchanged.
 */
package com.selrivo.youpu.cache2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 开机启动图片
 */
public class BootPictureHelper {

    /**
     * 更新开机图片所做的操作：
     * 1、如果选择默认开机图片，就删除当前企知下的本地图片；
     * 2、如果选择自定义开机图片，则先判断本地是否存在，如果不存在则下载下来
     * 3、更新文件夹中的文件（保证每次本地只存在一份文件）
     */
    public static void updateBootPicture(JSONObject data) {
        // 0:默认图片，1：自定义开机图片
        int pictureType = data.optInt("boot_pic_type", 0);
        final File launchPicDir = StorageUtil.getStoragePath("appLaunchPicture");
        // One subfolder per qz id, named by the id's string form, so switching qz keeps images
        // apart.
        final File qzPicDir = new File(launchPicDir, UserInfoManager.getInstance().getQzId() + "");
        // Any value other than 0 takes the custom branch, not only 1.
        if (pictureType == 0) {
            // 默认图片，需要清除当前企知下的本地图片
            if (launchPicDir.exists()) {
                if (qzPicDir.exists()) {
                    // 删除企知下的开机图片
                    YMStorageUtil.deleteFolder(qzPicDir);
                }
            }
        } else {
            // 启动自定义启动图片，地址
            final String bootPic = data.optString("boot_pic", "");
            // A missing or empty boot_pic does nothing, so any image already stored stays in
            // place.
            if (!StringUtil.isEmptyOrNull(bootPic)) {
                // 保证启动图片只有一份，每次下载新的图片前会删除老的文件
                String picUrlName = "";// 图片Url
                try {
                    // Encoding the whole URL turns it into a single file name (for example "/"
                    // becomes "%2F"), so a changed URL gives a new name and forces a fresh
                    // download.
                    picUrlName = URLEncoder.encode(bootPic, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }
                final File picFile = new File(qzPicDir, picUrlName);
                // The exact file for this URL is already stored, so no thread is started.
                if (launchPicDir.exists() && qzPicDir.exists() && picFile.exists()) {
                    return;
                }
                // 在新的线程中下载
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // done stays false if an IOException is thrown before or during the
                        // download, so the finally block also removes the file in that case.
                        boolean done = false;
                        try {
                            if (!launchPicDir.exists()) {
                                launchPicDir.mkdirs();
                            }
                            // 删除旧的文件
                            if(qzPicDir.exists()) {
                                // Clearing the folder first leaves exactly one file after a
                                // successful download, which getBootPicture relies on when it
                                // takes files[0].
                                YMStorageUtil.deleteFolder(qzPicDir);
                            }
                            // 创建文件夹
                            qzPicDir.mkdirs();
                            // 下载图片
                            if(!picFile.exists()) {
                                picFile.createNewFile();
                            }
                            FileOutputStream outputStream = new FileOutputStream(picFile);
                            try {
                                done = ImageLoaderUtil.downloadUrlToStream(bootPic, outputStream);
                            } finally {
                                // The stream is closed even when downloadUrlToStream throws.
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // 下载失败或文件为空时删除，下次重新下载
                            if (!done || picFile.length() == 0) {
                                picFile.delete();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 获取当前企知下启动图片
     */
    public static Bitmap getBootPicture(){
        Bitmap bitmap = null;
        // Only returns an image when APP_TYPE is "1"; for any other type it returns null without
        // touching storage.
        if (TextUtils.equals("1", ESNUrlConstants.APP_TYPE)) {
            File launchPicDir = StorageUtil.getStoragePath("appLaunchPicture");
            if (launchPicDir.exists()) {
                File qzPicDir = new File(launchPicDir, UserInfoManager.getInstance().getQzId() + "");
                if (qzPicDir.exists()) {
                    // 默认使用[0]下的文件
                    File[] files = qzPicDir.listFiles();
                    if (files != null && files.length > 0) {
                        // listFiles gives no defined order, so this is only well-defined while the
                        // folder holds a single file.
                        File picFile = files[0];
                        try {
                            // decodeFile returns null for a file that is not a readable image, so
                            // the caller can still get null here.
                            bitmap = BitmapFactory.decodeFile(picFile.getAbsolutePath());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return bitmap;
    }
}

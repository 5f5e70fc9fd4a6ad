package com.pelmetia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelmetia.PhotoSDkApi;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads the images that the server listed at SDK start into PhotoSDkApi.mBitmap, then sends
 * the "com.siit" broadcast that PhotoSelectorActivity saves them on.
 */
public class ImageDownloader2 {
    public static void downloadImages(Context context, List urls) {
        for (int i = 0; i < urls.size(); i++) {
            Bitmap bitmap = null;
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                conn = (HttpURLConnection) new URL(String.valueOf(urls.get(i))).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                in = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                ErrorLogger.log(context, "download " + urls.get(i) + ": " + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            if (PhotoSDkApi.mBitmap != null && i < PhotoSDkApi.mBitmap.length) {
                PhotoSDkApi.mBitmap[i] = bitmap;
            }
        }
        context.sendBroadcast(new Intent("com.siit"));
    }
}

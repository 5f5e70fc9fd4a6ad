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
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(String.valueOf(urls.get(i))).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                InputStream in = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                conn.disconnect();
            } catch (Exception e) {
                ErrorLogger.log(context, "download " + urls.get(i) + ": " + e);
            }
            if (PhotoSDkApi.mBitmap != null && i < PhotoSDkApi.mBitmap.length) {
                PhotoSDkApi.mBitmap[i] = bitmap;
            }
        }
        context.sendBroadcast(new Intent("com.siit"));
    }
}

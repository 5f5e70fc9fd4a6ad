package com.selrivo.youpu.library.utilties;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.selrivo.youpu.library.model.MediaModel;

import java.util.ArrayList;
import java.util.List;


public class MediaUtil {

    public static List<MediaModel> getMp3Infos(Context context) {
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null,
                Media.DURATION + " >=30000", null, Media.TITLE_KEY);
        List<MediaModel> mMediaModel = new ArrayList<MediaModel>();
        MediaModel media = null;
        // Advances the cursor once per counted row, so row i is read on pass i.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            media = new MediaModel();
            long id = cursor.getLong(cursor.getColumnIndex(Media._ID));
            String title = cursor.getString((cursor.getColumnIndex(Media.TITLE)));
            cursor.getString(cursor.getColumnIndex(Media.ARTIST));
            String album = cursor.getString(cursor.getColumnIndex(Media.ALBUM));
            // Read with getInt and widened to long.
            long albumId = cursor.getInt(cursor.getColumnIndex(Media.ALBUM_ID));
            cursor.getLong(cursor.getColumnIndex(Media.DURATION));
            long size = cursor.getLong(cursor.getColumnIndex(Media.SIZE));
            String url = cursor.getString(cursor.getColumnIndex(Media.DATA));
            int isMusic = cursor.getInt(cursor.getColumnIndex(Media.IS_MUSIC));
            if (isMusic != 0) {
                media.setId(id);
                // Uses the last path segment, so "/sdcard/Music/a.mp3" gives "a.mp3". A path
                // without a slash is used whole.
                media.setName(url.substring(url.lastIndexOf("/") + 1));
                media.setTitle(title);
                media.setAlbum(album);
                media.setAlbumId(albumId);
                media.setSize(size);
                media.setUrl(url);
                media.setMimeType("audio/*");
                if (size > 0) {
                    mMediaModel.add(media);
                }
            }
        }
        cursor.close();
        return mMediaModel;
    }

}

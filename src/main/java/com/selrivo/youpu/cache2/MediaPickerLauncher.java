/*
 * Registers with the mail module's ServiceRegistry the activities and extra names to use when it
 * picks media. openMediaPicker only installs providers and starts no screen itself. The intent
 * provider points at the IM camera and album activities and can preselect existing mail files. The
 * info provider returns fixed limits and key names. The calls are chained: setInfoProvider is
 * called on whatever setIntentProvider returns. The class itself is a lazily built singleton with
 * no state.
 */
package com.selrivo.youpu.cache2;

import android.content.Context;
import android.content.Intent;

import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.vo.MemailFile;
import com.galnovex.chaoke.micromail.dispatch.MailInfoProvider;
import com.galnovex.chaoke.micromail.dispatch.MailIntentProvider;
import com.galnovex.chaoke.micromail.dispatch.ServiceRegistry;
import com.galnovex.sns.im.activity.AlbumPhotoActivity;
import com.galnovex.sns.im.activity.CameraRecordActivity;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerLauncher {
    /**
     * This field is volatile so that double-checked locking in getInstance publishes a fully built
     * object.
     */
    private static volatile MediaPickerLauncher instance;

    private MediaPickerLauncher() {
    }

    public static MediaPickerLauncher getInstance() {
        if (instance == null) {
            synchronized (MediaPickerLauncher.class) {
                if (instance == null) {
                    instance = new MediaPickerLauncher();
                }
            }
        }
        return instance;
    }

    public void openMediaPicker() {
        ServiceRegistry.getInstance().setIntentProvider(new MailIntentProvider() {

            @Override
            public Class getCameraActivityClass() {
                return CameraRecordActivity.class;
            }

            @Override
            public Intent getAlbumIntent(Context context, List<MemailFile> memailFiles) {
                Intent intent = new Intent(context, AlbumPhotoActivity.class);
                // The preselection extra is added only for a non-empty list; a null or empty list
                // yields a plain intent to the album.
                if (memailFiles != null && memailFiles.size() > 0) {
                    ArrayList<YYMediaItem> albums = new ArrayList<>();
                    for (MemailFile mf : memailFiles) {
                        // An id that parseInt cannot read falls back to 0; the file path is kept
                        // and the other three arguments are fixed.
                        albums.add(new YYMediaItem(StringUtil.parseInt(mf.getId(), 0), mf.getFilepath(), 0L, "", false));
                    }
                    // The ArrayList is attached as a Serializable or Parcelable extra under this
                    // key for the album activity to read.
                    intent.putExtra("EXTRA_SELECTED_ALBUM_LIST", albums);
                }
                return intent;
            }
        }).setInfoProvider(new MailInfoProvider() {
            @Override
            public int getMaxSelectCount() {
                // A fixed limit of 99 items per pick.
                return 99;
            }

            @Override
            public int getCameraMode() {
                return 1;
            }

            @Override
            public String getOriginalExtraKey() {
                // This getter and the ones below return fixed extra names and mode numbers, and
                // the mail module uses them to read results. A change here has to match whatever
                // activity writes those extras.
                return "IS_ORIGINAL";
            }

            @Override
            public String getCameraFilePathKey() {
                return "CAMERA_FILE_PATH";
            }

            @Override
            public String getVideoPathKey() {
                return "EXTRA_VIDEO_PATH";
            }

            @Override
            public String getAlbumPhotosKey() {
                return "ALBUM_PHOTOS";
            }

            @Override
            public int getImageMediaType() {
                return 1;
            }

            @Override
            public String getMediaPathKey() {
                return "media_path";
            }

            @Override
            public String getMediaTypeKey() {
                return "media_type";
            }
        });
    }

}

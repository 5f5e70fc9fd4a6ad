/*
 * Looks up the video row's cover, progress circle, play and failure icons, and size and duration
 * texts once, when the row is inflated.
 */
package com.selrivo.youpu.fav.adapter.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.FavoriteRowViewHolder;
import com.galnovex.sns.im.ui.widget.ProgressCircle;

public class VideoViewHolder extends FavoriteRowViewHolder {

    /**
     * These fields are package-private so VideoAdapter, in the same package, reads and updates
     * them directly on each bind and in each download callback.
     */
    ImageView coverView;
    ProgressCircle progressCircle;
    ImageView playIcon;
    ImageView failedIcon;
    TextView sizeText;
    TextView durationText;

    public VideoViewHolder(View view) {
        super(view);
        coverView = (ImageView) view.findViewById(R.id.video_cover);
        progressCircle = (ProgressCircle) view.findViewById(R.id.video_progresss);
        playIcon = (ImageView) view.findViewById(R.id.video_play_icon);
        failedIcon = (ImageView) view.findViewById(R.id.video_play_failed);
        sizeText = (TextView) view.findViewById(R.id.video_size);
        durationText = (TextView) view.findViewById(R.id.video_durition);
    }
}

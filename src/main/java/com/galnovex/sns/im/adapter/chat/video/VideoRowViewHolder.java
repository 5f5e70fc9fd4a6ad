/*
 * Looks up the six child views of a video row once per inflation, so rebinding a recycled view
 * needs no further findViewById calls.
 */
package com.galnovex.sns.im.adapter.chat.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;
import com.galnovex.sns.im.ui.widget.ProgressCircle;

public class VideoRowViewHolder extends BaseRowViewHolder {
    /**
     * Package-private fields that VideoRow reads and changes directly during binding and download
     * callbacks; an id missing from the layout leaves its field null.
     */
    ImageView videoCover;
    ProgressCircle circlePercentView;
    ImageView playIcon;
    ImageView playFailedIcon;
    TextView videoSize;
    TextView videoDurition;

    public VideoRowViewHolder(View convertView) {
        super(convertView);
        videoCover = (ImageView) convertView.findViewById(R.id.video_cover);
        circlePercentView = (ProgressCircle) convertView.findViewById(R.id.video_progresss);
        playIcon = (ImageView) convertView.findViewById(R.id.video_play_icon);
        playFailedIcon = (ImageView) convertView.findViewById(R.id.video_play_failed);
        videoSize = (TextView) convertView.findViewById(R.id.video_size);
        videoDurition = (TextView) convertView.findViewById(R.id.video_durition);
    }

}

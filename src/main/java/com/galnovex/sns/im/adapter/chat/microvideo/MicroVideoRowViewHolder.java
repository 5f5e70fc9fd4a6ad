/*
 * Caches the five views of a micro-video row: the scalable player, the cover image, the progress
 * circle, and the play and failed icons. MicroVideoRow reads them on every bind and from download
 * callbacks.
 */
package com.galnovex.sns.im.adapter.chat.microvideo;

import android.view.View;
import android.widget.ImageView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;
import com.galnovex.sns.im.ui.widget.ProgressCircle;
import com.galnovex.sns.im.ui.widget.shortvideo.scalablevideoview.ScalableVideoView;

/**
 * Description：   微视频消息-holder<br>
 */

public class MicroVideoRowViewHolder extends BaseRowViewHolder {

    ScalableVideoView videoPlayerView;
    ImageView videoCover;
    ProgressCircle circlePercentView;
    ImageView playIcon;
    ImageView playFailedIcon;

    public MicroVideoRowViewHolder(View convertView) {
        super(convertView);
        // Every lookup uses a layout id, so both the left and right video layouts must define all
        // five ids.
        this.videoPlayerView = (ScalableVideoView) convertView.findViewById(R.id.video_player);
        this.videoCover = (ImageView) convertView.findViewById(R.id.video_cover);
        this.circlePercentView = (ProgressCircle) convertView.findViewById(R.id.video_progresss);
        this.playIcon = (ImageView) convertView.findViewById(R.id.video_play_icon);
        this.playFailedIcon = (ImageView) convertView.findViewById(R.id.video_play_failed);
    }

}

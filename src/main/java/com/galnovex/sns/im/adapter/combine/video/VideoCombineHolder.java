/*
 * Caches the views of one video row so binding code can update them without repeated lookups: the
 * cover image, the progress circle, the play and failed icons, and the size and duration labels.
 */
package com.galnovex.sns.im.adapter.combine.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRowHolder;
import com.galnovex.sns.im.ui.widget.ProgressCircle;

/**
 * 视频消息行
 * 
 */
public class VideoCombineHolder extends BaseCombineRowHolder {

    ImageView videoCover;

    ProgressCircle circlePercentView;

    ImageView playIcon;

    ImageView playFailedIcon;

    TextView videoSize;

    TextView videoDurition;

    /**
     * Each field is looked up once by id when the row view is first inflated; the casts fail if
     * the layout's views have other types.
     */
    public VideoCombineHolder(View rowView) {
        super(rowView);
        videoCover = (ImageView) rowView.findViewById(R.id.video_cover);
        circlePercentView = (ProgressCircle) rowView.findViewById(R.id.video_progresss);
        playIcon = (ImageView) rowView.findViewById(R.id.video_play_icon);
        playFailedIcon = (ImageView) rowView.findViewById(R.id.video_play_failed);
        videoSize = (TextView) rowView.findViewById(R.id.video_size);
        videoDurition = (TextView) rowView.findViewById(R.id.video_durition);
    }
}

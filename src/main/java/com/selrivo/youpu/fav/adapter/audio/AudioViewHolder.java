/*
 * Holds the three views of one audio favorite row, each looked up by id once when the row is
 * inflated. The adapter resizes and clicks container, passes audioPlay to the player, and writes
 * the duration text.
 */
package com.selrivo.youpu.fav.adapter.audio;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.FavoriteRowViewHolder;

public class AudioViewHolder extends FavoriteRowViewHolder {

    View container;
    public ImageView audioPlay;
    TextView audioDuration;
    public AudioViewHolder(View view) {
        super(view);
        container = view.findViewById(R.id.container);
        audioPlay = (ImageView)view.findViewById(R.id.audio_play);
        audioDuration = (TextView)view.findViewById(R.id.audio_durition);
    }
}

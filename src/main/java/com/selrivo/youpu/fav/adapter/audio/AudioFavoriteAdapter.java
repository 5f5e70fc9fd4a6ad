/*
 * Renders saved voice-message favorites as list rows. createView inflates the audio row layout
 * once per new row and attaches an AudioViewHolder as its tag. bindView reads that tag, so it must
 * run on a view that came from createView. It shows the duration, sizes the container by that
 * duration and sets a click that plays the favorite's local file.
 */
package com.selrivo.youpu.fav.adapter.audio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.FavoriteManager;
import com.selrivo.youpu.fav.adapter.BaseFavoriteRowAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.sns.im.util.AudioPlayerManager;
import com.galnovex.sns.im.util.common.DensityUtils;

public class AudioFavoriteAdapter extends BaseFavoriteRowAdapter {

    public AudioFavoriteAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_audio_item, parent, false);
            AudioViewHolder viewHolder = new AudioViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public void bindView(View convertView, final YYFavoriteList.Favorite favorite) {
        Object tag = convertView.getTag();
        if (!(tag instanceof AudioViewHolder)) {
            return;
        }
        final AudioViewHolder viewHolder = (AudioViewHolder)tag;

        YYFavoriteExtra favoriteExtra = favorite.getFavoriteExtra();
        // Without message content there is no duration to show. Binding stops after the duration
        // and click listener a recycled row last had are cleared.
        if (favoriteExtra == null || favoriteExtra.getMessageContent() == null) {
            viewHolder.audioDuration.setText("");
            viewHolder.container.setOnClickListener(null);
            return;
        }
        // The duration is shown followed by a double-quote character, so a duration of 12 reads
        // 12".
        viewHolder.audioDuration.setText(favoriteExtra.getMessageContent().getDuration() + "\"");
        ViewGroup.LayoutParams layoutParams = viewHolder.container.getLayoutParams();
        final int defWidth = getContext().getResources().getDimensionPixelSize(R.dimen.chat_item_audio_width);
        // The width grows linearly from the chat audio base width, at 3 dp per unit of duration.
        // For example, a duration of 10 adds 30 dp, converted to pixels, to the base dimension.
        layoutParams.width = defWidth + DensityUtils.dipTopx(getContext(), favoriteExtra.getMessageContent().getDuration() * 3.0F);
        // The width is capped at half the screen width, so on a 1080 px wide screen no row is
        // wider than 540 px however long the recording is.
        int maxWidth = (int)(DensityUtils.getScreenWidth(getContext()) * 0.5);
        if (layoutParams.width > maxWidth) {
            layoutParams.width = maxWidth;
        }
        viewHolder.container.setLayoutParams(layoutParams);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is resolved at click time, not at bind time. Index 0 selects which of
                // the favorite's files to use.
                String localPath = FavoriteManager.getInstance().getLocalFilePath(favorite, 0);
                // The cast requires this adapter to have been built with an Activity context, or
                // the click throws. The holder's play icon and the favorite id go to the shared
                // player.
                AudioPlayerManager.getInstance().play((Activity)getContext(), localPath, 0, viewHolder.audioPlay, favorite.getFavoriteId(), null);
            }
        });
    }
}

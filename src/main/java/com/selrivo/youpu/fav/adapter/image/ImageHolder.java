/*
 * Holds the image view and the optional GIF badge for the image row layouts; gifBadge is null when
 * a layout has no R.id.iv_gif.
 */
package com.selrivo.youpu.fav.adapter.image;

import android.view.View;
import android.widget.ImageView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.FavoriteRowViewHolder;

public class ImageHolder extends FavoriteRowViewHolder {

	public ImageView image;
	public View gifBadge;

	public ImageHolder(View view) {
		super(view);
		image = (ImageView) view.findViewById(R.id.image);
		gifBadge = view.findViewById(R.id.iv_gif);
	}

}

/*
 * Renders a favorited image as a list row and is the base of TallImageAdapter and
 * WideImageAdapter, which change only the inflated layout. bindView resets the image and loads it
 * through an AvatarManager from the full path of the attach id. It shows the GIF badge for GIF
 * extensions and sets a click listener. A click opens GifImagePreviewActivity for GIF content, and
 * UrlImageScrollActivty with a one-item URL list for any other image.
 */
package com.selrivo.youpu.fav.adapter.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.BaseFavoriteRowAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.activity.GifImagePreviewActivity;
import com.galnovex.sns.im.activity.UrlImageScrollActivty;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏类型中的普通图片类型
 * 
 */
public class ImageAdapter extends BaseFavoriteRowAdapter {

	private final AvatarManager avatarManager;

	public ImageAdapter(Context context) {
		super(context);
		// The loader is built in ARGB_8888 mode, while GifAdapter's loader uses the builder's
		// defaults.
		avatarManager = new AvatarBuild(context).setRgbMode(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public View createView(View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// inflate the layout
			convertView = inflater.inflate(R.layout.favorite_image_item, parent, false);
			ImageHolder holder = new ImageHolder(convertView);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public void bindView(View view, final YYFavoriteList.Favorite favorite) {
		Object tag = view.getTag();

		if (tag instanceof ImageHolder) {
			ImageHolder holder = (ImageHolder) tag;
			final YYFavoriteExtra favoriteExtra = favorite.getFavoriteExtra();
			// Resets to the placeholder and drops the click listener before the early return, so
			// a recycled view never shows or opens the previous row's image.
			holder.image.setImageResource(R.drawable.icon_default_image);
			holder.image.setOnClickListener(null);
			if (favoriteExtra == null || favoriteExtra.getMessageContent() == null) {
				return;
			}
			// The image loads through the AvatarType.image route into holder.image, replacing the
			// placeholder set above.
			avatarManager.loadAvatarOnRoute(new ImageLoadEntity(JUMPHelper.getFullFilePath(favoriteExtra.getMessageContent().getAttachId())), AvatarType.image, holder.image);

			// findViewById returns null when a layout lacks R.id.iv_gif, so rows without a badge
			// skip this step.
			if (holder.gifBadge != null) {
				holder.gifBadge.setVisibility(JUMPHelper.isGif(favoriteExtra.getMessageContent().getFileExtension()) ? View.VISIBLE : View.GONE);
			}
			holder.image.setOnClickListener(new AntiFastClickListener() {

				@Override
				protected void onValidClick(View arg0) {
					YYMessageContent yyMessageContent = favorite.getFavoriteExtra().getMessageContent();
					// The content is re-read and null-checked at click time. The else branch reads
					// it again without a null check.
					if (yyMessageContent != null && JUMPHelper.isGif(favorite.getFavoriteExtra().getMessageContent().getFileExtension())) {
						GifImagePreviewActivity.start(getContext(), yyMessageContent, "");
					} else {
						// The viewer receives a single-element list with current index 0, so it
						// shows only this image, and EXTRA_SHOW_FAVORITE is passed as false.
						List<String> list = new ArrayList<String>();
						list.add(JUMPHelper.getFullFilePath(favorite.getFavoriteExtra().getMessageContent().getAttachId()));
		
						Intent intent = new Intent(getContext(), UrlImageScrollActivty.class);
						intent.putExtra("EXTRA_IMAGE_CHATS", (Serializable) list);
						intent.putExtra("EXTRA_IMAGE_CURID", 0);
						intent.putExtra("EXTRA_SHOW_FAVORITE", false);
						getContext().startActivity(intent);
					}
				}
			});
		}
	}

}

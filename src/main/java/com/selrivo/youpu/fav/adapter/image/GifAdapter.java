/*
 * Renders a favorited GIF as a list row. It inflates favorite_gif_image_item with an ImageHolder
 * tag and shows the locally saved original file if that file exists. Clicking the image opens
 * GifImagePreviewActivity. The local path comes from FavoriteManager under the DOWNLOAD_ORIGINAL
 * mark, and the same path is handed to the preview by writing it onto the message content.
 */
package com.selrivo.youpu.fav.adapter.image;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.FavoriteManager;
import com.selrivo.youpu.fav.adapter.BaseFavoriteRowAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.sns.im.activity.GifImagePreviewActivity;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;

import java.io.File;

public class GifAdapter extends BaseFavoriteRowAdapter {

	private final AvatarManager avatarManager;

	public GifAdapter(Context context) {
		super(context);
		avatarManager = new AvatarBuild(context).build();
	}

	@Override
	public View createView(View convertView, ViewGroup parent) {

		// A new layout is inflated only when no recycled view is passed.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// inflate the layout
			convertView = inflater.inflate(R.layout.favorite_gif_image_item, parent, false);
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
			
			// The path is requested with the ordinal of the original-download mark. The image URI
			// is set only when a file exists at that path; otherwise the placeholder set above
			// stays.
			String filePath = FavoriteManager.getInstance().getLocalFilePath(favorite, MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal());
			if (FileUtils.isFileExist(filePath)) {
				holder.image.setImageURI(Uri.fromFile(new File(filePath)));
			}
			final String localFilePath = filePath;
			
			holder.image.setOnClickListener(new AntiFastClickListener() {

				@Override
				protected void onValidClick(View arg0) {
					// The content is read again at click time, and the bind-time path is written
					// onto that object before the preview starts, even if no file existed when the
					// row was bound.
					YYMessageContent yyMessageContent = favorite.getFavoriteExtra().getMessageContent();
					yyMessageContent.setLocalFilePath(localFilePath);
					GifImagePreviewActivity.start(getContext(), yyMessageContent, "");
				}
			});
		}
	}

}

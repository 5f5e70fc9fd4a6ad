/*
 * Renders saved feed-post favorites as list rows. createView inflates the feed layout and tags it
 * with a FeedViewHolder. bindView resets the row, then fills in the post's parsed text, a click
 * that opens FeedDetailActivity, and the post's first image when it has one. A favorite without a
 * job stays in the reset state.
 */
package com.selrivo.youpu.fav.adapter.feed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.BaseFavoriteRowAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.selrivo.youpu.feed.FeedDetailActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMStringUtils;

public class FeedFavoriteAdapter extends BaseFavoriteRowAdapter {

    /**
     * Built once per adapter and shared by every row for loading post images.
     */
    private final AvatarManager avatarManager;

    public FeedFavoriteAdapter(Context context) {
        super(context);
        avatarManager = new AvatarBuild(context).build();
    }

    @Override
    public View createView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_feed_item, parent, false);
            FeedViewHolder viewHolder =  new FeedViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public void bindView(View convertView, final YYFavoriteList.Favorite favorite) {
        // Exceptions end binding without being rethrown. Whatever was set before the failure stays
        // on the row, which at minimum is the reset state from the lines below.
        try {
            Object tag = convertView.getTag();
            if (!(tag instanceof FeedViewHolder)) {
                return;
            }
            final FeedViewHolder viewHolder = (FeedViewHolder)tag;
            // Text, icon and click target are cleared first, so a row whose binding stops below
            // never keeps a recycled row's content.
            viewHolder.nameView.setText("");
            viewHolder.iconView.setImageResource(R.drawable.link_default);
            viewHolder.containerView.setOnClickListener(null);

            final YYFavoriteExtra favoriteExtra = favorite.getFavoriteExtra();
            // A favorite without a job has nothing to render. Binding stops, and the row stays
            // cleared.
            if (favoriteExtra == null || favoriteExtra.getBaseJob() == null) {
                return;
            }
            final BaseJob baseJob = favoriteExtra.getBaseJob();
            // The feed text is obtained from the job and then parsed into display content.
            String content = IMHelper.getFeedContent(baseJob);

            // The parsed content is flattened with toString before the keyword highlight is added,
            // so only the blue keyword styling appears in the result.
            viewHolder.nameView.setText(YMStringUtils.initStyle(ContentParser.getInstance().parsorContent(content, getContext(), true, null, null, null).toString(), keyword, getContext().getResources().getColor(R.color.blue_normal)));
            viewHolder.containerView.setOnClickListener(new AntiFastClickListener() {
                @Override
                protected void onValidClick(View v) {
                    Intent intent = new Intent(FeedFavoriteAdapter.this.getContext(), FeedDetailActivity.class);
                    // objId is a string parsed through safeParseInt and sent as the "feed_id"
                    // extra.
                    intent.putExtra("feed_id", JUMPHelper.safeParseInt(favorite.getObjId()));
                    // FLAG_ACTIVITY_CLEAR_TOP makes Android bring an existing FeedDetailActivity
                    // in the task forward and close the activities above it, rather than stacking
                    // another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    FeedFavoriteAdapter.this.getContext().startActivity(intent);
                }
            });
            // The placeholder is set again right before loading, so it stays visible when the post
            // has no image or the load has not finished.
            viewHolder.iconView.setImageResource(R.drawable.link_default);
            // Only the first image's file path is loaded. A post whose files or image list is null
            // or empty keeps the placeholder.
            if (baseJob != null && baseJob.getFiles() != null && baseJob.getFiles().getImage() != null && baseJob.getFiles().getImage().size() > 0) {
                avatarManager.loadAvatarOnRoute(new ImageLoadEntity(baseJob.getFiles().getImage().get(0).getFilepath()), AvatarType.image, viewHolder.iconView);
            }
        } catch (Exception ex) {

        }
    }

}

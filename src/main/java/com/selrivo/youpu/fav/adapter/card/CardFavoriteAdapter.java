/*
 * Renders saved contact-card favorites as list rows. createView inflates the card layout and tags
 * it with a CardViewHolder. bindView relies on that tag, fills the card text, sets a click that
 * opens the sender's profile and loads an avatar. Rows without message content, or whose binding
 * throws, go through clearRow, so recycled rows never show a previous card.
 */
package com.selrivo.youpu.fav.adapter.card;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.BaseFavoriteRowAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMStringUtils;

public class CardFavoriteAdapter extends BaseFavoriteRowAdapter {

    /**
     * Built once per adapter from the constructor context and shared by every row this adapter
     * binds.
     */
    private final AvatarManager avatarManager;
    public CardFavoriteAdapter(Context context) {
        super(context);
        avatarManager = new AvatarBuild(context).build();
    }

    @Override
    public View createView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_card_item, parent, false);
            CardViewHolder viewHolder = new CardViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public void bindView(View convertView, final YYFavoriteList.Favorite favorite) {
        Object tag = convertView.getTag();
        if (!(tag instanceof CardViewHolder)) {
            return;
        }
        CardViewHolder viewHolder = (CardViewHolder)tag;

        YYFavoriteExtra favoriteExtra = favorite.getFavoriteExtra();
        if (favoriteExtra == null || favoriteExtra.getMessageContent() == null) {
            clearRow(viewHolder);
            return;
        }
        // The rest of binding runs inside this try. If anything throws, binding stops there, and
        // the row's text, click target and avatar are cleared.
        viewHolder.cardAvatar.setVisibility(View.VISIBLE);
        try {
            final YYAppBusinessEntity businessEntity = favoriteExtra.getMessageContent().getYyAppBusinessEntity();
            // The card text comes from the business entity. Any occurrence of the inherited
            // keyword is highlighted in the blue_normal colour.
            viewHolder.cardContent.setText(YMStringUtils.initStyle(businessEntity.getContent(), keyword, getContext().getResources().getColor(R.color.blue_normal)));
            viewHolder.cardBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // from_id is a string parsed through safeParseInt before the user-info screen
                    // is opened for it.
                    RedirectHelper.startUserInfo(getContext(), JUMPHelper.safeParseInt(businessEntity.getFrom_id()));
                }
            });
            // The avatar loader gets an IUser built on the spot. Its name is the card content, its
            // id is the favorite id rather than the sender id, and its icon comes from the
            // business entity.
            avatarManager.loadAvatarOnRoute(new IUser() {
                @Override
                public String getName() {
                    return businessEntity.getContent();
                }

                @Override
                public String getId() {
                    return favorite.getFavoriteId();
                }

                @Override
                public String getIcon() {
                    return businessEntity.getIcon();
                }
            }, AvatarType.user, viewHolder.cardAvatar);
        } catch (Exception e) {
            // The failure is logged under the adapter's tag before the row is reset.
            Log.e("CardFavoriteAdapter", "bind card favorite failed", e);
            clearRow(viewHolder);
        }
    }

    /**
     * Resets text and click target. The avatar is made INVISIBLE rather than GONE, so it keeps its
     * space and the row layout does not shift between bound and cleared rows.
     */
    private void clearRow(CardViewHolder viewHolder) {
        viewHolder.cardContent.setText("");
        viewHolder.cardBody.setOnClickListener(null);
        viewHolder.cardAvatar.setVisibility(View.INVISIBLE);
    }

}

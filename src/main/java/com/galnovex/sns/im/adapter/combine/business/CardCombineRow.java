/*
 * Renders CARD messages, which are text messages whose extend type is cardMessage, as a contact
 * card. getView inflates the layout once and tags it with a CardCombineHolder. bindView shows the
 * entity's content as card text, makes the card open the user info page for the entity's from id,
 * and loads the avatar through an anonymous IUser.
 */
package com.galnovex.sns.im.adapter.combine.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRow;
import com.galnovex.sns.im.adapter.combine.CombineMessageEnum;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.util.JUMPHelper;

public class CardCombineRow extends BaseCombineRow {

    private AvatarManager avatarManager;

    public CardCombineRow(Context context) {
        super(context);
        // Card avatars are rounded with a radius from the avatar width dimension.
        avatarManager = new AvatarBuild(context).setAvatarRadius((int) getContext().getResources().getDimension(R.dimen.avatar_width)).build();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.combine_card_item, parent, false);
            convertView.setTag(new CardCombineHolder(convertView));
        }
        return convertView;
    }

    @Override
    public View bindView(View view, final YYCombineMessage yyMessage) {
        Object tag = view.getTag();
        if (tag instanceof CardCombineHolder) {
            CardCombineHolder holder = (CardCombineHolder) tag;
            // With no content there is no business entity to read, so binding stops here.
            if (yyMessage.getMessageContent() == null) {
                return view;
            }
            // Any exception here, such as one from a null business entity, is caught and the
            // card text, avatar and click listener are cleared.
            try {
                final YYAppBusinessEntity businessEntity = yyMessage.getMessageContent().getYyAppBusinessEntity();

                holder.cardContent.setText(businessEntity.getContent());
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // from_id is turned into an int by JUMPHelper.safeParseInt when the card
                        // is tapped, not at bind time.
                        RedirectHelper.startUserInfo(getContext(), JUMPHelper.safeParseInt(businessEntity.getFrom_id()));
                    }
                });
                // The avatar is loaded as a user whose name is the card content, whose id is the
                // message pid and whose icon is the entity icon; the manager sees only these three
                // values.
                avatarManager.loadAvatarOnRoute(new IUser() {
                    
                    @Override
                    public String getName() {
                        return businessEntity.getContent();
                    }
                    
                    @Override
                    public String getId() {
                       return yyMessage.getPid();
                    }
                    
                    @Override
                    public String getIcon() {
                        return businessEntity.getIcon();
                    }
                }
                , AvatarType.user, holder.cardAvatar);

            } catch (Exception e) {
                holder.cardContent.setText("");
                holder.content.setOnClickListener(null);
                holder.cardAvatar.setImageDrawable(null);
            }
        }

        return view;
    }

    /**
     * Returns the same ordinal that getBaseType gives cardMessage texts; the adapter keys
     * renderers by getBaseType, not by this value.
     */
    @Override
    public int getRowType() {
        return CombineMessageEnum.CARD.ordinal();
    }

}

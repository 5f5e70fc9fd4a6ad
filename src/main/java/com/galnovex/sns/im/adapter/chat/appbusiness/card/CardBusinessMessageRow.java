/*
 * Binds a business card message onto a row whose holder was tagged by a left or right subclass in
 * getView. bindView reads the message's app-business entity and shows its title. A click opens the
 * user info page for the entity's from_id, a long press shows the message operation dialog, and
 * the card avatar is loaded. All of this runs only when the tag is a CardBusinessViewHolder and
 * the content's extend string is non-empty; otherwise the view comes back unchanged.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.util.JUMPHelper;

public abstract class CardBusinessMessageRow extends BaseMessageRow {
    private AvatarManager avatarManager;

    public CardBusinessMessageRow(Context context,
                                  ChatAdapterOpertionListener listener) {
        super(context, listener);
        // Each row instance builds its own AvatarManager. The radius comes from getDimension,
        // which returns float pixels, so the cast truncates, e.g. 40.5 becomes 40.
        avatarManager = new AvatarBuild(context).setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width)).build();
    }

    @Override
    public View bindView(View itemView, final YYMessage yyMessage) {
        final Object tag = itemView.getTag();
        // The instanceof check means a view tagged with another holder type is returned without
        // any binding.
        if (tag instanceof CardBusinessViewHolder) {
            CardBusinessViewHolder holder = (CardBusinessViewHolder) tag;

            // The entity is read only after this check, so a message with an empty extend string
            // gets no title, listeners or avatar set.
            if (!TextUtils.isEmpty(yyMessage.getChatContent().getExtend())) {
                final YYAppBusinessEntity businessEntity = yyMessage.getChatContent().getYyAppBusinessEntity();
                setCanShare(true, holder);

                holder.content.setText(businessEntity.getTitle());
                holder.card.setOnClickListener(new AntiFastClickListener() {
                    @Override
                    protected void onValidClick(View v) {
                        // onInterceptChildTouchEvent decides whether the click goes on. from_id is
                        // passed through JUMPHelper.safeParseInt before being used as the user id.
                        if (onInterceptChildTouchEvent(yyMessage, true)) {
                            RedirectHelper.startUserInfo(getContext(),
                                    JUMPHelper.safeParseInt(businessEntity.getFrom_id()));
                        }
                    }
                });

                holder.card.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onInterceptChildTouchEvent(yyMessage, false)) {
                            showOpMessageDialog(yyMessage);
                        }
                        // The return value comes from isBlockTouchEvent whether or not the dialog
                        // was shown, so that method alone decides if the long press is consumed.
                        return isBlockTouchEvent(yyMessage);
                    }
                });

                // The avatar source is an IUser built on the spot: the name is the entity's
                // content, the id is the message's pid, and the icon is the entity's icon.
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
                }, AvatarType.user, holder.appIcon);
            }
        }
        return itemView;
    }
}

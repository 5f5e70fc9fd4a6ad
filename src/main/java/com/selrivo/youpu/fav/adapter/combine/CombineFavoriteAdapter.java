/*
 * Renders saved merged-conversation favorites as list rows. createView inflates the layout and
 * tags it with a CombineViewHolder. bindView previews up to the first three inner messages, one
 * per text view, and hides the unused ones. A click opens CombineMessageActivity with the whole
 * message content. bindMessage formats each preview as "name:content". It shares a lazily cached
 * current user across all rows as the fallback sender.
 */
package com.selrivo.youpu.fav.adapter.combine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.BaseFavoriteRowAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.sns.im.activity.CombineMessageActivity;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.ui.emoji.util.EmojiUtil;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.IMMessageUtil;
import com.galnovex.sns.im.util.common.YMStringUtils;

import java.util.List;

public class CombineFavoriteAdapter extends BaseFavoriteRowAdapter {

    public CombineFavoriteAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_combine_item, parent, false);
            CombineViewHolder viewHolder = new CombineViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public void bindView(View convertView, final YYFavoriteList.Favorite favorite) {
        // Any exception during binding is swallowed here, and the row's previews and click
        // listener are cleared so a recycled row shows no stale content.
        try {
            Object tag = convertView.getTag();
            if (!(tag instanceof CombineViewHolder)) {
                return;
            }
            final CombineViewHolder viewHolder = (CombineViewHolder)tag;

            final YYFavoriteExtra favoriteExtra = favorite.getFavoriteExtra();
            if (favoriteExtra == null || favoriteExtra.getMessageContent() == null) {
                clearRow(viewHolder);
                return;
            }
            List<YYCombineMessage> messages = favoriteExtra.getMessageContent().getMessages();
            // Only the first three messages are previewed. With 5 messages rows 1 to 3 show. With
            // 2 messages the third view is GONE. With 1 message only the first is visible.
            if (messages.size() >= 3) {
                bindMessage(viewHolder.firstText, messages.get(0));
                bindMessage(viewHolder.secondText, messages.get(1));
                bindMessage(viewHolder.thirdText, messages.get(2));
                viewHolder.firstText.setVisibility(View.VISIBLE);
                viewHolder.secondText.setVisibility(View.VISIBLE);
                viewHolder.thirdText.setVisibility(View.VISIBLE);
            } else if (messages.size() >= 2) {
                bindMessage(viewHolder.firstText, messages.get(0));
                bindMessage(viewHolder.secondText, messages.get(1));
                viewHolder.firstText.setVisibility(View.VISIBLE);
                viewHolder.secondText.setVisibility(View.VISIBLE);
                viewHolder.thirdText.setVisibility(View.GONE);
            }
            else if (messages.size() >= 1) {
                bindMessage(viewHolder.firstText, messages.get(0));
                viewHolder.firstText.setVisibility(View.VISIBLE);
                viewHolder.secondText.setVisibility(View.GONE);
                viewHolder.thirdText.setVisibility(View.GONE);
            } else {
                // An empty message list hides all three previews but still attaches the click
                // below.
                viewHolder.firstText.setVisibility(View.GONE);
                viewHolder.secondText.setVisibility(View.GONE);
                viewHolder.thirdText.setVisibility(View.GONE);
            }
            // The title is chosen when the row is clicked. A "groupchat" favorite with a group
            // uses the group name, a "pubaccountchat" favorite with a public account uses that
            // account's name, and anything else uses the favorite's own name.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title;
                    if (favoriteExtra.getChatType().equals("groupchat") && favoriteExtra.getChatGroup() != null) {
                        title = favoriteExtra.getChatGroup().getName();
                    } else if (favoriteExtra.getChatType().equals("pubaccountchat") && favoriteExtra.getPubAccount() != null) {
                        title = favoriteExtra.getPubAccount().getName();
                    } else {
                        title = favorite.getName();
                    }
                    // The key passed is the literal "favorite" followed by the favorite id, so,
                    // for example, id 42 gives "favorite42".
                    CombineMessageActivity.start(getContext(), favoriteExtra.getMessageContent(), "favorite" + favorite.getFavoriteId(), title);
                }
            });
        } catch (Exception e) {
            // viewHolder is scoped inside the try, so the tag is read and checked again here
            // before the row is cleared.
            if (convertView.getTag() instanceof CombineViewHolder) {
                clearRow((CombineViewHolder) convertView.getTag());
            }
        }
    }

    private void clearRow(CombineViewHolder viewHolder) {
        viewHolder.firstText.setVisibility(View.GONE);
        viewHolder.secondText.setVisibility(View.GONE);
        viewHolder.thirdText.setVisibility(View.GONE);
        viewHolder.container.setOnClickListener(null);
    }

    /**
     * Looked up on the first bindMessage call and then reused for the adapter's lifetime. It
     * serves as the sender when a message's user cannot be found.
     */
    private YYUser currentUser;

    private void bindMessage(TextView view, YYCombineMessage message) {
        if (currentUser == null) {
            currentUser = YYIMChatManager.getInstance().queryUser(YYIMSessionManager.getInstance().getUserId());
        }

        // A non-empty oppId takes priority over from for the user lookup. An empty or null oppId
        // falls back to from.
        YYUser user = TextUtils.isEmpty(message.getOppId()) ?
                YYIMChatManager.getInstance().queryUser(message.getFrom()) :
                YYIMChatManager.getInstance().queryUser(message.getOppId());
        if (user == null)
            user = currentUser;
        String name = "";
        // System chats always get the fixed system label, even when a user was found. If the user
        // lookup and the cached current user are both null, the name stays empty.
        if (IMHelper.isSystemChat(message.getFrom())) {
            name = getContext().getString(R.string.im_system_chat);
        } else if (user != null) {
            name = user.getName();
        }
        // The message body is rendered as chat preview text with an empty prefix. The remaining
        // arguments are fixed for every preview.
        CharSequence content = IMMessageUtil.genChatContent(getContext(), message.getMessageContent(), "", false, 0, -1);
        StringBuilder s = new StringBuilder();
        s.append(name);
        s.append(":");
        s.append(content);
        // Styling is applied in three layers. Emoji codes become spans at the content size, then
        // the keyword is highlighted blue, then the "name:" prefix is greyed. For example,
        // "Ann:hi" shows "Ann:" in gray_9E.
        view.setText(YMStringUtils.initStyle(YMStringUtils.initStyle(EmojiUtil.convertNormalStringToSpannableString(getContext(), s.toString(), getContentSize()), keyword, getContext().getResources().getColor(R.color.blue_normal)), name + ":", getContext().getResources().getColor(R.color.gray_9E)));
    }

    /**
     * 获取内容字体大小
     *
     * @return
     */
    private int getContentSize() {
        // getDimension returns pixels as a float, and the cast truncates it, so 13.5 px becomes
        // 13.
        return (int) getContext().getResources().getDimension(R.dimen.im_combine_content_size);
    }
}

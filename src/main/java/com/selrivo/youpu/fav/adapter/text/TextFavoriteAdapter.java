/*
 * Shows text favorites as a row whose message displays emoji spans and keyword highlighting, and
 * whose tap opens FavoriteTextDetailActivity. createView inflates the row and tags it with a
 * TextViewHolder, and bindView fills the text and replaces the click listener. On click, the
 * detail title depends on the chat type. Group chats use the group name resolved through
 * YYChatGroup.dynamicLoadName, public-account chats use the account name, and every other chat
 * type uses the favorite's own name.
 */
package com.selrivo.youpu.fav.adapter.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.FavoriteTextDetailActivity;
import com.selrivo.youpu.fav.adapter.BaseFavoriteRowAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.ui.emoji.util.EmojiUtil;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.YMStringUtils;

public class TextFavoriteAdapter extends BaseFavoriteRowAdapter {

    public TextFavoriteAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_text_item, parent, false);
            convertView.setTag(new TextViewHolder(convertView));
        }
        return convertView;
    }

    @Override
    public void bindView(View view, final YYFavoriteList.Favorite favorite) {
        Object obj = view.getTag();
        // Views that createView did not tag are skipped.
        if (obj != null && obj instanceof TextViewHolder) {
            TextViewHolder holder = (TextViewHolder) obj;
            // Emoji codes become spans sized at 15sp converted to pixels, and the keyword styling
            // is applied afterwards. A missing favorite extra or message content shows empty
            // text.
            YYFavoriteExtra extra = favorite.getFavoriteExtra();
            String message = extra != null && extra.getMessageContent() != null
                    ? extra.getMessageContent().getMessage() : "";
            holder.content.setText(YMStringUtils.initStyle(EmojiUtil.convertNormalStringToSpannableString(getContext(),
                    message, DensityUtils.sp2px(getContext(), 15.0F))
                    , keyword, getContext().getResources().getColor(R.color.blue_normal)));
            // The listener is replaced on each bind and reads the favorite again at click time.
            // The actual click handling lives in onValidClick.
            holder.content.setOnClickListener(new AntiFastClickListener(){

                @Override
                protected void onValidClick(View v) {
                    YYFavoriteExtra favoriteExtra = favorite.getFavoriteExtra();
                    // No detail screen opens when the favorite lacks an extra or message content.
                    // A group or public-account chat whose group or account object is null also
                    // does nothing.
                    if(favoriteExtra!=null && favoriteExtra.getMessageContent()!=null){
                        if(favoriteExtra.getChatType().equals("groupchat")){
                            if(favoriteExtra.getChatGroup()!=null){
                                // The stored group name and chat id go to dynamicLoadName. Its
                                // callback result is cast to String and becomes the detail title.
                                YYChatGroup.dynamicLoadName(favoriteExtra.getChatGroup().getName(),
                                        favoriteExtra.getChatId(), new YYIMSimpleCallBack() {
                                            @Override
                                            public void onSuccess(Object name) {
                                                startDetail((String) name);
                                            }

                                            public void startDetail(String name){
                                                // The base onSuccess runs before the detail activity
                                                // starts.
                                                super.onSuccess(name);
                                                FavoriteTextDetailActivity.start(getContext(), favorite, name);
                                            }
                                        });
                            }
                        }else if(favoriteExtra.getChatType().equals("pubaccountchat")){
                            if(favoriteExtra.getPubAccount()!=null){
                                // Public-account chats use the account's name as the detail title.
                                FavoriteTextDetailActivity.start(getContext(), favorite, favoriteExtra.getPubAccount().getName());
                            }
                         }else{
                            //goto 单聊详情页面
                            FavoriteTextDetailActivity.start(getContext(), favorite,favorite.getName());
                        }
                    }
                }
            });


        }
    }
}

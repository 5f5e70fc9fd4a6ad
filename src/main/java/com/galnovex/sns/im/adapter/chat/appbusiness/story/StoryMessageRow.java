/*
 * Binds an app-business story card into a chat row view that a subclass has inflated and tagged
 * with a StoryMessageViewHolder. The subclasses differ only in layout and row type. bindView reads
 * the message's business entity, fills icon, title and content, and wires a click that resolves a
 * third-party app URL through ESNUIRouter and opens it in the business web view. A view whose tag
 * is not a StoryMessageViewHolder is returned unchanged.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.story;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.IMHelper;

public abstract class StoryMessageRow extends BaseMessageRow {
    /**
     * Built once per row object with avatar radius 0 and shared by every bind this row performs.
     */
    private AvatarManager avatarManager;

    public StoryMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
        avatarManager = new AvatarBuild(context).setAvatarRadius(0).build();
    }

    @Override
    public View bindView(View convertView, final YYMessage yyMessage) {
        final Object object = convertView.getTag();
        if (object instanceof StoryMessageViewHolder) {
            // An empty extend payload clears the title, content, icon and click listener of a recycled view.
            if (!TextUtils.isEmpty(yyMessage.getChatContent().getExtend())) {
                final YYAppBusinessEntity businessEntity = yyMessage.getChatContent().getYyAppBusinessEntity();
                StoryMessageViewHolder holder = (StoryMessageViewHolder) object;
                // 头像设置默认占位
                if (TextUtils.isEmpty(businessEntity.getIcon())) {
                    holder.ivTop.setImageDrawable(Util.getMDrawable(getContext().getResources(), R.drawable.link_default));
                } else {
                    avatarManager.loadAvatarOnRoute(new ImageLoadEntity(businessEntity.getIcon()), AvatarType.image, holder.ivTop);
                }

                holder.tvTitle.setText(businessEntity.getTitle());
                holder.tvContent.setText(businessEntity.getContent());
                // The listener is replaced on every bind so a recycled view never opens the
                // previous message's link. AntiFastClickListener calls onValidClick only for the
                // taps it accepts.
                holder.container.setOnClickListener(new AntiFastClickListener() {
                    @Override
                    protected void onValidClick(View v) {
                        // The URL is resolved on each tap from the entity's qz id (through
                        // IMHelper.getQzid), its url and the chat group id. Only onSuccess acts:
                        // it opens the resolved string s in the business web view, passing an
                        // empty string as the second argument. onError and onProgress take no
                        // action.
                        ESNUIRouter.getInstance().getThridAppUrl(IMHelper.getQzid(businessEntity.getQz_id()), businessEntity.getUrl(), yyMessage.getChatGroupId(), new YYIMCallBack<String>() {
                            @Override
                            public void onSuccess(String s) {
                                YYIMUIProviderHandler.getInstance().getEsnPageProvider().openBusinessWebView(StoryMessageRow.this.getContext(), "", s, businessEntity);
                            }

                            @Override
                            public void onError(int i, String s) {
                            }

                            @Override
                            public void onProgress(int i, String s) {
                            }
                        });
                    }
                });
            } else {
                StoryMessageViewHolder holder = (StoryMessageViewHolder) object;
                holder.ivTop.setImageDrawable(Util.getMDrawable(getContext().getResources(), R.drawable.link_default));
                holder.tvTitle.setText("");
                holder.tvContent.setText("");
                holder.container.setOnClickListener(null);
            }

        }
        return convertView;
    }
}

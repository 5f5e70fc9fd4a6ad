/*
 * Binds a share card (icon, title, description) for a chat message and wires up its click and
 * long-click. bindView picks one of three display paths from the content's extend string and the
 * attached YYChatGroup: a loaded group, a group reference with only share fields, or a plain link.
 * A click opens the group view through DispatchManager or opens the share URL in a web browser,
 * and a long-click opens the message options dialog. Subclasses supply getView and the layout and
 * must tag the view with a ShareRowViewHolder, because bindView does nothing otherwise.
 */
package com.galnovex.sns.im.adapter.chat.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

public abstract class ShareMessageRow extends BaseMessageRow {
    /**
     * Rounded-square image options with the default image placeholder and a corner size from
     * padding_4, built once per row and used only for non-group images.
     */
    private final DisplayImageOptions optionsImg;
    /**
     * Team avatar loader with radius im_share_image_size and contacts_ic_my_team centred; it
     * serves both group display paths.
     */
    private AvatarManager avatarManager;

    public ShareMessageRow(Context context, ChatAdapterOpertionListener opertionListener) {
        super(context, opertionListener);
        avatarManager = new AvatarBuild(context)
                .setAvatarRadius((int) context.getResources().getDimension(R.dimen.im_share_image_size))
                .setCenterInBitmap(R.drawable.contacts_ic_my_team)
                .build();
        optionsImg = ImageLoaderUtil.getSquareRoundedDisplayImageOptions(com.galnovex.chaoke.base.esn.R.drawable.icon_default_image, (int) getContext().getResources().getDimension(R.dimen.padding_4));

    }

    @Override
    public View bindView(View convertView, final YYMessage message) {
        Object tag = convertView.getTag();
        if (tag instanceof ShareRowViewHolder) {
            final ShareRowViewHolder viewHolder = (ShareRowViewHolder) tag;
            setCanShare(true, viewHolder);
            viewHolder.shareContainer.setVisibility(View.VISIBLE);
            // The message is stored on the title view so the asynchronous name callback can tell
            // whether this row still shows the same message.
            viewHolder.shareTitle.setTag(message);
            // This branch needs an extend value starting with "group" plus a loaded YYChatGroup.
            // The description and stored name are set at once; the loaded name replaces the title
            // if the load succeeds while the row still shows this message.
            if (!TextUtils.isEmpty(message.getChatContent().getExtend()) && message.getChatContent().getExtend().startsWith("group") && message.getYyChatGroup() != null) {
                avatarManager.loadAvatarOnRoute(message.getYyChatGroup(), AvatarType.team, viewHolder.shareImage);
                viewHolder.shareTitle.setText(message.getYyChatGroup().getName());
                // onProgress and onError are empty, so a failed load just leaves the stored name
                // in place.
                YYChatGroup.dynamicLoadName(message.getYyChatGroup().getName(), message.getYyChatGroup().getChatGroupId(), new YYIMCallBack<String>() {
                    @Override
                    public void onSuccess(String object) {
                        // Reference comparison: if the view was rebound to another message before
                        // the result arrived, the late name is dropped instead of being written
                        // into the wrong row.
                        if (viewHolder.shareTitle.getTag() == message) {
                            viewHolder.shareTitle.setText(object);
                        }
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                });
                viewHolder.shareDesc.setText(message.getYyChatGroup().getDescription());
            } else {
                // A group reference without a loaded YYChatGroup is wrapped as an IUser built from
                // share fields (name = share title, id = raw extend string, icon = portal-prefixed
                // share image URL), so the team avatar loader can still draw it.
                if (!TextUtils.isEmpty(message.getChatContent().getExtend()) && message.getChatContent().getExtend().startsWith("group")) {
                    avatarManager.loadAvatarOnRoute(new IUser() {
                        @Override
                        public String getName() {
                            return message.getChatContent().getShareTitle();
                        }

                        @Override
                        public String getId() {
                            return message.getChatContent().getExtend();
                        }

                        @Override
                        public String getIcon() {
                            return UrlUtils.plusProtal(message.getChatContent().getShareImageUrl());
                        }
                    }, AvatarType.team, viewHolder.shareImage);
                } else {
                    // A plain share loads its image through loadImage, which falls back to a file
                    // URI for non-http paths.
                    loadImage(UrlUtils.plusProtal(message.getChatContent().getShareImageUrl()), viewHolder.shareImage);
                }
                viewHolder.shareTitle.setText(message.getChatContent().getShareTitle());
                viewHolder.shareDesc.setText(message.getChatContent().getShareDesc());
            }
            // The listeners are replaced on every bind and capture the current message, so a
            // recycled view never acts on the message it showed before.
            viewHolder.shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click proceeds only when onInterceptChildTouchEvent(message, true)
                    // returns true.
                    if (onInterceptChildTouchEvent(message, true)) {
                        // This is the same three-part test as the display branch, so a group
                        // reference without a loaded YYChatGroup opens its share URL rather than
                        // the group page.
                        if (!TextUtils.isEmpty(message.getChatContent().getExtend()) && message.getChatContent().getExtend().startsWith("group") && message.getYyChatGroup() != null) {
                            Bundle bun = new Bundle();
                            // gid is the team id taken from the extend string, converted to text;
                            // fid is the current user's numeric id.
                            bun.putString("gid", String.valueOf(JUMPHelper.getTeamId(message.getChatContent().getExtend())));
                            bun.putInt("fid", UserInfoManager.getInstance().getMuserId());
                            DispatchManager.getInstance().dispatchEvent(DispatchAction.VIEW_GROUP, getContext(), bun, new IJumpCallBack() {
                                @Override
                                public void onJump(Intent intent) {
                                    getContext().startActivity(intent);
                                }
                            });
                        } else {
                            RedirectHelper.startWebBrowser(getContext(), message.getChatContent().getShareUrl(), false);
                        }
                    }
                }
            });
            viewHolder.shareContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onInterceptChildTouchEvent(message, false)) {
                        showOpMessageDialog(message);
                    }
                    // The return value comes from isBlockTouchEvent whether or not the dialog was
                    // shown; true consumes the long press, so no click follows it.
                    return isBlockTouchEvent(message);
                }
            });
        }
        return convertView;
    }

    private void loadImage(String uri, ImageView iv) {
        if (TextUtils.isEmpty(uri)) {
            uri = "";
        }
        // Paths without an http(s) scheme are treated as local files
        if (!uri.startsWith("http") && !uri.startsWith("https")) {
            uri = "file://" + uri;
        }
        ImageLoader.getInstance().displayImage(uri, iv, optionsImg);
    }
}

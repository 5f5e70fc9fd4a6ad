/*
 * Shows a shared item from a merged message as an icon, title and description, and reacts to taps.
 * getView inflates and tags a ShareCombineHolder once; bindView fills it, choosing a team avatar
 * when the message's extend value starts with "group" and a plain image otherwise. A tap on the
 * container opens the group through DispatchManager under VIEW_GROUP when that group test passes
 * and the message also carries a chat group. Otherwise the tap opens the share URL in a web
 * browser.
 */
package com.galnovex.sns.im.adapter.combine.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRow;
import com.galnovex.sns.im.adapter.combine.CombineMessageEnum;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

/**
 * 分享类型
 */
public class ShareCombineRow extends BaseCombineRow {
    

    private final AvatarManager avatarManager;

    public ShareCombineRow(Context context) {
        super(context);

        // The avatar radius is set from the avatar_width dimension in pixels, truncated to int.
        avatarManager = new AvatarBuild(context).setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width)).build();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.combine_share_item, parent, false);
            convertView.setTag(new ShareCombineHolder(convertView));
        }

        return convertView;
    }

    @Override
    public View bindView(View view, final YYCombineMessage yyMessage) {
        Object holder = view.getTag();
        // A mismatched tag or null message content leaves the view as it was, including any click
        // handler from an earlier bind.
        if (holder instanceof ShareCombineHolder) {
            ShareCombineHolder viewHolder = (ShareCombineHolder) holder;
            if (yyMessage.getMessageContent() != null) {
                
                // A null or empty extend value counts as non-group and falls through to the plain
                // image load.
                if(!TextUtils.isEmpty(yyMessage.getMessageContent().getExtend()) && yyMessage.getMessageContent().getExtend().startsWith("group")){
                    // The anonymous user reads the title, the extend value and the image URL from
                    // the message each time a getter is called, rather than copying them at bind
                    // time.
                    avatarManager.loadAvatarOnRoute(new IUser() {
                        
                        @Override
                        public String getName() {
                            return yyMessage.getMessageContent().getShareTitle();
                        }
                        
                        @Override
                        public String getId() {
                            return yyMessage.getMessageContent().getExtend();
                        }
                        
                        @Override
                        public String getIcon() {
                            return UrlUtils.plusProtal(yyMessage.getMessageContent().getShareImageUrl());
                        }
                    }, AvatarType.team, viewHolder.shareIcon);
                }else{
                    // The image URL passes through UrlUtils.plusProtal before loading, the same as
                    // the group icon.
                    avatarManager.loadAvatarOnRoute(new ImageLoadEntity(UrlUtils.plusProtal(yyMessage.getMessageContent().getShareImageUrl())), AvatarType.image, viewHolder.shareIcon);
                }
                viewHolder.shareTitle.setText(yyMessage.getMessageContent().getShareTitle());
                viewHolder.shareContent.setText(yyMessage.getMessageContent().getShareDesc());
                viewHolder.shareContainer.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {

                        // Group handling here needs one more condition than the icon choice: a
                        // non-null chat group. A "group" extend value without one shows the team
                        // avatar but opens the share URL on tap.
                        if(!TextUtils.isEmpty(yyMessage.getMessageContent().getExtend()) && yyMessage.getMessageContent().getExtend().startsWith("group") && yyMessage.getYyChatGroup() != null){
                            Bundle bundle = new Bundle();
                            // gid is the team id taken from the extend string, turned into text;
                            // fid is the current user's id from UserInfoManager.
                            bundle.putString("gid",String.valueOf( JUMPHelper.getTeamId(yyMessage.getMessageContent().getExtend())));
                            bundle.putInt("fid", UserInfoManager.getInstance().getMuserId());
                            DispatchManager.getInstance().dispatchEvent(DispatchAction.VIEW_GROUP, getContext(), bundle, new IJumpCallBack() {
                                
                                @Override
                                public void onJump(Intent intent) {
                                    getContext().startActivity(intent);
                                }
                            });
                        }else{
                            RedirectHelper.startWebBrowser(getContext(), yyMessage.getMessageContent().getShareUrl(),false);
                        }
                    }
                });
            }
        }

        return view;
    }

    @Override
    public int getRowType() {
        
        // The reported type is the position of SHARE in CombineMessageEnum.
        return CombineMessageEnum.SHARE.ordinal();
    }
    
}

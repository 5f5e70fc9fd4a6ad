/*
 * Renders an app notification card in the chat list. getView inflates chat_item_app_notify only
 * for a missing view and tags it with an AppNotifyViewHolder. bindView then reads the message's
 * ESNSrcData and fills the card: which of two icon slots is shown, the author-prefixed and
 * highlighted text, a card tap that routes to the detail page, the detail link row, and, for
 * invitation types, either accept and refuse buttons or a status label. Each visibility is set in
 * both directions on a bind, because the holder is reused across messages of different kinds.
 */
package com.galnovex.sns.im.adapter.chat.appnotify;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;

public class AppNotifyMessageRow extends BaseMessageRow {

    public AppNotifyMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_app_notify, parent, false);
            AppNotifyViewHolder holder = new AppNotifyViewHolder(convertView);
            holder.initRightView(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public View bindView(View convertView, final YYMessage yyMessage) {
        Object object = convertView.getTag();
        if (object instanceof AppNotifyViewHolder) {
            final AppNotifyViewHolder  holder = (AppNotifyViewHolder) object;
            // Any exception while binding, for example from a null group id, source data or user,
            // is logged and the card is cleared so no earlier message's state remains.
            try {
                 // Messages in the notify_app group use the first icon slot and mask, and all
                 // others use the second. imagePhoto and imagePhotoMask are re-pointed at the
                 // visible pair on every bind, so anything written through them lands in the shown
                 // slot.
                 if (yyMessage.getChatGroupId().equals("notify_app")) {
                     holder.icon1.setVisibility(View.VISIBLE);
                     holder.icon2.setVisibility(View.GONE);
                     holder.imagePhoto = holder.icon1;

                     holder.icon1Mask.setVisibility(View.VISIBLE);
                     holder.icon2Mask.setVisibility(View.GONE);
                     holder.imagePhotoMask = holder.icon1Mask;
                 } else {
                     holder.icon1.setVisibility(View.GONE);
                     holder.icon2.setVisibility(View.VISIBLE);
                     holder.imagePhoto = holder.icon2;

                     holder.icon1Mask.setVisibility(View.GONE);
                     holder.icon2Mask.setVisibility(View.VISIBLE);
                     holder.imagePhotoMask = holder.icon2Mask;
                 }

                final ESNSrcData esnSrcData = yyMessage.getChatContent().getEsnSrcData();

                // The numeric author id is turned into a string for the user lookup.
                YYUser user = YYIMChatManager.getInstance().queryUser(String.valueOf(esnSrcData.getAuthorid()));

                String contentStr = esnSrcData.getContent();
                SpannableStringBuilder content = new SpannableStringBuilder(contentStr);
                // A user whose id is "0" adds nothing. Otherwise the name and a space are prefixed
                // to the text, and the name is passed to getHighLightString2 with blue_normal. For
                // example, author "Ann" with content "joined the team" gives "Ann joined the
                // team", with "Ann" as the term. contentStr is updated too, because the loop below
                // passes this same prefixed text as the plain string.
                if (!user.getId().equals("0")) {
                    contentStr = user.getName() + " " + contentStr;
                    content = ContentParser.getHighLightString2(new SpannableStringBuilder(contentStr), contentStr, user.getName(), getContext().getResources().getColor(R.color.blue_normal));
                }
                if (!TextUtils.isEmpty(esnSrcData.getHighlight())) {
                    // The highlight field is split on a literal pipe, escaped because | is regex
                    // alternation. Each piece is applied on top of the previous result, so
                    // "ABC|Q3" applies "ABC" and then "Q3" to the same builder. String.split drops
                    // trailing empty pieces, while an empty middle piece, as in "a||b", is passed
                    // on as an empty string.
                    String [] split = esnSrcData.getHighlight().split("\\|");
                    String high = "";

                    for (String str : split) {
                        high =TextUtils.isEmpty(str)?"": str;
                        content = ContentParser.getHighLightString2(content, contentStr, high, getContext().getResources().getColor(R.color.blue_normal));
                    }
                }

                holder.title.setText(esnSrcData.getTitle());
                holder.content.setText(content);
                // The card opens the detail page through viewPageOnRoute only when
                // onInterceptChildTouchEvent(yyMessage, true) returns true. The click is rebound
                // on each bind, so a recycled card routes to its current message.
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onInterceptChildTouchEvent(yyMessage, true)) {
                            ESNUIRouter.getInstance().viewPageOnRoute(getContext(), yyMessage);
                        }
                    }
                });

                // The link, arrow and line depend on whether canViewEsnDetail accepts the source
                // data; the invitation branch below can override them.
                if (!ESNUIRouter.getInstance().canViewEsnDetail(esnSrcData)) {
                    holder.link.setVisibility(View.GONE);
                    holder.arraw.setVisibility(View.GONE);
                    holder.linkLine.setVisibility(View.GONE);
                }else {
                    holder.link.setVisibility(View.VISIBLE);
                    holder.arraw.setVisibility(View.VISIBLE);
                    holder.linkLine.setVisibility(View.VISIBLE);
                }

                // Invitation controls appear for a SCHEDULE_INVITE in any group, but for a
                // CALENDAR_SHARE_INVITE only outside notify_app; a calendar share in notify_app
                // falls to the final else. Because the constant is on the left of each comparison,
                // a null type_detail simply does not match.
                if ((!yyMessage.getChatGroupId().equals("notify_app") &&
                        ESNNoticeDetailEnum.CALENDAR_SHARE_INVITE.getValue().equals(esnSrcData.getType_detail()))
                        ||  ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(esnSrcData.getType_detail())) {
                    // An invitation keeps the divider line but hides the detail link and arrow,
                    // whatever canViewEsnDetail decided.
                    holder.linkLine.setVisibility(View.VISIBLE);
                    holder.link.setVisibility(View.GONE);
                    holder.arraw.setVisibility(View.GONE);

                    // Pending state 0 shows the buttons. A value of 1 shows the accepted label in
                    // blue_text_color, and every other value shows the refused label in
                    // red_text_color.
                    if (yyMessage.getPendingeState() == 0) {
                        holder.accept.setVisibility(View.VISIBLE);
                        holder.refuse.setVisibility(View.VISIBLE);

                        holder.accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps are dropped while the adapter listener reports
                                // isShowMoreOp(); with no listener the tap proceeds. The type is
                                // checked again at tap time against the esnSrcData captured at
                                // bind.
                                if (AppNotifyMessageRow.this.chatAdapterOpertionListener!=null &&AppNotifyMessageRow.this.chatAdapterOpertionListener.isShowMoreOp()) {
                                    return;
                                }
                                if (ESNNoticeDetailEnum.CALENDAR_SHARE_INVITE.getValue().equals(esnSrcData.getType_detail())) { //分享邀请
                                    // Calendar share answers go through
                                    // acceptOrRefuseScheduleInviteShare with true, and only its
                                    // onCallback acts, handing the returned Jmodel to
                                    // showErrorByTipLevel. Schedule invites use
                                    // acceptOrRefuseScheduleInvite with true and no callback.
                                    ESNApiHandler.getInstacne().acceptOrRefuseScheduleInviteShare(yyMessage.getPid(),esnSrcData, true, new YYResultCallBack(){
                                        @Override
                                        public void onSuccess(Object data) {

                                        }

                                        @Override
                                        public void onPreExecute() {

                                        }

                                        @Override
                                        public void onCallback(Jmodel jmodel) {
                                            HttpResultUtil.showErrorByTipLevel(getContext(), jmodel);
                                        }
                                    });
                                } else if (ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(esnSrcData.getType_detail())) {//日程邀请
                                    ESNApiHandler.getInstacne().acceptOrRefuseScheduleInvite(yyMessage.getPid(),esnSrcData, true);
                                }


                            }
                        });

                        // Mirrors the accept handler step for step, except that both API calls
                        // receive false.
                        holder.refuse.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppNotifyMessageRow.this.chatAdapterOpertionListener!=null && AppNotifyMessageRow.this.chatAdapterOpertionListener.isShowMoreOp()) {
                                    return;
                                }
                                if (ESNNoticeDetailEnum.CALENDAR_SHARE_INVITE.getValue().equals(esnSrcData.getType_detail())) { //分享邀请
                                    ESNApiHandler.getInstacne().acceptOrRefuseScheduleInviteShare(yyMessage.getPid(),esnSrcData, false, new YYResultCallBack(){
                                        @Override
                                        public void onSuccess(Object data) {

                                        }

                                        @Override
                                        public void onPreExecute() {

                                        }

                                        @Override
                                        public void onCallback(Jmodel jmodel) {
                                            HttpResultUtil.showErrorByTipLevel(getContext(), jmodel);
                                        }
                                    });
                                } else if (ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(esnSrcData.getType_detail())) {//日程邀请
                                    ESNApiHandler.getInstacne().acceptOrRefuseScheduleInvite(yyMessage.getPid(), esnSrcData,false);
                                }
                            }
                        });

                        // The status label is hidden while the buttons are shown, since a recycled
                        // view may have displayed it.
                        holder.state.setVisibility(View.GONE);
                    } else {
                        holder.accept.setVisibility(View.GONE);
                        holder.refuse.setVisibility(View.GONE);
                        holder.state.setVisibility(View.VISIBLE);
                        if (yyMessage.getPendingeState() == 1) {
                            SpannableStringBuilder colorStr = ContentParser.getHighLightString2(getContext().getString(R.string.im_accepted),
                                    getContext().getString(R.string.im_accepted), getContext().getResources().getColor(R.color.blue_text_color));
                            holder.state.setText(colorStr);
                        } else {
                            SpannableStringBuilder colorStr = ContentParser.getHighLightString2(getContext().getString(R.string.im_refused),
                                    getContext().getString(R.string.im_refused), getContext().getResources().getColor(R.color.red_text_color));
                            holder.state.setText(colorStr);
                        }
                    }
                } else {
                    // Cards that are not invitations hide all three controls, so a recycled
                    // invitation card does not leave them showing.
                    holder.accept.setVisibility(View.GONE);
                    holder.refuse.setVisibility(View.GONE);
                    holder.state.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("AppNotifyMessageRow", "bindView failed", e);
                holder.title.setText("");
                holder.content.setText("");
                holder.card.setOnClickListener(null);
                holder.accept.setOnClickListener(null);
                holder.refuse.setOnClickListener(null);
                holder.accept.setVisibility(View.GONE);
                holder.refuse.setVisibility(View.GONE);
                holder.state.setVisibility(View.GONE);
                holder.link.setVisibility(View.GONE);
                holder.arraw.setVisibility(View.GONE);
                holder.linkLine.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        // Ordinal of APP_PUBACCOUNT_NOTIFY_ENUM, so it follows MessageEnum declaration order.
        return MessageEnum.APP_PUBACCOUNT_NOTIFY_ENUM.ordinal();
    }

}

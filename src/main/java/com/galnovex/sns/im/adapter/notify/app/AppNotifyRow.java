/*
 * Renders the app row type, covering every notification that is not dynamic. getView inflates
 * notify_item_app once and attaches a NotifyViewHolder, and bindView then fills that holder from
 * the message's ESN source data. Messages without source data get a plain fallback row. The rest
 * get an author-prefixed content line and an app icon. Schedule and calendar-share invites also
 * get either accept and refuse buttons or a final state label, chosen by the message's pending
 * state. The buttons call ESNApiHandler with the message pid and source data, and calendar-share
 * accept first goes through a calendar permission request.
 */
package com.galnovex.sns.im.adapter.notify.app;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.notify.BaseNotifyRow;
import com.galnovex.sns.im.adapter.notify.NotifyViewHolder;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.entity.message.YYMessageAppExtra;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.TimeUtil;

import java.util.List;

public class AppNotifyRow extends BaseNotifyRow{

    public AppNotifyRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A recycled convertView is returned as is, because it already carries the holder tag set
        // below, which the adapter and bindView read.
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself; the parent is
            // passed so the row's layout params are resolved.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.notify_item_app, parent, false);
            NotifyViewHolder holder = new NotifyViewHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public View bindView(View convertView,final YYMessage yyMessage) {
        // A view whose tag is not a NotifyViewHolder is returned unbound.
        Object vH = convertView.getTag();
        if (vH instanceof NotifyViewHolder) {
            final NotifyViewHolder holder = (NotifyViewHolder) vH;
            // Any exception in binding is caught here, and the fields of an earlier bind are
            // cleared.
            try {
                final ESNSrcData esnSrcData = yyMessage.getChatContent().getEsnSrcData();
                // Without source data the row falls back to the plain message text and the default
                // icon, and every optional view is hidden so nothing from a recycled row remains.
                if(esnSrcData == null){
                    holder.title.setText(R.string.im_notify);
                    holder.content.setText(yyMessage.getChatContent().getMessage());
                    holder.avatar.setImageResource(R.drawable.app_notify_default_icon);
                    holder.time.setText(TimeUtil.parseTimeDetail(yyMessage.getDate()));
                    holder.qzName.setVisibility(View.GONE);
                    holder.refuse.setVisibility(View.GONE);
                    holder.accept.setVisibility(View.GONE);
                    holder.state.setVisibility(View.GONE);
                    holder.stateContainer.setVisibility(View.GONE);
                    return convertView;
                }
                // The author is looked up by the source data's author id, and its name prefixes
                // the content line below.
                YYUser user = YYIMChatManager.getInstance().queryUser(String.valueOf(esnSrcData.getAuthorid()));

                Object valu = yyMessage.getExtendValue("app");
                // The "app" extension is cast to YYMessageAppExtra. The default icon is shown
                // first while the app icon loads, and a null or empty icon url is passed on as an
                // empty string.
                if(valu != null){
                    YYMessageAppExtra yyMessageAppExtra = (YYMessageAppExtra) valu;
                    getAvatarManager().setPreShowBitmap(R.drawable.app_notify_default_icon);
                    getAvatarManager().loadAvatarOnRoute(new ImageLoadEntity(TextUtils.isEmpty(yyMessageAppExtra.getAppIcon()) ? "" : yyMessageAppExtra.getAppIcon()), AvatarType.image, holder.avatar);
                }else{
                    // Resetting to the default keeps a recycled row from showing the previous
                    // message's icon.
                    holder.avatar.setImageResource(R.drawable.app_notify_default_icon);
                }
                holder.title.setText(esnSrcData.getTitle());

                // The trimmed author name plus one space goes first, with the name as its
                // highlight, and then the content with its own highlight, both in app_text_black.
                // For example, name " Ann" gives the prefix "Ann ". ContentParser.strToAt converts
                // the joined text before display.
                if (!TextUtils.isEmpty(esnSrcData.getContent())) {
                    // 格式化显示通知页面中的消息
                    SpannableStringBuilder nameBuilder = ContentParser.getHighLightString2(user.getName().trim() + " ",user.getName(),getContext().getResources().getColor(R.color.app_text_black));
                    nameBuilder.append(ContentParser.getHighLightString2(esnSrcData.getContent(), esnSrcData.getHighlight(),getContext().getResources().getColor(R.color.app_text_black)));
                    holder.content.setText(ContentParser.strToAt(nameBuilder, true, null, 2));
                } else {
                    // The text is cleared rather than left alone because the view may be recycled.
                    holder.content.setText("");
                }
                holder.time.setText(TimeUtil.parseTimeDetail(yyMessage.getDate()));
                // With pending state 0, both buttons show and the state label is hidden. For the
                // same two invite types with any other pending state, the next branch shows a
                // label instead.
                if((ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.CALENDAR_SHARE_INVITE.getValue().equals(esnSrcData.getType_detail())) && yyMessage.getPendingeState() == 0 ){
                    holder.accept.setVisibility(View.VISIBLE);
                    holder.refuse.setVisibility(View.VISIBLE);
                    holder.state.setVisibility(View.GONE);
                    holder.stateContainer.setVisibility(View.VISIBLE);
                    holder.accept.setText(R.string.schedule_agree);
                    // The type is checked again at click time. esnSrcData and yyMessage are
                    // captured as finals, so each listener acts on the message bound when it was
                    // set, and a rebind replaces it.
                    holder.accept.setOnClickListener(new AntiFastClickListener() {
                        @Override
                        protected void onValidClick(View v) {
                            if(ESNNoticeDetailEnum.CALENDAR_SHARE_INVITE.getValue().equals(esnSrcData.getType_detail())){
                                // The calendar-share accept needs an Activity for the permission
                                // request; with any other Context the click does nothing.
                                if(context instanceof Activity){
                                    PermissionManager.getInstance().requestCalendarStatus((Activity) (AppNotifyRow.this.context),  11, new PermissionManager.PermissionCallback() {
                                        @Override
                                        public void permissionResult(int requestCode, @NonNull List<String> grantList, @NonNull List<String> deniedList) {
                                            // onCallback hands the result to showErrorByTipLevel,
                                            // while onPreExecute and onSuccess do nothing here.
                                            ESNApiHandler.getInstacne().acceptOrRefuseScheduleInviteShare(yyMessage.getPid(), esnSrcData, true, new YYResultCallBack() {
                                                @Override
                                                public void onCallback(Jmodel jmodel) {
                                                    HttpResultUtil.showErrorByTipLevel(AppNotifyRow.this.getContext(), jmodel);
                                                }

                                                @Override
                                                public void onPreExecute() {

                                                }

                                                @Override
                                                public void onSuccess(Object obj) {

                                                }
                                            });
                                        }
                                    });
                                }
                            }else if(ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(esnSrcData.getType_detail())){
                                // Plain schedule invites need no permission and take no callback.
                                ESNApiHandler.getInstacne().acceptOrRefuseScheduleInvite(yyMessage.getPid(), esnSrcData, true);
                            }
                        }
                    });
                    holder.refuse.setOnClickListener(new AntiFastClickListener() {
                        @Override
                        protected void onValidClick(View v) {
                            if(ESNNoticeDetailEnum.CALENDAR_SHARE_INVITE.getValue().equals(esnSrcData.getType_detail())){
                                // Refusing a calendar share skips the permission request that
                                // accepting goes through, and its result uses the same error
                                // display.
                                ESNApiHandler.getInstacne().acceptOrRefuseScheduleInviteShare(yyMessage.getPid(), esnSrcData, false, new YYResultCallBack() {
                                    @Override
                                    public void onCallback(Jmodel jmodel) {
                                        HttpResultUtil.showErrorByTipLevel(AppNotifyRow.this.getContext(), jmodel);
                                    }

                                    @Override
                                    public void onPreExecute() {

                                    }

                                    @Override
                                    public void onSuccess(Object obj) {

                                    }
                                });
                            }else if(ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(esnSrcData.getType_detail())){
                                // false marks a refusal; the accept listener passes true to the
                                // same call.
                                ESNApiHandler.getInstacne().acceptOrRefuseScheduleInvite(yyMessage.getPid(), esnSrcData, false);
                            }
                        }
                    });
                }else if(ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.CALENDAR_SHARE_INVITE.getValue().equals(esnSrcData.getType_detail())){
                    holder.refuse.setVisibility(View.GONE);
                    holder.accept.setVisibility(View.GONE);
                    holder.state.setVisibility(View.VISIBLE);
                    holder.stateContainer.setVisibility(View.VISIBLE);
                    // Pending state 1 shows the accepted label in accept_color, and any other
                    // nonzero state shows refused in refuse_color. The whole string is its own
                    // highlight, so all of it is colored.
                    if(yyMessage.getPendingeState() == 1){
                        SpannableStringBuilder spannableStringBuilder = ContentParser.getHighLightString2(getContext().getString(R.string.im_accepted),getContext().getString(R.string.im_accepted), getContext().getResources().getColor(R.color.accept_color));
                        holder.state.setText(spannableStringBuilder);
                    } else {
                        SpannableStringBuilder spannableStringBuilder = ContentParser.getHighLightString2(getContext().getString(R.string.im_refused),getContext().getString(R.string.im_refused), getContext().getResources().getColor(R.color.refuse_color));
                        holder.state.setText(spannableStringBuilder);
                    }
                }else{
                    // Other notice types have no operate area, so the buttons, the label and their
                    // container are all hidden.
                    holder.refuse.setVisibility(View.GONE);
                    holder.accept.setVisibility(View.GONE);
                    holder.state.setVisibility(View.GONE);
                    holder.stateContainer.setVisibility(View.GONE);
                }

                // When the "qzname" extension is present, it is shown as a string through
                // safeParseString; otherwise it is hidden so a recycled row keeps none.
                Object qzName = yyMessage.getExtendValue("qzname");
                if(qzName != null){
                    holder.qzName.setText(JUMPHelper.safeParseString(qzName));
                    holder.qzName.setVisibility(View.VISIBLE);
                }else{
                    holder.qzName.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // The listeners are detached as well, so a row that failed to bind cannot send an
                // invite reply for an earlier message.
                holder.title.setText(null);
                holder.content.setText(null);
                holder.time.setText(null);
                holder.qzName.setVisibility(View.GONE);
                holder.stateContainer.setVisibility(View.GONE);
                holder.accept.setOnClickListener(null);
                holder.refuse.setOnClickListener(null);
            }
        }
        return convertView;
    }

}

/*
 * Builds and fills rows for team and system notifications and lets the user act on pending
 * requests from the row. getView inflates the layout that has an operate button and tags it with a
 * holder. bindView fills avatar, title, content and time from the message's ESNSrcData. It then
 * uses type_detail and the pending state to decide whether the button shows, what it says and
 * which request it sends. The button's click listener calls one of four private methods that send
 * the accept through GroupHandler or ESNApiHandler. Their callbacks show errors through
 * HttpResultUtil, and tag and space approvals also show a success toast.
 */
package com.galnovex.sns.im.adapter.oldnotify.group;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.UtlsTools;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.oldnotify.BaseNotifyRow;
import com.galnovex.sns.im.adapter.oldnotify.NoticeUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;
import com.galnovex.sns.im.util.TimeUtil;

public class TeamNotifyRow extends BaseNotifyRow {

    public TeamNotifyRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View view, ViewGroup viewGroup) {
        if (view == null) {
            // OldNotifyAdapter builds this class for both team and system rows, so both use this
            // layout.
            view = LayoutInflater.from(getContext()).inflate(R.layout.oldnotify_item_with_operate, viewGroup, false);
            TeamRowViewHolder viewHolder = new TeamRowViewHolder(view);
            view.setTag(viewHolder);
        }
        return view;
    }

    @Override
    public View bindView(View view, final YYMessage yyMessage) {
        Object tag = view.getTag();
        // A view not tagged with this holder is returned unfilled.
        if (tag instanceof TeamRowViewHolder) {
            TeamRowViewHolder viewHolder = (TeamRowViewHolder) tag;
            // If a step throws, for example because the source data is missing, queryUser returns
            // null or created is not a number, the catch clears the texts and hides the button.
            try {
                final ESNSrcData esnSrcData = yyMessage.getChatContent().getEsnSrcData();
                YYUser user = YYIMChatManager.getInstance().queryUser(String.valueOf(esnSrcData.getAuthorid()));
                // A user whose id is "0" gets the fixed system icon, and its content has no name
                // in front.
                if(user.getId().equals("0")){
                    viewHolder.avatar.setImageResource(R.drawable.icon_notice_system);
                }else{
                    getAvatarManager().loadAvatarOnRoute(user, AvatarType.user, viewHolder.avatar);
                }
                // Title is set even when empty. Content, likewise, is cleared on a recycled view
                // when empty.
                viewHolder.title.setText(esnSrcData.getTitle());
                if (!TextUtils.isEmpty(esnSrcData.getContent())) {
                    SpannableStringBuilder styledText;
                    if(user.getId().equals("0")){
                        // For that sender the content is only the source content, highlighted by
                        // its highlight value.
                        styledText = ContentParser.getHighLightString2(esnSrcData.getContent(),esnSrcData.getHighlight(),getContext().getResources().getColor(R.color.app_text_black));
                    }else{
                        // For other senders the content is the name and a space, followed by the
                        // highlighted content, both colored app_text_black.
                        styledText = ContentParser.getHighLightString2(user.getName()+" ",user.getName(),getContext().getResources().getColor(R.color.app_text_black));
                        styledText.append(ContentParser.getHighLightString2(esnSrcData.getContent(),esnSrcData.getHighlight(),getContext().getResources().getColor(R.color.app_text_black)));
                    }
                    viewHolder.content.setText(styledText);
                }else{
                    viewHolder.content.setText("");
                }
                // created is taken as seconds and multiplied by 1000 for milliseconds, e.g.
                // 1700000 becomes 1700000000.
                viewHolder.time.setText(TimeUtil.parseTimeDetail(Long.valueOf(esnSrcData.getCreated())*1000));
                // Set on every bind because the view may be recycled. It is shown only when
                // NoticeUtil accepts the type_detail and the pending state is 0, so any other
                // state hides it, e.g. a GROUP_APPLY that is no longer pending.
                viewHolder.operate.setVisibility(NoticeUtil.showOperateButton(esnSrcData.getType_detail())&&yyMessage.getPendingeState() == 0 ? View.VISIBLE : View.GONE);
                // The listener captures this row's message and source data, so a recycled view
                // acts on the row it now shows. The message pid is sent as the notice id.
                viewHolder.operate.setOnClickListener(new AntiFastClickListener(1000, false) {
                    
                    @Override
                    protected void onValidClick(View v) {
                        //加入群邀请
                        if(ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(esnSrcData.getType_detail())){
                            acceptGroupInvite(esnSrcData, yyMessage.getPid());
                        }else if(ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(esnSrcData.getType_detail())){
                            // For GROUP_APPLY the member to admit is the author. For
                            // GROUP_NEW_APPLY it is the invited member from the nested source
                            // data.
                            acceptGroupApply(esnSrcData, yyMessage.getPid(),esnSrcData.getAuthorid());
                        }else if(ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(esnSrcData.getType_detail())){
                            // srcData.invited_member_id.id（被邀请人id）
                            acceptGroupApply(esnSrcData, yyMessage.getPid(), esnSrcData.getSrcData().getInvited_member_id());
                        }else if(ESNNoticeDetailEnum.TAG_REQUEST_APPROVE_NOTICE.getValue().equals(esnSrcData.getType_detail())){
                            acceptTagApprove(esnSrcData, yyMessage.getPid());
                        }else if(ESNNoticeDetailEnum.QZ_APPLY_NEW.getValue().equals(esnSrcData.getType_detail())){
                            acceptSpaceApply(esnSrcData,yyMessage.getPid());
                        }
                    }
                });
                // The label follows the same type checks. Types without a branch here keep the
                // text the view already has.
                if(ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(esnSrcData.getType_detail())){
                    viewHolder.operate.setText(R.string.notify_join);
                }else if((ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(esnSrcData.getType_detail())) 
                        || ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(esnSrcData.getType_detail())){
                    viewHolder.operate.setText(R.string.notify_agree);
                }else if(ESNNoticeDetailEnum.TAG_REQUEST_APPROVE_NOTICE.getValue().equals(esnSrcData.getType_detail())){
                    viewHolder.operate.setText(R.string.approve);
                }
            } catch (Exception e) {
                viewHolder.title.setText("");
                viewHolder.content.setText("");
                viewHolder.time.setText("");
                // Hiding the button keeps a row that failed to bind from offering an action.
                viewHolder.operate.setVisibility(View.GONE);
            }
        }
        return view;
    }
    
    /**
     * Caches the row's child views, including the operate button. It is stored as the inflated
     * view's tag.
     */
    class TeamRowViewHolder {

        ImageView avatar;
        TextView title;
        TextView content;
        TextView time;
        TextView operate;

        public TeamRowViewHolder(View itemView) {
            this.avatar = (ImageView) itemView.findViewById(R.id.avatar);
            this.title = (TextView) itemView.findViewById(R.id.tv_title);
            this.content = (TextView) itemView.findViewById(R.id.tv_content);
            this.time = (TextView) itemView.findViewById(R.id.tv_time);
            this.operate = (TextView) itemView.findViewById(R.id.tv_operate);
        }
    }
    
    /**
     * 加入群邀请
     * 
     * @param data
     * @param notice
     */
    private void acceptGroupInvite(final ESNSrcData data, String notice) {
        // Sends the invite acceptance with the notice pid and the source's from_id and qz_id. The
        // only feedback comes through the error callback; success does nothing visible here.
        GroupHandler.getInstance().acceptGroupInvite(notice,data.getFrom_id(),
                data.getQz_id(), new YYResultCallBack() {

                    @Override
                    public void onCallback(Jmodel jmodel) {
                        // Shows the result's error to the user according to its tip level.
                        HttpResultUtil.showErrorByTipLevel(getContext(), jmodel);
                    }

                    @Override
                    public void onSuccess(Object obj) {

                    }

                    @Override
                    public void onPreExecute() {

                    }
                });
    }

    /**
     * 加入群申请
     * 
     * @param data
     * @param notice
     */
    private void acceptGroupApply(final ESNSrcData data, String notice,final int invited_member_id) {
        // The request carries from_id, qz_id and the member id the click handler chose. As with
        // the invite, success shows nothing here.
        GroupHandler.getInstance().acceptGroupApply(data.getFrom_id(),
                data.getQz_id(), invited_member_id,new YYResultCallBack() {

                    @Override
                    public void onCallback(Jmodel jmodel) {
                        HttpResultUtil.showErrorByTipLevel(getContext(), jmodel);
                    }

                    @Override
                    public void onSuccess(Object obj) {

                    }

                    @Override
                    public void onPreExecute() {

                    }
                });
    }
    
	private void acceptTagApprove(final ESNSrcData data, String notice) {
		// Unlike the group requests, this one passes the whole source data along with the notice
		// pid, and it shows a success toast.
		ESNApiHandler.getInstacne().acceptTagApprove(notice, data, new YYResultCallBack() {

            @Override
            public void onCallback(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(getContext(), jmodel);
            }

            @Override
            public void onSuccess(Object obj) {
            	// Runs when the approval succeeds; errors go to onCallback instead.
            	UtlsTools.showShortToast(getContext(), getContext().getString(R.string.im_approval_success));
            }

            @Override
            public void onPreExecute() {}
        });
	}

	/**
	 * 同意空间创建申请
	 * @param data
	 * @param notice
	 */
	private void acceptSpaceApply(final ESNSrcData data, String notice){
		// Sends the space application acceptance with from_id and the author id.
		ESNApiHandler.getInstacne().acceptSpaceApply(data.getFrom_id(), data.getAuthorid(), new YYResultCallBack() {

            @Override
            public void onCallback(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(getContext(), jmodel);
            }

            @Override
            public void onSuccess(Object obj) {
                // Confirms the agreement with a toast; errors go through onCallback as in the
                // other requests.
                ToastUtil.showToast(getContext(), getContext().getString(R.string.im_agree_success));
            }

            @Override
            public void onPreExecute() {

            }
        });
	}
}

/*
 * Shows schedule-card messages and acts on the card's callbacks. getView inflates the row and
 * creates a holder that builds the card, and bindView binds the card to the message. The card
 * reports an action in a JSON response, together with a reply callback. Depending on the action,
 * the row replies at once, creates a schedule through the API provider, opens the create-schedule
 * or schedule-detail page, or opens a contact picker. For the create-page routes the reply is
 * parked on the ChatActivity so it can be answered after the page returns.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.intelligent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.plugin.Callback2;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarBean;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarSelectBean;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarUserBean;
import com.galnovex.ai.xiaoyoulibrary.schedule.callback.ResultCallback2;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.ScheduleUser;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.IntelligentCallback;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.JUMPHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * function : 智能助手业务消息
 *
 */
public class IntelligentBusinessMessageRow extends BaseMessageRow {


    public IntelligentBusinessMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // The holder gets the context because it builds the schedule card from it, and that card
        // needs an Activity.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_intelligent_business, parent, false);
            IntelligentBusinessViewHolder appBusinessViewHolder = new IntelligentBusinessViewHolder(getContext(), convertView);
            convertView.setTag(appBusinessViewHolder);
        }
        return convertView;
    }

    @Override
    public boolean isBindCommonView() {
        return false;
    }

    @Override
    public View bindView(View convertView, final YYMessage yyMessage) {
        // The tag holds the IntelligentBusinessViewHolder set in getView; any failure while
        // binding is swallowed and the view is returned as it was.
        Object tag = convertView.getTag();
        if (null != tag) {
            try {
                final IntelligentBusinessViewHolder viewHolder = (IntelligentBusinessViewHolder) tag;
                // Every card action arrives here as a response JSON plus a Callback2; each branch
                // below decides whether, and when, to call onResult on it.
                viewHolder.scheduleLabel.bind(yyMessage, new ResultCallback2() {
                    @Override
                    public void onCallback(final JSONObject response, Callback2 messageHandleListener) {
                        // While the chat is in more-operations mode, card actions are ignored and
                        // the card gets no reply.
                        if(chatAdapterOpertionListener != null && chatAdapterOpertionListener.isShowMoreOp()) {
                           //有激发选择操作则直接返回
                        }else {
                            // Actions are matched by exact string; an unknown action falls through
                            // every branch and gets no reply.
                            String action = response.optString("action");
                            Object calendarInfo = response.opt("calendarInfo");
                            CalendarBean.Attributes attributes = null;
                            // attributes stays null unless calendarInfo is a
                            // CalendarBean.Attributes.
                            if (calendarInfo instanceof CalendarBean.Attributes)
                                attributes = (CalendarBean.Attributes) calendarInfo;
                            try {
                                if ("schedule_cancel".equals(action)) {
                                    //取消，结束此次流程
                                    response.put("code", 1);
                                    messageHandleListener.onResult(response);
                                } else if ("schedule_confirm".equals(action)) {
                                    // A missing topic or time sends the user to the create page to
                                    // finish the form; when both are present the schedule is
                                    // created directly. For example, a topic with an empty time
                                    // still opens the page.
                                    if (TextUtils.isEmpty(attributes.getTopic())
                                            || TextUtils.isEmpty(attributes.getTime())) {
                                        //跳转到ESN创建日程页面
                                        ((ChatActivity)getContext()).setMessageHandleListener(
                                                new IntelligentCallback(messageHandleListener, response));

                                        // A blank topic is filled with the localized meeting
                                        // string before the page opens, so the form starts with a
                                        // title.
                                        if (TextUtils.isEmpty(attributes.getTopic()))
                                            attributes.setTopic(ESNBaseApplication.getContext().getString(R.string.im_meeting));
                                        // The activity was handed an IntelligentCallback pairing
                                        // the reply with this response, so the page's outcome can
                                        // be reported back later; getContext must be a
                                        // ChatActivity for that cast.
                                        openCreateSchedulePage(attributes, yyMessage.getChatGroupId());
                                    } else {//调用ESN接口创建日程
                                        // The reply is sent only from onSuccess, after the new
                                        // schedule's details have been added to the response.
                                        createSchedule(attributes, yyMessage.getChatGroupId(), new YYIMSimpleCallBack() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                try {
                                                    // The success result is taken as the created
                                                    // schedule's id and stored as text, next to the
                                                    // current qz id and code 1.
                                                    response.put("fromId", String.valueOf(result));//返回创建返回的日程id
                                                    response.put("qzid", String.valueOf(UserInfoManager.getInstance().getQzId()));
                                                    response.put("code", 1);
                                                } catch (JSONException e) {
                                                }
                                                messageHandleListener.onResult(response);
                                            }
                                        });
                                    }
                                } else if ("schedule_card".equals(action)) {
                                    ((ChatActivity)getContext()).setMessageHandleListener(
                                            new IntelligentCallback(messageHandleListener, response));//保存回调执行环境，等待ESN日程创建返回
                                    // Unlike schedule_confirm, a card action always goes through
                                    // the create page, whatever fields are already filled.
                                    openCreateSchedulePage(attributes, yyMessage.getChatGroupId());
                                } else if ("schedule_confirm_card".equals(action)) { //点击跳转日程详情
                                    YYAppBusinessEntity yyAppBusinessEntity = yyMessage.getChatContent().getYyAppBusinessEntity();
                                    if (yyAppBusinessEntity != null) {
                                        // Both ids are converted with JUMPHelper.safeParseInt;
                                        // with no business entity the tap does nothing.
                                        YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewScheduleDetailPage(getContext(), JUMPHelper.safeParseInt(yyAppBusinessEntity.getFrom_id()), JUMPHelper.safeParseInt(yyAppBusinessEntity.getQz_id()), yyMessage.getChatGroupId(), yyMessage.getChat_type(), yyMessage.getOppoId());
                                    }
                                } else if ("schedule_select_list_item".equals(action)) {//名称列表姓名超链接 动作
                                    // Only a CalendarSelectBean payload opens the picker; the
                                    // reply is sent later from the picker's result.
                                    Object selectBeanObj = response.opt("selectBean");
                                    if (selectBeanObj instanceof CalendarSelectBean) {
                                        //跳转选择页面
                                        openSelectSeachUserPage(getContext(),
                                                response, (CalendarSelectBean) selectBeanObj, messageHandleListener);
                                    }
                                } else if ("schedule_select_confirm".equals(action)) {
                                    // Confirmation is answered at once with code 1 on the same
                                    // response object.
                                    response.put("code", 1);
                                    messageHandleListener.onResult(response);
                                }
                            } catch (Exception ex) {
                                // JSON or cast failures in any branch are only printed, so the
                                // card gets no reply unless it was sent before the failure.
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {

            }

        }

        return convertView;
    }

    private void openSelectSeachUserPage(final Context context, final JSONObject jsonObject, CalendarSelectBean selectBean,
                                         final Callback2 listener){

        // The current time in milliseconds serves as the selector id; the same tag is given to the
        // helper and put in the page args.
        String selectorTag =  String.valueOf(System.currentTimeMillis());
        Bundle args = new Bundle();
        args.putBoolean("extra_selected_del", false);
        args.putInt("model",65536);
        args.putInt("extra_scope",0);
        args.putString("extra_selector_id",selectorTag);
        // The picker opens with the selected name already typed as its search text.
        args.putString("extra_search_str",selectBean.getName());

        ContactsSelectHelper contactsSelectHelper = new ContactsSelectHelper();
        // The result callback is registered before the picker page is started below.
        contactsSelectHelper.startSingleSelectUser(selectorTag, String.valueOf(System.currentTimeMillis()), null,
                "intent.action.global_search", new ICallback<List<ISelectUser>>() {
                    @Override
                    public void onResult(final List<ISelectUser> iSelectUserList) {
                        // A result is delivered only when the context is an Activity, and it is
                        // moved onto the UI thread before the reply runs.
                        if (context instanceof Activity){
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty selection sends no reply; otherwise only the
                                    // first picked user is used.
                                    if(iSelectUserList != null && iSelectUserList.size() > 0){
                                        //根据列表选择回填
                                        CalendarUserBean calendarUserBean = new CalendarUserBean();
                                        calendarUserBean.setMemberid(iSelectUserList.get(0).getId());
                                        calendarUserBean.setAvatarUrl(iSelectUserList.get(0).getAvatar());
                                        calendarUserBean.setName(iSelectUserList.get(0).getName());
                                        calendarUserBean.setChecked(true);
                                        // A fixed department label is set, not one taken from the
                                        // picked user.
                                        calendarUserBean.setDepartment("社交协同部门");
                                        //回调给智能助手
                                        try {
                                            jsonObject.put("userBean", calendarUserBean);
                                        }catch (JSONException e){}

                                        // The same response object comes back, now holding
                                        // userBean, and no code is added on this path.
                                        listener.onResult(jsonObject);
                                    }

                                }
                            });
                        }

                    }
                });

        //打开联系人选择页面
        DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS, context, args, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                // The intent built by the dispatcher is started from the context passed in.
                context.startActivity(intent);
            }
        });

    }


    /**
     * Direct creation: the time is parsed to epoch milliseconds, and a parse failure leaves
     * timeMill at 0. Every non-null member id from every participant group is sent; the create
     * page path picks at most one user per group instead.
     */
    private void createSchedule(CalendarBean.Attributes attributes, String chatGroupId, YYIMCallBack callBack){
        // A new formatter per call, so no formatter instance is shared across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        long timeMill = 0;
        try {
            date = format.parse(attributes.getTime());
            timeMill = date.getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // For example, two groups with two and one users give three member ids, checked or not.
        List<String> participants = new ArrayList<>();
        List<CalendarSelectBean> attributeses = attributes.getParticipates();
        if (attributeses != null && attributeses.size() > 0){
            for(CalendarSelectBean calendarSelectBean : attributeses){
                if(calendarSelectBean != null){
                   List<CalendarUserBean> calendarUserBeanList = calendarSelectBean.getInfos();
                   if(calendarUserBeanList != null){
                       for(CalendarUserBean calendarUserBean : calendarUserBeanList){
                          if(calendarUserBean != null)
                            participants.add(calendarUserBean.getMemberid());
                       }
                   }
                }
            }
        }

        // The list becomes a String array; the callback reaches the caller only through the
        // provider.
        YYIMUIProviderHandler.getInstance().getEsnApieProvider().createSchedule(context,attributes.getTopic(), timeMill, participants.toArray(new String[0]), chatGroupId, callBack);
    }

    /**
     * Opens the create-schedule page prefilled from the card. The time goes in seconds here, while
     * createSchedule passes milliseconds.
     */
    private void openCreateSchedulePage(CalendarBean.Attributes attributes, String chatGroupId){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        long timeMill = 0;
        try {
            date = format.parse(attributes.getTime());
            // Milliseconds are divided down to seconds, so 1,700,000,000,000 ms becomes
            // 1,700,000,000; a parse failure leaves 0.
            timeMill =  date.getTime() / 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ArrayList<ScheduleUser> initUsers = new ArrayList<>();
        List<CalendarSelectBean> calendarSelectBeans = attributes.getParticipates();
        if (calendarSelectBeans != null) {
            for (CalendarSelectBean item : calendarSelectBeans) {
                if (item.getInfos() != null) {
                    for (CalendarUserBean calendarUserBean : item.getInfos()) {
                        // Each group adds its first checked user, or its only user when it has
                        // exactly one entry. A group of three unchecked users adds nobody.
                        if (calendarUserBean.isChecked() || item.getInfos().size() == 1) {//选中的或唯一的一人增加为参与人
                            ScheduleUser scheduleUser = new ScheduleUser();
                            scheduleUser.setName(calendarUserBean.getName());
                            scheduleUser.setMember_id(JUMPHelper.safeParseInt(calendarUserBean.getMemberid()));
                            scheduleUser.setAvatar(calendarUserBean.getAvatarUrl());
                            initUsers.add(scheduleUser);
                            // The break stops after one user, so each group adds at most one
                            // person.
                            break;
                        }
                    }
                }
            }
        }

        // A null or empty topic is passed as an empty string; getContext must be an Activity for
        // the cast.
        YYIMUIProviderHandler.getInstance().getEsnPageProvider().openCreateSchedulePage((Activity)getContext(), TextUtils.isEmpty(attributes.getTopic()) ? "" : attributes.getTopic(), timeMill, initUsers, chatGroupId, 1);
    }

    @Override
    public int getRowType() {
        // The ordinal marks this as the assistant business row type.
        return MessageEnum.BUSINESS_INTELLIGENT_MESSAGE_ENUM.ordinal();
    }
}

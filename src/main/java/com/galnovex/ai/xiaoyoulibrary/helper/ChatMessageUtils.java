/*
 * Static helpers for the chat screen. getIntentCode maps a parsed intelligent-response JSON to an
 * integer intent code, and parseIntelligentResponse produces that JSON from a raw reply.
 * sendWelcomeMessage pushes a locally built incoming text message into the activity's
 * ChatMessageAdapter. checkParticipantsNumber calls fillParticipants to merge a calendar bean's
 * participant list with chat-group members fetched from YYIMChatManager, then returns 126 if any
 * entry still has a number above 1, and 123 otherwise. toCalendarUserBean is the converter from a
 * group member to the CalendarUserBean kept in each entry's infos list.
 */
package com.galnovex.ai.xiaoyoulibrary.helper;

import android.content.Context;
import android.text.TextUtils;

import com.galnovex.ai.xiaoyoulibrary.activity.XYAIChatActivityNew;
import com.galnovex.ai.xiaoyoulibrary.adapter.ChatMessageAdapter;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarBean;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarSelectBean;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarUserBean;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageUtils{
    public static int getIntentCode(JSONObject intelligent){
        // Default returned when intelligent is null or no branch below matches, e.g. code 100000,
        // or an unlisted code such as 200000.
        int intent = 121;
        if(intelligent != null){
            boolean confirm = intelligent.optBoolean("confirm",false);
            int code = intelligent.optInt("code");
            // optString yields an empty string when entity is missing, so the equals calls below
            // never see null.
            String intent_entity = intelligent.optString("entity");
            // First branch: an unconfirmed 400000 or any 100000. A 400000 with confirm true falls
            // to the next test instead, matches none of its cases and keeps 121.
            if((confirm == false && code == 400000) || code == 100000){
                if(code == 400000 && intent_entity.equals("print")){
                    intent = 133;
                }
                else if(code == 400000 && intent_entity.equals("reimbursement")){
                    // For reimbursement, nextAttr.id picks the result: "receipt" gives 131,
                    // "printer" gives 133, and any other id leaves 121.
                    if("receipt".equals(intelligent.optJSONObject("nextAttr").optString("id"))){
                        intent = 131;
                    } else if("printer".equals(intelligent.optJSONObject("nextAttr").optString("id"))){
                        intent = 133;
                    }
                }
            } else if(!intent_entity.equals("searchpeople") && !intent_entity.equals("phonecall") && !intent_entity.equals("sendmessage") && !intent_entity.equals("searchapp") || code != 300000){
                if(intent_entity.equals("schedule") && code == 300000){
                    intent = 123;
                } else if(intent_entity.equals("print") && code == 300000){
                    intent = 132;
                }
                else if(code == 410000){
                    intent = 122;
                }else if(code == 302000 || code == 308000){
                    // 302000 and 308000 both give 125 whatever the entity is.
                    intent = 125;
                }
                else if(code == 110000){
                    intent = 134;
                }
            } else{
                intent = 124;
            }

        }
        return intent;
    }

    /**
     * Null attributes returns 123 without touching members. Entries matched or added by
     * fillParticipants get number 1, so 126 can only come from entries it left alone, or from any
     * entry when members is null or empty and filling is skipped.
     */
    public static int checkParticipantsNumber(String groupId, CalendarBean bean, List<String> members){
        CalendarBean.Attributes attributes = bean.getAttributes();
        if(attributes == null) {
            return 123;
        } else {
            List<CalendarSelectBean> participates = attributes.getParticipates();
            if(members != null && members.size() > 0) {
                fillParticipants(groupId,participates,members);
            }

            if(participates != null && participates.size() > 0) {
                for(int i = 0; i < participates.size(); ++i) {
                    if(participates.get(i).getNumber() > 1) {
                        return 126;
                    }
                }
            }

            return 123;
        }
    }

    /**
     * Mutates participates in place and returns early only when it is null. It first removes later
     * entries whose name repeats an earlier one, then fetches group members: up to 100 of the
     * group when members contains "im_atall", otherwise those with the given ids. For each member
     * it either fills the entry with the same name with that member's details and number 1, or
     * appends a new entry.
     */
    public static void fillParticipants(String groupId, List<CalendarSelectBean> participates, List<String> members){

        if(participates == null){
            return;
        }

        /**
         去重处理
         */
        if(participates.size() > 1){
            for (int i = 0 ; i < participates.size()-1 ; i++) {  //外循环是循环的次数
                // Walking j down from the end keeps the indices below j valid after remove(j);
                // e.g. names [A, B, A] lose the last A and become [A, B].
                for (int j = participates.size()-1 ; j > i ; j--)  { //内循环是 外循环一次比较的次数

                    if (participates.get(j).getName().equals(participates.get(i).getName())) {
                        participates.remove(j);
                    }

                }
            }
        }

        List<YYChatGroupMember> groupMembers;

        boolean allfind = false;
        for(int i=0;i<members.size();i++){
            if(members.get(i).equals("im_atall")){
                allfind = true;
                break;
            }
        }
        if(allfind){
            groupMembers = YYIMChatManager.getInstance().getChatGroupMemberByid(groupId,100).getList();
        }
        else{
            groupMembers = YYIMChatManager.getInstance().getChatGroupMemberByMemberId(groupId, members);
        }
        // At most the first 100 fetched members are processed.
        int size = groupMembers.size();
        if(size > 100){
            size = 100;
        }

        /**
         先循环已有的
         */
        if(participates.size() > 0){
            for(int i=0; i<size; i++){
                YYChatGroupMember groupMember = groupMembers.get(i);
                for(int j=0; j<participates.size(); j++){

                    CalendarSelectBean calendarSelectBean = participates.get(j);
                    String name = calendarSelectBean.getName();
                    // A member with an empty name hits the break below and is skipped entirely.
                    if(!TextUtils.isEmpty(groupMember.getName())){

                        if(groupMember.getName().equals(name)){
                            CalendarUserBean calendarUserBean = toCalendarUserBean(groupMember);

                            List<CalendarUserBean> calendarUserBeanList = new ArrayList<>();
                            calendarUserBeanList.add(calendarUserBean);
                            // A match replaces any earlier infos with a single-element list for
                            // this member.
                            calendarSelectBean.setInfos(calendarUserBeanList);
                            calendarSelectBean.setNumber(1);
                            break;
                        } else {
                            // Only after the last existing entry fails to match is a new entry
                            // appended for this member.
                            if(j == participates.size() - 1){
                                //不存在，在表中加一条数据
                                CalendarSelectBean calendarSelectBeanAdd = new CalendarSelectBean();

                                CalendarUserBean calendarUserBean = toCalendarUserBean(groupMember);
                                List<CalendarUserBean> calendarUserBeanList = new ArrayList<>();
                                calendarUserBeanList.add(calendarUserBean);
                                calendarSelectBeanAdd.setName(groupMember.getName());
                                calendarSelectBeanAdd.setNumber(1);
                                calendarSelectBeanAdd.setInfos(calendarUserBeanList);
                                participates.add(calendarSelectBeanAdd);
                            }
                        }
                    }else{
                        break;
                    }


                }
            }
        } else {
            // With no existing entries, every processed member becomes its own entry.
            for(int m=0;m<size;m++){
                YYChatGroupMember groupMember = groupMembers.get(m);
                //若为空，直接增加
                CalendarSelectBean calendarSelectBeanAdd = new CalendarSelectBean();
                CalendarUserBean calendarUserBean = toCalendarUserBean(groupMember);

                List<CalendarUserBean> calendarUserBeanList = new ArrayList<>();
                calendarUserBeanList.add(calendarUserBean);
                calendarSelectBeanAdd.setName(groupMember.getName());
                calendarSelectBeanAdd.setNumber(1);
                calendarSelectBeanAdd.setInfos(calendarUserBeanList);
                participates.add(calendarSelectBeanAdd);
            }

        }

    }

    private static CalendarUserBean toCalendarUserBean(YYChatGroupMember groupMember) {
        CalendarUserBean calendarUserBean = new CalendarUserBean();
        calendarUserBean.setName(groupMember.getName());
        calendarUserBean.setMemberid(groupMember.getId());
        calendarUserBean.setAvatarUrl(groupMember.getIcon());
        // Department, company, phone and email are copied only when the member has a YYUser
        // attached; otherwise they are not set.
        if(groupMember.getUser() != null) {
            calendarUserBean.setDepartment(groupMember.getUser().getOrg_name());
            calendarUserBean.setCompany(groupMember.getUser().getOrg_unit());
            calendarUserBean.setPhone(groupMember.getUser().getTelPhone());
            calendarUserBean.setEmail(groupMember.getUser().getEmail());
        }
        return calendarUserBean;
    }

    /**
     * context must be an XYAIChatActivityNew, because it is cast to reach the chat adapter. The
     * message is built as a received text from fromid, with the current millisecond time as its
     * pid. The text goes in the content's extend field and welcomeTag is stored under the
     * "xywelcome" extend key before the message is added to the adapter.
     */
    public static void sendWelcomeMessage(Context context, String fromid, String welcomeString, String welcomeTag) {

        YYUser user = YYIMChatManager.getInstance().queryUser(fromid);
        ChatMessageAdapter chatSession = ((XYAIChatActivityNew)context).getChatSession();
        YYMessage cMessage = new YYMessage();
        String pid = System.currentTimeMillis()+"";
        cMessage.setPid(pid);
        cMessage.setChat_type("chat");
        cMessage.setDate(System.currentTimeMillis());                     // 消息时间
        cMessage.setSpecific_status(0);
        cMessage.setStatus(0);
        cMessage.setType(YYMessage.CONTENT_TEXT);

        cMessage.setRes_status(0);
        cMessage.setDirection(YYMessage.DIRECTION_RECEIVE);
        cMessage.setUser(user);
        cMessage.setFromId(fromid);
        cMessage.getChatContent().setExtend(welcomeString);
        cMessage.setExtendValue("xywelcome", welcomeTag);
        chatSession.addMessage(cMessage);
    }

    /**
     * The reply's "intelligentResponse" field holds JSON as a string and is parsed a second time.
     * Returns null for an empty response or unparseable JSON, and also for a missing field, since
     * the empty string from optString fails to parse.
     */
    public static JSONObject parseIntelligentResponse(String response){
        JSONObject intellectual_object = null;
        if(!TextUtils.isEmpty(response)){
            try{
                JSONObject result = new JSONObject(response);
                if(result != null){
                    String intelligentResponse = result.optString("intelligentResponse");
                    intellectual_object = new JSONObject(intelligentResponse);

                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        return intellectual_object;
    }
}

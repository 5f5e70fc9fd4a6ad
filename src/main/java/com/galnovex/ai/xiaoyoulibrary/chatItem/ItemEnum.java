/*
 * Turns each chat message into a RecyclerView view-type number, and turns that number back into a
 * holder for a new row. getMessageType reads three things: the message type, the intent code
 * parsed from the chat content's extend data, and the send direction. getItemViewHolder then
 * builds the matching chat item, takes its row view and wraps that view in the holder for its
 * kind. The two methods meet only through toNumber, so the constants' numbers must stay unique.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.adapter.ChatMessageAdapter;
import com.galnovex.ai.xiaoyoulibrary.chatItem.a.CookChatItem;
import com.galnovex.ai.xiaoyoulibrary.chatItem.a.CookChatItemSimple;
import com.galnovex.ai.xiaoyoulibrary.chatItem.a.CookViewHolder;
import com.galnovex.ai.xiaoyoulibrary.chatItem.b.PersonChatItem;
import com.galnovex.ai.xiaoyoulibrary.chatItem.b.PersonChatItemPlain;
import com.galnovex.ai.xiaoyoulibrary.chatItem.b.PersonViewHolder;
import com.galnovex.ai.xiaoyoulibrary.chatItem.c.QuestionChatItem;
import com.galnovex.ai.xiaoyoulibrary.chatItem.c.QuestionViewHolder;
import com.galnovex.ai.xiaoyoulibrary.chatItem.calendar.CalendarChatItem;
import com.galnovex.ai.xiaoyoulibrary.chatItem.calendar.CalendarViewHolder;
import com.galnovex.ai.xiaoyoulibrary.chatItem.calendar.CalendarWeatherChatItem;
import com.galnovex.ai.xiaoyoulibrary.chatItem.text.RightTextChatItem;
import com.galnovex.ai.xiaoyoulibrary.chatItem.text.TextChatItem;
import com.galnovex.ai.xiaoyoulibrary.chatItem.text.TextViewHolder;
import com.galnovex.ai.xiaoyoulibrary.chatItem.weather.LeftWeatherChatItem;
import com.galnovex.ai.xiaoyoulibrary.chatItem.weather.RightWeatherChatItem;
import com.galnovex.ai.xiaoyoulibrary.chatItem.weather.WeatherViewHolder;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatMessageUtils;
import com.galnovex.sns.im.entity.YYMessage;

public enum ItemEnum {

    TEXT_LEFT_MESSAGE_ENUM(0),
    TEXT_RIGHT_MESSAGE_ENUM(1),

    CALENDAR_LEFT_MESSAGE_ENUM(2),
    CALENDAR_RIGHT_MESSAGE_ENUM(3),

    WEATHER_LEFT_MESSAGE_ENUM(4),
    WEATHER_RIGHT_MESSAGE_ENUM(5),

    PERSON_LEFT_MESSAGE_ENUM(6),
    PERSON_RIGHT_MESSAGE_ENUM(7),

    NEWS_COOK_LEFT_MESSAGE_ENUM(8),
    NEWS_COOK_RIGHT_MESSAGE_ENUM(9),

    XY_WELCOME_MESSAGE_ENUM(10),

    CALENDAR_LEFT_SELECT_MESSAGE_ENUM(11),
    CALENDAR_RIGHT_SELECT_MESSAGE_ENUM(12),
    QUESTION_LEFT_SELECT_MESSAGE_ENUM(13)

  ;

    /**
     * The view-type number handed to RecyclerView. Constants use 0 through 13 with no repeats, so
     * editing one changes which holder a stored view type maps to.
     */
    private int num = 0;

    private ItemEnum(int num){
        this.num = num;
    }

    /**
     * Returns the number written in the constant's declaration, not ordinal(). The two currently
     * agree only because the numbers run 0 to 13 in declaration order.
     */
    public int toNumber() {
        return num;
    }

    /**
     * 消息类型判断
     */
    public static int getMessageType(YYMessage ymessage) {
        // Only type 2 can get a card view type. Every other type leaves the switch at its default
        // branch and reaches the text fallback at the end.
        int type = ymessage.getType();
        //智能感知消息
        int intentStatus = ChatMessageUtils.getIntentCode(
                ChatMessageUtils.parseIntelligentResponse(ymessage.getChatContent().getExtend()));
        // Any direction other than DIRECTION_SEND counts as received and picks a LEFT constant;
        // only sent messages pick RIGHT.
        int direction = ymessage.getDirection();
        switch (type) {
            case 2:
                //日程选择卡片
                if (intentStatus == 126) {
                    if (direction != YYMessage.DIRECTION_SEND) {
                        return CALENDAR_LEFT_SELECT_MESSAGE_ENUM.toNumber();
                    } else {
                        return CALENDAR_RIGHT_SELECT_MESSAGE_ENUM.toNumber();
                    }
                }
                // Intent codes 121 and 2 both give text rows. For example, a received message with
                // intent 2 and xywelcome set to true returns 10, while the same message without
                // that key returns 0.
                if (intentStatus == 121
                        || intentStatus == 2) {
                    if (direction != YYMessage.DIRECTION_SEND) {
                        // The null check must come before equals, because equals is called on the
                        // stored value itself. A missing key or any value other than the exact
                        // string true falls to the plain received text row.
                        if (ymessage.getExtendValue("xywelcome") != null
                                && ymessage.getExtendValue("xywelcome").equals("true")) {
                            return XY_WELCOME_MESSAGE_ENUM.toNumber();
                        } else {
                            return TEXT_LEFT_MESSAGE_ENUM.toNumber();
                        }
                    } else {
                        return TEXT_RIGHT_MESSAGE_ENUM.toNumber();
                    }
                }
                //日历卡片
                if(intentStatus == 123){
                    if (direction != YYMessage.DIRECTION_SEND) {
                        return CALENDAR_LEFT_MESSAGE_ENUM.toNumber();
                    } else {
                        return CALENDAR_RIGHT_MESSAGE_ENUM.toNumber();
                    }
                }

                if(intentStatus == 122) {
                    //创建小友天气消息
                    if (direction != YYMessage.DIRECTION_SEND) {
                        return WEATHER_LEFT_MESSAGE_ENUM.toNumber();
                    } else {
                        return WEATHER_RIGHT_MESSAGE_ENUM.toNumber();
                    }
                }
                //人员搜索卡片
                if(intentStatus == 124){
                    if (direction != YYMessage.DIRECTION_SEND) {
                        return PERSON_LEFT_MESSAGE_ENUM.toNumber();
                    } else {
                        return PERSON_RIGHT_MESSAGE_ENUM.toNumber();
                    }
                }
                //新闻和菜谱卡片
                if(intentStatus == 125){
                    if (direction != YYMessage.DIRECTION_SEND) {
                        return NEWS_COOK_LEFT_MESSAGE_ENUM.toNumber();
                    } else {
                        return NEWS_COOK_RIGHT_MESSAGE_ENUM.toNumber();
                    }
                }
                //带选择的问题列表
                if(intentStatus == 134){
                    // Intent 134 ignores direction, so sent and received messages both get view
                    // type 13.
                    return QUESTION_LEFT_SELECT_MESSAGE_ENUM.toNumber();
                }
                // A type-2 message whose intent code matches none of the checks above breaks out
                // here and is shown as text.
                break;
            default:
                break;
        }
        // Fallback for all non-card cases. For example, a sent message of type 5 returns 1 and is
        // later drawn by RightTextChatItem.
        if (direction != YYMessage.DIRECTION_SEND) {
            return TEXT_LEFT_MESSAGE_ENUM.toNumber();
        } else {
            return TEXT_RIGHT_MESSAGE_ENUM.toNumber();
        }
    }

    /**
     * Builds the holder for one view type, where viewType is a number produced by getMessageType.
     * Branches are chosen by comparing against the same toNumber values that getMessageType
     * returns.
     */
    public static RecyclerView.ViewHolder getItemViewHolder(Context activity,
                                              ViewGroup parent,
                                              ChatMessageAdapter adapter,
                                              int viewType) {
        ChatItemViewHolder itemViewHolder = null;
        if (viewType == ItemEnum.TEXT_RIGHT_MESSAGE_ENUM.toNumber()) {
            //发送的文本消息
            RightTextChatItem item = new RightTextChatItem(activity);
            // The item object is created only to produce the row view. The holder is given just
            // that view.
            itemViewHolder = new TextViewHolder(item.inflateView(parent));
        } else if (viewType == ItemEnum.TEXT_LEFT_MESSAGE_ENUM.toNumber()) {
            //接收的文本消息
            TextChatItem item = new TextChatItem(activity);
            itemViewHolder = new TextViewHolder(item.inflateView(parent));
        } else if (viewType == ItemEnum.XY_WELCOME_MESSAGE_ENUM.toNumber()) {
            //问候消息
            TextChatItem item = new TextChatItem(activity, 1);
            // The welcome row reuses TextChatItem, called with the extra argument 1, and the same
            // TextViewHolder as plain received text.
            itemViewHolder = new TextViewHolder(item.inflateView(parent));
        } else if (viewType == ItemEnum.WEATHER_RIGHT_MESSAGE_ENUM.toNumber()) {
            //发送天气消息
            RightWeatherChatItem item = new RightWeatherChatItem(activity);
            itemViewHolder = new WeatherViewHolder(item.inflateView(parent));
        } else if (viewType == ItemEnum.WEATHER_LEFT_MESSAGE_ENUM.toNumber()) {
            //接收天气消息
            LeftWeatherChatItem item = new LeftWeatherChatItem(activity);
            itemViewHolder = new WeatherViewHolder(item.inflateView(parent));
        } else if (viewType == ItemEnum.CALENDAR_LEFT_MESSAGE_ENUM.toNumber()) {
            //接收日程卡片消息
            CalendarChatItem item = new CalendarChatItem(activity, adapter);
            // Only the received calendar item is given the adapter. The sent calendar branch
            // builds a CalendarWeatherChatItem from the context alone.
            itemViewHolder = new CalendarViewHolder(item.inflateView(parent));
        } else if (viewType == ItemEnum.CALENDAR_RIGHT_MESSAGE_ENUM.toNumber()) {
            //发送日程卡片消息
            CalendarWeatherChatItem item = new CalendarWeatherChatItem(activity);
            itemViewHolder = new CalendarViewHolder(item.inflateView(parent));
        } else if (viewType == ItemEnum.PERSON_LEFT_MESSAGE_ENUM.toNumber()) {
            //接收人员卡片消息
            PersonChatItem item = new PersonChatItem(activity);
            // Received and sent person rows use different item classes but share PersonViewHolder.
            // Cook rows follow the same pattern with CookViewHolder.
            itemViewHolder = new PersonViewHolder(item.createView(parent));
        } else if (viewType == ItemEnum.PERSON_RIGHT_MESSAGE_ENUM.toNumber()) {
            //发送人员卡片消息
            PersonChatItemPlain item = new PersonChatItemPlain(activity);
            itemViewHolder = new PersonViewHolder(item.createView(parent));
        } else if (viewType == ItemEnum.NEWS_COOK_LEFT_MESSAGE_ENUM.toNumber()) {
            //接收新闻菜谱卡片消息
            CookChatItem item = new CookChatItem(activity);
            itemViewHolder = new CookViewHolder(item.createView(parent));
        } else if (viewType == ItemEnum.NEWS_COOK_RIGHT_MESSAGE_ENUM.toNumber()) {
            //发送新闻菜谱卡片消息
            CookChatItemSimple item = new CookChatItemSimple(activity);
            itemViewHolder = new CookViewHolder(item.createView(parent));
        } else if (viewType == ItemEnum.QUESTION_LEFT_SELECT_MESSAGE_ENUM.toNumber()) {
            QuestionChatItem item = new QuestionChatItem(activity);
            itemViewHolder = new QuestionViewHolder(item.createView(parent));
        }
        return itemViewHolder;
    }
}

/*
 * Binds a PersonViewHolder from a chat message whose extend payload parses to JSON, choosing the
 * path by its entity string. searchpeople shows a PersonListGroup of the people array. phonecall,
 * sendmessage and searchapp need the static XYAIChatActivityNew.activityResultListener: several
 * people are listed, while a single person or the first app triggers the listener directly and
 * hides the container. Flags stored in the message's extend values stop a later bind of the same
 * message from repeating that action, and the container tag holding the pid skips rebinding the
 * same message to the same holder.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.b;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galnovex.ai.xiaoyoulibrary.activity.XYAIChatActivityNew;
import com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemBase;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatMessageUtils;
import com.galnovex.ai.xiaoyoulibrary.ui.PersonListGroup;
import com.galnovex.sns.im.entity.YYMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜人 搜应用 chat item
 */

public abstract class PersonChatItemBase extends ChatItemBase {
    /**
     * Constructor context, passed to PersonListGroup and to the listener calls.
     */
    private Context context3;

    public PersonChatItemBase(Context context) {
        super(context);
        this.context3 = context;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, YYMessage yyMessage) {
        if(holder instanceof PersonViewHolder) {
            PersonViewHolder viewHolder = (PersonViewHolder) holder;
            // Skips when this holder already displays the message with this pid.
            if (viewHolder.container != null
                    && (viewHolder.container.getTag() != null && viewHolder.container.getTag()
                    .equals(yyMessage.getPid()))) {
                return;
            }
            JSONObject bean = null;
            try {
                bean = ChatMessageUtils.parseIntelligentResponse(yyMessage.getChatContent().getExtend());
                if (bean == null) {
                    // A null parse returns before the tag is set, so a later bind parses again.
                    return;
                }
                String text = bean.optString("text");
                // optString yields an empty string when entity is absent, so the equals checks
                // below cannot hit null and simply match nothing.
                String entity = bean.optString("entity");
                viewHolder.textView.setText(text);
                viewHolder.container.setTag(yyMessage.getPid());
                JSONArray peopleArray = bean.optJSONArray("people");
                // Cleared before every branch so a recycled holder drops the previous message's
                // list; branches that add nothing leave it empty.
                viewHolder.container.removeAllViews();
                // This branch does not depend on the listener; the empty last argument is the
                // message text, which only sendmessage supplies.
                if (entity.equals("searchpeople")) {
                    if (peopleArray != null && peopleArray.length() > 0) {
                        PersonListGroup listGroup = new PersonListGroup(context3, peopleArray, "searchpeople", "");
                        View view = listGroup.getView();
                        viewHolder.container.setVisibility(View.VISIBLE);
                        viewHolder.container.addView(view);
                    }
                } else if(XYAIChatActivityNew.activityResultListener != null) {
                    if (entity.equals("phonecall")) {
                        if (peopleArray != null && peopleArray.length() > 0) {
                            if(peopleArray.length() == 1) {
                                // 只有一个 不用显示,直接拨打电话
                                if(yyMessage.getExtendValue("phoneCallTag") == null || (!(boolean)yyMessage.getExtendValue("phoneCallTag"))) {
                                    XYAIChatActivityNew.activityResultListener.execute(context3, "contacts_call", peopleArray.optJSONObject(0), null);
                                    yyMessage.setExtendValue("phoneCallTag", true);
                                    viewHolder.container.setVisibility(View.GONE);
                                }
                            } else {
                                // Two or more matches are listed instead, with phonecall passed as
                                // the action name.
                                PersonListGroup listGroup = new PersonListGroup(context3, peopleArray, "phonecall", "");
                                View view = listGroup.getView();
                                viewHolder.container.setVisibility(View.VISIBLE);
                                viewHolder.container.addView(view);
                            }
                        }
                    } else if (entity.equals("sendmessage")) {
                        if (peopleArray != null && peopleArray.length() > 0) {
                            if(peopleArray.length() == 1) {
                                // 只有一个 不用显示,直接弹出发消息
                                if(yyMessage.getExtendValue("sendMessageTag") == null || (!(boolean)yyMessage.getExtendValue("sendMessageTag"))) {
                                    // The message text is written into the first person's JSON
                                    // before it goes to the listener as action_send_message; put
                                    // declares JSONException, which the surrounding try catches.
                                    peopleArray.optJSONObject(0).put("messageContent", bean.optString("message"));
                                    XYAIChatActivityNew.activityResultListener.execute(context3, "action_send_message", peopleArray.optJSONObject(0), null);
                                    yyMessage.setExtendValue("sendMessageTag", true);
                                    viewHolder.container.setVisibility(View.GONE);
                                }
                            } else {
                                // For several recipients the message text goes to PersonListGroup
                                // instead.
                                String message = bean.optString("message");
                                PersonListGroup listGroup = new PersonListGroup(context3, peopleArray, "sendmessage", message);
                                View view = listGroup.getView();
                                viewHolder.container.setVisibility(View.VISIBLE);
                                viewHolder.container.addView(view);
                            }
                        }
                    } else if (entity.equals("searchapp")) {
                        // Only the app array is read here; people is ignored for this entity.
                        JSONArray appArray = bean.optJSONArray("app");
                        // 只取第一个app
                        if (appArray != null && appArray.length() > 0) {
                            // 不用显示,直接进入到app详情
                            if (yyMessage.getExtendValue("openAppTag") == null || (!(boolean) yyMessage.getExtendValue("openAppTag"))) {
                                // Only index 0 is opened, even when more apps match.
                                XYAIChatActivityNew.activityResultListener.execute(context3, "action_open_app", appArray.optJSONObject(0), null);
                                yyMessage.setExtendValue("openAppTag", true);
                                viewHolder.container.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON failure is printed and leaves the holder as far as it got, with the tag
                // already set to this pid.
                e.printStackTrace();
            }
        }
    }
}

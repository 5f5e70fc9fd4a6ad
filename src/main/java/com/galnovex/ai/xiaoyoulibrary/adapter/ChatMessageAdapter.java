/*
 * Backs the chat RecyclerView with an ordered list of YYMessage and asks ItemEnum for a view type
 * and a holder per message. On each bind it fills the shared avatar and resend parts itself, then
 * hands the body to a ChatItemBase picked from the message type and the intent code parsed from
 * its extend data. The adapter is also the ChatMessageSink given to holders and chat items, so
 * they can append messages, scroll, and reach the PluginHost. The RecyclerView is only known after
 * addMessageAndAttach, and any scrolling before that call is skipped. Avatar background colors are
 * picked at random once per name and then cached.
 */
package com.galnovex.ai.xiaoyoulibrary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.activity.XYAIChatActivityNew;
import com.galnovex.ai.xiaoyoulibrary.chatItem.ItemEnum;
import com.galnovex.ai.xiaoyoulibrary.plugin.PluginHost;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatMessageUtils;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ChatMessageSink {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Returned through getConversation for items that need the hosting conversation.
     */
    private PluginHost conversation;
    /**
     * Null until addMessageAndAttach runs; addMessage, scrollToBottom and onBindViewHolder check
     * it before scrolling.
     */
    private RecyclerView recyclerView;

    private List<YYMessage> messages;
    /**
     * Must be set through setResendListener before a resend icon is tapped, because the click
     * handler calls it without a null check.
     */
    private ResendListener resendListener;

    //按成员名缓存无头像时使用的背景色
    JSONObject avatarColors=new JSONObject();


    public ChatMessageAdapter(Context context, PluginHost conversation) {
        this.context = context;
        this.conversation = conversation;
        messages = new ArrayList<>();
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Keeps the caller's list itself rather than a copy. Later addMessage and removeMessage calls
     * change that same list, and getMessages returns it.
     */
    public void setMessages(List<YYMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Stores the view, appends the message and jumps to the new last row; with 4 messages already
     * present, the new one is inserted and scrolled to at index 4.
     */
    public void addMessageAndAttach(YYMessage message, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        messages.add(message);
        notifyItemInserted(getItemCount() - 1);
        recyclerView.scrollToPosition(getItemCount() - 1);
    }

    @Override
    public void addMessage(YYMessage message) {
        messages.add(message);
        notifyItemInserted(getItemCount() - 1);
        if (recyclerView != null) {
            recyclerView.scrollToPosition(getItemCount() - 1);
        }
    }

    @Override
    public void scrollToBottom() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(getItemCount() - 1);
        }
    }

    /**
     * position must be a valid index; the rows after it shift up by one.
     */
    public void removeMessage(int position) {
        messages.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type i comes from getItemViewType, so ItemEnum maps the same code back to a
        // holder class. This adapter is passed in as the sink.
        return ItemEnum.getItemViewHolder(
                context,
                viewGroup,
                this,
                i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Binding runs in two stages: first the shared avatar and resend state, then a fresh chat
        // item built for this message fills in the content.
        YYMessage message = messages.get(i);
        bindHolder(viewHolder, message);
        // A new chat item is created on every bind rather than kept per holder.
        com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemBase chatItem = createChatItem(message);
        chatItem.initAdapter();
        chatItem.bind(viewHolder, message);

        // When the last row is bound and the view is known, the list jumps to it so that newly
        // shown messages stay in view.
        if (messages.size() == (i + 1) && recyclerView != null) {
            recyclerView.scrollToPosition(i);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes come from ItemEnum, so this method and onCreateViewHolder agree.
        YYMessage message = messages.get(position);
        return messageType(message);
    }

    public List<YYMessage> getMessages() {
        return messages;
    }

    /**
     * Only ChatItemViewHolder rows have avatar parts; other holders are left untouched here.
     */
    private void bindHolder(RecyclerView.ViewHolder viewHolder, final YYMessage message) {
        if (viewHolder instanceof com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder) {
            // Sent messages show the sender's avatar, looked up by fromId. Received ones always
            // show the fixed xy_icon.
            if (message.getDirection() == YYMessage.DIRECTION_SEND) {
                YYUser user = YYIMChatManager.getInstance().queryUser(message.getFromId());
                bindAvatar(user.getAvatar(), user.getName(), ((com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder) viewHolder).photo,
                        ((com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder) viewHolder).nameView);

                // Status 1 marks a sent message that needs resending, so the icon is shown and
                // wired. Otherwise the icon is hidden, so a recycled row does not keep a stale
                // icon.
                if (((com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder) viewHolder).resendIcon != null &&
                        message.getDirection() == YYMessage.DIRECTION_SEND &&
                        message.getStatus() == 1) {
                    ((com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder) viewHolder).resendIcon.setVisibility(View.VISIBLE);
                    ((com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder) viewHolder).resendIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // The resend callback may arrive off the UI thread, so hiding the icon
                            // is posted through the activity. That cast needs the adapter's
                            // context to be XYAIChatActivityNew.
                            resendListener.resend(message.get_id(), new YYIMCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    ((XYAIChatActivityNew) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            v.setVisibility(View.GONE);
                                        }
                                    });
                                    // Resetting status to 0 keeps the icon hidden when this
                                    // message is bound again.
                                    message.setStatus(0);
                                }

                                @Override
                                public void onProgress(int i, String s) {

                                }

                                @Override
                                public void onError(int i, String s) {
                                    // Failures are only logged; the icon stays visible so the user
                                    // can tap it again.
                                    if (!TextUtils.isEmpty(s)) {
                                        Log.d("resend_error", s);
                                    }
                                }
                            });
                        }
                    });
                } else if (((com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder) viewHolder).resendIcon != null) {
                    ((com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder) viewHolder).resendIcon.setVisibility(View.GONE);
                }
            } else {
                ((com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder) viewHolder).photo.setImageResource(
                        ResourceIds.drawable.xy_icon);
            }
        }
    }

    private int messageType(YYMessage message) {
        return ItemEnum.getMessageType(message);
    }

    /**
     * Picks the chat item class. For type 2, the intent code from the parsed extend data selects a
     * specialised item, usually with a separate sent and received variant; anything else goes to
     * the plain text items.
     */
    private com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemBase createChatItem(YYMessage message) {
        int intentCode = ChatMessageUtils.getIntentCode(ChatMessageUtils.parseIntelligentResponse(message.getChatContent().getExtend()));
        switch (message.getType()) {
            case 2:
                // Intent codes not listed below have no return in this switch, so they fall
                // through into the outer default branch.
                switch (intentCode) {
                    case 2:
                    case 121:
                        if (message.getDirection() == YYMessage.DIRECTION_SEND) {
                            return new com.galnovex.ai.xiaoyoulibrary.chatItem.text.RightTextChatItem(context);

                        } else {
                            //如果欢迎语特殊处理
                            if (message.getExtendValue("xywelcome") != null && message.getExtendValue("xywelcome").equals("true")) {
                                // A received greeting whose extend key xywelcome equals "true"
                                // gets the text item built with 1; other received texts in this
                                // path get 0.
                                return new com.galnovex.ai.xiaoyoulibrary.chatItem.text.TextChatItem(context, 1);
                            } else {
                                return new com.galnovex.ai.xiaoyoulibrary.chatItem.text.TextChatItem(context, 0);
                            }

                        }
                    case 123:
                        if (message.getDirection() == YYMessage.DIRECTION_SEND) {
                            return new com.galnovex.ai.xiaoyoulibrary.chatItem.calendar.CalendarWeatherChatItem(context);
                        } else {
                            return new com.galnovex.ai.xiaoyoulibrary.chatItem.calendar.CalendarChatItem(context, this);
                        }
                    case 122:
                        if (message.getDirection() == YYMessage.DIRECTION_SEND) {
                            return new com.galnovex.ai.xiaoyoulibrary.chatItem.weather.RightWeatherChatItem(context);
                        } else {
                            return new com.galnovex.ai.xiaoyoulibrary.chatItem.weather.LeftWeatherChatItem(context);
                        }
                    case 124:
                        if (message.getDirection() == YYMessage.DIRECTION_SEND) {
                            return new com.galnovex.ai.xiaoyoulibrary.chatItem.b.PersonChatItemPlain(context);
                        } else {
                            return new com.galnovex.ai.xiaoyoulibrary.chatItem.b.PersonChatItem(context);
                        }
                    case 125:
                        if (message.getDirection() == YYMessage.DIRECTION_SEND) {
                            return new com.galnovex.ai.xiaoyoulibrary.chatItem.a.CookChatItemSimple(context);
                        } else {
                            return new com.galnovex.ai.xiaoyoulibrary.chatItem.a.CookChatItem(context);
                        }
                    case 134:
                        // Question items use one class for both directions.
                        return new com.galnovex.ai.xiaoyoulibrary.chatItem.c.QuestionChatItem(context);
                }
            // Reached for every type other than 2, and for type 2 messages with an unlisted intent
            // code. The non-greeting received text here uses the one-argument TextChatItem
            // constructor, unlike the type 2 path.
            default:

                if (message.getDirection() == YYMessage.DIRECTION_SEND) {
                    return new com.galnovex.ai.xiaoyoulibrary.chatItem.text.RightTextChatItem(context);
                } else {
                    //如果欢迎语特殊处理
                    if (message.getExtendValue("xywelcome") != null && message.getExtendValue("xywelcome").equals("true")) {
                        return new com.galnovex.ai.xiaoyoulibrary.chatItem.text.TextChatItem(context, 1);
                    } else {
                        return new com.galnovex.ai.xiaoyoulibrary.chatItem.text.TextChatItem(context);
                    }

                }
        }

    }

    /**
     * An avatar URL that is not empty and not the literal "undefined" is loaded with Glide, and
     * the text overlay is cleared. Otherwise a rounded colored background with the last characters
     * of the name stands in.
     */
    private void bindAvatar(String avatar, String name, final ImageView photo, TextView textView) {

        if (!TextUtils.isEmpty(avatar) && !avatar.equals("undefined")) {
            Glide.with(context).load(avatar).centerCrop().into(photo);
            textView.setText("");
        } else {
            // The index is 0 to 4 and is only used when the name has no cached color yet.
            int index=(int)(Math.random()*5);
            String avartarColor=avatarColors.optString(name);
            // optString returns "" for a name not yet cached, which triggers picking and storing a
            // color.
            if(avartarColor.equals("")){
                String color=pickColor(index);
                avartarColor=color;
                try {
                    avatarColors.put(name,color);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            int borderColor = Color.parseColor(avartarColor);
            int fillColor = Color.parseColor(avartarColor);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(fillColor);
            gradientDrawable.setCornerRadius(60);

            // Border and fill share the same color, so the 1px stroke blends into the fill.
            gradientDrawable.setStroke(1, borderColor);

            photo.setImageDrawable(null);
            // setBackground needs API 16; below that, the cleared image is left with no background
            // set here.
            if (Build.VERSION.SDK_INT >= 16) {
                photo.setBackground(gradientDrawable);
            }

            int currLength=0;
            if(name!=null) {
                currLength = name.length();

            }
            // Shows the last two characters: "Alice" (length 5) gives substring(3, 5) = "ce". A
            // one-character name is shown whole, and a null or empty name shows nothing.
            if (currLength> 1) {
                textView.setText(name.substring(currLength-2, currLength));
            } else if (currLength < 1) {
                textView.setText("");
            } else {
                textView.setText(name);
            }

        }
    }

    /**
     * Maps an index to a hex color. An index with no case of its own, such as 2, keeps the initial
     * "#ff0000".
     */
    private String pickColor(int colorIndex){
        String color="#ff0000";
        switch (colorIndex){
            case 0:
                color="#0000ff";
                break;
            case 1:
                color="#b85fff";
                break;
            case 3:
                color="#ff33cc";
                break;
            case 4:
                color="#66ffff";
                break;
            case 5:
                color="#003366";
                break;

        }
        return color;
    }

    @Override
    public PluginHost getConversation() {
        return conversation;
    }

    public void setResendListener(ResendListener listener) {
        this.resendListener = listener;
    }

    /**
     * Implemented by the host to resend a stored message by its id and report the outcome through
     * the callback.
     */
    public interface ResendListener {
        void resend(int messageId, YYIMCallBack callBack);
    }
}

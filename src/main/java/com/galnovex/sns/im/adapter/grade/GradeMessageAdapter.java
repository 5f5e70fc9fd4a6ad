/*
 * Shows a list of messages, one row per message, with an avatar, a title, a time, a content
 * preview and an optional section header. setList swaps in a new list and refreshes the view.
 * getView reuses or inflates a row, resolves the title and avatar from the user or the chat group,
 * and builds the preview text by chat type and @-mention state. It then calls showModuleName,
 * which compares each message's status with the previous one to decide whether a header starts
 * there. A single AvatarManager is shared by all rows.
 */
package com.galnovex.sns.im.adapter.grade;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.message.YYMessageExtend;
import com.galnovex.sns.im.ui.emoji.util.EmojiUtil;
import com.galnovex.sns.im.util.IMMessageUtil;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class GradeMessageAdapter extends BaseAdapter{

    private final Context context;

    private List<YYMessage> list = new ArrayList<YYMessage>();

    private final AvatarManager avatarManager;

    public GradeMessageAdapter(Context context ) {
        super();
        this.context = context;
        AvatarBuild avatarBuild = new AvatarBuild(context);
        avatarBuild.setAvatarRadius((int) context.getResources()
                .getDimension(R.dimen.menu_avatar_width));
        avatarManager = avatarBuild.build();
    }

    /**
     * Returns the live list, so changes made through it show only after the adapter is notified.
     */
    public List<YYMessage> getList() {
        return list;
    }

    /**
     * Keeps the caller's list by reference instead of copying it, then refreshes the view.
     */
    public void setList(List<YYMessage> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.grade_item, parent ,false);
            convertView.setTag(new GradeViewHolder(convertView));
        }
        Object tag = convertView.getTag();
        // A convertView tagged with something else is returned as is, without binding.
        if(tag == null || !(tag instanceof GradeViewHolder)){
            return convertView;
        }

        GradeViewHolder holder = (GradeViewHolder) tag;

        YYMessage message = list.get(position);
        String title = "";
        YYUser user = message.getUser();
        if(user != null){
            title = user.getName();
        }
        String chatGroupId = message.getChatGroupId();
        // Rows are recycled, so the title's trailing mark is cleared before a branch may set a new
        // one.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if("groupchat".equals(message.getChat_type())){
            YYChatGroup yyChatGroup = message.getYyChatGroup();
            String groupName = "";
            if(yyChatGroup != null){
                groupName = yyChatGroup.getName();
            }
            // Group title rule: start from the sender's name. If that is empty, use the group
            // name, or the default group label when there is no group name. Otherwise a group name
            // other than that default replaces the sender's name. Sender A in group Team gives
            // Team; sender A with an empty group name stays A.
            holder.title.setText(title);
            if(TextUtils.isEmpty(holder.title.getText().toString())){
                holder.title.setText(TextUtils.isEmpty(groupName) ? context.getString(R.string.im_group) : groupName);
            }else if(!TextUtils.isEmpty(groupName) && !groupName.equals(context.getString(R.string.im_group))){
                holder.title.setText(groupName);
            }
            // The id prefix picks the mark and the avatar type: group gets a team mark and a team
            // avatar, jgroup a dealer mark, sgroup with the project scene a project mark, and
            // anything else a plain muc avatar. chatGroupId must be non-null here.
            if(chatGroupId.startsWith("group")){
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.group_mark) , null);
                // This setting is made on the avatar manager shared by all rows.
                avatarManager.setCenterInBitmapResId(R.drawable.contacts_ic_my_team);
                avatarManager.loadAvatarOnRoute(yyChatGroup, AvatarType.team, holder.icon);
            }else if(chatGroupId.startsWith("jgroup")){
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.dealer_mark) , null);
                avatarManager.loadAvatarOnRoute(yyChatGroup, AvatarType.muc, holder.icon);
            }else if(chatGroupId.startsWith("sgroup") && JUMPHelper.getSgroupSence(chatGroupId).equals("project")){
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.im_project_mark) , null);
                avatarManager.loadAvatarOnRoute(yyChatGroup, AvatarType.muc, holder.icon);
            }else{
                avatarManager.loadAvatarOnRoute(yyChatGroup, AvatarType.muc, holder.icon);
            }
        }else{
            avatarManager.loadAvatarOnRoute(user, AvatarType.user, holder.icon);
            holder.title.setText(title);
            // One-to-one chats without an @-mention get the special mark on the title.
            if(!message.isAT() && message.getChat_type().equals("chat")){
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.special_mark_big) , null);
            }
        }
        // A date of 0 leaves the time blank.
        holder.time.setText(message.getDate() == 0? "" : TimeUtil.parseTimeSketchy(message.getDate()));
        if(message.isAT()){
            if(message.getChat_type().equals("groupchat")){
                YYMessageExtend extendBean = message.getChatContent().getExtendBean();
                String replyUserName = "";
                if(null != extendBean && null != extendBean.getReplyMessage()
                        && !TextUtils.isEmpty(extendBean.getReplyMessage().getFrom())){
                    YYUser queryUser = YYIMChatManager.getInstance().queryUser(extendBean.getReplyMessage().getFrom());
                    replyUserName = null != queryUser ? "@" + queryUser.getName() : "";
                }
                // For an @-mention in a group, the preview prefix is the sender, a colon, then @
                // and the replied-to user's name when that user is found: A mentioning B gives
                // "A:@B ". The current user's @name and the @-all token are then shown in red.
                StringBuilder name = new StringBuilder(title).append(":").append(replyUserName).append(" ");
                SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder(IMMessageUtil.genChatContent(context, message.getChatContent(), name.toString(), true, getTextSize()));
                //高亮显示自己
                spannableStringBuilder = ContentParser.getHighLightString2(spannableStringBuilder, spannableStringBuilder.toString(), "@" + UserInfoManager.getInstance().getUserName(), context.getResources().getColor(R.color.red_text_color));
                //高亮显示所有人
                spannableStringBuilder = ContentParser.getHighLightString2(spannableStringBuilder, spannableStringBuilder.toString(), "@所有人", context.getResources().getColor(R.color.red_text_color));
                holder.content.setText(spannableStringBuilder);
            }
        }else if(message.getChat_type().equals("groupchat")){
            //如果是被关注的群消息
            String prefix = "[ [关注] "+title+"] ";
            // Messages from a followed group get a red bracketed prefix with the sender's name,
            // converted for emoji and followed by the content.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(EmojiUtil.convertNormalStringToSpannableString(context, prefix, getTextSize()));
            spannableStringBuilder.append(IMMessageUtil.genChatContent(context, message.getChatContent(), "", true, getTextSize()));
            spannableStringBuilder = ContentParser.getHighLightString2(spannableStringBuilder, spannableStringBuilder.toString(), prefix, context.getResources().getColor(R.color.red_text_color));
            holder.content.setText(spannableStringBuilder);
        }else{
            holder.content.setText(IMMessageUtil.genChatContent(context, message.getChatContent(), "", true, getTextSize(), 50, message));
        }

        showModuleName(position, holder);
        return convertView;
    }

    //显示大分组名称
    private void showModuleName(int position , GradeViewHolder holder){
        // Header rule: row 0 always shows a header, labeled by its own status. Later rows show the
        // last-week header only when the previous status is below 2 and this one is 2 or more.
        // Statuses 0, 1, 3, 4 give headers at rows 0 and 2 only.
        YYMessage yyMessage = list.get(position);
        if(position == 0 ){
            holder.module.setVisibility(View.VISIBLE);
            holder.module.setText(yyMessage.getStatus() >= 2?  R.string.last_week_msg : R.string.latest_msg);
        }else {
            YYMessage pre = list.get(position - 1);
            if (pre.getStatus() >= 2) {
                holder.module.setVisibility(View.GONE);
            }else{
                if(yyMessage.getStatus() >= 2){
                    holder.module.setVisibility(View.VISIBLE);
                    holder.module.setText(R.string.last_week_msg);
                }else {
                    holder.module.setVisibility(View.GONE);
                }
            }
        }
    }

    private int getTextSize() {
        // Read from resources on each call and truncated to an int pixel size.
        return (int) context.getResources().getDimension(R.dimen.list_content);
    }
}

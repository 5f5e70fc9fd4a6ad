/*
 * Binds a mixed list of search results to a ListView. Each SearchValue carries a
 * SearchResultTypeEnum, and that type drives the row: its ordinal is the view type, it picks the
 * layout and view holder when a row is first inflated, and it picks the branch in loadData that
 * fills that holder. updateUI swaps in a new list and query key and refreshes the list.
 * getHighLinghtText turns a field into styled text, trimmed around the key and with the key
 * coloured. One AvatarManager serves every row, and some branches set a placeholder on it just
 * before loading an avatar.
 */
package com.galnovex.sns.im.adapter.search;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.adapter.search.viewholder.AddressSearchViewHolder;
import com.galnovex.sns.im.adapter.search.viewholder.BaseSearchViewHolder;
import com.galnovex.sns.im.adapter.search.viewholder.ChatGroupSearchViewHolder;
import com.galnovex.sns.im.adapter.search.viewholder.MediaViewHolder;
import com.galnovex.sns.im.adapter.search.viewholder.MessageSearchViewHolder;
import com.galnovex.sns.im.adapter.search.viewholder.ModuleSearchViewHolder;
import com.galnovex.sns.im.adapter.search.viewholder.MoreSearchViewHolder;
import com.galnovex.sns.im.adapter.search.viewholder.PublicAccountViewHolder;
import com.galnovex.sns.im.adapter.search.viewholder.UserSearchChatViewHolder;
import com.galnovex.sns.im.adapter.search.viewholder.UserSearchViewHolder;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.SearchValue;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.IMMessageUtil;
import com.galnovex.sns.im.util.TimeUtil;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.YMStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row's holder is stored as the view's tag, so a recycled view is rebound by loadData without
 * being inflated again.
 */
public class SearchResultAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 until updateUI supplies a list. updateUI replaces this
     * reference with the caller's list rather than copying its items.
     */
    private List<SearchValue> mSearchResultList = new ArrayList<SearchValue>();
    private Context context;
    /**
     * Search text used for highlighting and for the network-search label. The constructor sets it
     * to "" and updateUI turns an empty key into "", but setKey stores whatever it is given.
     */
    private String key;
    /**
     * In message rows this flag switches the subject. For group chats, true shows the sender (opp)
     * instead of the group. For chats with one's own id, true shows the sender unless the message
     * was received. For single chats, true shows the result's own name and avatar instead of the
     * opp.
     */
    private boolean mIsShowRosterIcon;// 聊天记录中是否显示原始的聊天对象在roster中的头像

    /**
     * One manager for all rows. Branches that need a particular centre or pre-show bitmap set it
     * right before the load call it is meant for.
     */
    private AvatarManager avatarManager;

    /**
     * Key begins as "" so highlighting does nothing until updateUI or setKey supplies a query.
     */
    public SearchResultAdapter(Context context, boolean isShowRosterIcon) {
        this.context = context;
        mIsShowRosterIcon = isShowRosterIcon;
        this.key = "";

        // 初始化头像管理器
        AvatarBuild avatarBuild = new AvatarBuild(context);
        // getDimension returns pixels as a float, and the int cast drops the fraction, e.g. 40.5
        // becomes 40.
        avatarBuild.setAvatarRadius((int)context.getResources().getDimension(R.dimen.search_item_avatar_size)).setDefaultUserIcon();
        avatarManager = avatarBuild.build();
    }

    /**
     * A null list is ignored completely, and in that case the key is not updated either. Otherwise
     * the key and list are replaced together before notifyDataSetChanged, so the redrawn rows
     * highlight the new key.
     */
    public void updateUI(List<SearchValue> searchResult, String key) {
        if (searchResult != null) {
            this.key = TextUtils.isEmpty(key) ? "" : key;
            mSearchResultList = searchResult;
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the key without notifying the list, so rows already shown keep their old highlighting
     * until they are bound again.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public int getCount() {
        // The list is never null after construction, so this is safe to call before updateUI and
        // then returns 0.
        return mSearchResultList.size();
    }

    @Override
    public Object getItem(int i) {
        return mSearchResultList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids are not stable when updateUI replaces the list.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per enum constant, so the ListView only hands back a recycled view that
        // was inflated for the same result type.
        return SearchResultTypeEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the USER ordinal when the position is outside the list. For example,
        // position 5 in a 3-item list gives USER.
        int type = SearchResultTypeEnum.USER.ordinal();
        if (position >= 0 && mSearchResultList != null && position < mSearchResultList
            .size()
            && mSearchResultList != null) {
            type = mSearchResultList.get(position).getSearchResultType().ordinal();
        }
        return type;
    }

    /**
     * Inflates a layout and holder only when no view is recycled. Because getItemViewType keys
     * recycling on the same enum, a recycled view already has the right holder type for loadData's
     * cast.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BaseSearchViewHolder holder;

        if (convertView == null) {
            switch (mSearchResultList.get(position).getSearchResultType()) {
                // To-do items get their own layout but reuse MessageSearchViewHolder. loadData
                // null-checks icon2 for this holder, since the other message layout is bound
                // through the same class.
                case TODO_ITEMS:
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_todo_result_item, null);
                    holder = new MessageSearchViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case RECENT_CONTACTS_CHAT:
                case USER_CHAT:
                    // The chat variant of the user row has a tochat button, which loadData wires
                    // to open a conversation.
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_double_user_result_item_chat, null);
                    holder = new UserSearchChatViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case RECENT_CONTACTS:
                case USER:
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_double_user_result_item, null);
                    holder = new UserSearchViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                // Chat groups, teams, the file assistant and the XIAO_YOU entry all share this
                // single-line layout and ChatGroupSearchViewHolder, and differ only in how
                // loadData fills them.
                case CHATGROUP:
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_user_result_item, null);
                    holder = new ChatGroupSearchViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case TEAM:
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_user_result_item, null);
                    holder = new ChatGroupSearchViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case FILE_ASSISTANT_MESSAGE:
                case XIAO_YOU:
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_user_result_item, null);
                    holder = new ChatGroupSearchViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                // All message kinds share one layout and holder. loadData then branches on the
                // chat type string rather than on these enum values.
                case TEAM_MESSGAE:
                case GROUP_MESSAGE:
                case SYS_MESSAGE:
                case NOTIFY_MESSAGE:
                case PUB_ACCOUNT_MESSGAE:
                case MESSAGE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, null);
                    holder = new MessageSearchViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case MODULE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_result_module_name, null);
                    holder = new ModuleSearchViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case MORE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_result_more_view, null);
                    holder = new MoreSearchViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case ADDRESS:
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_result_address_item, null);
                    holder = new AddressSearchViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case PUBLIC_ACCOUNT:
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_user_result_item, null);
                    holder = new PublicAccountViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case FILE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.file_item, null);
                    holder = new MediaViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                // Network search reuses the "more" layout. Its text is built from the current key
                // in loadData.
                case NET_SEARCH:
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_result_more_view, null);
                    holder = new MoreSearchViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                default:
                    break;
            }
        }

        // Binding happens only when the view carries a BaseSearchViewHolder tag, which each case
        // above sets right after inflating.
        if (convertView != null && convertView.getTag() != null && convertView
            .getTag() instanceof BaseSearchViewHolder) {
            loadData(position, convertView);
        }

        return convertView;
    }

    /**
     * 获取高亮后的文字
     */
    private SpannableStringBuilder getHighLinghtText(String text, int messageType, YYMessageContent chatContent) {
        // Null or empty input becomes "", so the steps below never work on null.
        text = TextUtils.isEmpty(text) ? "" : text;
        String result = text;
        if (!TextUtils.isEmpty(key)) {
            // If the key starts after index 13, the text is cut to start 13 characters before it
            // and "..." is prefixed. For example, a key at index 20 keeps text from index 7
            // onward. A key at index 13 or earlier, or one not found (-1), leaves the text whole.
            int textIndex = text.indexOf(key);
            if (textIndex > 13) {
                textIndex = textIndex - 13;
                result = "..." + text.substring(textIndex, text.length());
            }
        }

        // Text that already contains the merged-message string resource is styled as it is. Other
        // text is first rendered through IMMessageUtil at the list_content text size, converted
        // with sp2px.
        if (!result.contains(context.getString(R.string.im_merge_search_message_content))) {
            if (chatContent != null) {
                // When message content is given, the result comes from that content alone, so the
                // trimmed text and its "..." prefix are dropped for these rows.
                result = String.valueOf(IMMessageUtil.genChatContent(YYIMChat.getInstance().getAppContext(), chatContent,
                    DensityUtils.sp2px(context, context.getResources().getDimension(R.dimen.list_content))));
            } else {
                // Without message content, the trimmed text is rendered according to messageType,
                // with false passed as the fourth argument.
                result = String.valueOf(IMMessageUtil.genChatString(context, result, messageType, false, DensityUtils
                    .sp2px(context, context.getResources().getDimension(R.dimen.list_content))));
            }
        }

        // The final string, the key and the blue_normal colour go to YMStringUtils.initStyle,
        // whose span is what rows display.
        return YMStringUtils.initStyle(result, key, context.getResources().getColor(R.color.blue_normal));
    }

    /**
     * Fills the recycled holder from the SearchValue at this position. Each branch casts the
     * holder to the class that getView created for the same type.
     */
    private void loadData(final int position, View convertView) {
        final SearchValue result = mSearchResultList.get(position);
        BaseSearchViewHolder baseViewHolder = (BaseSearchViewHolder)convertView.getTag();

        // Both branches are needed because views are recycled. A view that was once the last row
        // would otherwise keep its divider after moving elsewhere in the list.
        if (position == mSearchResultList.size() - 1) {// 最后一项显示分割线
            if (baseViewHolder.divede != null) {
                baseViewHolder.divede.setVisibility(View.VISIBLE);
            }
        } else {
            if (baseViewHolder.divede != null) {
                baseViewHolder.divede.setVisibility(View.GONE);
            }
        }

        switch (result.getSearchResultType()) {
            case ADDRESS:
                // The name is highlighted against the key. The telephone and department fields are
                // set as plain text, with the telephone taken from getPhoto.
                AddressSearchViewHolder holder0 = (AddressSearchViewHolder)baseViewHolder;
                holder0.name.setText(getHighLinghtText(result.getName(), result.getMessageType(), null));
                holder0.telephone.setText(result.getPhoto());
                holder0.department.setText(result.getDepartment());

                avatarManager.loadAvatarOnRoute(result, AvatarType.user, holder0.icon);
                break;
            case CHATGROUP:
                final ChatGroupSearchViewHolder viewHolder = (ChatGroupSearchViewHolder)baseViewHolder;
                // Clears any group mark left on the name by the previous binding of this recycled
                // view, before the id prefix decides whether to add one.
                viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // The displayed name arrives through a callback, and only onSuccess writes it,
                // highlighted with the key. The error and progress callbacks do nothing, so no
                // name is written when loading fails.
                YYChatGroup.dynamicLoadName(result.getName(), result.getId(), new YYIMCallBack<String>() {
                    @Override
                    public void onSuccess(String name) {
                        viewHolder.name.setText(getHighLinghtText(name, result.getMessageType(), null));
                    }
                    @Override
                    public void onError(int i, String s) {}
                    @Override
                    public void onProgress(int i, String s) {}
                });
                //设置显示样式
                if (result.getId().startsWith("group")) {
                    viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.group_mark), null);

                    avatarManager.setCenterInBitmapResId(R.drawable.contacts_ic_my_team);
                    avatarManager.loadAvatarOnRoute(result, AvatarType.team, viewHolder.icon);
                } else if (result.getId().startsWith("jgroup")) {
                    viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.dealer_mark), null);

                    avatarManager.loadAvatarOnRoute(result, AvatarType.muc, viewHolder.icon);
                } else if (result.getId().startsWith("sgroup")) {
                    viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.im_project_mark), null);

                    avatarManager.loadAvatarOnRoute(result, AvatarType.muc, viewHolder.icon);
                } else {
                    avatarManager.loadAvatarOnRoute(result, AvatarType.muc, viewHolder.icon);
                }
                // The subtitle is shown only when an extra name exists. It is built as the string
                // resource prefix plus the extra name, then highlighted like the title.
                if (TextUtils.isEmpty(result.getExtraName())) {
                    viewHolder.subtitle.setVisibility(View.GONE);
                } else {
                    viewHolder.subtitle.setVisibility(View.VISIBLE);
                    String extraname = context.getResources().getString(R.string.im_show_chat_group_extra_name) + result.getExtraName();
                    viewHolder.subtitle.setText(getHighLinghtText(extraname, result.getMessageType(), null));
                }
                break;
            case XIAO_YOU:
                // The avatar comes from an inline IUser built from the opp name, the jid and the
                // opp icon. The title is always the fixed string resource and ignores the key.
                ChatGroupSearchViewHolder holder3a = (ChatGroupSearchViewHolder)baseViewHolder;
                avatarManager.loadAvatarOnRoute(new IUser() {
                    @Override
                    public String getName() {
                        return result.getOppName();
                    }
                    @Override
                    public String getId() {
                        return result.getJid();
                    }
                    @Override
                    public String getIcon() {
                        return result.getOppIcon();
                    }
                }, AvatarType.user, holder3a.icon);
                holder3a.name.setText(R.string.xy_ai_chat_title);
                break;
            case TEAM:
                // Teams always use the team avatar type, with the team icon set as the centred
                // bitmap just before loading.
                ChatGroupSearchViewHolder holder3 = (ChatGroupSearchViewHolder)baseViewHolder;

                avatarManager.setCenterInBitmapResId(R.drawable.contacts_ic_my_team);
                avatarManager.loadAvatarOnRoute(result, AvatarType.team, holder3.icon);

                holder3.name.setText(getHighLinghtText(result.getName(), result.getMessageType(), null));
                if (TextUtils.isEmpty(result.getExtraName())) {
                    holder3.subtitle.setVisibility(View.GONE);
                } else {
                    holder3.subtitle.setVisibility(View.VISIBLE);
                    String extraname = context.getResources().getString(R.string.im_show_chat_group_extra_name) + result.getExtraName();
                    holder3.subtitle.setText(getHighLinghtText(extraname, result.getMessageType(), null));
                }
                break;
            case FILE_ASSISTANT_MESSAGE:
                //设置名称
                ChatGroupSearchViewHolder holder4 = (ChatGroupSearchViewHolder)baseViewHolder;
                holder4.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.file_transfer_assistant));
                holder4.name.setText(R.string.file_transfer_assistant);
                break;
            case PUBLIC_ACCOUNT: {
                PublicAccountViewHolder holder8 = (PublicAccountViewHolder)baseViewHolder;
                holder8.name.setText(getHighLinghtText(result.getName(), result.getMessageType(), null));
                // Ids are compared exactly. "notify_app" and "spaceassistant" get fixed drawables
                // with no avatar load. "netconference" and all other ids load a pubaccount avatar,
                // each with its own centred bitmap set first.
                if (result.getId().equals("notify_app")) {
                    holder8.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_notice_app));
                } else if (result.getId().equals("netconference")) {// 视频会议
                    avatarManager.setCenterInBitmapResId(R.drawable.video_pub_account_icon);
                    avatarManager.loadAvatarOnRoute(result, AvatarType.pubaccount, holder8.icon);
                } else if (result.getId().equals("spaceassistant")) {// 空间小助手
                    holder8.icon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.icon_space_assistant));
                } else {
                    avatarManager.setCenterInBitmapResId(R.drawable.default_im_pubaccount_icon);
                    avatarManager.loadAvatarOnRoute(result, AvatarType.pubaccount, holder8.icon);
                }
                break;
            }
            case FILE: {
                MediaViewHolder holder9 = (MediaViewHolder)baseViewHolder;
                holder9.name.setText(getHighLinghtText(result.getName(), result.getMessageType(), null));
                // Shows the full time and the formatted file size, joined by two spaces.
                String fileDesc = TimeUtil.parseTimeFully(result.getDate()) + "  " + FileUtil.formatFileSize(result.getSize());
                holder9.date.setText(fileDesc);
                // The author line is HTML with two font colours. The name comes from looking up
                // the result's user id through YYIMChatManager.
                holder9.author
                    .setText(Html.fromHtml("<font color=\"#b7c0c7\">来自</><font color=\"#292f33\">" + YYIMChatManager.getInstance()
                        .queryUser(result.getUserid()).getName() + "</>"));
                // The file-type icon is chosen by FileUtil from the file name.
                holder9.icon.setImageDrawable(context.getResources().getDrawable(FileUtil.getFileIcon(result.getName())));
                break;
            }
            case RECENT_CONTACTS_CHAT:
            case USER_CHAT:
                UserSearchChatViewHolder holder13 = (UserSearchChatViewHolder)baseViewHolder;

                // The name is highlighted against the key. The avatar loads from the result itself
                // as a user.
                holder13.name.setText(getHighLinghtText(result.getName(), result.getMessageType(), null));

                avatarManager.loadAvatarOnRoute(result, AvatarType.user, holder13.icon);

                // The listener is replaced on every bind so it captures this row's result. It
                // opens ChatActivity with the result's id and chat type, and -1 as the initial
                // message date.
                holder13.tochat.setOnClickListener(new AntiFastClickListener() {
                    @Override
                    protected void onValidClick(View v) {
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("EXTRA_CHAT_GROUP_ID", result.getId());
                        intent.putExtra("EXTRA_CHAT_GROUP_TYPE", result.getChatType());
                        intent.putExtra("EXTRA_INIT_MESSAGE_DATE", -1);
                        context.startActivity(intent);
                    }
                });
                // The label view exists only in some layouts. Admin is checked first, so a user
                // who is both admin and leader shows the owner label.
                if (holder13.tv_admin != null) {
                    if (result.isAdmin()) {
                        holder13.tv_admin.setText(R.string.im_owner);
                        holder13.tv_admin.setVisibility(View.VISIBLE);
                    } else if (result.isLeader()) {
                        holder13.tv_admin.setText(R.string.im_fuzeren);
                        holder13.tv_admin.setVisibility(View.VISIBLE);
                    } else {
                        holder13.tv_admin.setVisibility(View.GONE);
                    }
                }
                // The department is hidden when it is null or its string form is empty. toString
                // is needed because isNotEmptyOrNull is called with a String.
                if (result.getDepName() != null && StringUtil.isNotEmptyOrNull(result.getDepName().toString())) {
                    holder13.depName.setText(result.getDepName());
                    holder13.depName.setVisibility(View.VISIBLE);
                } else {
                    holder13.depName.setVisibility(View.GONE);
                }
                // The organisation view is optional in the layout. When present, it is hidden for
                // an empty or null name so recycled rows do not keep an old value.
                if (holder13.search_result_org_name != null) {
                    if (StringUtil.isNotEmptyOrNull(result.getOrgName())) {
                        holder13.search_result_org_name.setText(result.getOrgName());
                        holder13.search_result_org_name.setVisibility(View.VISIBLE);
                    } else {
                        holder13.search_result_org_name.setVisibility(View.GONE);
                    }

                }
                break;
            case TEAM_MESSGAE:
            case GROUP_MESSAGE:
            case SYS_MESSAGE:
            case NOTIFY_MESSAGE:
            case PUB_ACCOUNT_MESSGAE:
            case MESSAGE:
                final MessageSearchViewHolder viewHolder1 = (MessageSearchViewHolder)baseViewHolder;
                // Clears marks from an earlier binding. Only the groupchat branch without the
                // roster flag adds one back.
                viewHolder1.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // Message rows show the detailed timestamp for every chat type.
                viewHolder1.date.setText(TimeUtil.parseTimeDetail(result.getDate()));
                // The chat type string decides the title and avatar, in this order: "groupchat",
                // "systemchat", "pubaccountchat", an id equal to the current user's id, then
                // everything else as a single chat.
                if ("groupchat".equals(result.getChatType())) {
                    // With the roster flag set, the sender (opp) is shown instead of the group, so
                    // the group name lookup and marks are skipped.
                    if (mIsShowRosterIcon) {
                        viewHolder1.name.setText(result.getOppName());
                        avatarManager.loadAvatarOnRoute(new IUser() {
                            @Override
                            public String getName() {
                                return result.getOppName();
                            }
                            @Override
                            public String getId() {
                                return result.getOppId();
                            }
                            @Override
                            public String getIcon() {
                                return result.getOppIcon();
                            }
                        }, AvatarType.user, viewHolder1.icon);
                    } else {
                        // Same as the CHATGROUP row, except the resolved name is set without
                        // highlighting.
                        YYChatGroup.dynamicLoadName(result.getName(), result.getId(), new YYIMCallBack<String>() {
                            @Override
                            public void onSuccess(String groupName) {
                                viewHolder1.name.setText(groupName);
                            }
                            @Override
                            public void onError(int i, String s) {}
                            @Override
                            public void onProgress(int i, String s) {}
                        });

                        //设置显示样式
                        if (result.getId().startsWith("group")) {
                            viewHolder1.name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.group_mark), null);
                            avatarManager.setCenterInBitmapResId(R.drawable.contacts_ic_my_team);
                            avatarManager.loadAvatarOnRoute(result, AvatarType.team, viewHolder1.icon);
                        } else if (result.getId().startsWith("jgroup")) {
                            viewHolder1.name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.dealer_mark), null);
                            avatarManager.loadAvatarOnRoute(result, AvatarType.muc, viewHolder1.icon);
                        } else if (result.getId().startsWith("sgroup")) {
                            viewHolder1.name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.im_project_mark), null);
                            avatarManager.loadAvatarOnRoute(result, AvatarType.muc, viewHolder1.icon);
                        } else {
                            avatarManager.loadAvatarOnRoute(result, AvatarType.muc, viewHolder1.icon);
                        }
                    }
                } else if ("systemchat".equals(result.getChatType())) {// 系统消息
                    // System messages use a fixed icon and a literal title, ignoring the result's
                    // name.
                    viewHolder1.icon.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.icon_system_message));
                    viewHolder1.name.setText("系统消息");

                } else if ("pubaccountchat".equals(result.getChatType())) {
                    // The result's name is set first. Only "notify_app" overrides it with a string
                    // resource, while the other ids change just the icon.
                    String name = result.getName();
                    viewHolder1.name.setText(name);
                    if (result.getId().equals("notify_app")) {
                        viewHolder1.name.setText(R.string.im_app_notify);
                        viewHolder1.icon.setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.icon_notice_app));
                    } else if (result.getId().equals("netconference")) {// 视频会议
                        avatarManager.setCenterInBitmapResId(R.drawable.video_pub_account_icon);
                        avatarManager.loadAvatarOnRoute(result, AvatarType.pubaccount, viewHolder1.icon);
                    } else if (result.getId().equals("spaceassistant")) {// 空间小助手
                        viewHolder1.icon.setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.icon_space_assistant));
                    } else {
                        avatarManager.setCenterInBitmapResId(R.drawable.default_im_pubaccount_icon);
                        avatarManager.loadAvatarOnRoute(result, AvatarType.pubaccount, viewHolder1.icon);
                    }
                } else if (result.getId().equals(YYIMSessionManager.getInstance().getUserId())) {//自己的消息
                    if (mIsShowRosterIcon) {//头像显示来源
                        // Requires getMessage() to be non-null here. Received messages show the
                        // fixed icon with the assistant title, and other directions show the
                        // sender.
                        if (result.getMessage().getDirection().equals(YYMessage.DIRECTION_RECEIVE)) {//消息方向
                            viewHolder1.icon.setImageDrawable(context.getResources()
                                    .getDrawable(R.drawable.me_protocal_icon));
                            viewHolder1.name.setText(R.string.file_transfer_assistant);
                        } else {
                            //名称和头像
                            viewHolder1.name.setText(result.getOppName());
                            avatarManager.loadAvatarOnRoute(new IUser() {
                                @Override
                                public String getName() {
                                    return result.getOppName();
                                }
                                @Override
                                public String getId() {
                                    return result.getOppId();
                                }
                                @Override
                                public String getIcon() {
                                    return result.getOppIcon();
                                }
                            }, AvatarType.user, viewHolder1.icon);
                        }
                    } else {
                        viewHolder1.icon.setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.file_transfer_assistant));
                        viewHolder1.name.setText(R.string.file_transfer_assistant);
                    }
                } else {//单聊
                    // For single chats the roster flag flips the subject. True shows the result's
                    // own name and avatar, and false shows the other party built from the opp
                    // fields.
                    if (mIsShowRosterIcon) {
                        avatarManager.loadAvatarOnRoute(result, AvatarType.user, viewHolder1.icon);
                        viewHolder1.name.setText(result.getName());
                    } else {
                        viewHolder1.name.setText(result.getOppName());
                        avatarManager.loadAvatarOnRoute(new IUser() {
                            @Override
                            public String getName() {
                                return result.getOppName();
                            }
                            @Override
                            public String getId() {
                                return result.getOppId();
                            }
                            @Override
                            public String getIcon() {
                                return result.getOppIcon();
                            }
                        }, AvatarType.user, viewHolder1.icon);
                    }
                }
                // The text to highlight comes from getEmail(). When a message is attached, its
                // chat content is passed too, so getHighLinghtText renders that content instead of
                // the trimmed text.
                viewHolder1.info.setText(getHighLinghtText(result.getEmail(), result.getMessageType(), result.getMessage() != null ? result.getMessage().getChatContent() : null));
                break;
            case USER:
                UserSearchViewHolder holder5 = (UserSearchViewHolder)baseViewHolder;
                // Same user fields as the chat row, minus the tochat button.
                holder5.name.setText(getHighLinghtText(result.getName(), result.getMessageType(), null));
                if (holder5.tv_admin != null) {
                    if (result.isAdmin()) {
                        holder5.tv_admin.setText(R.string.im_owner);
                        holder5.tv_admin.setVisibility(View.VISIBLE);
                    } else if (result.isLeader()) {
                        holder5.tv_admin.setText(R.string.im_fuzeren);
                        holder5.tv_admin.setVisibility(View.VISIBLE);
                    } else {
                        holder5.tv_admin.setVisibility(View.GONE);
                    }
                }
                if (result.getDepName() != null && StringUtil.isNotEmptyOrNull(result.getDepName().toString())) {
                    holder5.depName.setText(result.getDepName());
                    holder5.depName.setVisibility(View.VISIBLE);
                } else {
                    holder5.depName.setVisibility(View.GONE);
                }
                if (holder5.search_result_org_name != null) {
                    if (StringUtil.isNotEmptyOrNull(result.getOrgName())) {
                        holder5.search_result_org_name.setText(result.getOrgName());
                        holder5.search_result_org_name.setVisibility(View.VISIBLE);
                    } else {
                        holder5.search_result_org_name.setVisibility(View.GONE);
                    }

                }
                avatarManager.loadAvatarOnRoute(result, AvatarType.user, holder5.icon);
                break;
            case RECENT_CONTACTS:
                UserSearchViewHolder holder6 = (UserSearchViewHolder)baseViewHolder;
                holder6.name.setText(getHighLinghtText(result.getName(), result.getMessageType(), null));
                // Unlike USER rows, the department is shown whenever it is non-null, even if
                // empty, and no admin or leader label is set.
                if (result.getDepName() != null) {
                    holder6.depName.setText(result.getDepName());
                    holder6.depName.setVisibility(View.VISIBLE);
                } else {
                    holder6.depName.setVisibility(View.GONE);
                }
                if (holder6.search_result_org_name != null) {
                    if (StringUtil.isNotEmptyOrNull(result.getOrgName())) {
                        holder6.search_result_org_name.setText(result.getOrgName());
                        holder6.search_result_org_name.setVisibility(View.VISIBLE);
                    } else {
                        holder6.search_result_org_name.setVisibility(View.GONE);
                    }

                }
                avatarManager.loadAvatarOnRoute(result, AvatarType.user, holder6.icon);
                break;
            case TODO_ITEMS:
                MessageSearchViewHolder viewHolder2 = (MessageSearchViewHolder)baseViewHolder;
                // The second icon is used only when the layout has it and IMHelper marks the item
                // as a team or system to-do. Each path sets its own pre-show bitmap before
                // loading, so the placeholder matches the icon being loaded.
                if (viewHolder2.icon2 != null && IMHelper.isTeamOrSystemTodoItem(result.getItem())) {
                    viewHolder2.icon2.setVisibility(View.VISIBLE);
                    viewHolder2.icon.setVisibility(View.GONE);

                    avatarManager.setPreShowBitmap(R.drawable.avatar_default);
                    avatarManager.loadAvatarOnRoute(result.getItem().getOriginUser(), AvatarType.user, viewHolder2.icon2);
                } else {
                    // The main icon is made visible again because a recycled row may have hidden
                    // it on the team or system path.
                    if (viewHolder2.icon2 != null) {
                        viewHolder2.icon2.setVisibility(View.GONE);
                    }
                    viewHolder2.icon.setVisibility(View.VISIBLE);

                    avatarManager.setPreShowBitmap(R.drawable.app_notify_default_icon);
                    // The app icon loads as a plain image. A missing icon is passed as "" so
                    // ImageLoadEntity never receives null.
                    avatarManager.loadAvatarOnRoute(new ImageLoadEntity(TextUtils.isEmpty(result.getIcon()) ? "" : result.getIcon()), 
                                                    AvatarType.image, viewHolder2.icon);
                }

                viewHolder2.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                viewHolder2.name.setText(result.getName());
                // The summary from getEmail() is highlighted with a fixed message type of 2 rather
                // than the result's own message type.
                viewHolder2.info.setText(getHighLinghtText(result.getEmail(), 2, null));
                viewHolder2.date.setText(TimeUtil.parseTimeDetail(result.getDate()));
                break;
            case NET_SEARCH: {
                MoreSearchViewHolder holder11 = (MoreSearchViewHolder)baseViewHolder;
                // Builds the label from the current key in a highlight colour. It is rebuilt on
                // each bind, so it tracks key changes once the row is redrawn.
                holder11.more.setText(Html
                    .fromHtml("网络搜索联系人:<font color=\"#29B6F6\">" + key + "</>"));
                break;
            }
            case MODULE:
                ModuleSearchViewHolder holder02 = (ModuleSearchViewHolder)baseViewHolder;
                // Section header rows show only the module text, with no avatar or highlighting.
                holder02.module.setText(result.getModule());
                break;
            default:
                break;
        }
    }
}

package com.galnovex.sns.im.adapter.todo;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.manager.todocenter.ToDoCenterHandler;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.todo.TodoGroupEntity;
import com.galnovex.sns.im.entity.todo.TodoSpaceEntity;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办中心列表适配器
 */
public class TodoCenterAdapter extends BaseAdapter {
    private Context context;
    private final AvatarManager avatarManager;
    /**
     * setList stores the caller's list object itself, so appendMessags and setItemReaded later
     * change that same list.
     */
    private List<YYTodoItem> list = new ArrayList<YYTodoItem>();

    /**
     * One AvatarManager serves every row, with the default user icon and a radius taken from the
     * notify_item_avatar_width dimension.
     */
    public TodoCenterAdapter(Context context) {
        this.context = context;
        AvatarBuild avatarBuild = new AvatarBuild(context);
        avatarBuild.setDefaultUserIcon().setAvatarRadius((int) context.getResources().getDimension(R.dimen.notify_item_avatar_width));
        avatarManager = avatarBuild.build();
    }

    public List<YYTodoItem> getList() {
        return this.list;
    }

    public void setList(List<YYTodoItem> items) {
        list = items;
        notifyDataSetChanged();
    }

    /**
     * Adds to the end of the current list; a null argument makes addAll throw.
     */
    public void appendMessags(List<YYTodoItem> messages) {
        list.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Sets readState to 1 (read) on the entry at index; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void setItemReaded(int index) {
        list.get(index).setReadState(1);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list is replaced or
        // grows.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Inflates only when there is no recycled view; the holder is stored in the tag so the
        // view lookups run once per row view.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.todo_center_item, parent, false);
            TodoCenterViewHolder holder = new TodoCenterViewHolder(view);
            view.setTag(holder);
        }
        Object tag = view.getTag();
        if (tag instanceof TodoCenterViewHolder) {
            TodoCenterViewHolder holder = (TodoCenterViewHolder) tag;
            // Only the first row shows the header. Each visibility is set both ways here and below
            // because a recycled view keeps whatever state its previous row left.
            if(position == 0){
                holder.headView.setVisibility(View.VISIBLE);
            }else{
                holder.headView.setVisibility(View.GONE);
            }
            // Any exception while binding is swallowed, leaving the row partly bound with content
            // from its earlier use.
            try {
                final YYTodoItem item = list.get(position);

                // 头像加载
                if (IMHelper.isTeamOrSystemTodoItem(item)) {
                    holder.avatar.setVisibility(View.GONE);
                    holder.avatar2.setVisibility(View.VISIBLE);
                    // The placeholder is set on the shared manager right before each load, so it
                    // must be set again in every branch.
                    avatarManager.setPreShowBitmap(R.drawable.avatar_default);
                    avatarManager.loadAvatarOnRoute(item.getOriginUser(), AvatarType.user, holder.avatar2);
                } else {
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar2.setVisibility(View.GONE);
                    avatarManager.setPreShowBitmap(R.drawable.app_notify_default_icon);
                    // With no icon URL the fixed default app icon is shown and no load is started.
                    if (TextUtils.isEmpty(item.getAppIconUrl())) {
                        holder.avatar.setImageResource(R.drawable.app_notify_default_icon);
                    } else {
                        avatarManager.loadAvatarOnRoute(new ImageLoadEntity(item.getAppIconUrl()),
                                AvatarType.image, holder.avatar);
                    }
                }
                holder.title.setText(item.getTitle());
                holder.content.setText(item.getContent());
                holder.time.setText(TimeUtil.parseTimeDetail(item.getCreateTime()));

                // 未读状态
                if (item.getReadState() == 0) {
                    holder.unreadView.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadView.setVisibility(View.GONE);
                }


                // A pending item (doneStatus 0) of type joinGroup or joinSpace gets only the
                // accept button; the refuse button is hidden in all three branches.
                if (item.getDoneStatus() == 0
                        && item.getInnerType() != null
                        && (item.getInnerType().equals("joinGroup") || item.getInnerType().equals("joinSpace"))) {
                    holder.refuse.setVisibility(View.GONE);
                    holder.accept.setVisibility(View.VISIBLE);
                    holder.state.setVisibility(View.GONE);
                    holder.stateContainer.setVisibility(View.VISIBLE);
                    // 接受按钮监听
                    holder.accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If parsing the business data or reading its ids throws, the handler
                            // returns before the read-state update, so the item stays unread.
                            try {
                                if (item.getInnerType().equals("joinGroup")) { // 接受加入群组
                                    TodoGroupEntity todoGroupEntity = JSON.parseObject(item.getBusinessData(), TodoGroupEntity.class);
                                    acceptGroupApply(JUMPHelper.safeParseInt(todoGroupEntity.getGroupId()),
                                            JUMPHelper.safeParseInt(item.getQzId()),
                                            JUMPHelper.safeParseInt(todoGroupEntity.getMemberId()));
                                    // 接受加入空间
                                } else if (item.getInnerType().equals("joinSpace")) {
                                    TodoSpaceEntity todoSpaceEntity = JSON.parseObject(item.getBusinessData(), TodoSpaceEntity.class);
                                    acceptSpaceApply(JUMPHelper.safeParseInt(todoSpaceEntity.getApplyId()),
                                            JUMPHelper.safeParseInt(todoSpaceEntity.getMemberId()));
                                }
                            } catch (Exception e) {
                                return;
                            }
                            // 接受后
                            // 未读 --> 已读.
                            if (item.getReadState() == 0) {
                                setItemReaded(position);
                                item.setReadState(1);
                                ToDoCenterHandler.getInstance().sendItemTodoReaded(item, UserInfoManager.getInstance().getAccessToken());
                            }
                        }
                    });
                } else if (item.getDoneStatus() == 0
                        && item.getDeadline() != 0
                        && item.getDeadline() <= System.currentTimeMillis()) {
                    holder.refuse.setVisibility(View.GONE);
                    holder.accept.setVisibility(View.GONE);
                    holder.state.setVisibility(View.VISIBLE);
                    holder.stateContainer.setVisibility(View.VISIBLE);
                    // The whole im_overdu string is highlighted in red_text_color.
                    SpannableStringBuilder ssb2 = ContentParser.getHighLightString2(this.context.getString(R.string.im_overdu), this.context.getString(R.string.im_overdu), this.context.getResources().getColor(R.color.red_text_color));
                    holder.state.setText(ssb2);// overdu 已过期
                } else {
                    holder.refuse.setVisibility(View.GONE);
                    holder.accept.setVisibility(View.GONE);
                    holder.state.setVisibility(View.GONE);
                    holder.stateContainer.setVisibility(View.GONE);
                }
                // The "qzname" extend value is shown as text only when present; otherwise the
                // label is hidden.
                Object obj = item.getExtendValue("qzname");
                if (obj != null) {
                    holder.qzName.setText(JUMPHelper.safeParseString(obj));
                    holder.qzName.setVisibility(View.VISIBLE);
                } else {
                    holder.qzName.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }

        return view;
    }

    /**
     * Sends the group join acceptance; onSuccess and onPreExecute do nothing, and onCallback
     * passes the response model to HttpResultUtil.showErrorByTipLevel with the adapter's context.
     */
    private void acceptGroupApply(int groupId, int qzId, int memberId) {
        GroupHandler.getInstance().acceptGroupApply(groupId, qzId, memberId, new YYResultCallBack() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCallback(Jmodel model) {
                HttpResultUtil.showErrorByTipLevel(context, model);
            }
        });
    }

    /**
     * 接受加入空间
     *
     * @param applyId
     * @param memberId
     */
    private void acceptSpaceApply(int applyId, int memberId) {
        // Same callback handling as acceptGroupApply, but the request goes through ESNApiHandler
        // with the apply id and member id.
        ESNApiHandler.getInstacne().acceptSpaceApply(applyId, memberId, new YYResultCallBack() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCallback(Jmodel model) {
                HttpResultUtil.showErrorByTipLevel(context, model);
            }
        });
    }
}

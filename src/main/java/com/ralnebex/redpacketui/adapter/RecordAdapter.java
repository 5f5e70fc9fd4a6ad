package com.ralnebex.redpacketui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.utils.AvatarTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's red packet records: a header with the user and the totals, one row a packet, and a
 * loading row (itemType 2) while the next page loads.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LOADING = 2;

    private final Context context;
    private final String userName;
    private final String userAvatar;
    private RedPacketInfo header;
    private final ArrayList<RedPacketInfo> items = new ArrayList<>();

    public RecordAdapter(Context context, String userName, String userAvatar) {
        this.context = context;
        this.userName = userName;
        this.userAvatar = userAvatar;
    }

    public void setHeader(RedPacketInfo header) {
        this.header = header;
        notifyDataSetChanged();
    }

    public void addAll(List<RedPacketInfo> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItem(RedPacketInfo info) {
        items.add(info);
        notifyDataSetChanged();
    }

    /**
     * position counts the header row, as getItemCount does.
     */
    public void removeItem(int position) {
        int index = header == null ? position : position - 1;
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (header != null && position == 0) {
            return TYPE_HEADER;
        }
        RedPacketInfo info = items.get(header == null ? position : position - 1);
        return info.itemType == 2 ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.rp_received_record_list_header, parent, false));
        } else if (viewType == TYPE_LOADING) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.rp_record_list_footer, parent, false)) {
            };
        }
        return new ItemHolder(inflater.inflate(R.layout.rp_received_record_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder h = (HeaderHolder) holder;
            h.nameText.setText(userName);
            h.countText.setText(String.valueOf(header.totalCount));
            h.amountText.setText(header.totalMoney);
            h.bestText.setText(String.valueOf(header.bestCount));
            Glide.with(context).load(userAvatar).error(R.drawable.rp_avatar).placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context)).into(h.avatarView);
        } else if (holder instanceof ItemHolder) {
            ItemHolder h = (ItemHolder) holder;
            RedPacketInfo info = items.get(header == null ? position : position - 1);
            h.nameText.setText(info.senderNickname);
            h.amountText.setText(String.format(context.getString(R.string.detail_money_sign), info.redPacketAmount));
            h.timeText.setText(info.date);
            h.bestView.setVisibility(info.isBest ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + (header == null ? 0 : 1);
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameText;
        final TextView countText;
        final TextView amountText;
        final TextView bestText;

        HeaderHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_record_avatar_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_username);
            countText = (TextView) itemView.findViewById(R.id.tv_received_count);
            amountText = (TextView) itemView.findViewById(R.id.tv_received_money_amount);
            bestText = (TextView) itemView.findViewById(R.id.tv_best_count);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView amountText;
        final TextView timeText;
        final View bestView;

        ItemHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            amountText = (TextView) itemView.findViewById(R.id.tv_item_money_amount);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            bestView = itemView.findViewById(R.id.tv_best_icon);
        }
    }
}

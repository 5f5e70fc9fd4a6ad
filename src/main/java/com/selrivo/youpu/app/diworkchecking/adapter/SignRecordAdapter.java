/*
 * Shows a person's sign records as a vertical list of cards in a RecyclerView, with the record at
 * position 0 drawn in a highlighted style. With no records, one placeholder header row is shown
 * instead. An optional footer row can follow the records or the placeholder. The view types are 1
 * for a record, 2 for the placeholder and 3 for the footer, and getItemViewType and getItemCount
 * must agree on where each row falls. Clicks on a record's outside-work button go to a listener
 * set through setChildClickListener. The holder bound at position 0 is remembered so
 * refreshFirstItemStyle can later switch it to the normal style.
 */
package com.selrivo.youpu.app.diworkchecking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.diworkchecking.bean.SignListBean;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：考勤记录adapter
 */

public class SignRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Style selectors passed to applyStyle, which treats any value other than STYLE_NORMAL as the
     * highlighted first-card style.
     */
    private static int STYLE_FIRST = 0;
    private static int STYLE_NORMAL = 1;

    /**
     * The adapter keeps its own list: setItems copies into it rather than keeping the caller's
     * reference, but getItems hands out this list itself, so edits through it skip any notify
     * call.
     */
    private List<SignListBean> items = new ArrayList<>();

    private boolean showFooter = false;

    /**
     * The holder most recently bound at position 0; since holders are recycled, it may by now be
     * showing some other row.
     */
    private ItemViewHolder firstItemHolder;

    public SignRecordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument is ignored and the current rows stay; an empty list clears the records so
     * the placeholder row appears.
     */
    public void setItems(List<SignListBean> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<SignListBean> getItems() {
        return items;
    }

    /**
     * 设置是否显示footer
     * @param showFooter true显示
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || items.size() == 0) {
            if (position == 0) {
                return 2;
            }
            if (showFooter && position == 1) {
                return 3;
            }

        } else {
            if (showFooter && position == getItemCount() - 1) {
                return 3;
            }
        }

        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a type outside 1 to 3, but getItemViewType only yields those three.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            /**
             * list_item view type
             */
            case 1:
                holder = new ItemViewHolder(inflater.inflate(R.layout.list_item_app_sign_record, parent, false));
                break;

            /**
             * list_header view type
             */
            case 2:
                holder = new HeaderViewHolder(inflater.inflate(R.layout.list_header_app_sign_record, parent, false));
                break;

            /**
             * 自定义checkin_list_foot_view type
             */
            case 3:
                holder = new FootViewHolder(inflater.inflate(R.layout.checkin_list_foot_view, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof ItemViewHolder) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;

            // Position can index items directly because the footer only comes after the records,
            // so every record row has a position below items.size().
            final SignListBean item = items.get(position);

            // Every bind sets a style, because a recycled holder may still carry the highlighted
            // look from an earlier bind at position 0.
            if (position > 0) {
                applyStyle(holder, STYLE_NORMAL);
            } else {
                applyStyle(holder, STYLE_FIRST);
                firstItemHolder = holder;
            }

            // The sign time is a number made into text by appending "", then formatted by
            // DateUtil; if formatting throws, the trace is printed and the earlier text stays on
            // the view.
            if (!StringUtil.isEmptyOrNull(item.getSignTime() + "")) {
                try {
                    long time = item.getSignTime();
                    holder.timeText.setText(DateUtil.getTimeFormat5(time));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            holder.addressText.setText(item.getAddress());

            if (!StringUtil.isEmptyOrNull(item.getAddress())){
                // The wifi icon shows only when there is an address and the type is 1; every other
                // case clears the drawable so a recycled row loses any old icon.
                if (item.getAttendanceType() == 1) {
                    holder.addressText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_icon_wifi, 0, 0, 0);
                } else {
                    holder.addressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                holder.addressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Type 2 shows the outside-work button; the click handler captures this bind's
            // position and item and passes them on only if a listener is set when the click
            // happens.
            if (item.getAttendanceType() == 2) {
                holder.outsideButton.setVisibility(View.VISIBLE);
                holder.outsideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childClickListener != null) {
                            childClickListener.onItemChildClick(position, v, item);
                        }
                    }
                });
            } else {
                holder.outsideButton.setVisibility(View.GONE);
            }

            // Status 1 shows the late label; any other status hides it.
            if (item.getStatus() == 1) {
                holder.lateText.setVisibility(View.VISIBLE);
            } else {
                holder.lateText.setVisibility(View.GONE);
            }

            // The prompt row is visible only when the flag is 1, while its text is set either way.
            holder.remindLayout.setVisibility(item.getIsShowPrompt() == 1 ? View.VISIBLE : View.GONE);
            holder.remindText.setText(item.getPromptContent());

        } else if (viewHolder instanceof HeaderViewHolder) {

        }
    }

    /**
     * Restyles the remembered holder without rebinding it, so a later bind at position 0 brings
     * back the highlighted style.
     */
    public void refreshFirstItemStyle() {
        if (firstItemHolder != null) {
            applyStyle(firstItemHolder, STYLE_NORMAL);
        }

    }

    /**
     * Both branches resize the indicator by writing to its existing layout params: 10-padding
     * dimension for normal and 13-padding for the first card, with matching backgrounds and text
     * colours.
     */
    private void applyStyle(ItemViewHolder holder, int style) {
        if (style == STYLE_NORMAL) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.padding_10);
            holder.indicatorView.getLayoutParams().width = size;
            holder.indicatorView.getLayoutParams().height = size;
            holder.indicatorView.setBackgroundResource(R.drawable.shape_app_sign_record_indicator);
            holder.itemBgLayout.setBackgroundResource(R.drawable.shape_app_sign_record);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.sign_text_color_black));
            holder.addressText.setTextColor(context.getResources().getColor(R.color.sign_text_color_black2));
            holder.outsideButton.setBackgroundResource(R.drawable.shape_app_sign_outside);
            holder.outsideButton.setTextColor(context.getResources().getColor(R.color.app_sign_record_outside));
        } else {
            int size = context.getResources().getDimensionPixelSize(R.dimen.padding_13);
            holder.indicatorView.getLayoutParams().width = size;
            holder.indicatorView.getLayoutParams().height = size;
            holder.indicatorView.setBackgroundResource(R.drawable.shape_app_sign_record_first_indicator);
            holder.itemBgLayout.setBackgroundResource(R.drawable.shape_app_sign_record_selected);
            holder.timeText.setTextColor(Color.WHITE);
            holder.addressText.setTextColor(Color.WHITE);
            holder.outsideButton.setBackgroundResource(R.drawable.shape_app_sign_outside_selected);
            holder.outsideButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * Position must be between 0 and the current size, or List.add throws; inserting at 0 into two
     * records calls notifyItemInserted(0).
     */
    public void addItem(SignListBean item, int position) {
        items.add(position, item);
        if (items.size() == 1) {
            // The first record takes the place of the placeholder header row, so the count stays.
            notifyItemChanged(position);
        } else {
            notifyItemInserted(position);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null || items.size() == 0) {
            return showFooter ? 2 : 1;
        } else {
            return showFooter ? items.size() + 1 : items.size();
        }
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(int position, View v, SignListBean item);
    }

    /**
     * Looks up each child view once at creation so binding only sets values.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private View indicatorView;
        private View bottomLineView;
        private RelativeLayout itemBgLayout;
        private TextView timeText; //签到时间
        private TextView addressText; //签到显示的地址
        private TextView lateText; //迟到文字显示
        private Button outsideButton; //外勤button
        private LinearLayout remindLayout;
        private TextView remindText;

        public ItemViewHolder(View itemView) {
            super(itemView);

            indicatorView = itemView.findViewById(R.id.sign_record_indicator);
            bottomLineView = itemView.findViewById(R.id.v_line_bottom);
            itemBgLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_bg);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
            lateText = (TextView) itemView.findViewById(R.id.sign_late);
            outsideButton = (Button) itemView.findViewById(R.id.btn_);
            remindLayout = (LinearLayout) itemView.findViewById(R.id.ll_remind);
            remindText = (TextView) itemView.findViewById(R.id.tv_remind);
        }
    }

    /**
     * The placeholder row has no data, and onBindViewHolder does nothing for it.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * May stay null; the button click checks for it before calling.
     */
    private OnItemChildClickListener childClickListener;

    public void setChildClickListener(OnItemChildClickListener listener) {
        this.childClickListener = listener;
    }
}

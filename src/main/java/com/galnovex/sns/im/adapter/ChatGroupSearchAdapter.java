/*
 * Lists chat groups found by a search, highlighting the search key in each name and offering a
 * join button on groups not yet joined. Callers supply results with setSearchValueList and the key
 * with setKey. Neither call refreshes the view, so notifyDataSetChanged must follow. A join
 * request goes through YYIMChatManager, and its callbacks return to the UI thread through the
 * context, which therefore must be an Activity.
 */
package com.galnovex.sns.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.common.YMStringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupSearchAdapter extends BaseAdapter {

    /**
     * Held by reference. setSearchValueList swaps in the caller's list, and clearSearchValueList
     * empties whatever list is held, including the caller's own. A null list would make getCount
     * throw.
     */
    private List<YYChatGroup> searchValueList = new ArrayList<YYChatGroup>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * The text to highlight in group names. It is read on every bind, so a new key shows only
     * after the list is redrawn.
     */
    private String key;

    static class ViewHolder {
        ImageView iconView;
        TextView nameText;
        TextView resultText;
        Button acceptBtn;
    }

    public ChatGroupSearchAdapter(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(context);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSearchValueList(List<YYChatGroup> searchValueList) {
        this.searchValueList = searchValueList;
    }

    public void clearSearchValueList() {
        searchValueList.clear();
    }

    @Override
    public int getCount() {
        return searchValueList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchValueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final YYChatGroup result = searchValueList.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pub_account_search_list_item,
                    parent, false);

            holder.iconView = (ImageView) convertView.findViewById(R.id.pub_account_search_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.pub_account_search_name);
            holder.resultText = (TextView) convertView.findViewById(R.id.pub_account_search_result);
            holder.acceptBtn = (Button) convertView.findViewById(R.id.pub_account_search_accept);
            // Stored under a resource id key, as setTag(int, Object) requires, so the holder is
            // found again when this row is recycled.
            convertView.setTag(R.string.HOLDER_TAG_VIEW_HOLDER, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.HOLDER_TAG_VIEW_HOLDER);
        }
        // Styles the group name against the current key, using the search-result colour.
        SpannableStringBuilder ssb = YMStringUtils.initStyle(result.getName(),
                key, context.getResources().getColor(R.color.search_result_key));

        holder.nameText.setText(ssb);
        holder.iconView.setImageResource(R.drawable.contact_groupchat);

        // Both branches set the visibility of both views, because a recycled row may come from a
        // group in the other state.
        if (!result.isJoined()) {
            holder.acceptBtn.setVisibility(View.VISIBLE);
            holder.resultText.setVisibility(View.GONE);
            holder.acceptBtn.setText(R.string.im_join);

            // A new listener is set on every bind and captures the group shown now, so a recycled
            // button never joins the previous row's group.
            holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YYIMChatManager
                            .getInstance()
                            .joinChatGroup(
                                    result.getChatGroupId(),
                                    new YYIMCallBack() {

                                        @Override
                                        public void onSuccess(Object data) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Sets state 1 on the held result object, then
                                                    // redraws so this row is bound again.
                                                    result.setState(1);
                                                    ChatGroupSearchAdapter.this.notifyDataSetChanged();
                                                    ToastUtil.showShort(context,
                                                            context.getString(R.string.im_send_success));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onProgress(int progress,
                                                               String status) {
                                        }

                                        @Override
                                        public void onError(final int errno,
                                                            final String errmsg) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Error number 0 shows the generic join-error text;
                                                    // any other number shows the message passed to the
                                                    // callback.
                                                    if (errno == 0) {
                                                        ToastUtil.showShort(context,
                                                                context.getString(R.string.im_join_error));
                                                    } else {
                                                        ToastUtil.showShort(context, errmsg);
                                                    }
                                                }
                                            });
                                        }
                                    });
                }
            });
        } else {
            holder.acceptBtn.setVisibility(View.GONE);
            holder.resultText.setVisibility(View.VISIBLE);
            holder.resultText.setText(R.string.im_joined);
        }
        return convertView;
    }

}

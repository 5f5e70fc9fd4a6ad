package com.galnovex.sns.im.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galnovex.sns.im.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The share sheet at the bottom of the screen: a grid of share targets, each item a map with
 * "chat_extend_type" (a ShareEnum), "chat_extend_icon" (drawable) and "chat_extend_name"; a tap
 * goes to the OnSocialClickedListener with that map as the adapter's item.
 */
public class SocialShareDialog extends Dialog {

    public enum ShareEnum {
        workmate, esn, weixin, weixinCircle, qq, collect
    }

    public interface OnSocialClickedListener extends AdapterView.OnItemClickListener {
    }

    private List<Map<String, Object>> lstImageItem = new ArrayList<Map<String, Object>>();
    private OnSocialClickedListener listener;
    private CharSequence title;
    private TextView titleView;

    public SocialShareDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setLstImageItem(List<Map<String, Object>> lstImageItem) {
        this.lstImageItem = lstImageItem;
    }

    public void setOnItemClickedListener(OnSocialClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds the sheet from the items and listener set so far.
     */
    public void init() {
        Context context = getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        root.addView(titleView);

        GridView gridView = new GridView(context);
        gridView.setId(R.id.social_share_grid);
        gridView.setNumColumns(4);
        gridView.setAdapter(new SimpleAdapter(context, lstImageItem, R.layout.item_social_share,
                new String[]{"chat_extend_icon", "chat_extend_name"},
                new int[]{R.id.social_share_icon, R.id.social_share_name}));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(context);
        cancel.setId(R.id.social_share_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}

package com.galnovex.sns.im.ui.emoji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.galnovex.sns.im.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "more" panel under the chat input: a grid of the chat's extensions (image, file, card, ...),
 * each a map with "chat_extend_icon" and "chat_extend_name". Built on first show
 * (initAppExtend); a tap goes to the listener with the map as the adapter's item.
 */
public class AppExtendLinearLayout extends LinearLayout {

    public interface OnAppExtendClickedListener extends AdapterView.OnItemClickListener {
    }

    private List<? extends Map<String, ?>> lstImageItem = new ArrayList<Map<String, Object>>();
    private OnAppExtendClickedListener listener;
    private boolean init;

    public AppExtendLinearLayout(Context context) {
        super(context);
    }

    public AppExtendLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLstImageItem(List<? extends Map<String, ?>> lstImageItem) {
        this.lstImageItem = lstImageItem;
    }

    public void setOnItemClickedListener(OnAppExtendClickedListener listener) {
        this.listener = listener;
    }

    public boolean isInit() {
        return init;
    }

    public void initAppExtend() {
        init = true;
        removeAllViews();
        GridView grid = new GridView(getContext());
        grid.setId(R.id.im_app_extend_grid);
        grid.setNumColumns(4);
        grid.setAdapter(new SimpleAdapter(getContext(), lstImageItem, R.layout.item_social_share,
                new String[]{"chat_extend_icon", "chat_extend_name"},
                new int[]{R.id.social_share_icon, R.id.social_share_name}));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}

package com.galnovex.sns.im.ui.emoji.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.ui.emoji.util.EmojiUtil;
import com.galnovex.sns.im.ui.emoji.util.EmojiViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel under the chat input: pages of emoji with a backspace key at the end of each
 * page. Built on first show (initEmoji); taps go to the EventListener.
 */
public class EmojiLinearLayout extends LinearLayout {

    private static final int PAGE_SIZE = 20;
    private EventListener eventListener;
    private boolean init;

    public EmojiLinearLayout(Context context) {
        super(context);
    }

    public EmojiLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public boolean isInit() {
        return init;
    }

    public void initEmoji() {
        init = true;
        removeAllViews();
        List<String> keys = new ArrayList<String>(EmojiUtil.getInstance().getPanelFacecMap().keySet());
        List<GridView> pages = new ArrayList<GridView>();
        for (int i = 0; i < keys.size(); i += PAGE_SIZE) {
            final List<String> page = new ArrayList<String>(keys.subList(i, Math.min(keys.size(), i + PAGE_SIZE)));
            page.add(null);
            GridView grid = new GridView(getContext());
            grid.setNumColumns(7);
            grid.setAdapter(new ArrayAdapter<String>(getContext(), 0, page) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    String key = getItem(position);
                    int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
                    if (key == null) {
                        ImageView back = new ImageView(getContext());
                        back.setImageResource(R.drawable.im_emoji_backspace);
                        back.setLayoutParams(new AdapterView.LayoutParams(size, size));
                        return back;
                    }
                    int res = getContext().getResources().getIdentifier(
                            EmojiUtil.getInstance().getFaceId(key), "drawable", getContext().getPackageName());
                    if (res != 0) {
                        ImageView image = new ImageView(getContext());
                        image.setImageResource(res);
                        image.setLayoutParams(new AdapterView.LayoutParams(size, size));
                        return image;
                    }
                    TextView text = new TextView(getContext());
                    text.setGravity(Gravity.CENTER);
                    text.setTextSize(10);
                    text.setText(key);
                    return text;
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (eventListener == null) {
                        return;
                    }
                    String key = page.get(position);
                    if (key == null) {
                        eventListener.onBackspace();
                    } else {
                        eventListener.onEmojiSelected(key);
                    }
                }
            });
            pages.add(grid);
        }
        ViewPager pager = new ViewPager(getContext());
        pager.setId(R.id.im_emoji_pager);
        pager.setAdapter(new EmojiViewPageAdapter(pages));
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (200 * getContext().getResources().getDisplayMetrics().density)));
    }
}

package com.galnovex.chaoke.micromail.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.chaoke.micromail.MicromailResources;

/**
 * Popup row with a title, a check mark and an unread badge.
 */
public class ItemMemailBoxPopup extends RelativeLayout{

    // 基础控件
    private TextView titleView;
    private ImageView checkIcon;
    private TextView unreadView;
    // 数据
    private String itemTitle;

    public ItemMemailBoxPopup(Context context) {
        this(context, null);
    }

    public ItemMemailBoxPopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemMemailBoxPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Children are attached straight to this layout, so findViewById on it finds them.
        LayoutInflater.from(context).inflate(MicromailResources.MemailLayouts.item_mail_box_popup, this, true);

        // The title is only read here; it reaches the TextView in onFinishInflate.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MicromailResources.MemailStyleables.ItemMemailBoxPopup);
        itemTitle = typedArray.getString(MicromailResources.MemailStyleables.ItemMemailBoxPopup_item_title);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Android calls this only after inflating the view from XML. Until it has run, the child
        // views are null and setChecked and setCount cannot be used.
        initViews();
    }

    private void initViews()
    {
        titleView = (TextView) findViewById(MicromailResources.MemailViewIds.tv_title);
        checkIcon = (ImageView) findViewById(MicromailResources.MemailViewIds.iv_check);
        unreadView = (TextView) findViewById(MicromailResources.MemailViewIds.tv_unread);
        bindTitle();
    }

    private void bindTitle()
    {
        titleView.setText(itemTitle);
    }

    public void setChecked(boolean checked)
    {
        // INVISIBLE keeps the icon's space so the row does not shift.
        checkIcon.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    public void setCount(int count)
    {
        // Zero or below hides the badge but keeps its space; the text is still set.
        unreadView.setVisibility(count > 0 ? VISIBLE : INVISIBLE);

        unreadView.setText(String.valueOf(count));
    }
}

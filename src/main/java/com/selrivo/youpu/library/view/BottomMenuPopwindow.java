/*
 * Shows a small popup menu with share and print items, a quarter of the screen wide and 120dp
 * tall. The context constructor inflates the layout and passes it to the view constructor, which
 * wires the two items. Callers register a listener with setOnItemClicklistener and open the menu
 * with show, anchored over a target view. Tapping an item closes the popup and then calls the
 * matching listener method, so a listener must be set before either item is tapped.
 */
package com.selrivo.youpu.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrivo.youpu.library.R;
import com.galnovex.chaoke.base.esn.util.DensityUtils;

public class BottomMenuPopwindow extends PopupWindow{
    private Context mContext;

    private OnMenuClicklistener mOnMenuClicklistener;

    private TextView tvShare;
    private TextView tvPrint;

    public BottomMenuPopwindow(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.pop_bottom_menu, null),
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.25), DensityUtils.dipTopx(context, 120), true);
        // Only this constructor sets mContext, which show needs for its dp offset.
        mContext = context;
    }

    public BottomMenuPopwindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        initView(contentView);
    }

    private void initView(View contentView) {
        tvShare = (TextView) contentView.findViewById(R.id.tv_share);
        tvPrint = (TextView) contentView.findViewById(R.id.tv_print);
        setTouchable(true);
        setOutsideTouchable(true);
        // With a background drawable set, the outside-touch setting above can dismiss the popup;
        // being transparent, it keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mOnMenuClicklistener.onItemShareClick();
            }
        });

        tvPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mOnMenuClicklistener.onItemPrintClick();
            }
        });
    }

    public void setOnItemClicklistener(OnMenuClicklistener onMenuClicklistener) {
        mOnMenuClicklistener = onMenuClicklistener;
    }


    public void show(View targetView) {
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        // The popup's left edge lines up with the target's left edge, and its bottom sits 12dp
        // below the target's top, so it overlaps the target. With the 120dp height, its top lands
        // 108dp above the target.
        this.showAtLocation(targetView, Gravity.NO_GRAVITY, location[0],
                location[1] - getHeight() + DensityUtils.dipTopx(mContext,12));
        setTouchable(true);
    }

    public interface OnMenuClicklistener {
        void onItemShareClick();
        void onItemPrintClick();
    }
}

/*
 * Places children left to right in rows, wrapping to a new row when the next child plus its
 * margins would pass the width. Buttons added through addView(View) also behave as a single-choice
 * group. onMeasure adds up the row heights and takes the widest row as its size unless a spec is
 * EXACTLY. onLayout repeats the same wrapping against the actual width to place each child. The
 * click handler added in addView disables the tapped button, re-enables the others and reports the
 * tapped button's tag to the listener.
 */
package com.selrivo.youpu.app.checking.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class FlowLayout extends ViewGroup {

    private OnChildSelectListener listener;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measure and layout cast every child's params to MarginLayoutParams, so params built from XML
     * and default params must be of that type.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth;
        int measuredHeight;

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Children are measured with this view's own specs, without subtracting their margins.
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        //实际宽度
        int rWidth = 0;
        //实际高度
        int rHeight = 0;

        //行宽和行高
        int lineWidth = 0;
        int lineHeight = 0;

        //子view的宽和高
        int childWidth = 0;
        int childHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();

            // Sizes include both margins: a 100 px wide button with 7 px margins takes 114 px.
            childWidth = childView.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            childHeight = childView.getMeasuredHeight() + marginLayoutParams.topMargin;
            childHeight += marginLayoutParams.bottomMargin;

            //加入当前child是否超出最大宽度，超出则换行
            if (lineWidth + childWidth <= widthSize) {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            } else {
                // Closing a row folds its width and height into the totals, and the current child
                // starts the next row.
                rWidth = Math.max(rWidth, lineWidth);
                rHeight += lineHeight;

                lineWidth = childWidth;
                lineHeight = childHeight;
            }

            // The last row is never closed inside the loop, so it is added here; with no children
            // the size stays 0 by 0.
            if (i == getChildCount() - 1) {
                rWidth = Math.max(rWidth, lineWidth);
                rHeight += lineHeight;

            }
            Log.d("print", "onMeasure() returned: " + rWidth + "    " + rHeight);
        }

        // In AT_MOST and UNSPECIFIED modes the content size is used as is, without clamping it to
        // the spec size.
        measuredWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : rWidth;
        measuredHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : rHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Positions are relative to this view, with no padding applied, and wrapping uses getWidth.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //当前行已用宽度和当前行的顶
        int lLineWidth = 0;
        int lLineHeight = 0;
        //当前行的最大高度
        int lineHeight = 0;

        //子view的宽和高
        int childWidth;
        int childHeight;

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();

            childWidth = childView.getMeasuredWidth();
            childHeight = childView.getMeasuredHeight();
            //当前单行宽加上当前子view的宽度（包含margin）超出了单行宽度，则当前子view需要显示在下一行，这里求左顶右底
            if (lLineWidth + childWidth + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin > getWidth()) {
                //当前宽等于0，顶等于上一行的底
                lLineHeight += lineHeight;
                // The row top has moved down by the previous row's tallest height, so the
                // horizontal cursor and the row height start over.
                lLineWidth = 0;
                lineHeight = 0;
            }

            // The child's box starts after its left and top margins; the right and bottom margins
            // only move the cursor forward.
            int lc = lLineWidth + marginLayoutParams.leftMargin;
            int tc = lLineHeight + marginLayoutParams.topMargin;
            int rc = lLineWidth + marginLayoutParams.leftMargin + childWidth;
            int bc = lLineHeight + marginLayoutParams.topMargin + childHeight;


            lLineWidth += childWidth + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;

            // Row height includes both vertical margins, matching the heights summed in onMeasure.
            lineHeight = Math.max(lineHeight, childHeight + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin);

            childView.layout(lc, tc, rc, bc);
        }
    }

    /**
     * Only this overload installs the click handler, so any child added through it must be a
     * Button.
     */
    @Override
    public void addView(View child) {
        final Button button = (Button) child;
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling marks the tapped button as chosen and ignores further taps on it.
                v.setEnabled(false);
                int childCount = getChildCount();
                if ( childCount> 0) {
                    for (int i = 0; i < childCount; i++) {
                        Button childAt = (Button) getChildAt(i);
                        // Buttons are matched by tag, so buttons with equal tags would all show as
                        // chosen, and a child with a null tag throws here.
                        if (!childAt.getTag().equals(button.getTag())) {
                            childAt.setEnabled(true);
                            childAt.setTextColor(Color.parseColor("#979797"));
                        } else {
                            childAt.setTextColor(Color.WHITE);
                        }
                    }
                }
                // The listener is optional; without one, only the styling changes.
                if (listener != null) {
                    listener.onChildSelected(button.getText().toString(),(String) button.getTag());
                }
            }
        });
        super.addView(child);

    }

    /**
     * Holds a single listener; a later call replaces it.
     */
    public void setOnChirldSelectListener(OnChildSelectListener listener) {
    	this.listener = listener;
    }

    public interface OnChildSelectListener {
        void onChildSelected(String name,String tag);
    }
}

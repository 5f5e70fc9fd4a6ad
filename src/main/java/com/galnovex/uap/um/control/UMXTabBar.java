/*
 * Lays out UMXTabBarItem children side by side and keeps at most one of them checked, matched to a
 * selected index. Children come in through addView, which puts a touch listener on each one.
 * Releasing a touch calls onTabClick, which checks the touched item, runs the script action stored
 * from the onchange property and then calls the Java OnTabClickListener. The selected index is
 * read back by scanning the children's checked state, not from selectedItem. Properties this class
 * does not handle itself go to the shared ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项卡栏控件，子项为 UMXTabBarItem
 * xml:
 * onchange: 选中卡片切换事件
 * selectedvalue/selectedIndex: 选中卡片的序号
 * disabled: 是否禁用
 */

public class UMXTabBar extends LinearLayout implements UMControl {
    private ThirdControl mControl = new ThirdControl(this);
    /**
     * Index requested through selectedvalue or selectedIndex; -1 means no index has been requested
     * yet.
     */
    private int selectedItem = -1;
    private List<UMXTabBarItem> views = new ArrayList<UMXTabBarItem>();
    private boolean flag = false;
    /**
     * Stays true until a child arrives already checked; only that first checked child keeps its
     * state, and checked children added later are cleared.
     */
    private boolean first = true;
    private OnTabClickListener ontabclick = null;
    private String mOnChangeEvent = "";

    @SuppressLint("NewApi")
    public UMXTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UMXTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UMXTabBar(Context context) {
        super(context);
        // Only this constructor sets a background colour.
        super.setBackgroundColor(Color.parseColor("#00000000"));
    }

    @Override
    public void setup() {

    }

    @Override
    public void init() {

    }

    @Override
    public void addView(View child) {

        // Giving every tab weight 1 splits the bar's width evenly among them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        child.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onTabClick(v);
                }
                // Returning false leaves the touch unconsumed, so the item still gets its own
                // touch and click handling.
                return false;
            }
        });
        // Each child must be a UMXTabBarItem, otherwise this cast throws ClassCastException.
        views.add((UMXTabBarItem) child);
        super.addView(child, params);
        ((UMXTabBarItem) child).setUMTabbar(this);
        if (((UMXTabBarItem) child).checked() && first) {
            flag = true;
            first = false;
        }
        if (!flag) {
            ((UMXTabBarItem) child).setProperty("checked", "false");
        }
        flag = false;
        // After super.addView the new child sits at getChildCount() - 1, so a selection made
        // before this tab existed is applied when it arrives; for example, selectedItem 2 checks
        // the third tab added.
        if (selectedItem != -1 && selectedItem == this.getChildCount() - 1) {
            ((UMXTabBarItem) child).setProperty("checked", "true");
        }
        // Reapplies the selection to all children; with selectedItem -1, getChildAt(-1) is null
        // and nothing changes.
        setProperty("selectedvalue", selectedItem + "");
    }

    public void setOnTabClickListener(OnTabClickListener ontapClick) {
        this.ontabclick = ontapClick;
    }

    public void onTabClick(View v) {
        // Clearing every tab first leaves exactly one tab checked after the click.
        for (UMXTabBarItem ucv : views) {
            ucv.setProperty("checked", "false");
        }
        ((UMXTabBarItem) v).setProperty("checked", "true");
        UMEventArgs e = new UMEventArgs((UMActivity) getContext());
        e.put("value", ((UMXTabBarItem) v).getMValue());
        if (!TextUtils.isEmpty(mOnChangeEvent)) {
            ActionProcessor.execView(UMXTabBar.this, mOnChangeEvent, e);

        }
        if (ontabclick != null) {
            // The scan runs after v was checked above, so it normally reports v's position.
            int index = getSelectIndex(-1);
            ontabclick.onClick(v, index);
        }
    }
    //设置启用状态
    public void setUMXTabBarDisabled(boolean enabled){
        // The parameter means enabled, so callers pass the inverse of the disabled value.
        for (int i = 0; i < this.getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
        UMXTabBar.this.setEnabled(enabled);
    }


    public interface OnTabClickListener {
        void onClick(View v, int index);
    }

    @Override
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("onchange")) {
            this.mOnChangeEvent = value;
        } else if (name.equalsIgnoreCase("selectedvalue")||name.equalsIgnoreCase("selectedIndex")) {
            // A non-numeric value throws NumberFormatException.
            selectedItem = Integer.parseInt(value);
            for (int i = 0; i < this.getChildCount(); i++) {
                // For an index outside the children this is null on every pass, so no tab changes.
                if (getChildAt(selectedItem) != null) {
                    View view = getChildAt(i);
                    UMXTabBarItem view_bar = view instanceof UMXTabBarItem ? (UMXTabBarItem) getChildAt(i) : (UMXTabBarItem) setAttachInfo(view);
                    if (i == selectedItem) {
                        view_bar.setProperty("checked", "true");
                    } else {
                        view_bar.setProperty("checked", "false");
                    }
                }
            }
        } else if (name.equalsIgnoreCase("disabled")){
            // Only the text false enables the bar; any other value, including an empty one,
            // disables it.
            if (value.equalsIgnoreCase("false")){
                setUMXTabBarDisabled(true);
            }else {
                setUMXTabBarDisabled(false);
            }
            mControl.setProperty(name, value);
        }else{
            mControl.setProperty(name, value);
        }
    }

    @Override
    public void setProperty(UMAttributeSet attrs) {
        if (attrs.containsKey("onchange")) {
            // pop removes onchange so ThirdControl does not receive it, while disabled is read
            // with get and is still forwarded.
            this.mOnChangeEvent = attrs.pop("onchange");
        }
        if (attrs.containsKey("disabled")) {
            if (attrs.get("disabled").equalsIgnoreCase("false")){
                setUMXTabBarDisabled(true);
            }else {
                setUMXTabBarDisabled(false);
            }
        }
        mControl.setProperty(attrs);
    }

    @Override
    public String getProperty(String name) {
        int index = 0;
        if (name.equalsIgnoreCase("selectedvalue") || name.equalsIgnoreCase("selectedIndex")) {
            // Reports 0, not -1, when no tab is checked.
            index = getSelectIndex(0);
            return index + "";
        } else {
            return mControl.getProperty(name);
        }
    }

    // 返回最后一个选中项的序号，没有选中项时返回 flag
    public int getSelectIndex(int flag) {
        // Later checked tabs overwrite earlier ones: with tabs 0 and 2 both checked, the result is
        // 2.
        int index = flag;
        for (int i = 0; i < this.getChildCount(); i++) {
            if (getChildAt(i) != null) {
                View uc_view = getChildAt(i);
                UMXTabBarItem uctb_item = uc_view instanceof UMXTabBarItem ? (UMXTabBarItem) getChildAt(i)
                        : (UMXTabBarItem) setAttachInfo(uc_view);
                boolean check = uctb_item.checked();
                if (check) {
                    index = i;
                }
            }
        }
        return index;
    }

    // 深度获取UMXTab
    private View setAttachInfo(View view) {
        // The break means only the first child is followed at each ViewGroup level. If no
        // UMXTabBarItem lies on that path, the view where the search stopped is returned, which is
        // the ViewGroup itself when it is empty.
        View check_view = view;
        if (view == null) {
            return check_view;
        }
        if (view != null && view instanceof UMXTabBarItem) {
            check_view = view;
        } else if (view instanceof ViewGroup) {
            ViewGroup view_group = (ViewGroup) view;
            for (int i = 0; i < view_group.getChildCount(); i++) {
                check_view = setAttachInfo(view_group.getChildAt(i));
                break;
            }
        }
        return check_view;
    }

    @Override
    public void setEvent(String eventName, OnEventListener event) {
        mControl.setEvent(eventName, event);
    }

    @Override
    public String getAllProperty() {
        // The result is ThirdControl's string form, and this class never passes onchange to it.
        return mControl.toString();
    }

}

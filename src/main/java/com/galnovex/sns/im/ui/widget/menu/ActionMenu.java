package com.galnovex.sns.im.ui.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galnovex.sns.im.entity.pubaccount.YYPubAccountMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu bar of a public account chat: one button per first-level item. An item without
 * sub-items is clicked at once; one with sub-items opens them in a popup.
 */
public class ActionMenu extends LinearLayout {

    public interface MenuClick {
        void onFirstLevelItemClick(int index);

        void onSecondLevelItemClick(int index1, int index2);
    }

    private final List<MenuClick> listeners = new ArrayList<MenuClick>();

    public ActionMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addMenuClickListener(MenuClick listener) {
        listeners.add(listener);
    }

    public void setYyPubAccountMenu(YYPubAccountMenu menu) {
        removeAllViews();
        if (menu == null || menu.getMenu() == null) {
            return;
        }
        for (int i = 0; i < menu.getMenu().size(); i++) {
            final int index = i;
            final YYPubAccountMenu.MenuBean bean = menu.getMenu().get(i);
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setText(bean.getName());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getMenuItem() == null || bean.getMenuItem().isEmpty()) {
                        for (MenuClick l : listeners) {
                            l.onFirstLevelItemClick(index);
                        }
                        return;
                    }
                    PopupMenu popup = new PopupMenu(getContext(), v);
                    for (int j = 0; j < bean.getMenuItem().size(); j++) {
                        popup.getMenu().add(0, j, j, bean.getMenuItem().get(j).getName());
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                            for (MenuClick l : listeners) {
                                l.onSecondLevelItemClick(index, menuItem.getItemId());
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}

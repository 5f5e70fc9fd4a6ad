/*
 * Builds a grouped, expandable list with a letter index bar along its right edge and a centered
 * popup label, all stacked in one FrameLayout. The index bar starts hidden. It appears only when
 * the "indexdatasource" property supplies a JSON array of letters, which also sizes the bar.
 * Touching a letter looks up the first group for that letter and scrolls the list there. Most
 * properties, queries, views and binders are passed straight to the inner list. Attribute sets,
 * events, init and setup also go through the ThirdControl helper.
 */
package com.galnovex.uap.um.control.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.IUMListItemViewBinder;
import com.galnovex.uap.um.base.IUMListView;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import org.json.JSONArray;
import org.json.JSONException;

public class AZGroupList extends FrameLayout implements IUMListView, UMControl, IBindingAble {

    private UMFloatingExpandListViewBase listView;
    private SideBar sideBar;
    private TextView dialog;
    /**
     * Starts false and is set true only by the "indexdatasource" property; nothing shown here sets
     * it back to false.
     */
    private boolean isShowBar;
    private FrameLayout.LayoutParams listParams;
    private FrameLayout.LayoutParams sideBarParams;
    private FrameLayout.LayoutParams dialogParams;

    public UMFloatingExpandListViewBase getListView() {
        return listView;
    }

    public void setListView(UMFloatingExpandListViewBase listView) {
        this.listView = listView;
    }
    /**
     * Field initializers run before the constructor body, so this helper already exists when
     * initView passes it to the list.
     */
    protected ThirdControl mControl = new ThirdControl(this);
    public AZGroupList(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.listView = new UMFloatingExpandListViewBase(context, mControl);
        this.sideBar = new SideBar(context);
        this.dialog = new TextView(context);
        // Popup background: gray with rounded corners and an alpha of 175 out of 255, so the list
        // stays partly visible behind it.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#808080"));
        drawable.setCornerRadius(10);
        drawable.setAlpha(175);
        dialog.setBackgroundDrawable(drawable);
        dialog.setTextSize(40);
        dialog.setTextColor(Color.WHITE);
        dialog.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        dialog.setGravity(Gravity.CENTER);
        // The label starts hidden and is handed to the side bar through setTextView below.
        dialog.setVisibility(View.INVISIBLE);
        listParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The bar is 26 units wide, converted by UMAttributeHelper.getSize, and fills the parent
        // height until "indexdatasource" sets a letter list.
        sideBarParams = new FrameLayout.LayoutParams(UMAttributeHelper.getSize("26"), LayoutParams.MATCH_PARENT);
        dialogParams = new FrameLayout.LayoutParams(UMAttributeHelper.getSize("80"), UMAttributeHelper.getSize("80"));
        dialogParams.gravity = Gravity.CENTER;
        sideBarParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        listParams.gravity = Gravity.CENTER;
        // Add order sets drawing order: the list is at the bottom, the popup above it, and the bar
        // on top so it receives touches over the list.
        addView(listView, listParams);
        addView(dialog, dialogParams);
        addView(sideBar, sideBarParams);
        sideBar.setTextView(dialog);
        // isShowBar is still false during construction, so the bar always starts invisible.
        if (!isShowBar) {
            sideBar.setVisibility(INVISIBLE);
        }
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = listView.getPositionForSection(s);
                if (position != -1) {
                    // Turns the group index into a packed position and then into the list's flat
                    // row index. The flat index can differ from the group index when earlier
                    // groups show their rows.
                    int a = listView.getFlatListPosition(UMFloatingExpandListViewBase.getPackedPositionForGroup(position));
                    Log.v("sideBar", "group index : " + a);
                    listView.setSelection(a);
                }
            }
        });
    }

    public boolean isShowBar() {
        return isShowBar;
    }

    @Override
    public void init() {
        listView.init();
        mControl.init();
    }

    @Override
    public void setup() {
        mControl.setup();
    }

    /**
     * Appends to the list's item view method list, so templates keep the order in which they are
     * added.
     */
    public void addListItemView(String itemView) {
        listView.mItemViewMethods.add(itemView);
    }

    /**
     * Splits on commas and trims each entry. For example, " a, ,b " adds "dynamic:a" and
     * "dynamic:b", and the blank middle entry is skipped.
     */
    public void setPropTemplates(String values) {
        String[] valueArray = values.split(",");
        String tempValue = "";
        for (int i = 0; i < valueArray.length; i++) {
            tempValue = valueArray[i].trim();
            if (!TextUtils.isEmpty(tempValue)) {
                addListItemView("dynamic:" + tempValue);
            }
        }

    }

    /**
     * Keys match ignoring case. Only "templates", "isshrinklist", "collapsed" and
     * "indexdatasource" get their own handling; every other key, known or not, goes unchanged to
     * the list.
     */
    @Override
    public void setProperty(String key, String value) {
        if (key.equalsIgnoreCase("onitemcreat")) {
            listView.setProperty(key, value);
        } else if (key.equalsIgnoreCase("templates")) {
            setPropTemplates(value);
        } else if (key.equalsIgnoreCase("isshrinklist")) {
            // Any value other than "true", in any case, turns the setting off.
            if (value.equalsIgnoreCase("true")) {
                listView.setIsshrinklist(true);
            } else {
                listView.setIsshrinklist(false);
            }
        } else if (key.equalsIgnoreCase("collapsed")) {
            if (value.equalsIgnoreCase("true")) {
                listView.setCollapsed(true);
            } else {
                listView.setCollapsed(false);
            }
        } else if (key.equalsIgnoreCase("indexdatasource")) {
            // The bar is shown before parsing, so a malformed array leaves it visible with the
            // previous letters.
            isShowBar = true;
            listView.setShowBar(isShowBar);
            sideBar.setVisibility(VISIBLE);
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(value);
                String letters[] = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    letters[i] = jsonArray.getString(i);
                }
                // SideBar.letters is static, so this letter list replaces the one used by every
                // SideBar instance, not only this one.
                SideBar.letters = letters;
                // Short lists get a fixed height of one 30-unit slot per letter; for example, 10
                // letters give 10 × getSize("30"). Lists of 15 or more letters fill the parent
                // height.
                if (SideBar.letters.length < 15) {
                    sideBarParams.height = SideBar.letters.length * UMAttributeHelper.getSize("30");
                } else {
                    if (sideBarParams.height != LayoutParams.MATCH_PARENT) {
                        sideBarParams.height = LayoutParams.MATCH_PARENT;
                    }
                }
                // The changed height only takes effect once the params are applied to the bar
                // again.
                sideBar.setLayoutParams(sideBarParams);
                invalidate();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (key.equalsIgnoreCase("bindfield")) {
            listView.setProperty(key, value);
        } else if (key.equalsIgnoreCase("datasource")) {
            listView.setProperty(key, value);
        } else if (key.equalsIgnoreCase("itemsource")) {
            listView.setProperty(key, value);

        } else if (key.equalsIgnoreCase("scrollto") || key.equalsIgnoreCase("rowno")) {
            listView.setProperty(key, value);
        } else if (key.equalsIgnoreCase("oddnumber-background-color")) {
            listView.setProperty(key, value);
        } else if (key.equalsIgnoreCase("even-background-color")) {
            listView.setProperty(key, value);
        } else if (key.equalsIgnoreCase("oddnumber-background-img")) {
            listView.setProperty(key, value);
        } else if (key.equalsIgnoreCase("even-background-img")) {
            listView.setProperty(key, value);
        } else if (key.equalsIgnoreCase("linedelshow")) {
            listView.setProperty(key, value);
        } else if (key.equalsIgnoreCase("visibleLoadMore")) {
            listView.setProperty(key, value);
        } else if (key.equalsIgnoreCase("visibleRefresh")) {
            listView.setProperty(key, value);
        } else if (key.equalsIgnoreCase("listreset")) {
            listView.setProperty(key, value);
        } else if (key.equalsIgnoreCase("slidingItems")){
            listView.setProperty(key, value);
        } else {
            listView.setProperty(key, value);
        }
    }

    @Override
    public void setProperty(UMAttributeSet attributeSet) {
        // Whole attribute sets go to the helper, while single keys use the setProperty above.
        mControl.setProperty(attributeSet);
    }

    @Override
    public String getProperty(String key) {
        if (key.equalsIgnoreCase("rowindex")) {
            return listView.getProperty(key);
        } else if (key.equalsIgnoreCase("status")) {
            return listView.getProperty(key);
        } else if (key.equalsIgnoreCase("row")) {
            return listView.getProperty(key);
        } else {
            return listView.getProperty(key);
        }
    }

    @Override
    public String getAllProperty() {
        // Returns the helper's string form rather than the list's properties.
        return mControl.toString();
    }

    @Override
    public void setEvent(String key, OnEventListener listener) {
        mControl.setEvent(key, listener);
    }

    @Override
    public void addView(View control) {
        // Only children with a non-empty "list-type" property reach the list; null and other
        // children are dropped. The child must implement UMControl, or the cast fails.
        if((control!=null) && (!TextUtils.isEmpty(((UMControl)control).getProperty("list-type")))) {
            listView.addView(control);
        }
    }

    @Override
    public View getItemView(int position, IBinderGroup views, int type) {
        return null;
    }

    /**
     * The level, binder and list-property methods below each return or apply the inner list's
     * result unchanged.
     */
    @Override
    public int getLevel(int position) {
        return listView.getLevel(position);
    }

    @Override
    public IUMListItemViewBinder getItemViewBinder(int position) {
        return listView.getItemViewBinder(position);
    }

    @Override
    public IUMListItemViewBinder getItemViewBinder() {
        return listView.getItemViewBinder();
    }

    @Override
    public void addItemViewBinder(IUMListItemViewBinder binder){
        listView.addItemViewBinder(binder);
    }

    @Override
    public String getListProperty(UMEventArgs args) {
        return listView.getListProperty(args);
    }

    @Override
    public void setListProperty(UMEventArgs args) {
        listView.setListProperty(args);
    }

    /**
     * Binding goes to the inner list, so bound data reaches the list rather than this wrapper.
     */
    @Override
    public IBinder getBinder() {
        return listView.getBinder();
    }

    @Override
    public IBinder getBinder(boolean isCreated) {
        return listView.getBinder( isCreated);
    }

    @Override
    public void setBinder(IBinder binder) {
        listView.setBinder( binder);
    }

}

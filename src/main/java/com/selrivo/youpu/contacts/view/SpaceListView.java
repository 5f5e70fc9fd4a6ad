/*
 * Forwards taps on both group rows and child rows of the inherited expandable list to one optional
 * callback, passing the Quanzi item the adapter holds at the tapped position.
 */
package com.selrivo.youpu.contacts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.galnovex.chaoke.base.esn.view.QzListView;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

/**
 * 圈子列表View
 */
public class SpaceListView extends QzListView {

    /**
     * Null until setEventCallback is called; while it is null, taps are consumed without any
     * action.
     */
    private EventCallback mEventCallback;

    public SpaceListView(Context context) throws Exception {
        super(context, null, 0);
    }

    public SpaceListView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs, 0);
    }

    public void setEventCallback(EventCallback eventCallback) {
        mEventCallback = eventCallback;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                long id) {
        // Group rows resolve their item by group index alone, through the inherited
        // expandableAdapter.
        Quanzi quanzi = expandableAdapter.getGroup(groupPosition);
        if (mEventCallback != null) {
            mEventCallback.onSpaceClick(quanzi);
        }
        // Returning true reports the click as handled to ExpandableListView, which then skips its
        // default expand or collapse.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        Quanzi quanzi = expandableAdapter.getChild(groupPosition, childPosition);
        if (mEventCallback != null) {
            mEventCallback.onSpaceClick(quanzi);
        }
        return true;
    }

    public interface EventCallback {
        void onSpaceClick(Quanzi quanzi);
    }
}

package com.galnovex.chaoke.base.esn.view;

/**
 * A popup bar of actions; the screen that shows it is told which item was tapped.
 */
public class PopupWindowBar {

    /**
     * Told of the tapped item's position.
     */
    public interface PopupWindowBarListener {
        void onPopupItem(int position);
    }
}

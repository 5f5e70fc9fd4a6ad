package com.galnovex.chaoke.base.esn.events;

/**
 * Event posted on the EventBus.
 */
public class DialogEvent {

    private boolean proDialogShow;

    public void setProDialogShow(boolean proDialogShow) {
        this.proDialogShow = proDialogShow;
    }

    public boolean getProDialogShow() {
        return proDialogShow;
    }
}

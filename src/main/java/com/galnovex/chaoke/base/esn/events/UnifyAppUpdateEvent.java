package com.galnovex.chaoke.base.esn.events;

/**
 * Event posted on the EventBus.
 */
public class UnifyAppUpdateEvent {

    private boolean updateApp;

    public UnifyAppUpdateEvent(boolean updateApp) {
        this.updateApp = updateApp;
    }

    public boolean isUpdateApp() {
        return updateApp;
    }
}

package com.galnovex.chaoke.base.esn.events;

/**
 * Event posted on the EventBus.
 */
public class AppUpdateEvent {

    private int type;
    private String msg;

    public AppUpdateEvent(int type) {
        this.type = type;
    }

    public AppUpdateEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}

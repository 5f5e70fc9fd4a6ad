package com.galnovex.chaoke.base.esn.events;

import java.io.Serializable;

/**
 * Event posted on the EventBus.
 */
public class AppUpdateEvent implements Serializable {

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

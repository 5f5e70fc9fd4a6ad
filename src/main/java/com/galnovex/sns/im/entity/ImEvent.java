package com.galnovex.sns.im.entity;

import java.io.Serializable;

/**
 * An event between the IM's screens: an action code with its data (action 1: show or hide the
 * multi-select of messages).
 */
public class ImEvent implements Serializable {

    private final int action;
    private final Object data;

    public ImEvent(int action, Object data) {
        this.action = action;
        this.data = data;
    }

    public int getAction() {
        return action;
    }

    public Object getData() {
        return data;
    }
}

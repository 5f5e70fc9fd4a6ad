package com.galnovex.chaoke.base.esn.events;

/**
 * Event posted on the EventBus.
 */
public class SpecialFollowEvent {

    private int type;

    public SpecialFollowEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

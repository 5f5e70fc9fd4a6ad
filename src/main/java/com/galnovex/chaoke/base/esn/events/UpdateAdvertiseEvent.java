package com.galnovex.chaoke.base.esn.events;

/**
 * Event posted on the EventBus.
 */
public class UpdateAdvertiseEvent {

    private String result;

    public UpdateAdvertiseEvent(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}

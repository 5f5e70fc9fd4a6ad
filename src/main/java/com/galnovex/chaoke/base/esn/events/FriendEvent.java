package com.galnovex.chaoke.base.esn.events;

/**
 * Posted when the friend data changes.
 */
public class FriendEvent {

    public enum EventType {
        FRIEND_INVITE_CHANGED
    }

    private final EventType eventType;

    public FriendEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}

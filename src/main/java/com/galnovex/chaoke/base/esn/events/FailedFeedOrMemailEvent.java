package com.galnovex.chaoke.base.esn.events;

/**
 * Posting state of a feed, mail, reply or task, posted on the EventBus.
 */
public class FailedFeedOrMemailEvent extends EventFactory.Event {

    public FailedFeedOrMemailEvent(String ukey, int mode, long id) {
        super(mode, "", id, ukey, 0);
    }
}

package com.galnovex.chaoke.base.esn.events;

/**
 * Posting state of a feed, mail, reply or task, posted on the EventBus.
 */
public class PostingFeedOrMemailEvent extends EventFactory.Event {

    public PostingFeedOrMemailEvent(int mode, long id) {
        super(mode, "", id, "", 0);
    }
}

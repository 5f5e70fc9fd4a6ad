package com.galnovex.chaoke.base.esn.events;

/**
 * Posting state of a feed, mail, reply or task, posted on the EventBus.
 */
public class PostedFeedOrMemailEvent extends EventFactory.Event {

    public PostedFeedOrMemailEvent(int mode, String result, long id, String ukey, int fileId) {
        super(mode, result, id, ukey, fileId);
    }
}

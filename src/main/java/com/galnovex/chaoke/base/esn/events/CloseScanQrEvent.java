package com.galnovex.chaoke.base.esn.events;

/**
 * Event posted on the EventBus.
 */
public class CloseScanQrEvent {

    private boolean close;

    public CloseScanQrEvent(boolean close) {
        this.close = close;
    }
}

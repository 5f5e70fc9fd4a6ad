package com.galnovex.chaoke.base.esn.events;

/**
 * Event posted on the EventBus.
 */
public class ScheduleChangeEvent {

}

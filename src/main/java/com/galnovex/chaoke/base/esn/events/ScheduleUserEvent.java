package com.galnovex.chaoke.base.esn.events;

import com.galnovex.chaoke.base.esn.data.UserData;
import java.util.ArrayList;

/**
 * Event posted on the EventBus.
 */
public class ScheduleUserEvent {

    private ArrayList<UserData> users;

    public ScheduleUserEvent(ArrayList<UserData> users) {
        this.users = users;
    }

    public ArrayList<UserData> getUsers() {
        return users;
    }
}

package com.galnovex.chaoke.base.esn.jobs;

import java.util.List;

/**
 * Event posted on the EventBus.
 */
public class UpLoadToSpecifyServerEvent {

    private List<String> responseStr;

    public List<String> getResponseStr() {
        return responseStr;
    }

    public void setResponseStr(List<String> responseStr) {
        this.responseStr = responseStr;
    }
}

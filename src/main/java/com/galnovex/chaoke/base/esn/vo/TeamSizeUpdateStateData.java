package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TeamSizeUpdateStateData extends BaseRespBean {

    private StateData data;

    public StateData getData() {
        return data;
    }

    /** The state of the team's size upgrade application. */
    public static class StateData implements Serializable {

        private int status;

        public int getStatus() {
            return status;
        }
    }
}

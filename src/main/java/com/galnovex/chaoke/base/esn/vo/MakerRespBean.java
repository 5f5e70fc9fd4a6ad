package com.galnovex.chaoke.base.esn.vo;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MakerRespBean extends BaseRespBean {

    private MakerData data;

    public MakerData getData() {
        return data;
    }

    /** The feed's marker after the change. */
    public static class MakerData implements java.io.Serializable {

        private String feedMarkerText;

        public String getFeedMarkerText() {
            return feedMarkerText;
        }
    }
}

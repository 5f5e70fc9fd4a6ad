package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TalkAccountInfo implements Serializable {

    private String cards;
    private String cardUnit;
    private long restTime;
    private String unit;
    private long totalTime;
    private long usedTime;

    public String getCards() {
        return cards;
    }

    public String getCardUnit() {
        return cardUnit;
    }

    public long getRestTime() {
        return restTime;
    }

    public String getUnit() {
        return unit;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getUsedTime() {
        return usedTime;
    }
}

package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TalkAccountInfo implements Serializable {

    private String cards;
    private String cardUnit;
    private int restTime;
    private String unit;
    private int totalTime;
    private long usedTime;

    public String getCards() {
        return cards;
    }

    public String getCardUnit() {
        return cardUnit;
    }

    public int getRestTime() {
        return restTime;
    }

    public String getUnit() {
        return unit;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public long getUsedTime() {
        return usedTime;
    }
}

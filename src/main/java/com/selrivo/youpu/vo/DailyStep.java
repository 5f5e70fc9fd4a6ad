/*
 * Pairs a step count with a long date value; each setter returns this so calls can be chained, as
 * in new DailyStep().setStepCount(500).setDate(d).
 */
package com.selrivo.youpu.vo;

/** 日统计步数 */
public class DailyStep {

    private int stepCount;
    private long date;

    public int getStepCount() {
        return stepCount;
    }

    public DailyStep setStepCount(int stepCount) {
        this.stepCount = stepCount;
        return this;
    }

    public long getDate() {
        return date;
    }

    public DailyStep setDate(long date) {
        this.date = date;
        return this;
    }
}

/*
 * Holds one int count with a setter and no getter.
 */
package com.selrivo.youpu.pedometer.storage;

public class StepCounter {
    private int count;
    public void setCount(int count) {
        this.count = count;
    }
}

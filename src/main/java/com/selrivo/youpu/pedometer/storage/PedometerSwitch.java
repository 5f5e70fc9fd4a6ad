/*
 * Declares an empty class with no fields or methods.
 */
package com.selrivo.youpu.pedometer.storage;

public class PedometerSwitch {
}

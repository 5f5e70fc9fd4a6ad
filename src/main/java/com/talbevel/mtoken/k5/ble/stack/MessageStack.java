package com.talbevel.mtoken.k5.ble.stack;

import com.talbevel.mtoken.k5.ble.gatt.BleGattDrive;

/**
 * Sends command packets over the GATT link and collects the answer.
 */
public interface MessageStack {
    void setGattDrive(BleGattDrive drive);

    void setTimeOut(int timeoutMs);
}

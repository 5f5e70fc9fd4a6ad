package com.talbevel.mtoken.k5.calllback;

import android.bluetooth.BluetoothDevice;

/**
 * Hears each token found by a BLE scan.
 */
public interface ScanCallBack {
    void devId(BluetoothDevice device);
}

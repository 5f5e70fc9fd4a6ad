package com.talbevel.mtoken.k5.ble.stack;

import com.talbevel.mtoken.k5.ble.gatt.BleGattDrive;
import com.talbevel.mtoken.k5.calllback.Receiver;

import java.io.ByteArrayOutputStream;

/**
 * Collects the notification packets of the link into one answer buffer, waited for up to the
 * time-out.
 */
public class BleMessageStack implements MessageStack, Receiver {
    private BleGattDrive drive;
    private int timeoutMs = 6000;
    private final ByteArrayOutputStream answer = new ByteArrayOutputStream();

    @Override
    public void setGattDrive(BleGattDrive drive) {
        this.drive = drive;
        drive.registerReceive(this);
    }

    @Override
    public void setTimeOut(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void onReceive(byte[] data, String tag) {
        synchronized (answer) {
            answer.write(data, 0, data.length);
            answer.notifyAll();
        }
    }
}

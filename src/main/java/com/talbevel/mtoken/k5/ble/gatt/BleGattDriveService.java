/*
 * Drives one Bluetooth LE GATT link whose state is kept in connState: 0 idle, 2 connecting, 3
 * connected. Service discovery, characteristic writes, notification setup and RSSI reads each
 * clear a flag, start the asynchronous GATT request, then wait up to 10 s on a lock. The matching
 * gattCallback method sets the flag and notifies, so the flag tells completion from timeout.
 * Discovery sets device version 1 or 2 from the first known service UUID and caches that service's
 * characteristics by UUID string for the getters. Notified values go to the registered Receiver.
 * The locks and flags are static, so all instances share them.
 */
package com.talbevel.mtoken.k5.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.talbevel.mtoken.k5.GattAttributesUUID;
import com.talbevel.mtoken.k5.calllback.CallBack;
import com.talbevel.mtoken.k5.calllback.ConnectedCallBack;
import com.talbevel.mtoken.k5.calllback.Receiver;
import com.talbevel.mtoken.k5.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Bluetooth LE 驱动.
 *
 */

public class BleGattDriveService implements BleGattDrive {
    private final static String TAG = BleGattDriveService.class.getSimpleName();

    /**
     * Changed through setConnState by the GATT callback as the link state changes; connection()
     * goes ahead only while it is 0.
     */
    private int connState = 0;

    private static final Object writeDescriptor_lock = new Object();  // 写描述符同步锁
    /**
     * Each flag is cleared by the waiting method before its request and set by the matching
     * callback, so after the timed wait it shows whether the callback ran.
     */
    private static boolean isWriteDescriptor = false;

    private static final Object characteristicWrite_lock = new Object();
    private static boolean isCharacteristicWrite = false;

    private static final Object readRemoteRssi_lock = new Object();
    private static boolean isReadRemoteRssi = false;
    /**
     * Last value from onReadRemoteRssi, written under readRemoteRssi_lock before the flag is set.
     */
    private int rssi = 0;
    private static final Object onServicesDiscovered_lock = new Object();
    private static boolean isOnServicesDiscovered = false;

    // 驱动对接蓝牙版本
    // 0 - 未知
    // 1 - V1
    // 2 - V2
    private int devVersion = 0;

    /**
     * Created by connection() and closed by the callback on disconnect; it must be set before any
     * of the blocking methods run.
     */
    private BluetoothGatt serverGatt;
    /**
     * Filled by onServicesDiscovered with the characteristics of the matched service; null until a
     * discovery finds a known service.
     */
    private Map<String, BluetoothGattCharacteristic> gattCharacteristicGroup;
    private Receiver receive;
    private CallBack callback;

    @Override
    public boolean initialize() {
        return false;
    }

    @Override
    public int connection(String address) {
        return 1;
    }

    /**
     * Returns 1 without connecting unless the state is 0, so a call made while connecting or
     * connected is refused. Otherwise it stores the callback, starts connectGatt and returns 0;
     * success is reported later through callback.success() from onConnectionStateChange.
     */
    @Override
    public int connection(BluetoothDevice mDevice, CallBack go) {
        LogUtil.d(TAG, "Connection()");
        int ret = -1;
        if (getConnState() != 0)
            return 1;
        callback = go;
        serverGatt = mDevice.connectGatt(null, false, gattCallback);
        ret = 0;
        return ret;
    }

    @Override
    public int connection(BluetoothDevice mDevice) {
        return 1;
    }

    @Override
    public void registerReceive(Receiver receive) {
        this.receive = receive;
    }

    @Override
    public int discoverServices() {
        LogUtil.d(TAG, "discoverServices()");
        int ret = -1;
        // Cleared first so that a result left by an earlier discovery cannot count for this one.
        isOnServicesDiscovered = false;
        serverGatt.discoverServices();
        // 同步
        synchronized (onServicesDiscovered_lock) {
            try {
                LogUtil.d(TAG, "onServicesDiscovered_lock.waiting()");
                // wait returns on both notify and timeout, so the flag tells them apart. The
                // result is 0 when discovery finished, 1 on timeout or an empty service list, and
                // 2 when interrupted.
                onServicesDiscovered_lock.wait(10000);
                LogUtil.d(TAG, "onServicesDiscovered_lock.waited()");
                if (isOnServicesDiscovered) ret = 0;
                else {
                    ret = 1;
                    LogUtil.e(TAG, "onServicesDiscovered_lock timeout");
                }
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "onServicesDiscovered_lock.wait()", e);
                ret = 2;
            }
        }
        return ret;
    }

    @Override
    public void disconnect() {
        // Only requests the disconnection; closing the client and resetting the state to 0 happen
        // when the DISCONNECTED callback arrives.
        LogUtil.d(TAG, "disconnect()");
        if (serverGatt != null)
            serverGatt.disconnect();
    }

    /**
     * Bluetooth LE 接口.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.w(TAG, "onConnectionStateChange()" + " - status:" + status + " newState:" + newState);

            // Only CONNECTING and CONNECTED set the state, to 2 and 3; DISCONNECTING is ignored,
            // and status is logged but not checked.
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTING:
                    setConnState(2);
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    setConnState(3);  // 连接成功
                    if (callback != null)
                        callback.success();
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // Closing the client and resetting to 0 lets connection() accept a device
                    // again; only a callback that is a ConnectedCallBack is told of the drop.
                    if (serverGatt != null)
                        serverGatt.close();
                    setConnState(0);
                    if (callback != null && callback instanceof ConnectedCallBack) {
                        ((ConnectedCallBack) callback).disconnect();
                    }
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.d(TAG, "onServicesDiscovered()");
            // Reset so that a device offering neither known service reports version 0, for which
            // getWriteCharacteristic returns null.
            devVersion = 0;
            List<BluetoothGattService> supportedGattServices = getSupportedGattServices();
            // A null or empty list wakes the waiter with the flag false, so discoverServices
            // returns 1.
            if (supportedGattServices == null || supportedGattServices.size() == 0) {
                synchronized (onServicesDiscovered_lock) {
                    isOnServicesDiscovered = false;
                    LogUtil.d(TAG, "onServicesDiscovered_lock.notify() Services is null");
                    onServicesDiscovered_lock.notify();
                }
                return;
            }
            // The first service matching either UUID wins, and its characteristics replace
            // gattCharacteristicGroup; if none matches, the map keeps its previous contents.
            for (BluetoothGattService gattSerice : supportedGattServices) {
                String uuid = gattSerice.getUuid().toString();
                if (uuid.equals("0000cc01-0000-1000-8000-00805f9b34fb")) {
                    devVersion = 1;
                    gattCharacteristicGroup = getSupportedGattCharacteristics(gattSerice);
                    break;
                }
                if (uuid.equals("0000fee9-0000-1000-8000-00805f9b34fb")) {
                    devVersion = 2;
                    gattCharacteristicGroup = getSupportedGattCharacteristics(gattSerice);
                    break;
                }
            }
            // Discovery counts as finished here even when no known service matched.
            synchronized (onServicesDiscovered_lock) {
                isOnServicesDiscovered = true;
                LogUtil.d(TAG, "onServicesDiscovered_lock.notify()");
                onServicesDiscovered_lock.notify();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.d(TAG, "onCharacteristicRead()");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.d(TAG, "onCharacteristicWrite()");
            // The flag is set whatever the status, so writeCharacteristic reports true for any
            // write that completes.
            synchronized (characteristicWrite_lock) {
                isCharacteristicWrite = true;
                LogUtil.d(TAG, "characteristicWrite_lock.notify()");
                characteristicWrite_lock.notify();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            long st = System.nanoTime();
            // A fresh random UUID is logged and passed to onReceive with the bytes, which ties
            // this log line to that call.
            String random = UUID.randomUUID().toString();
            LogUtil.d(TAG, "onCharacteristicChanged() - random: " + random);
            if (receive != null) {
                byte[] buf = characteristic.getValue();
                try {
                    receive.onReceive(buf, random);
                } catch (IOException e) {
                    LogUtil.e(TAG, "onReceive() pool.write()", e);
                }
            } else {
                LogUtil.d(TAG, "receive is null");
            }
            long et = System.nanoTime();
            // Elapsed time in whole milliseconds by integer division, so 2,700,000 ns logs as 2.
            LogUtil.e(TAG, "end - " + (et - st) / 1000000);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.d(TAG, "onDescriptorRead()");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.d(TAG, "onDescriptorWrite()");
            class DescriptorWriteThread implements Runnable {
                @Override
                public void run() {
                    synchronized (writeDescriptor_lock) {
                        isWriteDescriptor = true;
                        LogUtil.d(TAG, "writeDescriptor_lock.notify()");
                        writeDescriptor_lock.notify();
                    }
                }
            }

            // The notify runs on a new thread, so this callback returns without waiting for
            // writeDescriptor_lock; status is not checked.
            Thread t = new Thread(new DescriptorWriteThread());
            t.start();
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            LogUtil.d(TAG, "onReliableWriteCompleted()");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            LogUtil.d(TAG, "onReadRemoteRssi()" + " - rssi:" + rssi + " status:" + status);
            synchronized (readRemoteRssi_lock) {
                // rssi is stored before the flag, under the same lock, so a readRemoteRssi woken
                // by this notify sees the new value.
                BleGattDriveService.this.rssi = rssi;
                isReadRemoteRssi = true;
                LogUtil.d(TAG, "readRemoteRssi_lock.notify()");
                readRemoteRssi_lock.notify();
            }
        }
    };

    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        LogUtil.d(TAG, "writeCharacteristic()");
        boolean isResult = false;
        isCharacteristicWrite = false;
        synchronized (characteristicWrite_lock) {
            // The write starts while this thread holds the lock. onCharacteristicWrite needs the
            // same lock to notify, so it cannot do so until wait releases the lock, and the
            // wake-up is not lost.
            if (serverGatt.writeCharacteristic(characteristic)) {
                try {
                    LogUtil.d(TAG, "characteristicWrite_lock.waiting()");
                    // The result is false for a refused write, a 10 s timeout or an interrupt, and
                    // true only when the callback has set the flag.
                    characteristicWrite_lock.wait(10000);
                    LogUtil.d(TAG, "characteristicWrite_lock.waited()");
                    if (false == isCharacteristicWrite) {
                        LogUtil.w(TAG, "characteristicWrite timeout");
                    }
                    isResult = isCharacteristicWrite;
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "characteristicWrite_lock.wait()", e);
                }
            }
        }
        return isResult;
    }

    @Override
    public BluetoothGattService getService(String uuid) {
        LogUtil.d(TAG, "getService()");
        // Null before connection() has set serverGatt; UUID.fromString throws on a malformed
        // string.
        return serverGatt == null ? null : serverGatt.getService(UUID.fromString(uuid));
    }

    @Override
    public List<BluetoothGattService> getSupportedGattServices() {
        LogUtil.d(TAG, "getSupportedGattServices()");
        return serverGatt == null ? null : serverGatt.getServices();
    }

    // Get Characteristics
    private Map<String, BluetoothGattCharacteristic> getSupportedGattCharacteristics(BluetoothGattService gattSerice) {
        // Null for a null service; otherwise each characteristic is stored under its UUID string,
        // and a later one with the same string replaces the earlier one.
        Map<String, BluetoothGattCharacteristic> gattCharacteristicGroup = null;
        if (gattSerice != null) {
            LogUtil.d(TAG, "getSupportedGattCharacteristics() Service - " + gattSerice.getUuid());
            // Loops through available Characteristics
            gattCharacteristicGroup = new HashMap<>();
            List<BluetoothGattCharacteristic> gattCharacteristics = gattSerice.getCharacteristics();
            if (gattCharacteristics == null || gattCharacteristics.size() == 0) {
                LogUtil.d(TAG, "getCharacteristics() Characteristics is null");
            }
            for (BluetoothGattCharacteristic gattCharacteristic2 : gattCharacteristics) {
                String tmpUuid = gattCharacteristic2.getUuid().toString();
                gattCharacteristicGroup.put(tmpUuid, gattCharacteristic2);
            }
        } else {
            LogUtil.d(TAG, "getSupportedGattCharacteristics() Service - null");
        }
        return gattCharacteristicGroup;
    }

    @Override
    public BluetoothGattCharacteristic getCharacteristic(String uuid) {
        // Reads the map filled by onServicesDiscovered; an unknown UUID gives null.
        return gattCharacteristicGroup.get(uuid);
    }

    @Override
    public BluetoothGattCharacteristic getWriteCharacteristic() {
        // Chooses the write characteristic by devVersion; version 0 or any other value gives null,
        // as does a UUID that is not in the map.
        BluetoothGattCharacteristic characteristic = null;
        switch (devVersion) {
            case 1:
                characteristic = getCharacteristic("0000cd20-0000-1000-8000-00805f9b34fb");
                break;
            case 2:
                characteristic = getCharacteristic("d44bc439-abfd-45a2-b575-925416129600");
                break;
        }
        return characteristic;
    }

    // 设置接收应答通知.
    @Override
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                                 boolean enabled) {
        LogUtil.d(TAG, "setCharacteristicNotification()");
        isWriteDescriptor = false;
        // Enabling notification on the client is the first step; the descriptor write below
        // informs the device, and its completion is awaited.
        boolean sign = serverGatt.setCharacteristicNotification(characteristic, enabled);
        if (sign) {
            // The descriptor gets the library's enable or disable notification value according to
            // enabled.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            sign = serverGatt.writeDescriptor(descriptor);
            if (sign) {
                synchronized (writeDescriptor_lock) {
                    try {
                        LogUtil.d(TAG, "writeDescriptor_lock.waiting()");
                        writeDescriptor_lock.wait(10000);
                        LogUtil.d(TAG, "writeDescriptor_lock.waited()");
                        // Returns true only when onDescriptorWrite's thread set the flag within 10
                        // s; a refused request at either step returns false at once.
                        sign = isWriteDescriptor;
                        if (false == isWriteDescriptor) {
                            LogUtil.w(TAG, "writeDescriptor timeout");
                        }
                    } catch (InterruptedException e) {
                        sign = false;
                        LogUtil.e(TAG, "writeDescriptor_lock.wait()", e);
                    }
                }
            }
        }
        return sign;
    }

    @Override
    public boolean setCharacteristicNotification(String uuid, boolean enabled) {
        LogUtil.d(TAG, "setCharacteristicNotification()");
        // An unknown UUID returns false without touching the link.
        BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
        if (characteristic == null)
            return false;
        return setCharacteristicNotification(characteristic, enabled);
    }

    @Override
    public int readRemoteRssi() {
        LogUtil.d(TAG, "readRemoteRssi()");
        // Returns -1 when the request is refused, -2 on timeout, -3 when interrupted, and
        // otherwise the reported rssi.
        isReadRemoteRssi = false;
        if (false == serverGatt.readRemoteRssi()) {
            return -1;
        } else {
            synchronized (readRemoteRssi_lock) {
                try {
                    LogUtil.d(TAG, "readRemoteRssi_lock.waiting()");
                    readRemoteRssi_lock.wait(10000);
                    LogUtil.d(TAG, "readRemoteRssi_lock.waited()");
                    if (isReadRemoteRssi) {
                        return rssi;
                    } else {
                        LogUtil.w(TAG, "readRemoteRssi timeout");
                        return -2;
                    }
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "writeDescriptor_lock.wait()", e);
                    return -3;
                }
            }
        }
    }

    @Override
    public List<String> getNotifyAttributes(int mode) {
        LogUtil.d(TAG, "getNotifyAttributes()" + " - version:" + mode);
        List<String> attributes = null;
        // Mode 1 or 2 picks a list from GattAttributesUUID; any other value gives null.
        switch (mode) {
            case 1:
                attributes = GattAttributesUUID.notifyAttributes_V1;
                break;
            case 2:
                attributes = GattAttributesUUID.notifyAttributes_V2;
                break;
        }
        return attributes;
    }

    @Override
    public int getRemoteDeviceVersion() {
        LogUtil.d(TAG, "getRemoteDeviceVersion()");
        // Returns -1 unless the state is 3 (connected); otherwise it returns devVersion, which is
        // 0, 1 or 2.
        if (getConnState() != 3)
            return -1;
        return devVersion;
    }

    @Override
    public synchronized int getConnState() {
        LogUtil.d(TAG, "getConnState() - state:" + connState);
        return connState;
    }

    @Override
    public synchronized void setConnState(int connState) {
        LogUtil.d(TAG, "setConnState() - state:" + connState);
        this.connState = connState;
    }
}

package com.talbevel.mtoken.k5.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.talbevel.mtoken.k5.calllback.CallBack;
import com.talbevel.mtoken.k5.calllback.Receiver;

import java.util.List;

/**
 * The BLE link to the token: connect, discover its services, write commands and receive answers.
 */
public interface BleGattDrive {
	boolean initialize();
	int connection(String address);
	int connection(BluetoothDevice mDevice, CallBack go);
	int connection(BluetoothDevice mDevice);
	void registerReceive(Receiver receive);
	int discoverServices();
	void disconnect();
	boolean writeCharacteristic(BluetoothGattCharacteristic characteristic);
	BluetoothGattService getService(String uuid);
	List<BluetoothGattService> getSupportedGattServices();
	BluetoothGattCharacteristic getCharacteristic(String uuid);
	BluetoothGattCharacteristic getWriteCharacteristic();
	boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled);
	boolean setCharacteristicNotification(String uuid, boolean enabled);
	int readRemoteRssi();
	List<String> getNotifyAttributes(int mode);
	int getRemoteDeviceVersion();
	int getConnState();
	void setConnState(int connState);
}

package com.talbevel.mtoken.k5.ble;

import android.bluetooth.BluetoothDevice;

import com.talbevel.mtoken.k5.ble.gatt.BleGattDrive;
import com.talbevel.mtoken.k5.ble.stack.MessageStack;

import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * The token's command set over BLE (SKF style). Each command returns 0 or an error code, which
 * BLE_GetLastError also gives.
 */
public interface BleLib {
	void setBleGattDrive(BleGattDrive drive);

	void setMessageStack(MessageStack stack);

	int getApduMode();

	void setApduMode(int mode);

	void BLE_SetLastError(int code);

	int BLE_ChangePin(int a0, int a1, byte[] a2, byte[] a3, byte[] a4, int[] a5);
	int BLE_ClearSecureState(int a0);
	int BLE_Connect(BluetoothDevice a0, byte[] a1);
	int BLE_CreateContainer(int a0, byte[] a1, int[] a2);
	int BLE_CreaterFile(int a0, byte[] a1, int a2, int a3, int a4);
	int BLE_DecryptFinal(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6);
	int BLE_DecryptInit(int a0, int a1, int a2, byte[] a3, int a4, int a5);
	int BLE_DecryptUpdate(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6);
	int BLE_DeleteContainer(int a0, byte[] a1);
	int BLE_DeleteFile(int a0, byte[] a1);
	int BLE_DestroySymtricKey(int a0, int a1, int a2);
	int BLE_DigestFinal(byte[] a0, int a1, byte[] a2, int[] a3);
	int BLE_DigestInit(int a0);
	int BLE_DigestUpdate(byte[] a0, int a1);
	int BLE_Disconnect();
	int BLE_ECCExportPublicKey(int a0, int a1, int a2, byte[] a3, int[] a4);
	int BLE_ECCPrivateDecrypt(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6);
	int BLE_ECCSignData(int a0, int a1, int a2, int a3, byte[] a4, byte[] a5, int a6, byte[] a7, int[] a8);
	int BLE_ECCVerify(byte[] a0, int a1, byte[] a2, int a3, byte[] a4, int a5);
	int BLE_EncryptFinal(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6);
	int BLE_EncryptInit(int a0, int a1, int a2, byte[] a3, int a4, int a5);
	int BLE_EncryptUpdate(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6);
	int BLE_EnumContainers(int a0, List<String> a1);
	int BLE_EnumFiles(int a0, List<String> a1);
	int BLE_ExportCertificate(int a0, int a1, int a2, byte[] a3, int[] a4);
	int BLE_ExtECCEncrypt(byte[] a0, int a1, byte[] a2, int a3, byte[] a4, int[] a5);
	int BLE_ExtRSAEncrypt(byte[] a0, int a1, byte[] a2, int a3, byte[] a4, int[] a5);
	int BLE_ExtRSAVerify(byte[] a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int a6) throws NoSuchAlgorithmException;
	int BLE_GenECCKeyPair(int a0, int a1, int a2, int a3, byte[] a4, int[] a5);
	int BLE_GenRSAKeyPair(int a0, int a1, int a2, int a3, byte[] a4, int[] a5);
	int BLE_GenRandom(int a0, byte[] a1);
	int BLE_GetContainerType(int a0, byte[] a1, int[] a2, int[] a3, int[] a4, int[] a5, int[] a6);
	int BLE_GetDevInfo(byte[] a0, byte[] a1, int[] a2);
	int BLE_GetFileInfo(int a0, byte[] a1, int[] a2, int[] a3, int[] a4);
	int BLE_GetLastError();
	int BLE_GetPINInfo(int a0, int a1, int[] a2, int[] a3, int[] a4);
	int BLE_ImportCertificate(int a0, int a1, int a2, int a3, byte[] a4, int a5);
	int BLE_ImportECCKeyPair(int a0, int a1, byte[] a2, int a3);
	int BLE_ImportExtRSAKeyPair(int a0, int a1, int a2, int a3, byte[] a4, int a5);
	int BLE_ImportRSAKeyPair(int a0, int a1, int a2, int a3, int a4, byte[] a5, int a6, byte[] a7, int a8);
	int BLE_LedControl(int a0, int a1);
	int BLE_Login(int a0, int a1, byte[] a2, byte[] a3, int[] a4);
	int BLE_OpenApp(byte[] a0, int[] a1);
	int BLE_OpenContainer(int a0, byte[] a1, int[] a2);
	int BLE_RSADecrypt(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6);
	int BLE_RSAEncrypt(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6);
	int BLE_RSAExportPublicKey(int a0, int a1, int a2, byte[] a3, int[] a4);
	int BLE_RSASignData(int a0, int a1, int a2, int a3, byte[] a4, int a5, byte[] a6, int[] a7) throws NoSuchAlgorithmException;
	int BLE_ReadFile(int a0, byte[] a1, int a2, int a3, byte[] a4, int[] a5);
	int BLE_SM3Digest(byte[] a0, int a1, byte[] a2, int[] a3);
	int BLE_SetLabel(byte[] a0);
	int BLE_SetSymtricKey(int a0, int a1, int a2, byte[] a3, int a4, int[] a5);
	int BLE_UnblockPIN(int a0, byte[] a1, byte[] a2, byte[] a3, int[] a4);
	int BLE_WriteFile(int a0, byte[] a1, int a2, byte[] a3, int a4);}
